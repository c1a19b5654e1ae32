/*
 * Lets a newly registered user choose a security question and answer it, or skip straight to
 * login. Questions are cached on the User held by DueFunCache: loadQuestions fetches them only
 * when that list is empty, saves them back, then shows them in a MenuDialog. Choosing an entry
 * stores its id, which setPwdQuestion requires along with a non-blank answer before sending both
 * to the server. Success and skip both call returnToLogin.
 */
package com.android.ydl.duefun.view.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ydl.duefun.DueFunApp;
import com.android.ydl.duefun.R;
import com.android.ydl.duefun.db.DueFunCache;
import com.android.ydl.duefun.db.DueFunSp;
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

public class PwdQuestionActivity extends BaseActivity {
	
	private TextView tvQuestion;
	private EditText etAnswer;
	/**
	 * -1 means no question has been chosen yet; setPwdQuestion refuses to submit while id holds
	 * that value.
	 */
	private int id = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd_question);
		
		initActionBar("注册", null);
		
		tvQuestion = (TextView) findViewById(R.id.pwd_question_tv_menu);
		etAnswer = (EditText) findViewById(R.id.pwd_question_edt_answer);
		
		findViewById(R.id.pwd_question_layout_menu).setOnClickListener(this);
		findViewById(R.id.pwd_question_btn_ok).setOnClickListener(this);
		findViewById(R.id.pwd_question_tv_skip).setOnClickListener(this);
		
		// The question menu opens straight away on entry, after fetching the list first if none is
		// cached.
		loadQuestions();
		
		// Marks that registration has reached this step; the flag is written on every create.
		DueFunSp.putBoolean("sp.register", true);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.pwd_question_layout_menu:
			// Tapping the question row reopens the menu; the network is hit again only if the
			// cached list is still empty.
			loadQuestions();
			break;
		case R.id.pwd_question_btn_ok:
			setPwdQuestion();
			break;
		case R.id.pwd_question_tv_skip:
			DueFunApp.getInstance().returnToLogin();
			break;
		}
	}
	
	/**
	 * 请求加载问题列表。
	 */
	private void loadQuestions() {
		// Both branches dereference the user, so getUserInfo must return one here.
		final User user = DueFunCache.getInstance().getUserInfo();
		// A null list and an empty list are treated alike and both trigger a fetch.
		if (user.getListQuestions() != null && user.getListQuestions().size() > 0) {
			showQuestionList();
		} else {
			RequestTask req = new RequestTask(ct, 10002, 
					new RequestListener() {
						@Override
						public void responseResult(JSONObject json) {
							// A fresh list replaces any previous one, so repeated fetches do not
							// duplicate questions.
							user.setListQuestions(new ArrayList<Question>());
							try {
								JSONArray arr = json.getJSONArray("items");
								Question q;
								for (int i = 0; i < arr.length(); i++) {
									JSONObject j = arr.getJSONObject(i);
									q = new Question(j.getInt("id"), j.getString("question"));
									user.getListQuestions().add(q);
								}
								// The user is saved before showQuestionList, which reads the list
								// back from DueFunCache rather than from this local variable.
								DueFunCache.getInstance().saveUserInfo(user);
								showQuestionList();
							} catch (JSONException e) {
								// A parse error stops before the save and before the menu opens.
								ToastUtil.showMessage(ct, "返回数据异常");
								e.printStackTrace();
							}
						}
						@Override
						public void responseException(String errorMsg) {
							ToastUtil.showMessage(ct, errorMsg);
						}
					}, true, null);
			req.execute();
		}
	}
	
	/**
	 * 显示问题列表。
	 */
	private void showQuestionList() {
		final List<Question> list = DueFunCache.getInstance().getUserInfo().getListQuestions();
		// Labels are built in list order, so the dialog's which index maps straight back to a
		// Question.
		String[] items = new String[list.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = list.get(i).getText();
		}
		new MenuDialog.Builder(ct)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Question q = list.get(which);
						tvQuestion.setText(q.getText());
						// Only the id is kept for submission; the text just shows the user's
						// choice.
						id = q.getId();
					}
				})
				.show();
	}
	
	/**
	 * 发请求。提交密保问题信息。
	 */
	private void setPwdQuestion() {
		// Trimming makes an answer of only spaces count as empty.
		final String answer = etAnswer.getText().toString().trim();
		// The question is checked before the answer, so the user is prompted for one thing at a
		// time.
		if (-1 == id) {
			ToastUtil.showMessage(ct, "请选择密保问题");
		} else if ("".equals(answer)) {
			ToastUtil.showMessage(ct, "请输入您的答案");
			showInput(etAnswer);
		} else {
			RequestTask req = new RequestTask(ct, 10006, 
					new RequestListener() {
						@Override
						public void responseResult(JSONObject json) {
							ToastUtil.showMessage(ct, "设置成功");
							DueFunApp.getInstance().returnToLogin();
						}
						@Override
						public void responseException(String errorMsg) {
							ToastUtil.showMessage(ct, errorMsg);
						}
					}, true, null);
			// The id is sent as its decimal string, so 3 becomes "3".
			req.execute(new BasicNameValuePair("questionId", id + ""), 
					new BasicNameValuePair("answer", answer));
		}
	}
}
