/*
 * Lists favorite entries and fills each row straight from the fields of the entry's JSON. Tapping
 * a row's content opens the detail screen with that JSON. Each entry is a FavoritesItem that pairs
 * the JSON with a selection flag. showCheck shows or hides the selection boxes and clears every
 * flag, and removeChecked or removeAll then change the list passed to the constructor, because
 * that list is kept rather than copied. Each of these methods ends with notifyDataSetChanged so
 * the list view redraws.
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

import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.R;
import com.android.ydl.duefun.utils.ImageUtils;
import com.android.ydl.duefun.view.activity.SangnaDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesListAdapter extends BaseAdapter{

	private Context ct;
	private LayoutInflater inflater;
	private List<FavoritesItem> items;
	
	private boolean showCheck;
	public FavoritesListAdapter(Context ct,List<FavoritesItem> items){
		this.inflater=LayoutInflater.from(ct);
		this.ct=ct;
		this.items=items;
	}
	
	@Override
	public int getCount() {
		return items==null?0:items.size();
	}

	@Override
	public FavoritesItem getItem(int position) {
		return items==null?null:items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		if(convertView==null){
			// The layout is inflated once per new row, and its views are cached in the Holder tag
			// for reuse.
			convertView=inflater.inflate(R.layout.item_favorites_list, null);
			h=new Holder();
			h.cb=(CheckBox) convertView.findViewById(R.id.favorite_list_cb_check);
			h.iv=(ImageView) convertView.findViewById(R.id.favorite_list_iv);
			h.tvName=(TextView) convertView.findViewById(R.id.favorite_list_tv_name);
			h.tvLoc=(TextView) convertView.findViewById(R.id.favorite_list_tv_loc);
			h.rb=(RatingBar) convertView.findViewById(R.id.favorite_list_rating_bar);
			h.tvPrice=(TextView) convertView.findViewById(R.id.favorite_list_tv_price);
			convertView.setTag(h);
		}else{
			h=(Holder) convertView.getTag();
		}
		if(showCheck){
			h.cb.setVisibility(View.VISIBLE);
		}else{
			h.cb.setVisibility(View.GONE);
		}
		
		final FavoritesItem item=items.get(position);
		if(item!=null){
			// Detaching the listener before setChecked keeps a recycled box from writing this
			// row's state into the item it showed before.
			h.cb.setOnCheckedChangeListener(null);
			h.cb.setChecked(item.check);
			try {
				// The image URL is HOST followed by uploadpic/shop/ and the thumb name; a thumb of
				// a.jpg gives HOST plus "uploadpic/shop/a.jpg".
				ImageUtils.getInstance().SetImage(RequestTask.HOST + "uploadpic/shop/"+item.json.getString("thumb"), h.iv, null);
				h.tvName.setText(item.json.getString("name"));
				h.tvLoc.setText(item.json.getString("desc"));
				// The stars come from rank read as a double, while the price is shown as the raw
				// JSON string.
				h.rb.setRating((float) item.json.getDouble("rank"));
				h.tvPrice.setText(item.json.getString("price"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// This listener is attached after the box is restored, so only user taps change
		// item.check.
		h.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				item.check=isChecked;
			}
		});
		
		convertView.findViewById(R.id.favorite_list_layout_content).setOnClickListener(new View.OnClickListener() {
			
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
		TextView tvLoc;
		RatingBar rb;
		TextView tvPrice;
	}
	
	/**
	 * All flags are cleared on both showing and hiding, so a selection never carries over between
	 * sessions.
	 */
	public void showCheck(boolean b) {
		this.showCheck=b;
		for(FavoritesItem item:items){
			item.check=false;
		}
		notifyDataSetChanged();
	}
	
	public boolean isShowCheck(){
		return showCheck;
	}
	
	public void removeChecked() {
		// Selected items are collected before removal, since removing while iterating with
		// for-each would throw ConcurrentModificationException.
		List<FavoritesItem> del=new ArrayList<FavoritesItem>();
		for(FavoritesItem item:items){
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
	 * One favorite row: its JSON and a check flag that starts false and is set by the row's box.
	 */
	public static class FavoritesItem{
		public FavoritesItem(JSONObject json){
			super();
			this.json=json;
		}
		public JSONObject json;
		public boolean check;
	}
}
