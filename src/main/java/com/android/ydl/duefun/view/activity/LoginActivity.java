/*
 * Login screen that checks the typed username and password, sends them to the server through
 * RequestTask, and on success fills a User from the JSON reply and saves it in DueFunCache. It
 * then opens an account on the chat server and signs in to it on a worker thread, and moves to the
 * next screen based on intent extras. onResume auto-logs in once after a registration by reading a
 * flag and stored credentials from DueFunSp. The Back key ends the screen with RESULT_OK.
 */
package com.android.ydl.duefun.view.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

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
 * setOnClickListener(this) compiles only because BaseActivity implements View.OnClickListener, so
 * all three clickable views are routed to onClick.
 */
public class LoginActivity extends BaseActivity {

    private EditText etName;
    private EditText etPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initActionBar("登录", null);
        etName = (EditText) findViewById(R.id.login_edt_name);
        etPwd = (EditText) findViewById(R.id.login_edt_pwd);
        findViewById(R.id.login_tv_forget).setOnClickListener(this);
        findViewById(R.id.login_btn_login).setOnClickListener(this);
        findViewById(R.id.login_tv_register).setOnClickListener(this);
        // Prefills the last name that logged in successfully (stored in responseResult); on a
        // first run the default is an empty field.
        etName.setText(DueFunSp.getString("sp.login.name", ""));
    }

    @Override
    protected void onResume() {
        // The flag is cleared before login() so the auto-login runs once per registration, not on
        // every resume; the fields are filled first because login() reads its input from the
        // EditTexts.
        if (DueFunSp.getBoolean("sp.register", false)) { //注册成功后，登录
            DueFunSp.putBoolean("sp.register", false);
            etName.setText(DueFunSp.getString("sp.login.name", ""));
            etPwd.setText(DueFunSp.getString("sp.login.pwd", ""));
            login();
        }
        super.onResume();
    }

    @Override
    public void onClick(View arg0) {
        super.onClick(arg0);
        switch (arg0.getId()) {
            case R.id.login_btn_login:
                login();
                break;
            // Both links open RegisterActivity; the "type" extra tells it apart: 1 for register, 0
            // for forgotten password.
            case R.id.login_tv_register:
                Intent it = new Intent(ct, RegisterActivity.class);
                it.putExtra("type", 1);
                startActivity(it);
                break;
            case R.id.login_tv_forget:
                Intent it2 = new Intent(ct, RegisterActivity.class);
                it2.putExtra("type", 0);
                startActivity(new Intent(it2));
                break;
            default:
                break;
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Checks the name first, then the password. Because of trim(), input made only of spaces
     * counts as empty, shows a toast and focuses that field without sending a request.
     */
    private void login() {
        String name = etName.getText().toString().trim();
        final String pwd = etPwd.getText().toString().trim();
        if ("".equals(name)) {
            ToastUtil.showMessage(ct, "请输入用户名");
            showInput(etName);
        } else if ("".equals(pwd)) {
            ToastUtil.showMessage(ct, "请输入密码");
            showInput(etPwd);
        } else {
            RequestTask req = new RequestTask(ct, 10001, new RequestListener() {
                @Override
                public void responseResult(JSONObject jsonObject) {
                    // Stores the name so the next onCreate prefills it, and clears the password
                    // field so it is not left on screen.
                    DueFunSp.putString("sp.login.name", etName.getText().toString().trim());
                    etPwd.setText("");
                    final User user = new User();
                    user.setUserName(etName.getText().toString().trim());
                    // optLong gives 0 and optString gives "" when a key is missing, so absent
                    // fields do not throw. A JSON null nickname comes back from optString as the
                    // text "null", which is why the check below tests for it.
                    user.setUserId(jsonObject.optLong("userId"));
                    user.setUserType(jsonObject.optLong("userType"));
                    user.setNickname(jsonObject.optString("nickname"));
                    user.setSign(jsonObject.optString("sign"));
                    user.setSex(jsonObject.optLong("sex"));
                    user.setAge(jsonObject.optLong("age"));
                    // Example: user "alice" with a nickname of null or "" ends up with the
                    // nickname "alice".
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
                    user.setBirthday(jsonObject.optString("birthday"));
                    // Saved before the chat login and before any screen change, so the next
                    // activity can read it from the cache.
                    DueFunCache.getInstance().saveUserInfo(user); //保存用户信息
                    String url = jsonObject.optString("downUrl");
                    Log.d("aaa", "downUrldownUrl---" + url);
                    jsonObject.optString("version");
                    //登录环信
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The chat account name is the app username; the "" + turns a null
                            // name into the text "null" instead of passing null.
                            huanxin("" + user.getUserName(), "123456");
                        }
                    });

                    // When opened with isregisternow, forwards the name and password to
                    // RegisterInfoActivity. Otherwise it broadcasts duefun.bc.login, opens
                    // MainFragmentActivity only when isfirst is set, and finishes in both cases.
                    if (getIntent().getBooleanExtra("isregisternow", false)) {
                        Intent it = new Intent(ct, RegisterInfoActivity.class);
                        it.putExtra("isregisternow", true);
                        it.putExtra("user", etName.getText().toString().trim());
                        it.putExtra("pwd", pwd);
                        startActivity(it);
                        finish();
                    } else {
                        ct.sendBroadcast(new Intent("duefun.bc.login"));
                        if (getIntent().getBooleanExtra("isfirst", false)) { //第一次启动APP，所以跳转到首页
                            Intent intent = new Intent(ct, MainFragmentActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    }
                }

                @Override
                public void responseException(String errorMessage) {
                    ToastUtil.showMessage(ct, errorMessage);
                }
            }, true, "正在登录，请稍候...");
            // Parameter order matches what RequestTask posts; the version is sent as "API " plus
            // the SDK level, for example "API 19", and token is always empty here.
            req.execute(new NameValuePair[]{
                    new BasicNameValuePair("username", name),
                    new BasicNameValuePair("password", pwd),
                    new BasicNameValuePair("version", "API " + Build.VERSION.SDK_INT),
                    new BasicNameValuePair("model", Build.MODEL),
                    new BasicNameValuePair("token", "")});
        }
    }

    /**
     * Creating the account is a blocking network call, so it runs on a new thread. After it
     * succeeds, login continues on the UI thread. For error -1015, logged as an existing user, it
     * logs in anyway; every other error is only logged, so the chat login is skipped.
     */
    private void huanxin(final String username, final String pwd) {
        //注册账号
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 调用sdk注册方法
                    EMChatManager.getInstance().createAccountOnServer(username, pwd);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            huanxinlogin(username, pwd);
                        }
                    });
                } catch (final EaseMobException e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            int errorCode = e.getErrorCode();
                            if (errorCode == -1001) {
                                Log.e("main", "网络异常，请检查网络！");
                            } else if (errorCode == -1015) {
                                // 账号已存在，直接登录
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

    /**
     * The login is asynchronous: the SDK calls one of the callbacks below when it is done.
     */
    public void huanxinlogin(String userName, String password) {
        EMChatManager.getInstance().login(userName, password, new EMCallBack() {

            @Override
            public void onSuccess() {
                // Groups and conversations are loaded only after a successful login.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 加载所有群组和会话到内存
                        EMGroupManager.getInstance().loadAllGroups();
                        EMChatManager.getInstance().loadAllConversations();
                        Log.d("main", "登陆聊天服务器成功！");
                    }
                });

            }

            // Progress updates are ignored.
            @Override
            public void onProgress(int progress, String status) {
            }

            // A failure is only logged, with no retry and no message to the user, so the app login
            // still counts as successful.
            @Override
            public void onError(int code, String message) {
                Log.d("main", "登陆聊天服务器失败！");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets RESULT_OK, finishes the activity and returns true to consume the event; all
        // other keys go to the default handling.
        boolean b = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }
}
