/*
 * Lists the orders of one type page by page and lets the user delete selected orders or all of
 * them; it finishes at once if the login check fails. loadData fetches a page for the current type
 * and dateType, either restarting at page 1 or continuing from page, and appends the results to
 * listData, the list the adapter also displays. The edit toggle switches the adapter into check
 * mode, and that mode decides whether the clear button deletes the checked orders or offers to
 * delete them all.
 */
package com.android.ydl.duefun.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.ydl.duefun.DueFunApp;
import com.android.ydl.duefun.R;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.ToastUtil;
import com.android.ydl.duefun.view.adapter.OrderListAdapter;
import com.android.ydl.duefun.view.widget.AlertDialogEx;
import com.android.ydl.duefun.view.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends BaseActivity {
	/**
	 * Sent as pageSize with every list request.
	 */
	private static final int PAGE_SIZE = 10;

	private XListView lvOrder;
	private OrderListAdapter adapter;
	private List<OrderListAdapter.OrderItem> listData;
	/**
	 * Next page for load-more: set to 2 after a refresh and raised by one after each successful
	 * load-more; errors leave it unchanged.
	 */
	private int page;
	private int type;
	/**
	 * Set to 1 or 2 by the two filter buttons and starts at 1; it is sent as dateType with every
	 * list request.
	 */
	private int dateType;
	private TextView tvClear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!DueFunApp.getInstance().checkLogin(OrderListActivity.this))
			finish();
		else {
			setContentView(R.layout.activity_order_list);

			// Defaults to 1 when missing; a value outside 1 to 6 leaves the title empty.
			type = getIntent().getIntExtra("type", 1);

			String title = "";
			switch (type) {
			case 1:
				title = "水疗订单";
				break;
			case 2:
				title = "KTV订单";
				break;
			case 3:
				title = "夜总订单";
				break;
			case 4:
				title = "全部订单";
				break;
			case 5:
				title = "健身订单";
				break;
			case 6:
				title = "娱乐订单";
				break;
			}

			initActionBar(title, null);
			setRight("编辑");

			dateType = 1;

			lvOrder = (XListView) findViewById(R.id.order_list_lv_order);
			lvOrder.setBackgroundColor("#ffffff");
			lvOrder.setTouchAction(false);
			listData = new ArrayList<OrderListAdapter.OrderItem>();
			adapter = new OrderListAdapter(ct, listData);
			lvOrder.setAdapter(adapter);
			// Only load-more is enabled; refreshes come from onCreate and the filter buttons.
			lvOrder.setPullLoadEnable(true);
			lvOrder.setPullRefreshEnable(false);
			lvOrder.setXListViewListener(new XListView.IXListViewListener() {

				@Override
				public void onRefresh() {
					loadData(true);
				}

				@Override
				public void onLoadMore() {
					loadData(false);
				}
			});

			loadData(true);

			tvClear = (TextView) findViewById(R.id.order_list_tv_clear);

			findViewById(R.id.order_list_tv_3_month).setOnClickListener(this);
			findViewById(R.id.order_list_tv_all).setOnClickListener(this);
			findViewById(R.id.order_list_tv_clear).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.action_bar_layout_right:
			// Toggles check mode and relabels the right button and the clear button together, so
			// the labels always match the current mode.
			if (adapter.isShowCheck()) {
				adapter.showCheck(false);
				setRight("编辑");
				tvClear.setText("清空");
			} else {
				adapter.showCheck(true);
				setRight("取消");
				tvClear.setText("删除");
			}
			break;
		case R.id.order_list_tv_3_month:
			// Changing the filter reloads from page 1 and leaves check mode, so a fresh list
			// starts with nothing marked for deletion.
			dateType = 1;
			loadData(true);
			adapter.showCheck(false);
			setRight("编辑");
			tvClear.setText("清空");
			break;
		case R.id.order_list_tv_all:
			dateType = 2;
			loadData(true);
			adapter.showCheck(false);
			setRight("编辑");
			tvClear.setText("清空");
			break;
		case R.id.order_list_tv_clear:
			// In check mode the button deletes the checked orders; otherwise it asks for
			// confirmation before deleting them all.
			if (adapter.isShowCheck()) {
				del();
			} else {
				new AlertDialogEx.Builder(ct).setMessage("是否清空所有订单")
						.setPositiveButton("确定", new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								delAll();
							}
						}, true).setNegativeButton("取消", null, true).show();
			}
			break;
		default:
			break;
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void loadData(final boolean bRefresh) {
		// A refresh always asks for page 1, but page itself changes only when a response arrives,
		// so a failed request leaves the paging as it was.
		int pageTmp = page;
		if (bRefresh) {
			pageTmp = 1;
		}
		RequestTask req = new RequestTask(ct, 10031, new RequestListener() {
			@Override
			public void responseResult(JSONObject jsonObject) {
				// Old items are cleared only on success, so a failed refresh keeps showing the
				// previous list.
				if (bRefresh) {
					listData.clear();
					lvOrder.stopRefresh();
				} else {
					lvOrder.stopLoadMore();
				}
				try {
					if (bRefresh)
						page = 2;
					else
						page++;

					JSONArray items = jsonObject.optJSONArray("items");
					for (int i = 0; items != null && i < items.length(); i++) {
						JSONObject json = items.getJSONObject(i);
						// Each item's JSON gets the list's type added before the OrderItem is
						// built from it.
						json.put("type", type);

						listData.add(new OrderListAdapter.OrderItem(json));
					}

				} catch (Exception e) {
					ToastUtil.showMessage(ct, "返回数据异常");
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void responseException(String errorMessage) {
				if (bRefresh) {
					lvOrder.stopRefresh();
				} else {
					lvOrder.stopLoadMore();
				}
				ToastUtil.showMessage(ct, errorMessage);
			}
		}, bRefresh, null);
		req.execute(new BasicNameValuePair("type", type + ""), new BasicNameValuePair("dateType", dateType + ""),
				new BasicNameValuePair("page", pageTmp + ""), new BasicNameValuePair("pageSize", "" + PAGE_SIZE));
	}

	private void del() {
		// Joins the orderId of each checked item with commas and drops the final comma, so ids 7
		// and 9 give "7,9"; items without an orderId are skipped, and no request is sent when
		// nothing is checked.
		String ids = "";
		for (OrderListAdapter.OrderItem item : listData) {
			if (item.check) {
				try {
					ids += item.json.getString("orderId") + ",";
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if (ids.length() > 0) {
			ids = ids.substring(0, ids.length() - 1);
			RequestTask req = new RequestTask(ct, 10034, new RequestListener() {
				@Override
				public void responseResult(JSONObject jsonObject) {
					// Items leave the local list only after the server reports success.
					adapter.removeChecked();
				}

				@Override
				public void responseException(String errorMessage) {
					ToastUtil.showMessage(ct, errorMessage);
				}
			}, true, null);
			req.execute(new BasicNameValuePair("orderIds", ids));
		}
	}

	private void delAll() {
		// The request carries no parameters; listData is emptied only after the server reports
		// success.
		RequestTask req = new RequestTask(ct, 10035, new RequestListener() {
			@Override
			public void responseResult(JSONObject jsonObject) {
				listData.clear();
				adapter.notifyDataSetChanged();
			}

			@Override
			public void responseException(String errorMessage) {
				ToastUtil.showMessage(ct, errorMessage);
			}
		}, true, null);
		req.execute();
	}
}
