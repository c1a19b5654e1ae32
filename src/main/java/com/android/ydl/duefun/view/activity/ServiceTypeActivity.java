/*
 * Offers four service types and hands the tapped one back to its caller as the int extra "type"
 * with RESULT_OK, then finishes. A count badge beside each row is hidden in onCreate and shown
 * only when the server response includes that category. The codes 0, 1, 3 and 4 returned by
 * onClick match the category values loadCountFromServer uses to pick badges. The city for the
 * counts comes from the "areaId" extra.
 */
package com.android.ydl.duefun.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.ydl.duefun.R;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceTypeActivity extends BaseActivity {

	private TextView tvAllCount;
	private TextView tvYezongCount;
	private TextView tvShuiliaoCount;
	private TextView tvJiubaCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_type);
		initActionBar("选择服务", null);
		tvAllCount = (TextView) findViewById(R.id.service_type_tv_all_count);
		tvYezongCount = (TextView) findViewById(R.id.service_type_tv_yezong_count);
		tvShuiliaoCount = (TextView) findViewById(R.id.service_type_tv_shuiliao_count);
		tvJiubaCount = (TextView) findViewById(R.id.service_type_tv_jiuba_count);

		// Badges start hidden, so a row whose category is absent from the response, or whose
		// request fails, shows no count.
		tvAllCount.setVisibility(View.GONE);
		tvYezongCount.setVisibility(View.GONE);
		tvShuiliaoCount.setVisibility(View.GONE);
		tvJiubaCount.setVisibility(View.GONE);

		findViewById(R.id.service_type_layout_all).setOnClickListener(this);
		findViewById(R.id.service_type_layout_yezong).setOnClickListener(this);
		findViewById(R.id.service_type_layout_shuiliao).setOnClickListener(this);
		findViewById(R.id.service_type_layout_jiuba).setOnClickListener(this);

		loadCountFromServer();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		Intent it;
		switch (view.getId()) {
		// Each row returns a fixed code: all 0, shuiliao 1, yezong 3, jiuba 4.
		case R.id.service_type_layout_all:
			it = new Intent();
			it.putExtra("type", 0);
			setResult(Activity.RESULT_OK, it);
			finish();
			break;
		case R.id.service_type_layout_jiuba:
			it = new Intent();
			it.putExtra("type", 4);
			setResult(Activity.RESULT_OK, it);
			finish();
			break;
		case R.id.service_type_layout_yezong:
			it = new Intent();
			it.putExtra("type", 3);
			setResult(Activity.RESULT_OK, it);
			finish();
			break;
		case R.id.service_type_layout_shuiliao:
			it = new Intent();
			it.putExtra("type", 1);
			setResult(Activity.RESULT_OK, it);
			finish();
			break;
		default:
			break;
		}
	}

	private void loadCountFromServer() {
		RequestTask req = new RequestTask(ct, 10014, new RequestListener() {
			@Override
			public void responseResult(JSONObject jsonObject) {
				try {
					JSONArray items = jsonObject.getJSONArray("items");
					for (int i = 0; i < items.length(); i++) {
						JSONObject j = items.getJSONObject(i);
						int type = j.getInt("category");
						// Items whose category is not 0, 1, 3 or 4 are skipped; if two items share
						// a category, the later count overwrites the earlier one.
						switch (type) {
						case 0:
							tvAllCount.setText(j.getInt("count") + "");
							tvAllCount.setVisibility(View.VISIBLE);
							break;
						case 1:
							tvShuiliaoCount.setText(j.getInt("count") + "");
							tvShuiliaoCount.setVisibility(View.VISIBLE);
							break;
						case 3:
							tvYezongCount.setText(j.getInt("count") + "");
							tvYezongCount.setVisibility(View.VISIBLE);
							break;
						case 4:
							tvJiubaCount.setText(j.getInt("count") + "");
							tvJiubaCount.setVisibility(View.VISIBLE);
							break;
						default:
							break;
						}
					}
				} catch (JSONException e) {
					// A malformed item ends the loop: badges set before it stay visible, the rest
					// stay hidden, and a toast reports the bad data.
					ToastUtil.showMessage(ct, "返回数据异常");
					e.printStackTrace();
				}
			}

			@Override
			public void responseException(String errorMessage) {
				ToastUtil.showMessage(ct, errorMessage);
			}
		}, true, null);

		// Counts for the city the search form passes as areaId.
		NameValuePair[] params = { new BasicNameValuePair("type", "3"),
				new BasicNameValuePair("cityId", getIntent().getIntExtra("areaId", 2) + "") };
		// Without an "areaId" extra the counts are requested for city id 2.
		req.execute(params);
	}
}
