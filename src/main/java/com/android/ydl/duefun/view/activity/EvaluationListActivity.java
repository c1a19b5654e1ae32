/*
 * Shows the list fetched by request 10027 under the "订单评价" title and lets the user delete checked
 * entries. onCreate builds the list only after the login check passes, and onResume fetches it
 * again on each return to the foreground. The right action-bar button toggles the adapter's check
 * mode together with the delete bar. delChecked sends the checked ids with request 10026 and, on
 * success, has the adapter drop those items locally.
 */
package com.android.ydl.duefun.view.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ydl.duefun.DueFunApp;
import com.android.ydl.duefun.R;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.ToastUtil;
import com.android.ydl.duefun.view.adapter.EvaluationListAdapter;
import com.android.ydl.duefun.view.adapter.EvaluationListAdapter.EvaluationItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 我要评价 --待评价列表 **/
public class EvaluationListActivity extends BaseActivity {

	private EvaluationListAdapter adapter;
	private List<EvaluationItem> listData;
	private TextView tvDel;
	ListView lvEvaluation;
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the login check fails, the activity finishes without setting content, so none of
		// the fields below are set.
		if (!DueFunApp.getInstance().checkLogin(this)) {
			finish();
		} else {
			setContentView(R.layout.activity_simple_list);

			initActionBar("订单评价", "");

			lvEvaluation = (ListView) findViewById(R.id.simple_list_lv);
			((TextView) findViewById(R.id.simple_list_tv_note)).setText("暂无新消息，敬请期待！！");

			lvEvaluation = (ListView) findViewById(R.id.simple_list_lv);
			// The header is attached before setAdapter, which older platform versions require for
			// ListView headers.
			LinearLayout loHead = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.head_evaluation, null);
			lvEvaluation.addHeaderView(loHead);
			listData = new ArrayList<EvaluationItem>();
			adapter = new EvaluationListAdapter(ct, listData);
			lvEvaluation.setAdapter(adapter);

			tvDel = (TextView) findViewById(R.id.simple_list_tv_del);
			tvDel.setVisibility(View.GONE);
			tvDel.setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Loading here rather than in onCreate refetches the list each time the screen comes back
		// to the front.
		loadData();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// While checking, the right button reads "取消" and the delete bar is visible. Otherwise the
		// button reads "编辑" and the bar is hidden.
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
		RequestTask req = new RequestTask(ct, 10027, new RequestListener() {
			@Override
			public void responseResult(JSONObject json) {
				// Clearing comes before parsing, so a JSONException midway leaves the items parsed
				// before it, and those are still shown.
				listData.clear();
				try {
					JSONArray array = json.getJSONArray("items");
					for (int i = 0; i < array.length(); i++) {
						listData.add(new EvaluationItem(array.getJSONObject(i)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();

				// The "编辑" label is set only when items exist. An empty reply hides the list and
				// shows the note instead.
				if (listData.size() > 0) {
					lvEvaluation.setVisibility(View.VISIBLE);
					findViewById(R.id.simple_list_layout_note).setVisibility(View.GONE);
					setRight("编辑");
				} else {
					lvEvaluation.setVisibility(View.GONE);
					findViewById(R.id.simple_list_layout_note).setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void responseException(String errnoMsg) {
				ToastUtil.showMessage(ct, errnoMsg);
			}
		}, true, null);
		// Only page 1 with up to 100 items is requested, since page never changes in this class.
		req.execute(new BasicNameValuePair("page", page + ""), new BasicNameValuePair("pageSize", "100"));
	}

	private void delChecked() {
		// Checked ids are joined with commas: ids 5 and 9 give "5,9,", which is cut to "5,9". An
		// item without an id is skipped.
		String ids = "";
		for (EvaluationItem item : listData) {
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
			// Type 3 goes with the ids. The adapter removes the checked items only after a reply
			// without error.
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
			req.execute(new BasicNameValuePair("type", "3"), new BasicNameValuePair("ids", ids));
		}
	}

}
