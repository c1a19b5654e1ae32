/*
 * Message center that lists the user's messages and deletes them one at a time by swiping, or in
 * batches through an edit mode. onCreate requires a login, binds listData to the adapter, gives
 * each row's swipe menu a single delete item and calls loadData once. Deletes go through
 * delMessage as request 10026 with type 5 and a comma-joined id string. loadData asks for one page
 * of up to 100 items and replaces the list with it.
 */
package com.android.ydl.duefun.view.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.android.ydl.duefun.DueFunApp;
import com.android.ydl.duefun.R;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.ToastUtil;
import com.android.ydl.duefun.view.adapter.MessageListAdapter;
import com.android.ydl.duefun.view.adapter.MessageListAdapter.MessageItem;
import com.android.ydl.duefun.view.swipemenulistview.SwipeMenu;
import com.android.ydl.duefun.view.swipemenulistview.SwipeMenuCreator;
import com.android.ydl.duefun.view.swipemenulistview.SwipeMenuItem;
import com.android.ydl.duefun.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListActivity extends BaseActivity {

	private SwipeMenuListView lvMessage;
	private TextView tvDel;
	private MessageListAdapter adapter;
	private List<MessageItem> listData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!DueFunApp.getInstance().checkLogin(this)) {
			finish();
			return;
		}
		setContentView(R.layout.activity_msg_list);
		initActionBar("消息中心", "");

		((TextView) findViewById(R.id.simple_list_tv_note)).setText("暂无新消息");

		lvMessage = (SwipeMenuListView) findViewById(R.id.simple_list_lv);

		// listData is the adapter's backing list, and every change to it is followed by
		// notifyDataSetChanged.
		listData = new ArrayList<MessageItem>();
		adapter = new MessageListAdapter(ct, listData);
		lvMessage.setAdapter(adapter);

		tvDel = (TextView) findViewById(R.id.simple_list_tv_del);
		// The batch delete bar stays hidden until edit mode is switched on.
		tvDel.setVisibility(View.GONE);
		tvDel.setOnClickListener(this);

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		lvMessage.setMenuCreator(creator);
		lvMessage.setSwipeDirection(1);
		lvMessage.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				MessageItem item = listData.get(position);
				switch (index) {
				case 0:
					// The id gets a trailing comma, so 42 becomes "42,". If reading it fails, the
					// string stays empty and no request is sent, yet the row is still removed.
					String id = "";
					try {
						id = item.json.getString("id") + ",";
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (id.length() != 0) {
						delMessage(false, id);
					}
					// The row is removed locally right away; on success, delMessage with all set
					// to false changes nothing further.
					listData.remove(position);
					adapter.notifyDataSetChanged();

					break;
				}
				return false;
			}
		});

		// 加载数据
		loadData();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		// The right action bar button toggles edit mode, which shows the check boxes and the
		// delete bar, and flips its label between 编辑 and 取消.
		case R.id.action_bar_layout_right:
			if (adapter.isShowCheck()) {
				adapter.showCheck(false);
				setRight("编辑");
				tvDel.setVisibility(View.GONE);
			} else {
				adapter.showCheck(true);
				setRight("取消");
				tvDel.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.simple_list_tv_del:
			String id = "";
			// Checked ids are joined, so ids 3 and 7 give "3,7," which is trimmed to "3,7". With
			// nothing checked, no request is sent.
			for (MessageItem item : listData) {
				if (item.check) {
					try {
						id += item.json.getString("id") + ",";
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			if (id.length() > 0) {
				id = id.substring(0, id.length() - 1);//去除最后一个逗号
				delMessage(true, id);
			}
			break;
		}
	}

	/**
	 * page starts at 1 and grows after each successful load. loadData runs only from onCreate, so
	 * the request sends page 1.
	 */
	int page = 1;

	/**
	 * 加载数据
	 * */
	private void loadData() {
		RequestTask req = new RequestTask(ct, 10021, new RequestListener() {
			@Override
			public void responseResult(JSONObject response) {
				page++;
				// The list is cleared before adding, so a load replaces rows instead of appending.
				// A parse error keeps the rows added before it.
				listData.clear();
				try {
					JSONArray array = response.getJSONArray("items");
					for (int i = 0; i < array.length(); i++) {
						listData.add(new MessageItem(array.getJSONObject(i)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				adapter.notifyDataSetChanged();

				// The edit button is set only when there are rows; an empty result shows the
				// no-message note instead.
				if (listData.size() > 0) {
					lvMessage.setVisibility(View.VISIBLE);
					findViewById(R.id.simple_list_layout_note).setVisibility(View.GONE);
					setRight("编辑");
				} else {
					lvMessage.setVisibility(View.GONE);
					findViewById(R.id.simple_list_layout_note).setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void responseException(String str) {
				ToastUtil.showMessage(ct, str);
			}
		}, true, null);
		req.execute(new BasicNameValuePair("page", page + ""), new BasicNameValuePair("pageSize", "100"));
	}

	/**
	 * 删除
	 * */
	private void delMessage(final boolean all, String id) {
		RequestTask req = new RequestTask(ct, 10026, new RequestListener() {
			@Override
			public void responseResult(JSONObject response) {
				// Batch deletes remove the checked rows only after the server succeeds.
				if (all) {
					adapter.removeChecked();
				}
			}

			@Override
			public void responseException(String str) {
				ToastUtil.showMessage(ct, str);
			}
		}, true, null);
		req.execute(new BasicNameValuePair("type", "5"), new BasicNameValuePair("ids", id));
	}

	private int dp2px(int dp) {
		// Converts dp to pixels with the screen density. For example, 90 dp at density 2.0 gives
		// 180, and the cast drops any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
