/*
 * Drives one screen that serves both account registration and password reset, chosen by the
 * intent's "type" extra (1, the default, means registration). A code request starts a countdown on
 * the code label through the handler, and the label's exact text decides whether another code can
 * be requested. register() checks the fields in order, then sends either a registration or a reset
 * request; a successful registration saves the credentials and opens LoginActivity. login() saves
 * the returned profile to DueFunCache, then huanxin() creates a chat-server account on a worker
 * thread and huanxinlogin() signs in to it.
 */
package com.android.ydl.duefun.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ydl.duefun.R;
import com.android.ydl.duefun.db.DueFunCache;
import com.android.ydl.duefun.db.DueFunSp;
import com.android.ydl.duefun.entity.User;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.ToastUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 注册和忘记密码
 */
public class RegisterActivity extends BaseActivity {

	private EditText etName;
	private EditText etPwd;
	private EditText etPwdConfirm;
	private EditText etYzm;
	private TextView tvYzm;

	/**
	 * 1 selects registration and any other value selects password reset; it picks the title, the
	 * request code and the parameters sent.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		type = getIntent().getIntExtra("type", 1);
		if (1 == type) {
			initActionBar("快速注册", null);
		} else {
			initActionBar("忘记密码", null);
		}

		etName = (EditText) findViewById(R.id.register_edt_name);
		etPwd = (EditText) findViewById(R.id.register_edt_pwd);
		etPwdConfirm = (EditText) findViewById(R.id.register_edt_pwd_confirm);
		etYzm = (EditText) findViewById(R.id.register_edt_yzm);
		tvYzm = (TextView) findViewById(R.id.register_tv_yzm);
		findViewById(R.id.register_btn_register).setOnClickListener(this);
		tvYzm.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// The countdown ends with the screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.register_tv_yzm:
			// While counting, the handler writes "获取验证码(Ns)", so this exact match ignores taps
			// until the countdown has restored the plain label.
			if ("获取验证码".equals(tvYzm.getText().toString().trim())) {
				getYzm();
			}
			break;
		case R.id.register_btn_register:
			register();
			break;
		}
	}

	private void getYzm() {

		String name = etName.getText().toString().trim();
		if ("".equals(name)) {
			ToastUtil.showMessage(ct, "请输入用户名");
			showInput(etName);
		} else {
			// The type also goes along as the "register" parameter, so the server gets 1 for
			// registration and the other value for a reset.
			RequestTask req = new RequestTask(ct, 10006,
					new RequestListener() {

						@Override
						public void responseResult(JSONObject jsonObject) {
							ToastUtil.showMessage(ct, "验证码已下发，请查收");
							// The message's what value is the seconds left, so 59 starts the
							// handler's countdown.
							handler.sendEmptyMessage(59);
						}

						@Override
						public void responseException(String errorMessage) {
							ToastUtil.showMessage(ct, errorMessage);
						}
					}, true, "正在获取验证码，请稍候...");
			req.execute(
					new BasicNameValuePair("username", name),
					new BasicNameValuePair("register", type + "")
			);
		}
	}

	private void register() {

		String name = etName.getText().toString().trim();
		String pwd = etPwd.getText().toString().trim();
		String confirmPwd = etPwdConfirm.getText().toString().trim();
		String yzm = etYzm.getText().toString().trim();

		// The checks run in this order and only the first failure is reported; a mismatch sends
		// the user back to the first password field, not to the confirmation.
		if ("".equals(name)) {
			ToastUtil.showMessage(ct, "请输入用户名");
			showInput(etName);
		} else if ("".equals(pwd)) {
			ToastUtil.showMessage(ct, "请输入密码");
			showInput(etPwd);
		} else if ("".equals(confirmPwd)) {
			ToastUtil.showMessage(ct, "请再次输入密码");
			showInput(etPwdConfirm);
		} else if (!confirmPwd.equals(pwd)) {
			ToastUtil.showMessage(ct, "两次密码不符");
			showInput(etPwd);
		} else if ("".equals(yzm)) {
			ToastUtil.showMessage(ct, "请输入验证码");
			showInput(etYzm);
		} else {
			// The request code follows from type: registration (1) gives 10003, and any other type
			// gives type plus 10002.
			RequestTask req = new RequestTask(ct, type + 10002, new RequestListener() {

				@Override
				public void responseResult(JSONObject jsonObject) {
					if (1 == type) {
						// Reads the fields again rather than using the values that were sent; they
						// match unless the user edited them while the request ran.
						DueFunSp.putString("sp.login.name",
								etName.getText().toString().trim());
						DueFunSp.putString("sp.login.pwd",
								etPwd.getText().toString().trim());
						DueFunSp.putBoolean("sp.register", true);
						Intent it = new Intent(ct, LoginActivity.class);
						it.putExtra("isregisternow", true);
						startActivity(it);
					} else {
						ToastUtil.showMessage(ct, "设置成功");
					}
					// Both outcomes close this screen; registration opens the login screen first.
					finish();
				}

				@Override
				public void responseException(String errorMessage) {
					ToastUtil.showMessage(ct, errorMessage);
				}
			}, true, "正在提交，请稍候...");
			if (1 == type) {
				req.execute(new BasicNameValuePair("username", name),
						new BasicNameValuePair("password", pwd),
						new BasicNameValuePair("authCode", yzm)
				);
			} else {
				// A reset sends an empty old password, so only the code and the new password are
				// used.
				req.execute(new BasicNameValuePair("username", name),
						new BasicNameValuePair("oldPwd", ""),
						new BasicNameValuePair("newPwd", pwd),
						new BasicNameValuePair("authCode", yzm)
				);
			}
		}

	}

	/**
	 * Signs in with the untrimmed field text, unlike the trimmed name stored on success, and also
	 * sends the platform API level and the device model.
	 */
	private void login() {

		RequestTask req = new RequestTask(ct, 10001, new RequestListener() {

			@Override
			public void responseResult(JSONObject jsonObject) {

				DueFunSp.putString("sp.login.name", etName.getText().toString()
						.trim());
				// Only the name is kept; the password field is cleared once the server accepts the
				// login.
				etPwd.setText("");

				final User user = new User();
				user.setUserName(etName.getText().toString().trim());
				user.setUserId(jsonObject.optLong("userId"));
				user.setUserType(jsonObject.optLong("userType"));
				user.setNickname(jsonObject.optString("nickname"));
				user.setSign(jsonObject.optString("sign"));
				user.setSex(jsonObject.optLong("sex"));
				user.setAge(jsonObject.optLong("age"));
				// A nickname that reads "null" or is empty is replaced by the user name, so the
				// cached profile always has a display name.
				if ("null".equals(user.getNickname()) || "".equals(user.getNickname())) {
					user.setNickname(user.getUserName());
				}

				user.setUserThumb(jsonObject.optString("userThumb"));
				user.setBeans(jsonObject.optLong("beans"));
				user.setOrders(jsonObject.optLong("orders"));
				user.setCredits(jsonObject.optLong("credits"));
				user.setAppraises(jsonObject.optLong("appraises"));
				user.setCoupons(jsonObject.optLong("coupons"));
				user.setFavorites(jsonObject.optLong("favorites"));
				user.setActivities(jsonObject.optLong("activities"));
				user.setMessages(jsonObject.optLong("messages"));
				user.setSession(jsonObject.optString("session"));
				DueFunCache.getInstance().saveUserInfo(user);

				jsonObject.optString("downUrl");
				jsonObject.optString("version");

				// The chat-account step is started from the UI thread, and huanxin then moves the
				// server call onto its own thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						huanxin(user.getUserName() + "", "123456");
					}
				});

			}

			@Override
			public void responseException(String errorMessage) {
				ToastUtil.showMessage(ct, errorMessage);
			}
		}, true, "正在登录，请稍候...");
		req.execute(
				new BasicNameValuePair("username", etName.getText().toString()),
				new BasicNameValuePair("password", etPwd.getText().toString()),
				new BasicNameValuePair("version", "API " + Build.VERSION.SDK_INT),
				new BasicNameValuePair("model", Build.MODEL),
				new BasicNameValuePair("token", "")
		);

	}

	/**
	 * Each message's what value is the seconds left. Above zero, the handler greys the label,
	 * shows the count and posts what - 1 one second later. At zero, it restores the white plain
	 * label. Starting from 59, the label shows 59s down to 1s and resets about 59 seconds after
	 * the start.
	 */
	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			if (msg.what > 0) {
				tvYzm.setText("获取验证码(" + msg.what + "s)");
				tvYzm.setTextColor(Color.parseColor("#cacaca"));
				handler.sendEmptyMessageDelayed(msg.what - 1, 1000);
			} else {
				tvYzm.setTextColor(Color.parseColor("#ffffff"));
				tvYzm.setText("获取验证码");
			}
		}
	};

	/**
	 * 去环信服务器注册账号密码
	 */
	private void huanxin(final String username, final String pwd) {
		// createAccountOnServer runs off the UI thread, and both outcomes hop back to the UI
		// thread before logging or signing in.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 调用sdk注册方法
					EMChatManager.getInstance().createAccountOnServer(username, pwd);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							huanxinlogin(username, pwd);
						}
					});
				} catch (final EaseMobException e) {
					//注册失败
					runOnUiThread(new Runnable() {
						public void run() {
							int errorCode = e.getErrorCode();
							// Only the "user exists" case (-1015) still goes on to sign in, using
							// the same fixed password that login() passes. Network, permission and
							// other errors are only logged.
							if (errorCode == -1001) {
								Log.e("main", "网络异常，请检查网络！");
							} else if (errorCode == -1015) {
								Log.e("main", "用户已存在");
								huanxinlogin(username, "123456");
							} else if (errorCode == -1021) {
								Log.e("main", "注册失败，无权限！");
							} else {
								Log.e("main", "注册失败" + e.getMessage());
							}
						}
					});
				}
			}
		}).start();
	}


	public void huanxinlogin(final String userName, String password) {
		// On success, groups and conversations are loaded on the UI thread; progress updates are
		// ignored and errors are only logged.
		EMChatManager.getInstance().login(userName, password, new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();
						Log.d("main", "登陆聊天服务器成功！");
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				Log.d("main", "登陆聊天服务器失败！");
			}
		});
	}


}
