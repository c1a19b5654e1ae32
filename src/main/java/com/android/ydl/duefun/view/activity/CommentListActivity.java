/*
 * Shows a hotel's comments, starting from the list passed in the "CommentList" extra and appending
 * more pages on pull-up. Each page comes from request 100111 with the "hotelId" extra, the page
 * number and a page size of 10. Loading more turns off once the list holds at least the total
 * count the server reports.
 */
package com.android.ydl.duefun.view.activity;

import android.os.Bundle;

import com.android.ydl.duefun.R;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.ToastUtil;
import com.android.ydl.duefun.view.adapter.CommentListAdapter;
import com.android.ydl.duefun.view.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论列表
 */
public class CommentListActivity extends BaseActivity {
	private ArrayList<CommentListAdapter.CommentItem> listData;
	private CommentListAdapter adapter;
	XListView lvComment;
	/**
	 * Starts at 2, so the first load-more asks for page 2; the intent-supplied entries fill the
	 * list before that.
	 */
	int page = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commentlist);
		initActionBar("评论", null);
		listData = new ArrayList<CommentListAdapter.CommentItem>();
		// The extra must be a List of CommentItem; if it is missing, addAll throws
		// NullPointerException.
		listData.addAll((List<CommentListAdapter.CommentItem>) getIntent().getSerializableExtra("CommentList"));
		lvComment = (XListView) findViewById(R.id.simple_list_lv);
		lvComment.setPullLoadEnable(true);
		lvComment.setPullRefreshEnable(false);
		lvComment.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				loadComment(false);
			}

			@Override
			public void onLoadMore() {
				loadComment(true);
			}
		});
		adapter = new CommentListAdapter(ct, listData);
		lvComment.setAdapter(adapter);
	}

	private void loadComment(boolean more) {
		// A refresh resets to page 1, but results are still appended to the existing rows.
		if (!more)
			page = 1;
		RequestTask req = new RequestTask(ct, 100111, new RequestListener() {
			@Override
			public void responseResult(JSONObject jsonObject) {
				lvComment.stopLoadMore();
				// A missing count reads as 0, which turns off further loading after this page.
				// With 10 rows from the intent, pages of 10 and 5 reach 25, so a count of 25 stops
				// loading.
				int count = jsonObject.optInt("count", 0);
				JSONArray arr = jsonObject.optJSONArray("items");
				for (int i = 0; arr != null && i < arr.length(); i++) {
					listData.add(new CommentListAdapter.CommentItem(arr.optJSONObject(i)));
				}
				adapter.notifyDataSetChanged();
				// Only a successful response advances the page, so a failed load asks for the same
				// page again.
				page++;
				if (listData.size() >= count) {
					lvComment.setPullLoadEnable(false);
				}
			}

			@Override
			public void responseException(String errorMessage) {
				// The footer is stopped on failure too, so it does not keep spinning.
				lvComment.stopLoadMore();
				ToastUtil.showMessage(ct, errorMessage);
			}
		}, false, null);
		req.execute(new BasicNameValuePair("businessId", getIntent().getStringExtra("hotelId")), new BasicNameValuePair("page", page
				+ ""), new BasicNameValuePair("size", 10 + ""));
	}

}
