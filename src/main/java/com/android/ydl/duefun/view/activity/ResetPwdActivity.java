/*
 * Sets a new password once both fields match, sending only "newPwd" with request code 10002. On
 * success the whole app returns to the login screen through DueFunApp. On failure the server
 * message is toasted and this screen stays open.
 */
package com.android.ydl.duefun.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.ydl.duefun.DueFunApp;
import com.android.ydl.duefun.R;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.ToastUtil;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ResetPwdActivity extends BaseActivity {

	private EditText etPwd;
	private EditText etPwdConfirm;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_reset_pwd);
		initActionBar("忘记密码", null);

		etPwd = (EditText) findViewById(R.id.reset_pwd_edt_pwd);
		etPwdConfirm = (EditText) findViewById(R.id.reset_pwd_edt_pwd_confirm);

		findViewById(R.id.reset_pwd_btn_ok).setOnClickListener(this);
	}
	@Override
	public void onClick(View arg0) {
		super.onClick(arg0);
		switch (arg0.getId()) {
			case R.id.reset_pwd_btn_ok:
				// The fields are compared untrimmed but the password is sent trimmed: "ab " typed
				// twice matches and "ab" is sent. Two empty fields also pass this check.
				if (!etPwd.getText().toString().equals(etPwdConfirm.getText().toString())) {
					ToastUtil.showMessage(ct, "密码和第一次输入不一致");
					return;
				}
				new RequestTask(ct, 10002, new RequestListener() {
					@Override
					public void responseResult(JSONObject jsonObject) {
						ToastUtil.showMessage(ct, "设置成功");
						DueFunApp.getInstance().returnToLogin();
					}

					@Override
					public void responseException(String errorMessage) {
						ToastUtil.showMessage(ct, errorMessage);
					}
				}, true, null).execute(new BasicNameValuePair("newPwd", etPwd.getText().toString().trim()));
				break;
			default:
				break;
		}
	}
}
