/*
 * Exercises voice calls and the call log tab, plus the settings screen with its about, hotline,
 * help and update items, under Robolectric. Calls go through the chat SDK as the test environment
 * provides it: chatLogin signs in and waits for the SDK, online creates the peer's account so an
 * outgoing call connects, and incoming makes the SDK deliver a call from PEER and builds the call
 * screen it starts. Timers on the main looper are run with pass, and callLog rebuilds the main
 * screen on its calls tab to read what the log stored. The update tests set the backend's version
 * and always restore it in finally.
 */
package com.android.ydl.duefun.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ydl.duefun.AppTest;
import com.android.ydl.duefun.R;
import com.android.ydl.duefun.db.DueFunSp;
import com.android.ydl.duefun.utils.DBDao;
import com.android.ydl.duefun.view.widget.AlertDialogEx;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Calls (the call log tab and the call screen, with the chat stand-in), settings and updates.
 */
public class CallsSettingsTest extends AppTest {
	/**
	 * ME is the account every test logs in with; PEER is the caller of every incoming call, shown
	 * in the log by number.
	 */
	private static final String ME = "13800000001", PEER = "13800000002";

	/** The call log's DBDao keeps the first context it got; each test has its own database. */
	@Before
	public void freshCallLog() throws Exception {
		// The field is static, so setting it to null needs no instance; the next use of DBDao then
		// builds it on this test's context.
		Field dao = DBDao.class.getDeclaredField("dao");
		dao.setAccessible(true);
		dao.set(null, null);
	}

	@Test
	public void callToFollowedManagerIsLoggedAsMade() throws Exception {
		chatLogin();
		// This followed manager gets a chat account first, so the call connects instead of ending
		// as offline.
		online("13900000501");
		AttentionActivity att = Robolectric.buildActivity(AttentionActivity.class).setup().get();
		ListView lv = (ListView) att.findViewById(R.id.listView);
		// The followed list loads in the background; its first row carries the phone button.
		waitFor(() -> lv.getChildCount() > 0);
		lv.getChildAt(0).findViewById(R.id.btnPhone).performClick();
		VoiceCallActivity call = Robolectric.buildActivity(VoiceCallActivity.class,
				shadowOf(att).getNextStartedActivity()).setup().get();
		// Three seconds of looper time let the outgoing call connect.
		pass(3000);
		assertEquals("通话中", state(call));
		call.findViewById(R.id.iv_mute).performClick();
		call.findViewById(R.id.iv_handsfree).performClick();
		AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
		// Both buttons act on the system AudioManager, so its state shows they took effect.
		assertTrue(audio.isMicrophoneMute() && audio.isSpeakerphoneOn());
		call.findViewById(R.id.btn_hangup_call).performClick();
		// The hangup shows its end state, then the screen finishes within this time.
		pass(1500);
		assertEquals("通话结束", state(call));
		assertTrue(call.isFinishing());
		MainFragmentActivity main = callLog();
		// The call is logged under the manager's display name, with the icon of a made call.
		assertEquals("陈哥\n", names(main));
		assertEquals(R.drawable.bochu, icon(main, 0));
	}

	@Test
	public void incomingCallsAreAnsweredOrRefusedAndMissedOnesListedApart() throws Exception {
		chatLogin();
		VoiceCallActivity call = incoming();
		// The ringing state, before any answer.
		assertEquals("邀请你进行语音通话", state(call));
		call.findViewById(R.id.btn_answer_call).performClick();
		pass(100);
		assertEquals("通话中", state(call));
		call.findViewById(R.id.btn_hangup_call).performClick();
		pass(1500);
		// Then a second call from the same peer, refused, so the log holds one answered and one
		// missed call.
		missedCall();
		MainFragmentActivity main = callLog();
		assertEquals(PEER + "\n" + PEER + "\n", names(main));
		// The answered call takes the received icon, the refused one its missed variant.
		assertEquals(R.drawable.boru, icon(main, 0));
		assertEquals(R.drawable.boru_e, icon(main, 1));
		// The right tab lists only missed calls, so only the refused call is left.
		main.findViewById(R.id.tvRightCall).performClick();
		pass(100);
		assertEquals(PEER + "\n", names(main));
		assertEquals(R.drawable.boru_e, icon(main, 0));
	}

	@Test
	public void callLogEditDeleteSwipeAndClearAll() throws Exception {
		chatLogin();
		// Three missed calls; incoming waits a second before each, so each gets its own key and
		// its own row.
		missedCall();
		missedCall();
		missedCall();
		MainFragmentActivity main = callLog();
		main.tvCallEdit.performClick();
		assertEquals("完成", main.tvCallEdit.getText());
		ListView lv = (ListView) main.findViewById(R.id.listView);
		pass(100);
		// In edit mode each row has its own delete button; one tap leaves two rows.
		lv.getChildAt(0).findViewById(R.id.btnDeleteCall).performClick();
		pass(100);
		assertEquals(2, lv.getChildCount());
		ViewGroup row = (ViewGroup) lv.getChildAt(0);
		// The swipe moves the row's content left to uncover the menu behind it, whose first button
		// is then tapped.
		swipe(lv, 0);
		assertTrue(row.getChildAt(0).getTranslationX() < 0);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		// Switching tabs reloads the log, which now shows one row.
		main.findViewById(R.id.tvLeftCall).performClick();
		pass(100);
		assertEquals(1, lv.getChildCount());
		clear(main, "清除所有通话");
		// A freshly built main screen shows the log empty, so the clear was stored and not only
		// drawn.
		assertEquals("", names(callLog()));
	}

	@Test
	public void callBackFromTheLog() throws Exception {
		chatLogin();
		online(PEER);
		missedCall();
		MainFragmentActivity main = callLog();
		((ListView) main.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.btnPhone).performClick();
		Intent it = shadowOf(main).getNextStartedActivity();
		// A call started from the log is outgoing; the default true makes a missing extra fail the
		// check.
		assertFalse(it.getBooleanExtra("isComingCall", true));
		VoiceCallActivity call = Robolectric.buildActivity(VoiceCallActivity.class, it).setup().get();
		pass(3000);
		assertEquals("通话中", state(call));
		// Going back during a call ends it like the hangup button does.
		call.onBackPressed();
		pass(1500);
		main = callLog();
		// The call back adds a second row for the same number, with the made icon.
		assertEquals(PEER + "\n" + PEER + "\n", names(main));
		assertEquals(R.drawable.bochu, icon(main, 1));
	}

	/** Clearing an empty log asks, then shows it empty; clearing the missed calls keeps the others. */
	@Test
	public void clearingAnEmptyLogOrOnlyTheMissedCalls() throws Exception {
		MainFragmentActivity main = callLog();
		// Even an empty log asks for confirmation before clearing.
		clear(main, "清除所有通话");
		assertEquals("", names(main));
		chatLogin();
		VoiceCallActivity call = incoming();
		call.findViewById(R.id.btn_answer_call).performClick();
		pass(100);
		call.findViewById(R.id.btn_hangup_call).performClick();
		pass(1500);
		missedCall();
		main = callLog();
		main.findViewById(R.id.tvRightCall).performClick();
		// On the missed tab the clear asks a different question and removes only missed calls; the
		// answered call stays.
		clear(main, "清除所有最近通话");
		main.findViewById(R.id.tvLeftCall).performClick();
		pass(100);
		assertEquals(PEER + "\n", names(main));
		assertEquals(R.drawable.boru, icon(main, 0));
	}

	/** A manager without the chat app is not online: the call ends and is logged unanswered. */
	@Test
	public void callToOfflineManagerIsLoggedUnanswered() throws Exception {
		chatLogin();
		// The call screen is built directly with the name and username extras; no chat account was
		// made for this number.
		VoiceCallActivity call = Robolectric.buildActivity(VoiceCallActivity.class, new Intent()
				.putExtra("name", "林经理").putExtra("username", "13900000502")).setup().get();
		pass(2000);
		assertEquals("对方不在线，请稍后再拨", state(call));
		MainFragmentActivity main = callLog();
		assertEquals("林经理\n", names(main));
		// The made-but-unanswered icon.
		assertEquals(R.drawable.bochu_e, icon(main, 0));
	}

	@Test
	public void settingsSwitchPicturesAndPush() throws Exception {
		// The push switch goes through the backend, which needs a logged-in user.
		login(ME, "123456");
		PersonSetActivity set = Robolectric.buildActivity(PersonSetActivity.class).setup().get();
		set.findViewById(R.id.set_cb_wifi).performClick();
		set.findViewById(R.id.set_cb_push_msg).performClick();
		// The push box's change is stored only after the backend answers, so the test waits for
		// the stored 0.
		waitFor(() -> DueFunSp.getInt("sp.push.msg", 1) == 0);
		// A new screen reads both boxes back from what was saved.
		set = Robolectric.buildActivity(PersonSetActivity.class).setup().get();
		assertTrue(((CheckBox) set.findViewById(R.id.set_cb_wifi)).isChecked());
		assertFalse(((CheckBox) set.findViewById(R.id.set_cb_push_msg)).isChecked());
	}

	/** Push can't be switched logged out: the backend's message shows and the box springs back. */
	@Test
	public void pushSwitchLoggedOutShowsBackendMessage() throws Exception {
		PersonSetActivity set = Robolectric.buildActivity(PersonSetActivity.class).setup().get();
		CheckBox push = (CheckBox) set.findViewById(R.id.set_cb_push_msg);
		push.performClick();
		// The backend refuses while logged out, and the box returns to checked once its answer
		// arrives.
		waitFor(() -> push.isChecked());
		assertEquals("请先登录", toast());
	}

	@Test
	public void aboutShowsVersion() throws Exception {
		PersonSetActivity set = Robolectric.buildActivity(PersonSetActivity.class).setup().get();
		set.findViewById(R.id.set_btn_about).performClick();
		Activity about = Robolectric.buildActivity(SetAboutActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
		// The about screen shows the app's version name.
		assertEquals("1.0", ((TextView) about.findViewById(R.id.about_tv_version)).getText());
	}

	@Test
	public void hotlineDialogDials() throws Exception {
		PersonSetActivity set = Robolectric.buildActivity(PersonSetActivity.class).setup().get();
		set.findViewById(R.id.set_btn_phone).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Confirming the hotline dialog starts a direct call intent with a tel: URI for the same
		// number.
		assertEquals("是否现在拨打：4000000000", ((TextView) d.findViewById(R.id.tv_msg)).getText());
		d.findViewById(R.id.btn_positive).performClick();
		Intent it = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, it.getAction());
		assertEquals("tel:4000000000", it.getDataString());
	}

	@Test
	public void helpListsQuestions() throws Exception {
		PersonSetActivity set = Robolectric.buildActivity(PersonSetActivity.class).setup().get();
		set.findViewById(R.id.set_btn_help).performClick();
		Activity qa = Robolectric.buildActivity(QAActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
		ListView lv = (ListView) qa.findViewById(R.id.simple_list_lv);
		// The help list loads in the background and shows three questions.
		waitFor(() -> lv.getChildCount() == 3);
		assertTrue(screenText(lv).startsWith("怎样预订？\n"));
	}

	/** Settings' update check: the latest version says so; a newer one asks, then downloads. */
	@Test
	public void updateFromSettings() throws Exception {
		PersonSetActivity set = Robolectric.buildActivity(PersonSetActivity.class).setup().get();
		set.findViewById(R.id.set_btn_update).performClick();
		// The check runs in the background, so the test waits for its toast before reading it.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("当前已是最新版本", toast());
		// Now the backend offers a newer version than the app's, so the same button asks to
		// upgrade.
		backend.setVersion("1.1");
		try {
			set.findViewById(R.id.set_btn_update).performClick();
			download(set);
		} finally {
			// Restored even on failure so that the other tests see a backend at the app's own
			// version.
			backend.setVersion("1.0");
		}
	}

	@Test
	public void startOffersNewerVersion() throws Exception {
		backend.setVersion("1.1");
		try {
			// The main screen checks for updates by itself at start-up, with no button tapped.
			download(Robolectric.buildActivity(MainFragmentActivity.class).setup().get());
		} finally {
			backend.setVersion("1.0");
		}
		// The start-up check stores the version it offered.
		assertEquals("1.1", DueFunSp.getString("sp.last.check.version", ""));
	}

	/** Answers the upgrade question with yes; checks the file downloaded and opened. */
	private static void download(Activity a) throws Exception {
		// The upgrade dialog appears only after the background check, so the test waits until it
		// is the latest dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialogEx);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("检测到新版本，是否升级？", ((TextView) d.findViewById(R.id.tv_msg)).getText());
		d.findViewById(R.id.btn_positive).performClick();
		// The download runs after the confirm, and the install intent is started only when it
		// ends.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent it = shadowOf(a).getNextStartedActivity();
		// The install intent carries the APK MIME type and a file named from the package and the
		// new version.
		assertEquals("application/vnd.android.package-archive", it.getType());
		assertTrue(it.getData().getPath().endsWith("com.android.ydl.duefun1.1.apk"));
		assertEquals(22, new File(it.getData().getPath()).length());
	}

	private static void chatLogin() throws Exception {
		login(ME, "123456");
		// Login starts the chat SDK's own login, which ends later; calls need it done.
		waitFor(() -> EMChat.getInstance().isLoggedIn());
	}

	/** The user has the chat app: its account exists. */
	private static void online(String user) {
		try {
			// Fails when the account already exists, which is ignored, so online may be called
			// more than once per number.
			EMChatManager.getInstance().createAccountOnServer(user, "123456");
		} catch (EaseMobException e) {
			// already there
		}
	}

	/** A call from PEER reaches the app through the chat SDK's broadcast; returns its screen. */
	private static VoiceCallActivity incoming() throws InterruptedException {
		// The log keys a call by its start time, to the second, on the real clock.
		Thread.sleep(1000);
		// Returns true once the SDK has delivered the call.
		assertTrue(EMChatManager.getInstance().receiveVoiceCall(PEER));
		// Running due work lets the call broadcast's receiver start the call screen from the
		// application context, so the intent is read from the application, not from an activity.
		pass(0);
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(VoiceCallActivity.class, it).setup().get();
	}

	/** A call from PEER, refused. */
	private static void missedCall() throws InterruptedException {
		incoming().findViewById(R.id.btn_refuse_call).performClick();
		// Gives the screen time to finish and the log time to store the refused call.
		pass(1500);
	}

	/** The main screen on its calls tab. */
	private static MainFragmentActivity callLog() throws Exception {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// The calls tab hangs on the main_rb_order button; its fragment is attached only after the
		// click.
		main.findViewById(R.id.main_rb_order).performClick();
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_content) instanceof CallRecordFragment);
		// A short extra wait lets the log's rows load.
		pass(100);
		return main;
	}

	/** Clear in edit mode, confirmed in the dialog that asks it (its message given). */
	private static void clear(MainFragmentActivity main, String ask) {
		// Enters edit mode only when the clean button is hidden, so the helper works whether or
		// not edit mode is already on.
		if (main.tvCallClean.getVisibility() != View.VISIBLE) {
			main.tvCallEdit.performClick();
		}
		main.tvCallClean.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(ask, ((TextView) d.findViewById(R.id.tv_msg)).getText());
		d.findViewById(R.id.btn_positive).performClick();
		// The confirm button also closes the dialog.
		assertFalse(d.isShowing());
		pass(100);
	}

	/** The names the call log shows, one a line. */
	private static String names(Activity main) {
		ListView lv = (ListView) main.findViewById(R.id.listView);
		StringBuilder sb = new StringBuilder();
		// Reads only the laid-out children, which is every row for the few calls these tests make.
		for (int i = 0; i < lv.getChildCount(); i++) {
			sb.append(((TextView) lv.getChildAt(i).findViewById(R.id.tv_name)).getText()).append('\n');
		}
		return sb.toString();
	}

	/** The made/received icon of a call log row. */
	private static int icon(Activity main, int row) {
		TextView time = (TextView) ((ListView) main.findViewById(R.id.listView)).getChildAt(row).findViewById(R.id.tv_time);
		// The icon is the left compound drawable of the time view; its resource id tells which one
		// it is.
		return shadowOf(time.getCompoundDrawables()[0]).getCreatedFromResId();
	}

	/** Swipes a row to the left, opening its menu. */
	private static void swipe(ListView lv, int row) {
		View v = lv.getChildAt(row);
		// The swipe starts 10 pixels from the right edge at the row's middle height, then moves 50
		// and then 400 pixels left.
		float y = v.getTop() + v.getHeight() / 2f, x = lv.getWidth() - 10;
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x - 50, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x - 400, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x - 400, y, 0));
		// Half a second lets the row's slide animation finish.
		pass(500);
	}

	private static String state(Activity call) {
		return text(call, R.id.tv_call_state);
	}

	/** Lets ms of the (fake) clock pass, running what falls due. */
	private static void pass(long ms) {
		// Advances the shadow clock and runs every message that falls due, without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
