/*
 * Shows stored call records in a swipe-to-delete list and keeps them in step with the database
 * through DBDao. refreshData picks the data source, either all records or only the unresumed ones,
 * and onResume reloads with the last choice. The host activity drives edit mode and bulk clearing
 * through tvCallEditOnClick and tvCallCleanOnClick. Both the host buttons and this fragment's rows
 * reflect the shared isEidt flag. callRecords is the one list the adapter reads, so it is changed
 * in place and each change is followed by notifyDataSetChanged. The fragment casts getActivity()
 * to MainFragmentActivity, so it must be hosted by that activity.
 */
package com.android.ydl.duefun.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.R;
import com.android.ydl.duefun.entity.CallRecord;
import com.android.ydl.duefun.utils.DBDao;
import com.android.ydl.duefun.utils.ImageUtils;
import com.android.ydl.duefun.view.swipemenulistview.SwipeMenu;
import com.android.ydl.duefun.view.swipemenulistview.SwipeMenuCreator;
import com.android.ydl.duefun.view.swipemenulistview.SwipeMenuItem;
import com.android.ydl.duefun.view.swipemenulistview.SwipeMenuListView;
import com.android.ydl.duefun.view.widget.AlertDialogEx;

import java.util.ArrayList;

public class CallRecordFragment extends BaseFragment {
	SwipeMenuListView listView;
	CallRecordAdapter adapter;
	ArrayList<CallRecord> callRecords;
	/**
	 * When true, every row shows its delete button and the host shows its clean label; refreshData
	 * always resets it to false.
	 */
	boolean isEidt = false;	//是否是编辑状态
	/**
	 * True means the list holds all call records; false means only the unresumed ones. The clean
	 * dialog and onResume both read it to choose the matching source.
	 */
	boolean isleft = true;	//区别是左左边还是排在最右边的数据
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads from the database with the last chosen source, so returning to the fragment
		// shows the same list, now out of edit mode.
		refreshData(isleft);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		init(inflater.inflate(R.layout.fragment_callrecord, container, false));
		listView = (SwipeMenuListView) contentView.findViewById(R.id.listView);
		// Each swipe menu gets a single item, so index 0 in the click listener is always this red
		// delete item.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getActivity().getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(
						0xF9, 0x3F, 0x25)));
				// Converting from dp keeps the item the same physical size on any screen; at
				// density 2.0, 90 dp becomes 180 px.
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		listView.setMenuCreator(creator);

		listView.setSwipeDirection(1);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// The record is read before removal because remove(position) shifts later
					// entries; the database row goes first, then the in-memory entry.
					delete(callRecords.get(position));
					callRecords.remove(position);
					adapter.notifyDataSetChanged();
					break;
				}
				return false;
			}
		});
		
		// The listener above reads callRecords only when clicked, so creating the list here is in
		// time; onResume runs after onCreateView, so refreshData finds it non-null.
		callRecords = new ArrayList<CallRecord>();
		adapter = new CallRecordAdapter();
		listView.setAdapter(adapter);
		return contentView;
	}

	/**
	 * applyDimension multiplies by the display density and the cast truncates; for example, 90 dp
	 * at density 1.5 gives 135.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
	/**
	 * Mirrors isEidt onto the host's controls: in edit mode the clean label appears and the edit
	 * button reads "完成", otherwise the label hides and the button reads "编辑".
	 */
	private void edit() {
		if(isEidt) {
			((MainFragmentActivity)getActivity()).tvCallClean.setVisibility(View.VISIBLE);
			((MainFragmentActivity)getActivity()).tvCallEdit.setText("完成");
		}else {
			((MainFragmentActivity)getActivity()).tvCallClean.setVisibility(View.GONE);
			((MainFragmentActivity)getActivity()).tvCallEdit.setText("编辑");
		}
	}
	
	/** 清除,需要提示框确认 */
	public void tvCallCleanOnClick() {
		// The confirmation wipes only the source the current list came from, so the in-memory
		// clear below matches what the database lost.
		if(isleft) {
			new AlertDialogEx.Builder(ct).setMessage("清除所有通话").setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DBDao.getInstance(ct).deleteAllCallRecord();
					callRecords.clear();
					adapter.notifyDataSetChanged();
				}
			}, true).setNegativeButton("取消", null, true).show();
		}else {
			new AlertDialogEx.Builder(ct).setMessage("清除所有最近通话").setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DBDao.getInstance(ct).deleteAllUnResumeCallRecord();
					callRecords.clear();
					adapter.notifyDataSetChanged();
				}
			}, true).setNegativeButton("取消", null, true).show();
		}
	}
	
	public void tvCallEditOnClick() {
		// Flipping the flag and notifying the adapter redraws each row, so delete buttons appear
		// or hide at once.
		isEidt = !isEidt;
		edit();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Leaves edit mode first, then replaces the list contents in place; clear plus addAll keeps
	 * the same list instance that the adapter reads.
	 */
	public void refreshData(boolean isLeft) {
		isEidt = false;
		edit();
		isleft = isLeft;
		callRecords.clear();
		if(isLeft) {
			callRecords.addAll(DBDao.getInstance(ct).getAllCallRecords());
		}else {
			callRecords.addAll(DBDao.getInstance(ct).getUnResumeCallRecords());
		}
		Log.d("aa", "123123123---------"+callRecords.toString());
		adapter.notifyDataSetChanged();
	}

	public void delete(CallRecord callRecord) {
		// Only the database row matched by the record's time is removed here; callers remove the
		// list entry themselves, as both delete paths do.
		DBDao.getInstance(ct).deleteCallRecord(callRecord.getTime());
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 获取格式化之后的时间串
	 * @param format yyyy-MM-dd hh:mm
	 */
	public static String getStringByFormat(long time, String format) {
		String currentTime = "";
		// A time of 0 gives an empty string instead of a formatted epoch date; any other value is
		// taken as milliseconds and formatted with the given pattern.
		if(time!=0){
			currentTime = DateFormat.format(format, time).toString();
		}
		return currentTime;
	}
	
	/**
	 * Reads the fragment's callRecords directly rather than holding its own copy.
	 */
	class CallRecordAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return callRecords.size();
		}
	
		@Override
		public CallRecord getItem(int position) {
			return callRecords.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its old listeners, colours, icon and visibility, so every one
			// of them is set again below for the current record.
			if (convertView == null) {
				convertView = LayoutInflater.from(ct).inflate(R.layout.item_list_callrecord, null);
			}
			
			ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			Button btnPhone = (Button) convertView.findViewById(R.id.btnPhone);
			Button btnDeleteCall = (Button) convertView.findViewById(R.id.btnDeleteCall);
			final CallRecord callRecord = getItem(position);
			
			// An empty name falls back to the phone number, so unnamed contacts still show
			// something.
			tv_name.setText(callRecord.getName().length()==0?callRecord.getPhone():callRecord.getName());
			tv_time.setText(callRecord.getTime());
			
			// The listener captures this call's position and record; rebinding on every getView
			// keeps them matching the row's current data.
			btnDeleteCall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delete(callRecord);
					callRecords.remove(position);
					adapter.notifyDataSetChanged();
				}
			});
			
			if(isEidt) {
				btnDeleteCall.setVisibility(View.VISIBLE);
			}else {
				btnDeleteCall.setVisibility(View.GONE);
			}
			
			//设置图片等
			ImageUtils.getInstance().SetImage(RequestTask.HOST + "/uploadpic/member/"+callRecord.getImg(), iv_icon, null);
			// The direction picks the icon set, boru when getIsIn is 0 and bochu otherwise;
			// getIsOk of 0 turns both texts red and uses the "_e" icon variant.
			if(callRecord.getIsIn() == 0) {	//是否是呼入电话的处理
				if(callRecord.getIsOk() == 0) {
					tv_name.setTextColor(getResources().getColor(R.color.red));
					tv_time.setTextColor(getResources().getColor(R.color.red));
					tv_time.setCompoundDrawablesWithIntrinsicBounds(R.drawable.boru_e, 0, 0, 0);
				}else {
					tv_name.setTextColor(Color.BLACK);
					tv_time.setTextColor(getResources().getColor(R.color.black_666666));
					tv_time.setCompoundDrawablesWithIntrinsicBounds(R.drawable.boru, 0, 0, 0);
				}
			}else {	//呼出去的电话
				if(callRecord.getIsOk() == 0) {
					tv_name.setTextColor(getResources().getColor(R.color.red));
					tv_time.setTextColor(getResources().getColor(R.color.red));
					tv_time.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bochu_e, 0, 0, 0);
				}else {
					tv_name.setTextColor(Color.BLACK);
					tv_time.setTextColor(getResources().getColor(R.color.black_666666));
					tv_time.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bochu, 0, 0, 0);
				}
			}
			
			btnPhone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Starts an outgoing voice call, passing the phone number under the "username"
					// key and isComingCall as false.
					startActivity(new Intent(getActivity(), VoiceCallActivity.class)
					.putExtra("img", callRecord.getImg())
					.putExtra("name", callRecord.getName())
					.putExtra("username", callRecord.getPhone()).putExtra("isComingCall", false));
				}
			});
			
			return convertView;
		}
	}
}
