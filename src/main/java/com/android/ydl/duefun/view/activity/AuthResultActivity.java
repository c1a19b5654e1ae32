/*
 * Confirms that an application was sent. It shows a fixed review notice and a button labelled with
 * the service number from the "phone" extra. Tapping the button opens a dialog that offers to dial
 * that number.
 */
package com.android.ydl.duefun.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.ydl.duefun.R;
import com.android.ydl.duefun.view.widget.AlertDialogEx;

public class AuthResultActivity extends BaseActivity {

	private TextView atResult;
	private Button abAction;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_result);
		initActionBar("提交成功", null);
		atResult = (TextView) findViewById(R.id.auth_text_result);
		abAction = (Button) findViewById(R.id.auth_btn_action);
		atResult.setText("您好！我们将会在3个工作日内为您进行审核认证，请你耐心等待！感谢您对今晚去哪玩的大力支持！");
		// AuthBussinessActivity and AuthManagerActivity fill this extra from servicePhone or their
		// fallback number.
		phone = getIntent().getStringExtra("phone");
		abAction.setText("客服电话：" + phone);
		abAction.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.auth_btn_action:{
			new AlertDialogEx.Builder(ct).setMessage("是否现在拨打："+phone).setPositiveButton("拨打",
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Hyphens are removed before building the tel: URI, so "400-555-0100"
							// becomes "4005550100". ACTION_CALL dials at once rather than opening
							// the dialer, and needs the CALL_PHONE permission.
							ct.startActivity(new Intent(
									Intent.ACTION_CALL, Uri
											.parse("tel:"
													+ phone.replace("-", ""))));
						}
					}, true)
					.setNegativeButton("取消", null, true).show();
			break;}
		}
	}
	
}
