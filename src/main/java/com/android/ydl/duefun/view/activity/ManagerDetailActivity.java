/*
 * Shows one manager of a hotel and lets the user follow, call or add a remark for that manager.
 * onCreate reads the hotel JSON and a manager index from the launching intent, fills the header
 * and manager views, and sets click listeners. The manager's image, name, chat account and id are
 * copied into fields there, and onClick later reads them to start a voice call, send the follow
 * request in attation, or open RemarkActivity. RemarkActivity's reply comes back through
 * onActivityResult under request code 11.
 */
package com.android.ydl.duefun.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ydl.duefun.DueFunApp;
import com.android.ydl.duefun.R;
import com.android.ydl.duefun.db.DueFunCache;
import com.android.ydl.duefun.entity.Hotel;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.ImageUtils;
import com.android.ydl.duefun.utils.ToastUtil;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ManagerDetailActivity extends BaseActivity {
	private final String PATTERN = "yyyy-MM-dd HH:mm";
	private Hotel hotel;
	RelativeLayout layManagerAdd;
	Button btnRemark;
	private TextView tvName, tvAddress, tvManagerName, tvManagerId, tvRemark,
			tvManagerSign;
	private long managerId;//部长id
	private String login_name;//部长的环信账号
	private String img="",name="";
	TextView tvattention;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a login the activity finishes before any layout is set, so none of the views
		// below is ever looked up.
		if (!DueFunApp.getInstance().checkLogin(this)) {
			finish();
			return;
		}

		setContentView(R.layout.activity_managerdetail);
		// The index defaults to -1, which skips the whole manager section below and leaves
		// managerId at 0.
		int i = -1;
		// A malformed hotel extra throws inside this block, so the user sees an error toast and
		// the screen closes rather than running with a null hotel.
		try {
			hotel = new Hotel(new JSONObject(getIntent().getStringExtra(
					"hotel")));
			i = getIntent().getIntExtra("manager", -1);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showMessage(ct, "程序异常");
			finish();
			return;
		}
		
		btnRemark = (Button) findViewById(R.id.btnRemark);
		btnRemark.setOnClickListener(this);
		tvAddress = (TextView) findViewById(R.id.order_tv_address);
		tvName = (TextView) findViewById(R.id.order_tv_name);
		tvAddress.setText(hotel.address);
		tvName.setText(hotel.name);

		if (i >= 0 && hotel.managers.size() > 0) {
			Hotel.HotelManager manager = hotel.managers.get(i);
			// The suffix is added only once: a name X becomes X经理, while a name already ending in
			// 经理 is kept. The changed name is written back to the manager object and used for the
			// title, the name field and the call.
			if (!manager.name.endsWith("经理")) {
				manager.name = manager.name + "经理";
			}
			initActionBar(manager.name, null);

			tvManagerName = (TextView) findViewById(R.id.order_tv_manager_name);
			tvManagerId = (TextView) findViewById(R.id.order_tv_manager_id);
			tvRemark = (TextView) findViewById(R.id.order_tv_manager_remark);
			tvManagerSign = (TextView) findViewById(R.id.order_tv_manager_sign);
			layManagerAdd = (RelativeLayout) findViewById(R.id.layManagerAdd);
			tvattention = (TextView) findViewById(R.id.tvattention);
		
			// A followed manager (followStatus 1) gets the followed look and a visible remark
			// button. Any other value hides the button and makes the follow row clickable, so only
			// unfollowed managers can send the follow request.
			if (manager.followStatus == 1) {
				//已关注
				layManagerAdd.setBackgroundResource(R.drawable.attentioned);
				tvattention.setText("已关注");
				btnRemark.setVisibility(View.VISIBLE);
			}else {
				btnRemark.setVisibility(View.GONE);
				layManagerAdd.setOnClickListener(this);
			}
			// These fields feed the voice call intent in onClick; the chat account is taken from
			// the manager's phone field.
			img = manager.thumb;
			name=manager.name;
			login_name=manager.phone;
			tvRemark.setText(manager.nickname);
			tvManagerName.setText(manager.name);
			// managerId stays 0 when no manager was shown, and onClick treats 0 as nothing to
			// follow or remark.
			managerId=manager.id;
			tvManagerId.setText(managerId+"");
			tvManagerSign.setText(manager.sign);
			// The avatar URL is HOST plus the member upload path plus the thumb name. The default
			// head drawable shows while loading, for an empty URI and on failure, and corners are
			// rounded by 10.
			ImageUtils.getInstance().SetImage(RequestTask.HOST + "/uploadpic/member/"+manager.thumb,
					(ImageView) findViewById(R.id.order_iv_head),
					new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.ic_me_touxiang)
							.showImageForEmptyUri(R.drawable.ic_me_touxiang)
							.showImageOnFail(R.drawable.ic_me_touxiang)
							.considerExifParams(true)
							.cacheInMemory(false)
							.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
							.displayer(new RoundedBitmapDisplayer(10)).build());
		}
		findViewById(R.id.layManagerPhone).setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.layManagerPhone:
			// When the chat connection is down, cached user info is cleared and checkLogin runs
			// again instead of placing a call.
			if(!EMChatManager.getInstance().isConnected()){
				DueFunCache.getInstance().clearUserInfo();
				DueFunApp.getInstance().checkLogin(ct);
				Toast.makeText(this, "已断开连接", Toast.LENGTH_SHORT).show();
			}else {
				startActivity(new Intent(this, VoiceCallActivity.class)
				.putExtra("img", img).putExtra("name", name)
				.putExtra("username", login_name).putExtra("isComingCall", false));
			}
			
			break;
		case R.id.layManagerAdd:
			if(managerId!=0){
				//关注该部长
				attation(managerId+"");
			}
			
			break;
		case R.id.btnRemark:
			//备注该部长
			if(managerId!=0){
				Intent intent = new Intent(ManagerDetailActivity.this,RemarkActivity.class);
				intent.putExtra("friendId", managerId);
				startActivityForResult(intent, 11);
			}
			
			break;
		}
	}

	/**
	 * 关注用户
	 * */
	private void attation(String id){
		// This sends request 10064 with isFollow=1. On success the UI switches to the same
		// followed state as followStatus 1, and the row loses its click listener.
		RequestTask req = new RequestTask(ct, 10064,
				new RequestListener() {
					@Override
					public void responseResult(JSONObject response) {

						ToastUtil.showMessage(ct, "关注成功");
						layManagerAdd.setBackgroundResource(R.drawable.attentioned);
						tvattention.setText("已关注");
						btnRemark.setVisibility(View.VISIBLE);
						layManagerAdd.setOnClickListener(null);
					}

					@Override
					public void responseException(String str) {
						// On failure the server message is shown, and the row keeps its unfollowed
						// look and its click listener.
						ToastUtil.showMessage(ct, str);
					}
				}, true, null);
		req.execute(
				new BasicNameValuePair("isFollow", "1"),
				new BasicNameValuePair("friendId", id)
				);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request 11 that carries data replaces the remark; a
		// cancelled RemarkActivity leaves the old nickname.
		if(requestCode==11&&resultCode==RESULT_OK){
			if(data!=null){
				tvRemark.setText(data.getStringExtra("nickname"));
			}
		}
	}
}
