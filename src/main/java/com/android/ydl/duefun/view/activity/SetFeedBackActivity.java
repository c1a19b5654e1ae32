/*
 * Sends free-text feedback. The submit button calls submit, which rejects empty text and otherwise
 * posts it as "content". Success thanks the user and closes the screen, and a server error is
 * shown while the screen stays open.
 */
package com.android.ydl.duefun.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.ydl.duefun.R;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SetFeedBackActivity extends BaseActivity {

	private EditText etFeedback;
	private Button seApply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_feedback);
		initActionBar("意见反馈", null);
		etFeedback = (EditText) findViewById(R.id.set_edt_feedback);
		findViewById(R.id.feedback_btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.feedback_btn_submit:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		// The text is not trimmed, so only a completely empty field is rejected and the content is
		// sent exactly as typed.
		String feedback = etFeedback.getText().toString();
		if ("".equals(feedback)) {
			ToastUtil.showMessage(ct, "请输入您的建议");
			showInput(etFeedback);
		} else {
			RequestTask req = new RequestTask(ct, 10029, new RequestListener() {
				@Override
				public void responseResult(JSONObject jsonObject) {
					ToastUtil.showMessage(ct, "感谢您的反馈");
					finish();
				}

				@Override
				public void responseException(String errorMessage) {
					ToastUtil.showMessage(ct, errorMessage);
				}
			}, true, null);
			NameValuePair[] params = { new BasicNameValuePair("content", feedback) };
			req.execute(params);
		}
	}

}
