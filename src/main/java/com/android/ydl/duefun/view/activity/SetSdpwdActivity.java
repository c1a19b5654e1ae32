/*
 * Sets a second password for a logged-in user. onCreate finishes at once if checkLogin fails;
 * otherwise it binds the two fields and the submit button. setSencondPwd requires both entries to
 * be non-empty and equal before sending one value as "secondPwd". Success closes the screen, and a
 * server error is shown without closing it.
 */
package com.android.ydl.duefun.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.ydl.duefun.DueFunApp;
import com.android.ydl.duefun.R;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SetSdpwdActivity extends BaseActivity {

	private EditText sePwd;
	private EditText seSubmitpwd;
	private Button sbSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!DueFunApp.getInstance().checkLogin(this)) {
			finish();
		} else {
			setContentView(R.layout.activity_set_sdpwd);
			initActionBar("第二密码", null);
			sePwd = (EditText) findViewById(R.id.set_edit_pwd);
			seSubmitpwd = (EditText) findViewById(R.id.set_edit_submitpwd);
			sbSubmit = (Button) findViewById(R.id.set_btn_submit);
			sbSubmit.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.set_btn_submit:
			setSencondPwd();
			break;
		default:
			break;
		}
	}

	private void setSencondPwd() {
		// Both entries are trimmed, so whitespace-only input counts as empty and leading or
		// trailing spaces never reach the server.
		String pwd = sePwd.getText().toString().trim();
		String pwdConfirm = seSubmitpwd.getText().toString().trim();
		if ("".equals(pwd)) {
			ToastUtil.showMessage(ct, "请输入密码");
			showInput(sePwd);
		} else if ("".equals(pwdConfirm)) {
			ToastUtil.showMessage(ct, "请再次输入密码");
			showInput(seSubmitpwd);
		} else if (!pwdConfirm.equals(pwd)) {
			ToastUtil.showMessage(ct, "两次密码不符");
			showInput(sePwd);
		} else {
			RequestTask req = new RequestTask(ct, 10004, new RequestListener() {
				@Override
				public void responseResult(JSONObject jsonObject) {
					ToastUtil.showMessage(ct, "设置成功");
					finish();
				}

				@Override
				public void responseException(String errorMessage) {
					ToastUtil.showMessage(ct, errorMessage);
				}
			}, true, null);
			NameValuePair[] params = { new BasicNameValuePair("secondPwd", pwd) };
			req.execute(params);
		}
	}

}
