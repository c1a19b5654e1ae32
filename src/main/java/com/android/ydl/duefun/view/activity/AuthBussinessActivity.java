/*
 * Gathers a business's request to join and sends it to the server. There are four text fields plus
 * a numeric category. The category starts from the intent's categoryId, which defaults to 1, and
 * the type picker can change it. submit reads its current value. When the server replies with
 * success, the user is sent on to AuthResultActivity with a service phone number and this screen
 * closes.
 */
package com.android.ydl.duefun.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ydl.duefun.R;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.ToastUtil;
import com.android.ydl.duefun.view.widget.AlertDialogEx;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AuthBussinessActivity extends BaseActivity {

	private EditText aeFirmname, aeFirmcity, aeFrontphone, aePhone;
	private TextView aeFirmclass;
	private Button abApply;
	private int category;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_bussiness);
		initActionBar("商家申请入驻", null);
		aeFirmname = (EditText) findViewById(R.id.auth_edit_company);
		aeFirmclass = (TextView) findViewById(R.id.auth_edit_firmclass);
		aeFirmcity = (EditText) findViewById(R.id.auth_edit_firmcity);
		aeFrontphone = (EditText) findViewById(R.id.auth_edit_frontphone);
		aePhone = (EditText) findViewById(R.id.auth_edit_phone);
		abApply = (Button) findViewById(R.id.auth_btn_apply);
		category = getIntent().getIntExtra("categoryId", 1);
		// Only the codes 1, 3 and 4 have labels. Any other categoryId leaves the label as the
		// layout set it, but that code is still what gets sent.
		switch (category) {
		case 1:
			aeFirmclass.setText("桑拿 水疗");
			break;
		case 3:
			aeFirmclass.setText("夜总 俱乐部");
			break;
		case 4:
			aeFirmclass.setText("酒吧");
			break;
		}
		// Both views send their clicks to this activity's onClick override.
		aeFirmclass.setOnClickListener(this);
		abApply.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.auth_edit_firmclass:
			new AlertDialogEx.Builder(ct).setItems(
					new String[] { "酒吧", "夜总 俱乐部", "桑拿 水疗" },
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Dialog positions follow the order of the array above and map to
							// category codes: 0 to 4, 1 to 3 and 2 to 1. These are the same codes
							// the onCreate switch uses.
							switch (position) {
							case 0:
								category = 4;
								aeFirmclass.setText("酒吧");
								break;
							case 1:
								category = 3;
								aeFirmclass.setText("夜总 俱乐部");
								break;
							case 2:
								category = 1;
								aeFirmclass.setText("桑拿 水疗");
								break;
							}
						}
					}).show();
			break;
		case R.id.auth_btn_apply:
			submit();
			break;
		}
	}

	private void submit() {
		String name = aeFirmname.getText().toString().trim();
		String city = aeFirmcity.getText().toString().trim();
		String hotelPhone = aeFrontphone.getText().toString().trim();
		String phone = aePhone.getText().toString().trim();
		// Fields are checked in screen order. Only the first empty one is reported and passed to
		// showInput. Because the text is trimmed first, a field of only spaces counts as empty.
		if ("".equals(name)) {
			ToastUtil.showMessage(ct, "请输入企业名称");
			showInput(aeFirmname);
		} else if ("".equals(city)) {
			ToastUtil.showMessage(ct, "请输入所在城市");
			showInput(aeFirmcity);
		} else if ("".equals(hotelPhone)) {
			ToastUtil.showMessage(ct, "请输入公司前台电话");
			showInput(aeFrontphone);
		} else if ("".equals(phone)) {
			ToastUtil.showMessage(ct, "请输入手机号码");
			showInput(aePhone);
		} else {
			RequestTask req = new RequestTask(ct, 10042, new RequestListener() {
				@Override
				public void responseResult(JSONObject jsonObject) {
					// If the reply has no servicePhone, the fixed fallback number is passed on
					// instead.
					Intent intent = new Intent(ct, AuthResultActivity.class);
					intent.putExtra("phone",
							jsonObject.optString("servicePhone", "400-555-0100"));
					ct.startActivity(intent);
					// Finishing here means going back from the result screen skips this form.
					finish();
				}
				@Override
				public void responseException(String errorMessage) {
					ToastUtil.showMessage(ct, errorMessage);
				}
			}, true, null);
			// The category goes out as a decimal string, e.g. "3" for the second dialog choice.
			req.execute(new BasicNameValuePair("name", name),
					new BasicNameValuePair("category", category + ""),
					new BasicNameValuePair("city", city),
					new BasicNameValuePair("hotelPhone", hotelPhone),
					new BasicNameValuePair("phone", phone));
		}
	}

}
