/*
 * Settings screen: it seeds two checkboxes from stored integer preferences, routes every click
 * through one onClick switch and opens the related screens. The Wi-Fi picture flag is stored
 * locally at once. The push flag is sent to the server first and stored only on success, and the
 * checkbox is flipped back on failure. The update check sends the installed version and, when a
 * newer one exists, downloads an APK named from the package name and the server's version into the
 * default file directory, after checking that the name has no directory part. Logging out ends the
 * chat session, clears cached user info and returns RESULT_OK.
 */
package com.android.ydl.duefun.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.android.ydl.duefun.R;
import com.android.ydl.duefun.db.DueFunCache;
import com.android.ydl.duefun.db.DueFunSp;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.FilePathUtils;
import com.android.ydl.duefun.utils.FileUtil;
import com.android.ydl.duefun.utils.PubUtils;
import com.android.ydl.duefun.utils.ToastUtil;
import com.android.ydl.duefun.view.widget.AlertDialogEx;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import java.io.File;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonSetActivity extends BaseActivity {
	
	private CheckBox cbWifi;
	private CheckBox cbPush;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_set);
		
		// action bar.
		initActionBar("设置", null);
		
		cbWifi = (CheckBox) findViewById(R.id.set_cb_wifi);
		// The Wi-Fi picture option defaults to off (0) when never saved; only the value 1 counts
		// as checked.
		cbWifi.setChecked(DueFunSp.getInt("sp.wifi.pic", 0) == 1);
		cbWifi.setOnClickListener(this);
		cbPush = (CheckBox) findViewById(R.id.set_cb_push_msg);
		// Push messages default to on: with no saved value getInt returns 1, so the box starts
		// checked.
		cbPush.setChecked(DueFunSp.getInt("sp.push.msg", 1) == 1);
		cbPush.setOnClickListener(this);
		
		// listener.
		findViewById(R.id.set_btn_password).setOnClickListener(this);
		findViewById(R.id.set_btn_sdpassword).setOnClickListener(this);
		findViewById(R.id.set_btn_about).setOnClickListener(this);
		findViewById(R.id.set_btn_phone).setOnClickListener(this);
		findViewById(R.id.set_btn_help).setOnClickListener(this);
		findViewById(R.id.set_btn_score).setOnClickListener(this);
		findViewById(R.id.set_btn_update).setOnClickListener(this);
		findViewById(R.id.btnLoginout).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The base class sees every click before the switch handles this screen's own ids.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.set_cb_wifi:
			wifiPic();
			break;
		case R.id.set_cb_push_msg:
			pushMsg();
			break;
		case R.id.set_btn_password:
			Intent it = new Intent(ct, RegisterActivity.class);
			// RegisterActivity is reused for password entry, told apart by the "type" extra set to
			// 0.
			it.putExtra("type", 0);
			startActivity(new Intent(it));
			break;
		case R.id.set_btn_sdpassword:
			startActivity(new Intent(ct, SetSdpwdActivity.class));
			break;
		case R.id.set_btn_about:
			startActivity(new Intent(ct, SetAboutActivity.class));
			break;
		case R.id.set_btn_phone:
			new AlertDialogEx.Builder(ct)
					.setMessage("是否现在拨打：4000000000")
					.setPositiveButton("拨打", new View.OnClickListener() {
						public void onClick(View v) {
							// ACTION_CALL places the call directly instead of opening the dialer,
							// which Android allows only with the CALL_PHONE permission.
							ct.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000")));
						}
					}, true)
					.setNegativeButton("取消", null, true)
					.show();
			break;
		case R.id.set_btn_help:
			startActivity(new Intent(ct, QAActivity.class));
			break;
		case R.id.set_btn_update:
			checkVersion();
			break;
		case R.id.btnLoginout:
			// The chat logout callbacks do nothing, so cached user info is cleared and the screen
			// finishes at once, without waiting for logout to complete.
			EMChatManager.getInstance().logout(true, new EMCallBack() {

				public void onSuccess() {
				}

				public void onProgress(int progress, String status) {
				}

				public void onError(int code, String message) {
				}
			});
			DueFunCache.getInstance().clearUserInfo();
			// RESULT_OK is set before finish so the starting screen can see in onActivityResult
			// that logout happened.
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	/**
	 * 处理用户点击 WiFi 显示图片 操作。
	 */
	private void wifiPic() {
		// By the time onClick runs, the CheckBox has already toggled, so isChecked() is the state
		// the user just chose.
		DueFunSp.putInt("sp.wifi.pic", cbWifi.isChecked() ? 1 : 0);
	}
	
	/**
	 * 处理用户点击 接收系统推送信息 操作。
	 */
	private void pushMsg() {
		// The checkbox already shows the new state here; the server is told first and the
		// preference follows only after a successful response.
		RequestTask req = new RequestTask(ct, 100211, 
				new RequestListener() {
					@Override
					public void responseResult(JSONObject json) {
						DueFunSp.putInt("sp.push.msg", cbPush.isChecked() ? 1 : 0);
					}
					@Override
					public void responseException(String errorMsg) {
						// On failure the box is toggled back to undo the user's click, so the
						// screen matches the stored value again.
						cbPush.setChecked(!cbPush.isChecked());
						ToastUtil.showMessage(ct, errorMsg);
					}
				}, true, null);
		// isOpen carries the new state as "1" or "0".
		req.execute(new BasicNameValuePair("isOpen", cbPush.isChecked() ? "1" : "0"));
	}

	/**
	 * 检查软件更新。
	 */
	private void checkVersion() {
		RequestTask req = new RequestTask(ct, 100213, 
				new RequestListener() {
					@Override
					public void responseResult(JSONObject json) {
						try {
							// downUrl and version are read before hasNew, so all three must be
							// present; a missing one throws JSONException, which is only printed.
							final String url = json.getString("downUrl");
							final String ver = json.getString("version");
							if (json.getInt("hasNew") == 1) {
								// The offered version is remembered as soon as the dialog appears,
								// whether or not the user upgrades.
								DueFunSp.putString("sp.last.check.version", ver);
								new AlertDialogEx.Builder(ct)
										.setMessage("检测到新版本，是否升级？")
										.setPositiveButton("升级", new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// Example: package com.android.ydl.duefun and
												// version 1.2 give "com.android.ydl.duefun1.2.apk".
												String fileName = ct.getPackageName() + ver + ".apk";
												// The version comes from the server, so the name is
												// checked before it is joined to the save directory.
												if (!isPlainFileName(fileName)) {
													ToastUtil.showMessage(ct, "返回数据异常");
													return;
												}
												String savePath = FilePathUtils.
														getIntance(ct).getDefaultFilePath()
														+ "/" + fileName;
												FileUtil.downloadAndOpenFile(ct, url, savePath);
											}
										}, true)
										.setNegativeButton("下次", null, true)
										.show();
							} else {
								ToastUtil.showMessage(ct, "当前已是最新版本");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void responseException(String errorMsg) {
						ToastUtil.showMessage(ct, errorMsg);
					}
				}, true, null);
		// The server compares against the installed version string from PubUtils.getSoftVersion.
		req.execute(new BasicNameValuePair("version", PubUtils.getSoftVersion(ct)));
	}

	/**
	 * 判断文件名不含目录部分，保证文件保存在默认目录下。
	 */
	private static boolean isPlainFileName(String name) {
		// A backslash or a bare ".." is rejected outright. Otherwise File.getName drops everything
		// up to the last '/', so any name containing a slash differs from its own getName:
		// "app../x.apk" yields "x.apk" and is refused, while "app1.2.apk" comes back unchanged and
		// passes.
		return name.indexOf('\\') < 0 && !"..".equals(name)
				&& new File(name).getName().equals(name);
	}
}
