/*
 * Shows help questions and answers fetched from the server in a list, or a note when there are
 * none. The adapter is bound to listData once in onCreate. loadData's response fills a new list,
 * copies it into listData in place and notifies the adapter, so the same list object stays shared
 * between them.
 */
package com.android.ydl.duefun.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ydl.duefun.R;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.ToastUtil;
import com.android.ydl.duefun.view.adapter.QAAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QAActivity extends BaseActivity {
	
	private ListView lvQA;
	private List<JSONObject> listData;
	private QAAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_list);
		
		// action bar.
		initActionBar("用户帮助", null);
		((TextView) findViewById(R.id.simple_list_tv_note)).setText("暂无帮助信息，敬请期待！！");
		
		lvQA = (ListView) findViewById(R.id.simple_list_lv);
		// The adapter keeps this list, so later updates must change it in place rather than assign
		// a new one.
		listData = new ArrayList<JSONObject>();
		adapter = new QAAdapter(ct, listData);
		lvQA.setAdapter(adapter);
		
		loadData();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		}
	}
	
	/**
	 * 加载数据。
	 */
	private void loadData() {
		RequestTask req = new RequestTask(ct, 100212, 
				new RequestListener() {
					@Override
					public void responseResult(JSONObject json) {
						// A parse error keeps the items read before it, and those are still shown.
						List<JSONObject> list = new ArrayList<JSONObject>();
						try {
							JSONArray items = json.getJSONArray("items");
							for (int i = 0; i < items.length(); i++) {
								list.add(items.getJSONObject(i));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// clear and addAll keep the adapter's list reference intact;
						// notifyDataSetChanged then redraws.
						listData.clear();
						listData.addAll(list);
						adapter.notifyDataSetChanged();
						// With zero items the list is hidden and the note set in onCreate is
						// shown; one or more items does the reverse.
						if (list.size() > 0) {
							lvQA.setVisibility(View.VISIBLE);
							findViewById(R.id.simple_list_layout_note).setVisibility(View.GONE);
						} else {
							lvQA.setVisibility(View.GONE);
							findViewById(R.id.simple_list_layout_note).setVisibility(View.VISIBLE);
						}
					}
					@Override
					public void responseException(String errorMsg) {
						// A request error only shows a toast; the list and note visibility stay as
						// the layout set them.
						ToastUtil.showMessage(ct, errorMsg);
					}
				}, true, null);
		req.execute();
	}
}
