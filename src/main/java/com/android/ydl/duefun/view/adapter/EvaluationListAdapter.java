/*
 * Shows hotel rows and lets the user select rows for removal, favorite a hotel on the server, or
 * open the evaluation or detail screen. Each row is backed by an EvaluationItem that holds the
 * hotel's JSON and a selection flag. getView builds a Hotel from that JSON to fill the views, and
 * its listeners write back into the same item. showCheck switches the selection boxes on or off,
 * and removeChecked then drops the selected items from the list handed to the constructor, so the
 * caller's list changes too. A favorite click goes through favorite, whose callbacks either record
 * the new state in the JSON or redraw the rows.
 */
package com.android.ydl.duefun.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.ydl.duefun.R;
import com.android.ydl.duefun.entity.Hotel;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.ImageUtils;
import com.android.ydl.duefun.utils.ToastUtil;
import com.android.ydl.duefun.view.activity.EvaluationActivity;
import com.android.ydl.duefun.view.activity.SangnaDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationListAdapter extends BaseAdapter{

	private Context ct;
	private LayoutInflater inflater;
	private List<EvaluationItem> items;
	
	/**
	 * Whether the selection boxes are visible; set by showCheck and read on every bind.
	 */
	private boolean showCheck;
	public EvaluationListAdapter(Context ct,List<EvaluationItem> items){
		this.inflater=LayoutInflater.from(ct);
		this.ct=ct;
		this.items=items;
	}
	
	@Override
	public int getCount() {
		return items==null?0:items.size();
	}

	@Override
	public EvaluationItem getItem(int position) {
		return items==null?null:items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		// A new row inflates the layout once and caches its views in a Holder tag, which recycled
		// rows reuse.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_evaluation_list, null);
			h=new Holder();
			h.cb=(CheckBox) convertView.findViewById(R.id.evaluation_list_check);
			h.iv=(ImageView) convertView.findViewById(R.id.evaluation_list_iv);
			h.tvName=(TextView) convertView.findViewById(R.id.evaluation_list_tv_name);
			h.rbStar=(RatingBar) convertView.findViewById(R.id.evaluation_list_rating_bar);
			h.tvRank=(TextView) convertView.findViewById(R.id.evaluation_list_tv_rank);
			h.tvPrice=(TextView) convertView.findViewById(R.id.evaluation_list_tv_price);
			h.cbFavorite=(CheckBox) convertView.findViewById(R.id.evaluation_list_cb_favorite);
			convertView.setTag(h);
		}else{
			h=(Holder) convertView.getTag();
		}
		
		if(showCheck){
			h.cb.setVisibility(View.VISIBLE);
		}else{
			h.cb.setVisibility(View.GONE);
		}
		
		final EvaluationItem item=items.get(position);
		if(item!=null){
			// The listener is detached first so that restoring a recycled box with setChecked
			// cannot fire the previous row's listener and write this state into another item.
			h.cb.setOnCheckedChangeListener(null);
			h.cb.setChecked(item.check);
			Hotel hotel=new Hotel(item.json);
			
			ImageUtils.getInstance().SetImage(RequestTask.HOST+hotel.thumb, h.iv, null);
			h.tvName.setText(hotel.name);
			h.rbStar.setRating((float) hotel.star);
			try {
				// The rank text is read straight from the JSON, not from the Hotel built above.
				h.tvRank.setText(item.json.getString("rank"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			h.tvPrice.setText(hotel.price+"");
			h.cbFavorite.setChecked(hotel.isFavorite==1);
		}
		final CheckBox cb=h.cbFavorite;
		h.cbFavorite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A CheckBox toggles before its click listener runs, so favorite reads the state
				// the user has just chosen.
				favorite(cb,item.json);
			}
		});
		convertView.findViewById(R.id.evaluation_list_list_tv_evaluation).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it=new Intent(ct,EvaluationActivity.class);
				it.putExtra("hotel", item.json.toString());
				ct.startActivity(it);
			}
		});
		
		// This listener is attached only after setChecked above, so only the user's own taps reach
		// item.check.
		h.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				item.check=isChecked;
			}
		});
		
		convertView.findViewById(R.id.evaluation_list_layout_content).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it=new Intent(ct,SangnaDetailActivity.class);
				it.putExtra("hotel", item.json.toString());
				ct.startActivity(it);
			}
		});
		
		return convertView;
	}
	class Holder{
		CheckBox cb;
		ImageView iv;
		TextView tvName;
		RatingBar rbStar;
		TextView tvRank;
		TextView tvPrice;
		CheckBox cbFavorite;
	}
	
	/**
	 * Every flag is cleared whether the boxes are being shown or hidden, so each new selection
	 * starts empty.
	 */
	public void showCheck(boolean b) {
		this.showCheck=b;
		for(EvaluationItem item:items){
			item.check=false;
		}
		notifyDataSetChanged();
	}
	
	public boolean isShowCheck(){
		return showCheck;
	}
	
	public void removeChecked() {
		// Matches are gathered first and removed afterwards, because removing inside the for-each
		// loop would throw ConcurrentModificationException. removeAll matches with equals, which
		// EvaluationItem does not override, so only these same objects are removed.
		List<EvaluationItem> del=new ArrayList<EvaluationItem>();
		for(EvaluationItem item:items){
			if(item.check){
				del.add(item);
			}
		}
		items.removeAll(del);
		notifyDataSetChanged();
	}
	
	public void removeAll(){
		items.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * One row's data: the hotel JSON, shared with the Hotel built on each bind, and a check flag
	 * that starts false.
	 */
	public static class EvaluationItem{
		public EvaluationItem(JSONObject json){
			super();
			this.json=json;
		}
		public JSONObject json;
		public boolean check;
	}
	
	private void favorite(final CheckBox cb,final JSONObject json) {
		// The state asked for; the box may show another hotel by the time the answer comes.
		final boolean checked=cb.isChecked();
		// The request is sent with code 10016, carrying only the hotel's id as businessId and the
		// chosen state as isFavorite, where 1 means on and 0 means off.
		RequestTask req=new RequestTask(ct, 10016, new RequestListener() {
			
			@Override
			public void responseResult(JSONObject jsonObject) {
				try {
					// On success the chosen state is stored as isFavorite in this row's JSON. For
					// example, a box turned on stores 1.
					if(checked){
						json.put("isFavorite", 1);
						ToastUtil.showMessage(ct, "已添加到收藏列表");
					}else{
						json.put("isFavorite", 0);
						ToastUtil.showMessage(ct, "已从收藏列表移除");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void responseException(String msg) {
				// The click already flipped the box; the rows are drawn again from their JSON,
				// which still holds the state the server has.
				notifyDataSetChanged();
				ToastUtil.showMessage(ct, msg);
			}
		}, true, null);
		try {
			req.execute(
					new BasicNameValuePair("businessId", json.getString("id")),
					new BasicNameValuePair("isFavorite", checked?"1":"0")
					);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
