/*
 * Recovers a forgotten password by security question: the user enters an account name, picks a
 * question from a list and types an answer, and the server checks the answer before
 * ResetPwdActivity opens. The question list is fetched once and stored on the cached User from
 * DueFunCache, so later taps on the menu reuse it instead of requesting again. Choosing a question
 * in the dialog sets the field id, which verifyQuestion reads; nothing is sent until a question
 * has been picked.
 */
package com.android.ydl.duefun.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ydl.duefun.R;
import com.android.ydl.duefun.db.DueFunCache;
import com.android.ydl.duefun.entity.Question;
import com.android.ydl.duefun.entity.User;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.ToastUtil;
import com.android.ydl.duefun.view.widget.MenuDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity {
	private EditText etName, etAnswer;
	private TextView tvQuestion;
	/**
	 * Id of the chosen question; -1 means none has been chosen yet, and verifyQuestion uses this
	 * to block submission.
	 */
	private int id = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		initActionBar("忘记密码", null);
		etName = (EditText) findViewById(R.id.forget_pwd_edt_name);
		tvQuestion = (TextView) findViewById(R.id.forget_pwd_tv_menu);
		etAnswer = (EditText) findViewById(R.id.forget_pwd_edt_answer);
		
		// Both clicks are routed to onClick below, with the activity itself as the listener.
		findViewById(R.id.forget_pwd_layout_menu).setOnClickListener(this);
		findViewById(R.id.forget_pwd_btn_ok).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.forget_pwd_layout_menu:
			loadQuestions();
			break;
		case R.id.forget_pwd_btn_ok:
			verifyQuestion();
			break;
		default:
			break;
		}
	}

	/**
	 * 加载密保列表
	 */
	private void loadQuestions() {
		// A non-empty cached list skips the network; a null or empty list triggers a fresh fetch.
		if(DueFunCache.getInstance().getUserInfo().getListQuestions() != null 
				&& DueFunCache.getInstance().getUserInfo().getListQuestions().size() > 0){//已经加载过密保问题了
			showQuestionList();
		}else{
			RequestTask req = new RequestTask(ct, 10002, new RequestListener() {
				@Override
				public void responseResult(JSONObject jsonObject) {
					List<Question> list = new ArrayList<Question>();
					User user = DueFunCache.getInstance().getUserInfo();
					// The new list is attached to the cached user before parsing, so each parsed
					// Question is appended straight into the user's list, which is then saved and
					// read back by showQuestionList.
					user.setListQuestions(list);
					try {
						JSONArray arr = jsonObject.getJSONArray("items");
						for(int i = 0; i < arr.length(); i++){
							JSONObject j = arr.getJSONObject(i);
							Question q = new Question(j.getInt("id"), j.getString("question"));
							user.getListQuestions().add(q);
						}
						DueFunCache.getInstance().saveUserInfo(user);
						showQuestionList();
					} catch (JSONException e) {
						ToastUtil.showMessage(ct, "返回数据异常");
						e.printStackTrace();
					}
				}
				
				@Override
				public void responseException(String errorMessage) {
					ToastUtil.showMessage(ct, errorMessage);
				}
			}, true, null);
			req.execute();
		}
	}

	/**
	 * 展示密保问题列表
	 */
	private void showQuestionList() {
		List<Question> list = DueFunCache.getInstance().getUserInfo().getListQuestions();
		// Dialog item i is list entry i, which the click handler relies on when it looks up the
		// chosen Question by which.
		String[] items = new String[list.size()];
		for(int i = 0; i < items.length; i++) items[i] = list.get(i).getText();
		new MenuDialog.Builder(ct).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Question q = DueFunCache.getInstance().getUserInfo().getListQuestions().get(which);
				tvQuestion.setText(q.getText());
				id = q.getId();
			}
		}).show();
	}


	/**
	 * 核对密保问题答案
	 */
	private void verifyQuestion() {
		String name = etName.getText().toString().trim();
		String answer = etAnswer.getText().toString().trim();
		// Checks run in the order account, question, answer, and only the first failing one is
		// reported; for the empty-field cases showInput is also called on that field.
		if("".equals(name)){
			ToastUtil.showMessage(ct, "请输入您的帐号");
			showInput(etName);
		}else if(-1 == id){
			ToastUtil.showMessage(ct, "请选择密保问题");
		}else if("".equals(answer)){
			ToastUtil.showMessage(ct, "请输入您的答案");
			showInput(etAnswer);
		}else{
			RequestTask req = new RequestTask(ct, 10003, new RequestListener() {
				@Override
				public void responseResult(JSONObject jsonObject) {
					if(jsonObject.optInt("isTrue", 0) == 0){
						ToastUtil.showMessage(ct, "验证通过，请设置新密码");
						startActivity(new Intent(ct, ResetPwdActivity.class));
					}else{
						ToastUtil.showMessage(ct, "您的答案不符");
					}
				}
				
				@Override
				public void responseException(String errorMessage) {
					ToastUtil.showMessage(ct, errorMessage);
				}
			}, true, "正在验证...");
			// Sends username, question id as a decimal string and answer as form pairs; for
			// example, id 3 is sent as "3".
			req.execute(
					new BasicNameValuePair("username", name),
					new BasicNameValuePair("questionId", id + ""),
					new BasicNameValuePair("answer", answer));
		}
	}
}
