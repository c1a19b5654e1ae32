/*
 * Lets a logged-in user change the account password. onCreate finishes at once if checkLogin
 * fails; otherwise it wires the forgot-password link and the submit button. setPwd validates the
 * three fields and sends the old and new passwords only when all checks pass. Success closes the
 * screen, while a server error is shown and the screen stays open.
 */
package com.android.ydl.duefun.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.ydl.duefun.DueFunApp;
import com.android.ydl.duefun.R;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SetEPwdActivity extends BaseActivity {

	private EditText etOldPwd;
	private EditText etNewPwd;
	private EditText etConfirmPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the login check fails the views are never bound, so no click can reach setPwd with
		// null fields.
		if (!DueFunApp.getInstance().checkLogin(this)) {
			finish();
		} else {
			setContentView(R.layout.activity_set_editpwd);
			initActionBar("修改密码", null);
			etOldPwd = (EditText) findViewById(R.id.set_edit_oldpwd);
			etNewPwd = (EditText) findViewById(R.id.set_edit_pwd);
			etConfirmPwd = (EditText) findViewById(R.id.set_edit_submitpwd);

			findViewById(R.id.set_layout_forgetpwd).setOnClickListener(this);
			findViewById(R.id.set_btn_submit).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.set_layout_forgetpwd:
			Intent intent = new Intent(ct, ForgetPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.set_btn_submit:
			setPwd();
			break;
		default:
			break;
		}
	}

	private void setPwd() {
		// Inputs are trimmed, so a field holding only spaces counts as empty, and surrounding
		// spaces are dropped before comparing and sending.
		String oldPwd = etOldPwd.getText().toString().trim();
		String newPwd = etNewPwd.getText().toString().trim();
		String confirmPwd = etConfirmPwd.getText().toString().trim();
		// Checks run in this order and stop at the first failure: old empty, new empty, new equal
		// to old, confirmation empty, confirmation different. Each failure shows a toast and
		// passes a field to showInput.
		if ("".equals(oldPwd)) {
			ToastUtil.showMessage(ct, "请输入原始密码");
			showInput(etOldPwd);
		} else if ("".equals(newPwd)) {
			ToastUtil.showMessage(ct, "请输入新密码");
			showInput(etNewPwd);
		} else if (newPwd.equals(oldPwd)) {
			ToastUtil.showMessage(ct, "新密码与旧密码一致，不用修改");
			showInput(etNewPwd);
		} else if ("".equals(confirmPwd)) {
			ToastUtil.showMessage(ct, "请再次输入新密码");
			showInput(etConfirmPwd);
		} else if (!confirmPwd.equals(newPwd)) {
			ToastUtil.showMessage(ct, "两次密码不符");
			showInput(etNewPwd);
		} else {
			RequestTask req = new RequestTask(ct, 10002, new RequestListener() {
				@Override
				public void responseResult(JSONObject jsonObject) {
					ToastUtil.showMessage(ct, "修改成功!");
					finish();
				}

				@Override
				public void responseException(String errorMessage) {
					ToastUtil.showMessage(ct, errorMessage);
				}
			}, true, null);
			// The confirmation is only checked locally and is not sent.
			NameValuePair[] params = { new BasicNameValuePair("oldPwd", oldPwd), new BasicNameValuePair("newPwd", newPwd) };
			req.execute(params);
		}
	}
}
