/*
 * Collects a booking for one hotel, passed in as JSON and optionally tied to one of its managers,
 * and sends it to the server. onCreate parses the intent and fills the header. The two picker
 * dialogs store the party size in people and the chosen moment in date, and also show both in text
 * views. submit validates those fields and the phone box before issuing a RequestTask. managerId
 * is the other value shared with submit; it stays 0 when no manager was chosen, and submit then
 * uses the other command code.
 */
package com.android.ydl.duefun.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.ydl.duefun.DueFunApp;
import com.android.ydl.duefun.R;
import com.android.ydl.duefun.entity.Hotel;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.ImageUtils;
import com.android.ydl.duefun.utils.ToastUtil;
import com.android.ydl.duefun.view.widget.AlertDialogEx;
import com.android.ydl.duefun.view.widget.wheelview.ArrayWheelAdapter;
import com.android.ydl.duefun.view.widget.wheelview.DatePicker;
import com.android.ydl.duefun.view.widget.wheelview.ScreenInfo;
import com.android.ydl.duefun.view.widget.wheelview.WheelView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity {
	/**
	 * Used both to format the picked date into tvDate and to parse it back when the dialog
	 * reopens, so the shown text round-trips: a four-digit year, two-digit month and day, then
	 * 24-hour time to the minute.
	 */
	private final String PATTERN = "yyyy-MM-dd HH:mm";

	private TextView tvAddress;
	private TextView tvName;
	private TextView tvTel;
	private RatingBar rbStar;

	private TextView tvManagerName;
	private TextView tvManagerId;
	private TextView tvManagerSign;

	private Hotel hotel;
	/**
	 * Remains 0 when no manager was chosen; submit still sends it as managerId.
	 */
	private long managerId;

	/**
	 * Party size from 1 to 99; 0 means nothing chosen yet, which submit rejects.
	 */
	private int people;
	private TextView tvPeople;
	private TextView tvDate;
	private EditText etPhone;
	/**
	 * Null until the date dialog's confirm button succeeds; submit rejects null and past values.
	 */
	private Date date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When checkLogin returns false the activity finishes without inflating a layout, so none
		// of the view fields get set.
		if (!DueFunApp.getInstance().checkLogin(OrderActivity.this))
			finish();
		else {
			setContentView(R.layout.activity_order);
			initActionBar("预订预约", null);

			// -1 marks the no-manager case and is also the fallback when the "manager" extra is
			// missing.
			int index = -1;
			// A missing or malformed "hotel" extra throws here; the catch shows a message,
			// finishes and returns, so no code below runs with a null hotel.
			try {
				hotel = new Hotel(new JSONObject(getIntent().getStringExtra("hotel")));
				index = getIntent().getIntExtra("manager", -1);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showMessage(ct, "程序异常");
				finish();
				return;
			}

			tvAddress = (TextView) findViewById(R.id.order_tv_address);
			tvName = (TextView) findViewById(R.id.order_tv_name);
			tvTel = (TextView) findViewById(R.id.order_tv_tel);
			rbStar = (RatingBar) findViewById(R.id.order_rating_bar);
			tvPeople = (TextView) findViewById(R.id.order_tv_people);
			tvDate = (TextView) findViewById(R.id.order_tv_date);
			etPhone = (EditText) findViewById(R.id.order_et_phone);

			tvAddress.setText(hotel.address);
			tvName.setText(hotel.name);
			tvTel.setText(hotel.phone);
			rbStar.setRating((float) hotel.star);

			// The manager block is shown only when an index was passed and the hotel lists
			// managers; otherwise the hotel block is shown and managerId stays 0.
			if (index >= 0 && hotel.managers.size() > 0) {
				findViewById(R.id.order_lo_manager).setVisibility(View.VISIBLE);
				Hotel.HotelManager manager = hotel.managers.get(index);
				// The title suffix is appended only when absent, so it is never doubled; this
				// changes the name stored on the manager object inside hotel.
				if (!manager.name.endsWith("经理")) {
					manager.name += "经理";
				}

				tvManagerName = (TextView) findViewById(R.id.order_tv_manager_name);
				tvManagerId = (TextView) findViewById(R.id.order_tv_manager_id);
				tvManagerSign = (TextView) findViewById(R.id.order_tv_manager_sign);

				tvManagerName.setText(manager.name);
				managerId = manager.id;
				tvManagerId.setText(managerId + "");
				tvManagerSign.setText(manager.sign);

				// The avatar comes from the member upload path on the server host, with the same
				// placeholder for loading, an empty URI and failure, no memory cache, and corners
				// rounded with radius 10.
				ImageUtils.getInstance().SetImage(RequestTask.HOST + "/uploadpic/member/" + manager.thumb,
						(ImageView) findViewById(R.id.order_iv_head), new DisplayImageOptions.Builder()
								.showImageOnLoading(R.drawable.ic_me_touxiang).showImageForEmptyUri(R.drawable.ic_me_touxiang)
								.showImageOnFail(R.drawable.ic_me_touxiang).considerExifParams(true).cacheInMemory(false)
								.imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new RoundedBitmapDisplayer(10)).build());
			} else {
				findViewById(R.id.order_lo_hotel).setVisibility(View.VISIBLE);
			}

			// Both texts start empty, and the pickers read empty text as nothing chosen yet and
			// fall back to their defaults.
			tvPeople.setText("");

			tvDate.setText("");

			findViewById(R.id.order_layout_people).setOnClickListener(this);
			findViewById(R.id.order_layout_date).setOnClickListener(this);
			findViewById(R.id.order_tv_order).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Handles the three targets registered in onCreate; any other id gets only the base class
		// handling above.
		switch (view.getId()) {
		case R.id.order_layout_people:
			showPeopleDialog();
			break;
		case R.id.order_layout_date:
			showDateDialog();
			break;
		case R.id.order_tv_order:
			submit();
			break;
		}
	}

	// 预约人数选择
	private void showPeopleDialog() {
		final WheelView wheelPeople = new WheelView(ct);
		wheelPeople.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Builds labels 1 to 99 and finds the index whose label equals the current text, so
		// reopening starts at the last choice; "5" gives index 4, and empty text matches nothing
		// and leaves index 0.
		final String[] numbers = new String[99];
		int nCurMan = 0;
		for (int i = 0; i < 99; i++) {
			numbers[i] = (i + 1) + "";
			if (tvPeople.getText().toString().equals(numbers[i])) {
				nCurMan = i;
			}
		}
		wheelPeople.setAdapter(new ArrayWheelAdapter<String>(numbers));
		// Integer division runs first, so on a 1920-pixel-high screen the size is 1920 / 100 = 19,
		// times 4 = 76.
		wheelPeople.TEXT_SIZE = (new ScreenInfo(this)).getHeight() / 100 * 4;
		wheelPeople.setCurrentItem(nCurMan);
		new AlertDialogEx.Builder(ct).setTitle("请选择人数").setMessage(wheelPeople)
				.setPositiveButton("确定", new View.OnClickListener() {
					public void onClick(View v) {
						tvPeople.setText(numbers[wheelPeople.getCurrentItem()]);
						// Index i means i + 1 people, matching the label stored at numbers[i].
						people = wheelPeople.getCurrentItem() + 1;
					}
				}, true).setNegativeButton("取消", null, true).show();

	}

	// 日期选择
	private void showDateDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View timepickerview = inflater.inflate(R.layout.dlg_date_picker, null);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		timepickerview.setMinimumWidth(width);
		ScreenInfo screenInfo = new ScreenInfo(this);
		Calendar calendar = Calendar.getInstance();
		// The static year limit is set to next year before the picker is built from the layout.
		DatePicker.setEND_YEAR(calendar.get(Calendar.YEAR) + 1);
		final DatePicker wheelMain = new DatePicker(timepickerview, true);
		wheelMain.screenheight = screenInfo.getHeight();
		String sTime = tvDate.getText().toString();

		// Starts from the current time; the block below replaces these values with the date
		// already shown in tvDate, if there is one.
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);

		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		try {
			if (!"".equals(sTime)) {
				Date dt = new SimpleDateFormat(PATTERN).parse(sTime);
				year = Integer.parseInt(new SimpleDateFormat("yyyy").format(dt));
				// Calendar months count from zero, so the formatted month is reduced by one; "03"
				// becomes 2.
				month = Integer.parseInt(new SimpleDateFormat("MM").format(dt)) - 1;
				day = Integer.parseInt(new SimpleDateFormat("dd").format(dt));

				hours = Integer.parseInt(new SimpleDateFormat("HH").format(dt));
				minute = Integer.parseInt(new SimpleDateFormat("mm").format(dt));
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		wheelMain.initDateTimePicker(year, month, day, hours, minute);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(timepickerview);
		window.setGravity(Gravity.CENTER);
		Button sumbit = (Button) timepickerview.findViewById(R.id.btn_datetime_sure);
		Button cancle = (Button) timepickerview.findViewById(R.id.btn_datetime_cancle);
		sumbit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// date and the text change only when getTime succeeds; on ParseException both
					// keep their old values, and the dialog is dismissed either way.
					date = wheelMain.getTime();
					tvDate.setText(new SimpleDateFormat(PATTERN).format(date));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void submit() {
		// Checks run in the order people, date, past time, phone; the first failure shows a
		// message and nothing is sent.
		if (people == 0) {
			ToastUtil.showMessage(ct, "请选择预约人数");
		} else if (date == null) {
			ToastUtil.showMessage(ct, "请选择预约时间");
		} else if (date.before(new Date())) {
			ToastUtil.showMessage(ct, "预约时间已过，请重新选择");
		} else {
			String phone = etPhone.getText().toString().trim();
			if ("".equals(phone)) {
				ToastUtil.showMessage(ct, "请留下联系电话");
				showInput(etPhone);
			} else {
				// 10019 is used whenever a manager id was set, otherwise 10018.
				int cmd = 10018;
				if (managerId > 0) {
					cmd = 10019;
				}
				RequestTask req = new RequestTask(ct, cmd, new RequestListener() {
					@Override
					public void responseResult(JSONObject jsonObject) {
						ToastUtil.showMessage(ct, "预约已收到，请稍候留意短信，也可以进入订单列表查看订单状态");
						// The screen closes only on success; on an error it stays open with its
						// inputs, so the user can submit again.
						finish();
					}

					@Override
					public void responseException(String errorMessage) {
						ToastUtil.showMessage(ct, errorMessage);
					}
				}, true, null);
				// The date is sent in Unix seconds, its millisecond value divided by 1000:
				// 1700000000000 ms becomes 1700000000.
				req.execute(new BasicNameValuePair("businessId", "" + hotel.id), new BasicNameValuePair("managerId", "" + managerId),
						new BasicNameValuePair("categoryId", "" + hotel.categoryId), 
						new BasicNameValuePair("people", "" + people),
						new BasicNameValuePair("date", (date.getTime() / 1000) + ""), new BasicNameValuePair("phone", phone));
			}
		}
	}
}
