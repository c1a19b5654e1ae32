/*
 * Lists a shop's managers. The first entry is treated as a header that only shows a title, and
 * each later entry as a manager row with a rounded avatar, a name and a signature. Each bind hides
 * both parts and then shows the one that fits its position. Two flags, set through isJiuba or
 * isJiubaNYezong, choose the backgrounds, and both setters call notifyDataSetChanged so the
 * visible rows are bound again.
 */
package com.android.ydl.duefun.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.R;
import com.android.ydl.duefun.entity.Hotel;
import com.android.ydl.duefun.utils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**经理列表**/
public class ManagerListAdapter extends BaseAdapter{

	/**
	 * An ARGB colour string whose alpha byte 0x80 makes a roughly half-opaque white; it is the
	 * default background of both parts.
	 */
	String colorbg="#80ffffff";
	private Context ct;
	private LayoutInflater inflater;
	private List<Hotel.HotelManager> items;
	
	/**
	 * Background flags read on each bind; both start false.
	 */
	private boolean isYezong,isJiuba;
	public ManagerListAdapter(Context ct,List<Hotel.HotelManager> items){
		this.inflater=LayoutInflater.from(ct);
		this.ct=ct;
		this.items=items;
	}
	
	@Override
	public int getCount() {
		return items==null?0:items.size();
	}

	@Override
	public Hotel.HotelManager getItem(int position) {
		return items==null?null:items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Sets only isJiuba; isYezong keeps whatever value it had.
	 */
	public void isJiuba() {
		this.isJiuba=true;
		notifyDataSetChanged();
	}
	
	public void isJiubaNYezong(boolean isjiuba, boolean isyezong) {
		this.isJiuba=isjiuba;
		this.isYezong=isyezong;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_manager, null);
			h=new Holder();
			h.ivHead=(ImageView) convertView.findViewById(R.id.ivHead);
			h.layoutTop=(LinearLayout) convertView.findViewById(R.id.item_manager_layout_top);
			h.tvTitle=(TextView) convertView.findViewById(R.id.item_manager_tv_title);
			h.layoutContent=(RelativeLayout) convertView.findViewById(R.id.item_manager_layout_content);
			h.tvName=(TextView) convertView.findViewById(R.id.item_manager_tv_name);
			h.tvSign=(TextView) convertView.findViewById(R.id.item_manager_tv_sign);	
			// The default background is applied once at inflation; the flag branches below
			// override it on each bind.
			h.layoutContent.setBackgroundColor(Color.parseColor(colorbg));
			h.layoutTop.setBackgroundColor(Color.parseColor(colorbg));
			convertView.setTag(h);
		}else{
			h=(Holder) convertView.getTag();
		}
		Hotel.HotelManager hm=items.get(position);
		// Both parts are hidden first so a recycled view never keeps the part it showed for its
		// previous position.
		h.layoutTop.setVisibility(View.GONE);
		h.layoutContent.setVisibility(View.GONE);
		if (position==0){
			h.layoutTop.setVisibility(View.VISIBLE);
			// When position 0 is also the last index, which means the list holds one entry, the
			// header shows the first title; otherwise it shows the second.
			if(items.size()-1==position){
				h.tvTitle.setText("该店暂时没有经理");
			}else{
				h.tvTitle.setText("更多优惠请与经理预订");
			}
			
		}else{
			h.layoutContent.setVisibility(View.VISIBLE);
			// The avatar path is HOST plus /uploadpic/member/ plus thumb. The default head
			// drawable is shown while loading, for an empty URI and on failure, with corners
			// rounded by 10 and no memory cache.
			if(hm.thumb!=null){
				ImageUtils.getInstance().SetImage(RequestTask.HOST + "/uploadpic/member/"+hm.thumb, h.ivHead, new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.ic_me_touxiang) // resource or drawable
						.showImageForEmptyUri(R.drawable.ic_me_touxiang) // resource or drawable
						.showImageOnFail(R.drawable.ic_me_touxiang) // resource or drawable
						.considerExifParams(true).cacheInMemory(false)
						.imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new RoundedBitmapDisplayer(10)).build());
			}
		}
		h.tvName.setText(hm.name);
		h.tvSign.setText(hm.sign);	
		// The theme colour replaces the default background of both parts, and the header title
		// turns white.
		if(isJiuba){
			//酒吧页面使用主题色背景
			h.layoutContent.setBackgroundResource(R.color.theme);
			h.layoutTop.setBackgroundResource(R.color.theme);
			h.tvTitle.setTextColor(Color.parseColor("#ffffff"));
		}
		// This branch runs after the isJiuba branch, so when both flags are on, the
		// half-transparent white wins.
		if(isYezong){
			//设置夜总会优化UI
			h.layoutContent.setBackgroundColor(Color.parseColor(colorbg));
			h.layoutTop.setBackgroundColor(Color.parseColor(colorbg));
		}
		return convertView;
	}
	class Holder{
		ImageView ivHead;
		LinearLayout layoutTop;
		TextView tvTitle;
		RelativeLayout layoutContent;
		TextView tvName;
		TextView tvSign;
	}
}
