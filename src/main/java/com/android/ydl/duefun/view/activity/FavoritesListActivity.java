/*
 * Shows the user's favourites fetched by request 10024 and lets the user delete checked ones.
 * onCreate sets up the list only when the login check passes, and onResume reloads it each time
 * the screen returns. The right action-bar button switches the adapter's check mode and the delete
 * bar on or off together. delChecked sends the checked ids with request 10026 and type 4, then
 * removes them from the adapter on success.
 */
package com.android.ydl.duefun.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ydl.duefun.DueFunApp;
import com.android.ydl.duefun.R;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.ToastUtil;
import com.android.ydl.duefun.view.adapter.FavoritesListAdapter;
import com.android.ydl.duefun.view.adapter.FavoritesListAdapter.FavoritesItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 我的收藏列表 **/
public class FavoritesListActivity extends BaseActivity {

	private FavoritesListAdapter adapter;
	private List<FavoritesItem> listData;
	private TextView tvDel;
	private ListView lvFavorites;
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A failed login check finishes the screen before any field below is set.
		if (!DueFunApp.getInstance().checkLogin(this)) {
			finish();
		} else {
			setContentView(R.layout.activity_simple_list);

			initActionBar("我的收藏", "");

			((TextView) findViewById(R.id.simple_list_tv_note)).setText("还没有收藏");

			lvFavorites = (ListView) findViewById(R.id.simple_list_lv);
			listData = new ArrayList<FavoritesItem>();
			adapter = new FavoritesListAdapter(ct, listData);
			lvFavorites.setAdapter(adapter);

			tvDel = (TextView) findViewById(R.id.simple_list_tv_del);
			// The delete bar stays hidden until check mode is turned on.
			tvDel.setVisibility(View.GONE);
			tvDel.setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each return to the foreground fetches the whole list again.
		loadData();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// In check mode the right button reads "取消" and the delete bar shows. Leaving check mode
		// restores "编辑" and hides the bar.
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
			delChecked();
			break;
		}
	}

	/** 加载数据 **/
	private void loadData() {
		RequestTask req = new RequestTask(ct, 10024, new RequestListener() {
			@Override
			public void responseResult(JSONObject json) {
				// Cleared before parsing, so a JSONException midway keeps only the items read
				// before it.
				listData.clear();
				try {
					JSONArray array = json.getJSONArray("items");
					for (int i = 0; i < array.length(); i++) {
						listData.add(new FavoritesItem(array.getJSONObject(i)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();

				// "编辑" is set only when items exist. An empty reply swaps the list for the "还没有收藏"
				// note.
				if (listData.size() > 0) {
					lvFavorites.setVisibility(View.VISIBLE);
					findViewById(R.id.simple_list_layout_note).setVisibility(View.GONE);
					setRight("编辑");
				} else {
					lvFavorites.setVisibility(View.GONE);
					findViewById(R.id.simple_list_layout_note).setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void responseException(String errnoMsg) {
				ToastUtil.showMessage(ct, errnoMsg);
			}
		}, true, null);
		// Asks for page 1 with up to 1000 items, sortId 1 and zero for longitude, latitude,
		// categoryId and cityId.
		req.execute(new BasicNameValuePair("page", page + ""), new BasicNameValuePair("pageSize", "1000"),
				new BasicNameValuePair("sortId", "1"), new BasicNameValuePair("longitude", "0"),
				new BasicNameValuePair("latitude", "0"), new BasicNameValuePair("categoryId", "0"),
				new BasicNameValuePair("cityId", "0"));
	}

	private void delChecked() {
		// Ids of checked items are comma-joined: 3 and 7 give "3,7,", trimmed to "3,7". Items
		// without an id are skipped.
		String ids = "";
		for (FavoritesItem item : listData) {
			if (item.check) {
				try {
					ids += item.json.getString("id") + ",";
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// With nothing checked, no request is sent.
		if (ids.length() > 0) {
			ids = ids.substring(0, ids.length() - 1);
			// The adapter drops the checked items only after the server replies without error.
			RequestTask req = new RequestTask(ct, 10026, new RequestListener() {
				@Override
				public void responseResult(JSONObject json) {
					adapter.removeChecked();
				}

				@Override
				public void responseException(String errnoMsg) {
					ToastUtil.showMessage(ct, errnoMsg);
				}
			}, true, null);
			req.execute(new BasicNameValuePair("type", "4"), new BasicNameValuePair("ids", ids));
		}
	}

}
