/*
 * Lists messages, each a MessageItem that holds its JSON and a selection flag, and shows a
 * formatted time, a title and a description for each. showCheck shows or hides the selection boxes
 * and clears every flag. removeChecked and removeAll then edit the list handed to the constructor
 * and ask the view to redraw.
 */
package com.android.ydl.duefun.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.ydl.duefun.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListAdapter extends BaseAdapter{

	private Context ct;
	private LayoutInflater inflater;
	private List<MessageItem> items;
	private boolean showCheck;
	
	public MessageListAdapter(Context ct,List<MessageItem> items){
		this.inflater=LayoutInflater.from(ct);
		this.ct=ct;
		this.items=items;
	}
	
	@Override
	public int getCount() {
		return items==null?0:items.size();
	}

	@Override
	public MessageItem getItem(int position) {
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
			// The layout is inflated only for a new row; recycled rows take their cached Holder
			// from the tag.
			convertView=inflater.inflate(R.layout.item_message_list, null);
			h=new Holder();
			h.cb=(CheckBox) convertView.findViewById(R.id.message_list_cb_check);
			h.tvTime=(TextView) convertView.findViewById(R.id.message_list_tv_time);
			h.tvTitle=(TextView) convertView.findViewById(R.id.message_list_tv_title);
			h.tvDesc=(TextView) convertView.findViewById(R.id.message_list_tv_desc);
			convertView.setTag(h);
		}else{
			h=(Holder) convertView.getTag();
		}
		
		if(showCheck){
			h.cb.setVisibility(View.VISIBLE);
		}else{
			h.cb.setVisibility(View.GONE);
		}
		
		final MessageItem item=items.get(position);
		if(item!=null){
			// The old listener is removed before setChecked so that restoring a recycled box
			// cannot write into the item it showed before.
			h.cb.setOnCheckedChangeListener(null);
			h.cb.setChecked(item.check);
			try {
				// dt holds seconds and Date wants milliseconds, hence the multiplication by 1000.
				// For example, a dt of 60 becomes 60000 ms, one minute past the epoch, formatted
				// in the device's default time zone. getLong returns a long, so the product cannot
				// overflow an int.
				h.tvTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(item.json.getLong("dt")*1000)));
				String title=item.json.getString("title");
				// An empty title, or one that comes through as the text "null", is replaced by the
				// default title.
				if(title==null||"null".equals(title)||"".equals(title)){
					title="今晚去哪玩";
				}
				h.tvTitle.setText(title);
				h.tvDesc.setText(item.json.getString("desc"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// This listener is attached after restoring the box, so only user taps update item.check.
		h.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				item.check=isChecked;
			}
		});
		
		return convertView;
	}
	class Holder{
		CheckBox cb;
		TextView tvTime;
		TextView tvTitle;
		TextView tvDesc;
	}
	
	/**
	 * One message row: its JSON and a check flag that starts false.
	 */
	public static class MessageItem{
		public MessageItem(JSONObject json){
			super();
			this.json=json;
		}
		public JSONObject json;
		public boolean check=false;
	}
	
	public void showCheck(boolean b) {
		this.showCheck=b;
		for(MessageItem item:items){
			item.check=false;
		}
		notifyDataSetChanged();
	}
	
	public boolean isShowCheck(){
		return showCheck;
	}
	
	/**
	 * Selected messages are collected first and removed together, avoiding
	 * ConcurrentModificationException from the for-each loop.
	 */
	public void removeChecked() {
		List<MessageItem> del=new ArrayList<MessageItem>();
		for(MessageItem item:items){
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
	
}
