/*
 * Lets a logged-in user rate a hotel and leave a comment with a price. The hotel arrives as a JSON
 * string in the "hotel" extra; a missing login or bad JSON ends the screen at once. Submitting is
 * limited to once per hotel per day by a date stored in DueFunSp. A successful request 10017
 * broadcasts "duefun.bc.comment" with the rounded star, comment and price, saves the date, and
 * finishes.
 */
package com.android.ydl.duefun.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.ydl.duefun.DueFunApp;
import com.android.ydl.duefun.R;
import com.android.ydl.duefun.db.DueFunSp;
import com.android.ydl.duefun.entity.Hotel;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.ImageUtils;
import com.android.ydl.duefun.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity {
	private ImageView iv;
	private TextView tvName, tvStar, tvVisits;
	private RatingBar rb;
	private EditText etContent, etPrice;
	private Hotel hotel;
	/**
	 * The last value reported by the rating bar; it stays 0 if the user never touches the bar.
	 */
	private float rating;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!DueFunApp.getInstance().checkLogin(this)) {
			finish();
			return;
		}

		setContentView(R.layout.activity_comment);
		initActionBar("", null);
		try {
			// Any failure here, including a missing extra, shows "程序异常" and closes the screen
			// before any view is bound.
			hotel = new Hotel(new JSONObject(getIntent().getStringExtra("hotel")));
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showMessage(ct, "程序异常");
			finish();
			return;
		}
		iv = (ImageView) findViewById(R.id.comment_iv);
		tvName = (TextView) findViewById(R.id.comment_tv_name);
		tvStar = (TextView) findViewById(R.id.comment_tv_star);
		tvVisits = (TextView) findViewById(R.id.comment_tv_visits);
		rb = (RatingBar) findViewById(R.id.comment_rb);
		rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				CommentActivity.this.rating = rating;
			}
		});
		etContent = (EditText) findViewById(R.id.comment_et_content);
		etPrice = (EditText) findViewById(R.id.comment_et_price);

		ImageUtils.getInstance().SetImage(RequestTask.HOST + hotel.thumb, iv, null);
		tvStar.setText(hotel.star + "");
		tvName.setText(hotel.name + "");
		tvVisits.setText(hotel.visits + "");

		findViewById(R.id.comment_btn_submit).setOnClickListener(this);

		// The detail section is hidden unless the caller passes showDetail as true.
		if (!getIntent().getBooleanExtra("showDetail", false))
			findViewById(R.id.comment_lo_detail).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.comment_btn_submit:
			comment();
			break;
		}
	}

	private void comment() {
		// yyyyMMdd gives an 8-digit day string; a match with the stored value for this hotel means
		// it was already rated today.
		final String dt = new SimpleDateFormat("yyyyMMdd").format(new Date());
		if (dt.equals(DueFunSp.getString("sp.comment" + hotel.id, ""))) {
			ToastUtil.showMessage(ct, "您今天已对该店评过分了，明天再来吧");
			return;
		}
		RequestTask req = new RequestTask(ct, 10017, new RequestListener() {
			@Override
			public void responseResult(JSONObject jsonObject) {
				ToastUtil.showMessage(ct, "感谢您的评价!");
				
				Intent it = new Intent("duefun.bc.comment");
				// Adding 0.5 before the cast rounds half up: 3.5 becomes 4 and 3.4 becomes 3.
				it.putExtra("star", (int)(rating+0.5));
				it.putExtra("comment", etContent.getText()+"");
				try {
					// A price that is not an integer, such as an empty field, throws
					// NumberFormatException, and the broadcast is then sent without a price extra.
					it.putExtra("price", Integer.parseInt(etPrice.getText()+""));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}		///此处加入价格
				ct.sendBroadcast(it);

				// The day is recorded only after success, so a failed request can be retried the
				// same day.
				DueFunSp.putString("sp.comment" + hotel.id, dt);
				finish();
			}

			@Override
			public void responseException(String errorMessage) {
				ToastUtil.showMessage(ct, errorMessage);
			}
		}, true, null);
		// The server gets the same rounded star but the raw price text, even when it is not a
		// number.
		req.execute(new BasicNameValuePair("businessId", hotel.id + ""), new BasicNameValuePair("star", (int) (rating + 0.5)
				+ ""), new BasicNameValuePair("category", hotel.categoryId + ""), new BasicNameValuePair("comment", etContent
				.getText()
				+ ""), new BasicNameValuePair("price", etPrice.getText() + ""));
	}

}
