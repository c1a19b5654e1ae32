/*
 * Collects a manager's verification details: a name, a mobile number, the company's full name and
 * its front-desk phone. After checking that none is blank, it sends them to the server. When the
 * server replies with success, the user is sent to AuthResultActivity with a service phone number
 * and this screen finishes.
 */
package com.android.ydl.duefun.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ydl.duefun.R;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.ToastUtil;
import com.android.ydl.duefun.view.widget.AlertDialogEx;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 经理认证
 */
public class AuthManagerActivity extends BaseActivity {

	private EditText etName, etPhone, etCompany, etTel;
	private TextView tvType;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_manager);
		initActionBar("经理认证", null);
		etName = (EditText) findViewById(R.id.auth_edit_name);
		etPhone = (EditText) findViewById(R.id.auth_edit_phone);
		etCompany = (EditText) findViewById(R.id.auth_edit_company);
		etTel = (EditText) findViewById(R.id.auth_edit_frontphone);
		tvType = (TextView) findViewById(R.id.auth_tv_type);
		findViewById(R.id.auth_lo_type).setOnClickListener(this);
		findViewById(R.id.auth_btn_apply).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.auth_lo_type:{
			AlertDialogEx.Builder builder = new AlertDialogEx.Builder(ct);
			// The picker offers one entry and has no item listener. Choosing it does not change
			// tvType or the request.
			builder.setItems(new String[]{"水疗"}, null);
			builder.show();
			break;}
		case R.id.auth_btn_apply:{
			submit();
			break;}
		}
	}

	private void submit() {
		String name = etName.getText().toString().trim();
		String phone = etPhone.getText().toString().trim();
		String hotelFullName = etCompany.getText().toString().trim();
		String hotelPhone = etTel.getText().toString().trim();
		// The checks stop at the first empty trimmed field, show its prompt and pass that field to
		// showInput.
		if ("".equals(name)) {
			ToastUtil.showMessage(ct, "请输入您在贵公司的称呼");
			showInput(etName);
		} else if ("".equals(phone)) {
			ToastUtil.showMessage(ct, "请输入您的手机号码");
			showInput(etPhone);
		} else if ("".equals(hotelFullName)) {
			ToastUtil.showMessage(ct, "请输入贵公司执照上的全称");
			showInput(etCompany);
		} else if ("".equals(hotelPhone)) {
			ToastUtil.showMessage(ct, "请输入贵公司的前台电话号码");
			showInput(etTel);
		} else {
			RequestTask req = new RequestTask(ct, 10041, new RequestListener() {
				@Override
				public void responseResult(JSONObject jsonObject) {
					Intent intent = new Intent(ct, AuthResultActivity.class);
					// The fallback string is used when the reply lacks servicePhone.
					intent.putExtra("phone",
							jsonObject.optString("servicePhone", "400-555-0100"));
					ct.startActivity(intent);
					finish();
				}
				@Override
				public void responseException(String errorMessage) {
					ToastUtil.showMessage(ct, errorMessage);
				}
			}, true, null);
			// The server field names differ from the local ones: the mobile number goes as
			// callPhone and the front-desk number as phone. The type is always sent as "1".
			req.execute(new BasicNameValuePair("name", name),
					new BasicNameValuePair("callPhone", phone),
					new BasicNameValuePair("fullName", hotelFullName),
					new BasicNameValuePair("phone", hotelPhone),
					new BasicNameValuePair("type", "1"));
		}
	}

}
