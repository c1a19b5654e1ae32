package com.android.ydl.duefun.view.activity;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ydl.duefun.R;
import com.android.ydl.duefun.entity.CallRecord;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.DBDao;
import com.android.ydl.duefun.utils.ImageUtils;
import com.easemob.chat.EMCallStateChangeListener;
import com.easemob.chat.EMChatManager;

/**
 * Voice call with the chat account "username": places it, or answers/refuses it when
 * isComingCall. When the call ends it is saved to the call log and the screen closes.
 */
public class VoiceCallActivity extends BaseActivity implements EMCallStateChangeListener {
	/** How long the end of the call stays on screen, in ms. */
	private static final int CLOSE_DELAY = 1200;

	private String username, name, img;
	private boolean isComingCall;
	private long startTime;
	/** The call was answered; the call is over (and saved). */
	private boolean accepted, ended;
	private boolean isMute, isHandsfree;

	private TextView tvCallState;
	private Chronometer chronometer;
	private View llComingCall, llVoiceControl, btnHangup;
	private ImageView ivMute, ivHandsfree;
	private AudioManager audioManager;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_call);
		username = getIntent().getStringExtra("username");
		name = getIntent().getStringExtra("name");
		img = getIntent().getStringExtra("img");
		isComingCall = getIntent().getBooleanExtra("isComingCall", false);
		startTime = System.currentTimeMillis();

		tvCallState = (TextView) findViewById(R.id.tv_call_state);
		chronometer = (Chronometer) findViewById(R.id.chronometer);
		llComingCall = findViewById(R.id.ll_coming_call);
		llVoiceControl = findViewById(R.id.ll_voice_control);
		btnHangup = findViewById(R.id.btn_hangup_call);
		ivMute = (ImageView) findViewById(R.id.iv_mute);
		ivHandsfree = (ImageView) findViewById(R.id.iv_handsfree);
		((TextView) findViewById(R.id.tv_nick)).setText(TextUtils.isEmpty(name) ? username : name);
		if (!TextUtils.isEmpty(img)) {
			ImageUtils.getInstance().SetImage(RequestTask.HOST + "uploadpic/member/" + img, (ImageView) findViewById(R.id.swing_card), null);
		}
		findViewById(R.id.btn_answer_call).setOnClickListener(this);
		findViewById(R.id.btn_refuse_call).setOnClickListener(this);
		btnHangup.setOnClickListener(this);
		ivMute.setOnClickListener(this);
		ivHandsfree.setOnClickListener(this);

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

		EMChatManager.getInstance().setVoiceCallStateListener(this);
		if (isComingCall) {
			llVoiceControl.setVisibility(View.GONE);
			btnHangup.setVisibility(View.GONE);
			llComingCall.setVisibility(View.VISIBLE);
			tvCallState.setText("邀请你进行语音通话");
		} else {
			llComingCall.setVisibility(View.GONE);
			tvCallState.setText("正在呼叫...");
			EMChatManager.getInstance().makeVoiceCall(username);
		}
	}

	@Override
	public void onCallStateChanged(CallState state, CallError error) {
		if (ended) {
			return;
		}
		switch (state) {
		case CONNECTING:
			tvCallState.setText("正在连接对方...");
			break;
		case CONNECTED:
			tvCallState.setText("已和对方建立连接，等待对方接听...");
			break;
		case ACCEPTED:
			accepted = true;
			llComingCall.setVisibility(View.GONE);
			llVoiceControl.setVisibility(View.VISIBLE);
			btnHangup.setVisibility(View.VISIBLE);
			tvCallState.setText("通话中");
			chronometer.setBase(SystemClock.elapsedRealtime());
			chronometer.setVisibility(View.VISIBLE);
			chronometer.start();
			break;
		case DISCONNECTED:
			callEnded(endText(error));
			break;
		}
	}

	private String endText(CallError error) {
		switch (error) {
		case NOT_CONNECTED:
			return "尚未连接至服务器";
		case NOT_ONLINE:
			return "对方不在线，请稍后再拨";
		case BUSY:
			return "正在通话中，请稍后再拨";
		case REJECTED:
			return isComingCall ? "已拒绝" : "对方拒绝接听";
		default:
			return accepted ? "通话结束" : isComingCall ? "未接听" : "已取消";
		}
	}

	/**
	 * Shows why the call ended, saves it to the call log and closes after CLOSE_DELAY.
	 */
	private void callEnded(String text) {
		ended = true;
		chronometer.stop();
		tvCallState.setText(text);
		llComingCall.setVisibility(View.GONE);
		btnHangup.setEnabled(false);
		saveCallRecord();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, CLOSE_DELAY);
	}

	/** isIn 0 for an incoming call, isOk 0 for one never answered; phone is the chat account. */
	private void saveCallRecord() {
		String time = CallRecordFragment.getStringByFormat(startTime, "yyyy-MM-dd HH:mm:ss");
		DBDao.getInstance(this).saveCallRecord(new CallRecord(img == null ? "" : img, name == null ? "" : name,
				username, time, 1, isComingCall ? 0 : 1, accepted ? 1 : 0));
	}

	private void hangUp() {
		btnHangup.setEnabled(false);
		tvCallState.setText("正在挂断...");
		EMChatManager.getInstance().endCall();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_answer_call:
			llComingCall.setVisibility(View.GONE);
			EMChatManager.getInstance().answerCall();
			break;
		case R.id.btn_refuse_call:
			llComingCall.setVisibility(View.GONE);
			EMChatManager.getInstance().rejectCall();
			break;
		case R.id.btn_hangup_call:
			hangUp();
			break;
		case R.id.iv_mute:
			isMute = !isMute;
			audioManager.setMicrophoneMute(isMute);
			ivMute.setImageResource(isMute ? R.drawable.icon_mute_on : R.drawable.icon_mute_normal);
			break;
		case R.id.iv_handsfree:
			isHandsfree = !isHandsfree;
			audioManager.setSpeakerphoneOn(isHandsfree);
			ivHandsfree.setImageResource(isHandsfree ? R.drawable.icon_speaker_on : R.drawable.icon_speaker_normal);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back hangs up; the screen closes once the call has ended.
		if (!ended) {
			hangUp();
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		EMChatManager.getInstance().removeVoiceCallStateListener(this);
		if (!ended) {
			ended = true;
			EMChatManager.getInstance().endCall();
			saveCallRecord();
		}
		audioManager.setMicrophoneMute(false);
		audioManager.setSpeakerphoneOn(false);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		super.onDestroy();
	}
}
