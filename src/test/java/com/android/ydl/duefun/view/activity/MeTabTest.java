/*
 * Exercises the Me tab, the side menu and the screens they open, building each activity with
 * Robolectric and checking both what it shows and what the backend returns afterwards. Tests that
 * delete data first create a new user through freshUser, so they touch only that user's rows; the
 * others log in to a shared account or stay logged out. Private helpers fill forms, swipe rows
 * open, pick dialog items and read the latest started intent. Every check that follows a backend
 * call goes through waitFor.
 */
package com.android.ydl.duefun.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.android.ydl.duefun.AppTest;
import com.android.ydl.duefun.R;
import com.android.ydl.duefun.db.DueFunCache;
import com.easemob.chat.EMChatManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Me tab and the side menu: favourites, messages, followed managers, feedback and the two
 * applications. Tests that delete work on a fresh user's own data.
 */
public class MeTabTest extends AppTest {

	@Test
	public void meTabShowsUserAndOpensItsRows() throws Exception {
		// The texts checked below come from this shared account, so the expected prefix holds only
		// for this login.
		login("13800000001", "123456");
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.main_rb_me).performClick();
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_content) instanceof MeFragment);
		View me = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_content).getView();
		assertTrue(screenText(me).startsWith("小王\n30\n1\n周末去哪玩\n"));
		// rows and opens are parallel arrays: tapping rows[i] must start opens[i], and each intent
		// is checked right after its tap.
		int[] rows = { R.id.me_li_collect, R.id.me_tv_attention, R.id.me_li_message, R.id.me_li_feedback };
		Class<?>[] opens = { FavoritesListActivity.class, AttentionActivity.class, MessageListActivity.class, SetFeedBackActivity.class };
		for (int i = 0; i < rows.length; i++) {
			me.findViewById(rows[i]).performClick();
			assertEquals(opens[i].getName(), started(main).getComponent().getClassName());
		}
	}

	@Test
	public void favouritesOpenVenueAndEditModeDeletesChecked() throws Exception {
		freshUser();
		// The controller is kept so the screen can be paused and resumed later, which the test
		// relies on to make the list load again.
		ActivityController<FavoritesListActivity> c = Robolectric.buildActivity(FavoritesListActivity.class).setup();
		FavoritesListActivity a = c.get();
		// A fresh user has no favourites, so the empty note must appear before anything is added.
		waitFor(() -> a.findViewById(R.id.simple_list_layout_note).getVisibility() == View.VISIBLE);
		assertTrue(screenText(a).contains("还没有收藏"));
		// Two commands for this user, with isFavorite set on businesses 1 and 3, are made behind
		// the screen's back; after the pause and resume the list must show two rows.
		postCommandAsUser("10016", "businessId", "1", "isFavorite", "1");
		postCommandAsUser("10016", "businessId", "3", "isFavorite", "1");
		c.pause().resume();
		ListView lv = (ListView) a.findViewById(R.id.simple_list_lv);
		waitFor(() -> lv.getChildCount() == 2);
		View row = lv.getChildAt(0);
		String name = text(row, R.id.favorite_list_tv_name);
		row.findViewById(R.id.favorite_list_layout_content).performClick();
		// The row hands its venue over as a JSON "hotel" extra, whose name must equal the name
		// shown on the row.
		Intent it = started(a);
		assertEquals(SangnaDetailActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(name, new JSONObject(it.getStringExtra("hotel")).getString("name"));

		// The right action bar button turns on edit mode, in which each row's check box appears;
		// only the first row is checked before delete.
		a.findViewById(R.id.action_bar_layout_right).performClick();
		waitFor(() -> lv.getChildAt(0).findViewById(R.id.favorite_list_cb_check).isShown());
		lv.getChildAt(0).findViewById(R.id.favorite_list_cb_check).performClick();
		a.findViewById(R.id.simple_list_tv_del).performClick();
		// Both the adapter and a new 10024 query must drop to one item, and the deleted name must
		// be gone from that query.
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertFalse(postCommandAsUser("10024").getJSONArray("items").toString().contains(name));
		assertEquals(1, postCommandAsUser("10024").getJSONArray("items").length());
	}

	@Test
	public void messagesDeleteBySwipeAndByEditMode() throws Exception {
		// freshUser returns the phone number, which the 10018 commands need as their phone field.
		String phone = freshUser();
		for (String people : new String[] { "2", "3" }) {
			// The date is in seconds, one day ahead: current millis divided by 1000, plus 86400.
			postCommandAsUser("10018", "businessId", "1", "people", people, "phone", phone, "date", System.currentTimeMillis() / 1000 + 86400 + "");
		}
		MessageListActivity a = Robolectric.buildActivity(MessageListActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.simple_list_lv);
		waitFor(() -> lv.getChildCount() == 2);
		// The first message is removed by swipe; the condition checks both the backend's 10021
		// list and the screen, since both must have caught up.
		swipeDelete(lv, 0);
		waitFor(() -> postCommandAsUser("10021").getJSONArray("items").length() == 1 && lv.getChildCount() == 1);

		// The second message goes through edit mode instead, which must leave both the adapter and
		// the backend empty.
		a.findViewById(R.id.action_bar_layout_right).performClick();
		waitFor(() -> lv.getChildAt(0).findViewById(R.id.message_list_cb_check).isShown());
		lv.getChildAt(0).findViewById(R.id.message_list_cb_check).performClick();
		a.findViewById(R.id.simple_list_tv_del).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 0);
		assertEquals(0, postCommandAsUser("10021").getJSONArray("items").length());
	}

	@Test
	public void followedManagersCallAndUnfollowBySwipe() throws Exception {
		freshUser();
		// Follows two managers by friendId, then waits for the chat connection before the
		// attention screen is built.
		postCommandAsUser("10064", "friendId", "501", "isFollow", "1");
		postCommandAsUser("10064", "friendId", "503", "isFollow", "1");
		waitFor(() -> EMChatManager.getInstance().isConnected());
		AttentionActivity a = Robolectric.buildActivity(AttentionActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.listView);
		waitFor(() -> lv.getChildCount() == 2);
		// The first row must be manager 501, whose call button passes that manager's username to
		// VoiceCallActivity.
		assertEquals("陈\n云水间水疗会所\n通话\n", screenText(lv.getChildAt(0)));
		lv.getChildAt(0).findViewById(R.id.btnPhone).performClick();
		Intent call = started(a);
		assertEquals(VoiceCallActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("13900000501", call.getStringExtra("username"));

		// Swiping the first row unfollows 501, so this user's 10066 list must still hold heid 503
		// and no longer 501.
		swipeDelete(lv, 0);
		waitFor(() -> "取消关注成功".equals(toast()));
		String left = postCommandAsUser("10066", "myid", DueFunCache.getInstance().getUserInfo().getUserId() + "").getJSONArray("list").toString();
		assertTrue(left.contains("\"heid\":503") && !left.contains("\"heid\":501"));
	}

	@Test
	public void feedbackIsSentAndThanked() throws Exception {
		SetFeedBackActivity a = Robolectric.buildActivity(SetFeedBackActivity.class).setup().get();
		((EditText) a.findViewById(R.id.set_edt_feedback)).setText("希望多些酒吧");
		a.findViewById(R.id.feedback_btn_submit).performClick();
		// Submitting ends by finishing the screen; the toast is read only after that.
		waitFor(a::isFinishing);
		assertEquals("感谢您的反馈", toast());
	}

	@Test
	public void sideMenuShowsTheUser() throws Exception {
		login("13800000001", "123456");
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// ids and want are parallel: each side menu view must be visible and show the matching
		// value for the shared account.
		int[] ids = { R.id.left_panel_tv_name, R.id.left_panel_tv_id, R.id.left_panel_tv_sex, R.id.left_panel_tv_sign,
				R.id.left_panel_tv_coupons, R.id.left_panel_tv_credits };
		String[] want = { "小王", "1", "30", "周末去哪玩", "2", "150" };
		for (int i = 0; i < ids.length; i++) {
			assertTrue(main.findViewById(ids[i]).isShown());
			assertEquals(want[i], text(main, ids[i]));
		}
	}

	@Test
	public void merchantApplicationEndsOnServicePhone() throws Exception {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// This entry opens a dialog first; the first item picked there becomes the category in the
		// intent started next, which fills the form's category field.
		main.findViewById(R.id.left_panel_layout_businesses).performClick();
		pickItem(0);
		AuthBussinessActivity a = Robolectric.buildActivity(AuthBussinessActivity.class, started(main)).setup().get();
		assertEquals("酒吧", text(a, R.id.auth_edit_firmclass));
		fill(a, R.id.auth_edit_company, "蓝月酒吧", R.id.auth_edit_firmcity, "广州", R.id.auth_edit_frontphone, "020-1234",
				R.id.auth_edit_phone, "13911112222");
		a.findViewById(R.id.auth_btn_apply).performClick();
		waitFor(a::isFinishing);
		AuthResultActivity r = Robolectric.buildActivity(AuthResultActivity.class, started(a)).setup().get();
		// The result button's text carries the service number; tapping it and confirming the
		// dialog dials that number with the dashes stripped.
		assertEquals("客服电话：400-555-0100", text(r, R.id.auth_btn_action));
		r.findViewById(R.id.auth_btn_action).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		Intent dial = started(r);
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:4005550100", dial.getDataString());
	}

	@Test
	public void managerCertificationEndsOnServicePhone() throws Exception {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.left_panel_layout_manager).performClick();
		// No login happens here, and the form still submits; the service phone then reaches
		// AuthResultActivity as its "phone" extra.
		AuthManagerActivity a = Robolectric.buildActivity(AuthManagerActivity.class, started(main)).setup().get();
		fill(a, R.id.auth_edit_name, "李经理", R.id.auth_edit_phone, "13911113333", R.id.auth_edit_company, "广州云水间有限公司",
				R.id.auth_edit_frontphone, "020-3888");
		a.findViewById(R.id.auth_btn_apply).performClick();
		waitFor(a::isFinishing);
		Intent result = started(a);
		assertEquals(AuthResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("400-555-0100", result.getStringExtra("phone"));
	}

	/** Logged out: the menu shows the prompt, and the Me tab, its rows and the avatar ask to log in. */
	@Test
	public void loggedOutAsksToLogIn() throws Exception {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		assertEquals("未登录", text(main, R.id.left_panel_tv_id));
		assertEquals("0", text(main, R.id.left_panel_tv_credits));
		assertFalse(main.findViewById(R.id.left_panel_tv_sex).isShown());
		main.findViewById(R.id.left_panel_iv).performClick();
		assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());

		main.findViewById(R.id.main_rb_me).performClick();
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_content) instanceof MeFragment);
		// Switching to the Me tab prompts for login and starts LoginActivity before any row is
		// tapped; started drains that intent, so the next check sees only the row tap's intent.
		assertEquals("请先登录", toast());
		assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
		main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_content).getView().findViewById(R.id.me_li_collect).performClick();
		assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
	}

	/** An empty field shows the app's own message, and nothing is sent. */
	@Test
	public void emptyFieldsShowTheAppsMessages() throws Exception {
		// Each form is submitted with one required field empty or blank: no feedback, a business
		// with no city, a manager phone of two spaces, which must count as empty.
		SetFeedBackActivity f = Robolectric.buildActivity(SetFeedBackActivity.class).setup().get();
		f.findViewById(R.id.feedback_btn_submit).performClick();
		assertEquals("请输入您的建议", toast());
		AuthBussinessActivity b = Robolectric.buildActivity(AuthBussinessActivity.class).setup().get();
		fill(b, R.id.auth_edit_company, "蓝月酒吧", R.id.auth_edit_frontphone, "020-1234");
		b.findViewById(R.id.auth_btn_apply).performClick();
		assertEquals("请输入所在城市", toast());
		AuthManagerActivity m = Robolectric.buildActivity(AuthManagerActivity.class).setup().get();
		fill(m, R.id.auth_edit_name, "李经理", R.id.auth_edit_phone, "  ");
		m.findViewById(R.id.auth_btn_apply).performClick();
		assertEquals("请输入您的手机号码", toast());
		// None of the three may finish or show a dialog, since either would mean the submission
		// went ahead.
		assertFalse(f.isFinishing() || b.isFinishing() || m.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** A session the backend no longer knows: the list shows the backend's message. */
	@Test
	public void staleSessionShowsTheBackendsMessage() throws Exception {
		login("13800000001", "123456");
		// A second login for the same account is sent straight to the backend, leaving the session
		// the app holds unknown to the backend, so the list's request gets the backend's reply.
		postCommandAsUser("10001", "username", "13800000001", "password", "123456");
		Robolectric.buildActivity(MessageListActivity.class).setup();
		waitFor(() -> "请先登录".equals(toast()));
	}

	/** Swipes the row at position left to open its menu and taps its delete button. */
	private static void swipeDelete(ListView lv, int position) {
		// y is the row's vertical middle, and x starts 20 pixels inside the right edge. The drag
		// moves 150, then 400 pixels left over 150 ms; on a 480-pixel list, for example, it goes
		// from 460 to 60.
		ViewGroup row = (ViewGroup) lv.getChildAt(position);
		float y = row.getTop() + row.getHeight() / 2f, x = lv.getWidth() - 20;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 150, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - 400, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x - 400, y, 0));
		// The row's second child is its swipe menu; a negative translationX shows it slid in
		// before its first child is tapped.
		ViewGroup menu = (ViewGroup) row.getChildAt(1);
		assertTrue(menu.getTranslationX() < 0);
		menu.getChildAt(0).performClick();
	}

	/** Taps the item at position in the item list of the latest AlertDialogEx. */
	private static void pickItem(int position) {
		Dialog d = ShadowDialog.getLatestDialog();
		ListView items = (ListView) d.findViewById(R.id.lv_content);
		// getView with a null convertView makes a fresh item view, which is passed with the
		// position used as both position and id.
		items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
	}

	/**
	 * idText alternates view id and text, for example (id1, "a", id2, "b") fills two fields, so it
	 * must have an even length and every id must belong to an EditText.
	 */
	private static void fill(Activity a, Object... idText) {
		for (int i = 0; i < idText.length; i += 2) {
			((EditText) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
		}
	}

	/** The latest activity the screen started (older ones dropped). */
	private static Intent started(Activity a) {
		Intent last = null;
		// Drains the shadow's queue of started intents and keeps only the last one, so a second
		// call straight after returns null.
		for (Intent it; (it = shadowOf(a).getNextStartedActivity()) != null;) {
			last = it;
		}
		return last;
	}

	/** Signs a new user up with the stand-in (SMS code, then register) and logs in; its name. */
	private static String freshUser() throws Exception {
		// The number from freshPhoneNumber with prefix 170 is both the account name and the return
		// value; the same password is used to sign up and to log in.
		String name = freshPhoneNumber("170");
		signUpAtBackend(name, "123456");
		login(name, "123456");
		return name;
	}
}
