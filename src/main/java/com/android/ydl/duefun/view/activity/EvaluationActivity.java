/*
 * Shows one hotel passed in as a JSON string under the "hotel" intent extra, refreshes it with
 * request 10016 and submits the user's review of it with request 10026. onCreate parses the extra,
 * binds the views and calls fillData at once. loadData then replaces hotel from the reply and
 * fills the views again. The three rating bars share one listener that copies each rating into the
 * environment, service and price fields. submit reads those fields together with the checked
 * overall choice.
 */
package com.android.ydl.duefun.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.ydl.duefun.R;
import com.android.ydl.duefun.entity.Hotel;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.ImageUtils;
import com.android.ydl.duefun.utils.ToastUtil;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/** 酒店点评界面 **/
public class EvaluationActivity extends BaseActivity {

	private Hotel hotel;
	/**
	 * Kept as parsed from the intent. The loadData reply replaces hotel but not this object, so
	 * the like, medium and dislike labels and the submitted orderId come from the intent JSON.
	 */
	private JSONObject json;
	private ImageView iv;
	private TextView tvName, tvStar, tvVisits, tvServiceRank, tvEnvironmentRank;
	private RadioButton rbLikes, rbMediums, rbDislikes;
	private RatingBar rbEnvironment, rbService, rbPrice;
	private TextView tvCurEnvironmentRank, tvCurServiceRank, tvCurPriceRank;
	// 评分
	private float environment, service, price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation);

		initActionBar("酒店评价", null);
		// A missing extra or bad JSON shows an error toast and closes the screen. The return stops
		// the view setup below from running while hotel and json are still null.
		try {
			json = new JSONObject(getIntent().getStringExtra("hotel"));
			hotel = new Hotel(json);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showMessage(ct, "程序异常");
			finish();
			return;
		}

		iv = (ImageView) findViewById(R.id.evaluation_iv);
		tvName = (TextView) findViewById(R.id.evaluation_tv_name);
		tvStar = (TextView) findViewById(R.id.evaluation_tv_star);
		tvVisits = (TextView) findViewById(R.id.evaluation_tv_visits);
		tvServiceRank = (TextView) findViewById(R.id.evaluation_tv_service_rank);
		tvEnvironmentRank = (TextView) findViewById(R.id.evaluation_tv_environment_rank);
		rbLikes = (RadioButton) findViewById(R.id.evaluation_rb_likes);
		rbMediums = (RadioButton) findViewById(R.id.evaluation_rb_mediums);
		rbDislikes = (RadioButton) findViewById(R.id.evaluation_rb_dislikes);
		rbEnvironment = (RatingBar) findViewById(R.id.evaluation_rb_environment);
		rbService = (RatingBar) findViewById(R.id.evaluation_rb_service);
		rbPrice = (RatingBar) findViewById(R.id.evaluation_rb_price);

		tvCurEnvironmentRank = (TextView) findViewById(R.id.evaluation_tv_cur_environment);
		tvCurServiceRank = (TextView) findViewById(R.id.evaluation_tv_cur_service);
		tvCurPriceRank = (TextView) findViewById(R.id.evaluation_tv_cur_price);

		// Filling from the intent data first means the screen is not blank while loadData's
		// request is pending.
		fillData();

		loadData();

		rbEnvironment.setOnRatingBarChangeListener(new Listener());
		rbService.setOnRatingBarChangeListener(new Listener());
		rbPrice.setOnRatingBarChangeListener(new Listener());

		findViewById(R.id.evaluation_btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.evaluation_btn_submit:
			submit();
			break;
		}
	}

	class Listener implements RatingBar.OnRatingBarChangeListener {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// The bar is matched by reference, so 3.5 on the service bar sets service to 3.5 and
			// shows "3.5" beside it. The fields start at 0, which submit treats as not yet rated.
			if (ratingBar == rbEnvironment) {
				environment = rating;
				tvCurEnvironmentRank.setText(String.valueOf(environment));
			} else if (ratingBar == rbService) {
				service = rating;
				tvCurServiceRank.setText(String.valueOf(service));
			} else if (ratingBar == rbPrice) {
				price = rating;
				tvCurPriceRank.setText(String.valueOf(price));
			}
		}

	}

	private void fillData() {
		ImageUtils.getInstance().SetImage(RequestTask.HOST + hotel.thumb, iv,
				null);
		tvName.setText(hotel.name + "");
		tvStar.setText(hotel.star + "");
		tvVisits.setText(hotel.visits + "");
		tvServiceRank.setText(hotel.serviceRank + "");
		tvEnvironmentRank.setText(hotel.environmentRank + "");

		rbLikes.setText("赞 " + json.optString("likes", ""));
		rbMediums.setText("中 " + json.optString("mediums", ""));
		rbDislikes.setText("踩 " + json.optString("dislikes", ""));
	}

	/** 加载最新数据 **/
	private void loadData() {
		RequestTask req = new RequestTask(ct, 10016,
				new RequestListener() {
					@Override
					public void responseResult(JSONObject json) {
						// The parameter here shadows the json field, so only hotel is refreshed.
						hotel = new Hotel(json);

						fillData();
					}

					@Override
					public void responseException(String errnoMsg) {
						ToastUtil.showMessage(ct, errnoMsg);
					}
				}, false, null);
		req.execute(new BasicNameValuePair("businessId", hotel.id));
	}

	/** 提交点评 **/
	private void submit(){
		// 总体评分（1：赞，2：中，3：踩）
		int evaluation = 0;
		// Maps the overall choice to 1 for like, 2 for medium and 3 for dislike. With none
		// checked, the user is prompted and nothing is sent.
		if (rbLikes.isChecked()) {
			evaluation  = 1;
		} else if (rbMediums.isChecked()) {
			evaluation  = 2;
		} else if (rbDislikes.isChecked()) {
			evaluation = 3;
		} else {
			ToastUtil.showMessage(ct, "请为酒店进行总体打分");
			return;
		}
		// The checks run in the order environment, service, price, so only the first missing
		// rating is reported. For example, service 0 and price 0 prompt only for service.
		if (environment == 0) {
			ToastUtil.showMessage(ct, "请为酒店环境打分");
			return;
		} else if (service == 0) {
			ToastUtil.showMessage(ct, "请为酒店服务打分");
			return;
		} else if (price == 0) {
			ToastUtil.showMessage(ct, "请为酒店价格打分");
			return;
		}
		RequestTask req = new RequestTask(ct, 10026,
				new RequestListener() {
					@Override
					public void responseResult(JSONObject json) {
						ToastUtil.showMessage(ct, "感谢你的评价，祝你生活愉快");
						// The screen closes only on success. On failure it stays open with the
						// entered ratings.
						finish();
					}

					@Override
					public void responseException(String errnoMsg) {
						ToastUtil.showMessage(ct, errnoMsg);
					}
				}, true, null);
		// Floats are sent in Java's default form, so 4.0 goes out as "4.0". orderId is empty when
		// the intent JSON lacks it.
		req.execute(new BasicNameValuePair("businessId", hotel.id),
				new BasicNameValuePair("evaluation", evaluation + ""),
				new BasicNameValuePair("environment", environment + ""),
				new BasicNameValuePair("service", service + ""),
				new BasicNameValuePair("price", price + ""),
				new BasicNameValuePair("orderId", json.optString("orderId", "")));
	}

}
