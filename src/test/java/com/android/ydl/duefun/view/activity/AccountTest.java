/*
 * Drives each account screen with Robolectric as a user would, typing into fields and clicking,
 * then checks toasts, the cached user, the chat login and the next started activity. Helpers chain
 * screens: open builds whatever activity the previous one started, smsForm and signUp run the
 * SMS-code form, pick chooses a row of a MenuDialog, and Gallery answers album queries. Most tests
 * create a new account with freshPhoneNumber so their changes stay out of other tests. Clicks that
 * reach the backend are followed by waitFor, while checks a screen makes by itself are asserted at
 * once.
 */
package com.android.ydl.duefun.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.android.ydl.duefun.AppTest;
import com.android.ydl.duefun.R;
import com.android.ydl.duefun.db.DueFunCache;
import com.android.ydl.duefun.entity.User;
import com.android.ydl.duefun.view.widget.MenuDialog;
import com.android.ydl.duefun.view.widget.wheelview.WheelView;
import com.easemob.chat.EMChat;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Account jobs from their screens against the backend stand-in: log in, sign up with an SMS code,
 * reset the password with an SMS code, edit the profile, change the password, set a security
 * question and recover with it, set the second password, log out.
 */
public class AccountTest extends AppTest {
	/**
	 * Every account created by signUp gets this password; editProfile and changePassword depend on
	 * it for the backend log-in and the old-password field.
	 */
	private static final String PWD = "abc123";

	@Test
	public void logInSavesUserLogsInChatAndShowsUser() throws Exception {
		// no one in the chat yet (a log-out from the settings screen)
		Robolectric.buildActivity(PersonSetActivity.class).setup().get().findViewById(R.id.btnLoginout).performClick();
		// Waiting for the chat to be logged out means the later wait for a chat log-in proves this
		// log-in caused it.
		waitFor(() -> !EMChat.getInstance().isLoggedIn());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("isfirst", true)).setup().get();
		type(login, R.id.login_edt_name, "13800000002");
		type(login, R.id.login_edt_pwd, "654321");
		login.findViewById(R.id.login_btn_login).performClick();
		// The log-in screen finishes only once the log-in has succeeded.
		waitFor(login::isFinishing);
		User u = DueFunCache.getInstance().getUserInfo();
		assertEquals(2, u.getUserId());
		assertEquals("13800000002", u.getNickname()); // no nickname: the name stands in
		waitFor(() -> EMChat.getInstance().isLoggedIn());
		// open also asserts that the log-in started the main screen.
		MainFragmentActivity main = open(MainFragmentActivity.class, login);
		// The sliding menu's first child is the left panel holding the left_panel ids; the me tab
		// shows the name under the same id.
		View menu = main.slidingMenu.getChildAt(0);
		assertEquals("13800000002", text(menu, R.id.left_panel_tv_name));
		assertEquals("2", text(menu, R.id.left_panel_tv_id));
		assertEquals("13800000002", text(meTab(main), R.id.left_panel_tv_name));
	}

	@Test
	public void logInMistakesShowTheirMessages() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A check on empty fields needs no answer, so its toast is asserted at once; the wrong
		// password below waits on the backend.
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals("请输入用户名", toast());
		type(login, R.id.login_edt_name, "13800000001");
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals("请输入密码", toast());
		type(login, R.id.login_edt_pwd, "000000");
		login.findViewById(R.id.login_btn_login).performClick();
		waitFor(() -> "密码错误".equals(toast()));
		// A refused log-in caches no user and leaves the screen open.
		assertNull(DueFunCache.getInstance().getUserInfo());
		assertFalse(login.isFinishing());
	}

	@Test
	public void signUpWithSmsCodeLogsInThenProfileLeadsToMain() throws Exception {
		String name = freshPhoneNumber("139");
		LoginActivity login = signUp(name);
		assertEquals(name, DueFunCache.getInstance().getUserInfo().getUserName());
		// After sign-up the log-in screen goes on to the profile form; submitting it stores the
		// nickname and opens the main screen.
		RegisterInfoActivity info = open(RegisterInfoActivity.class, login);
		type(info, R.id.et_user, "新朋友");
		info.findViewById(R.id.action_bar_layout_right).performClick();
		waitFor(info::isFinishing);
		assertEquals("新朋友", DueFunCache.getInstance().getUserInfo().getNickname());
		open(MainFragmentActivity.class, info);
	}

	@Test
	public void resetPasswordWithSmsCode() throws Exception {
		String name = freshPhoneNumber("139");
		signUp(name);
		// Drops the user cached by the sign-up, so the final log-in must really succeed before
		// login's wait can pass.
		DueFunCache.getInstance().clearUserInfo();
		PersonSetActivity set = Robolectric.buildActivity(PersonSetActivity.class).setup().get();
		set.findViewById(R.id.set_btn_password).performClick();
		// With a default of 1, a missing type extra fails this check; the reset form must be
		// opened with type 0.
		assertEquals(0, open(RegisterActivity.class, set).getIntent().getIntExtra("type", 1));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The forgot link leads to the same SMS form; a right code there sets the new password.
		RegisterActivity reg = smsForm(login, R.id.login_tv_forget, name, "new456", true);
		waitFor(reg::isFinishing);
		assertEquals("设置成功", toast());
		// Logging in with the new password proves the reset reached the backend.
		login(name, "new456");
	}

	@Test
	public void editProfileShowsNewValues() throws Exception {
		String name = freshPhoneNumber("139");
		signUp(name);
		// The controller is kept so the main screen can be paused and resumed before the final
		// checks.
		ActivityController<MainFragmentActivity> ctl = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		MainFragmentActivity main = ctl.get();
		meTab(main).findViewById(R.id.layUser).performClick();
		RegisterInfoActivity info = open(RegisterInfoActivity.class, main);
		type(info, R.id.et_user, "阿明");
		type(info, R.id.et_sign, "爱唱歌");
		((RadioButton) info.findViewById(R.id.radio1)).setChecked(true);
		info.findViewById(R.id.tv_date).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Wheel indexes are zero-based: year 90 counted from 1900, month 4 and day 19 give
		// 1990-05-20, as asserted below.
		wheel(d, R.id.year).setCurrentItem(1990 - 1900);
		wheel(d, R.id.month).setCurrentItem(4);
		wheel(d, R.id.day).setCurrentItem(19);
		d.findViewById(R.id.btn_datetime_sure).performClick();
		assertEquals("1990-05-20", text(info, R.id.tv_date));
		info.findViewById(R.id.tv_address).performClick();
		d = ShadowDialog.getLatestDialog();
		// Index 19 of the province wheel and 1 of the city wheel give the pair asserted next.
		wheel(d, R.id.province).setCurrentItem(19);
		wheel(d, R.id.city).setCurrentItem(1);
		d.findViewById(R.id.btn_datetime_sure).performClick();
		assertEquals("广东 深圳", text(info, R.id.tv_address));
		// a picture from the album is cropped from its file
		pick(info.findViewById(R.id.iv_head), 1);
		Intent album = shadowOf(info).getNextStartedActivity();
		// Registers Gallery under the authority of the result URI below, so the app's query on
		// that URI is answered.
		Robolectric.buildContentProvider(Gallery.class).create("duefun.test.gallery");
		shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://duefun.test.gallery/images/7")));
		// The cropper must start on the file Gallery gives in its DATA column: id 7 maps to
		// /sdcard/DCIM/p7.jpg.
		assertEquals(Uri.fromFile(new File("/sdcard/DCIM/p7.jpg")), shadowOf(info).getNextStartedActivity().getData());
		// avatar: the camera writes its photo, the cropper gives back a bitmap, uploaded and shown
		pick(info.findViewById(R.id.iv_head), 0);
		Intent camera = shadowOf(info).getNextStartedActivity();
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff3366cc);
		// Writes the photo to the file named by the camera intent's output extra, as a camera
		// would.
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra("output")).getPath())) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The camera returns no data intent, so the app has to take the photo from the output path
		// before starting the cropper.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The cropper's answer carries the bitmap in the data extra.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		ImageView head = (ImageView) info.findViewById(R.id.iv_head);
		// The upload is asynchronous; the round drawable appears once it has finished.
		waitFor(() -> head.getDrawable() instanceof RoundedDrawable);
		info.findViewById(R.id.action_bar_layout_right).performClick();
		waitFor(info::isFinishing);
		// Pausing and resuming lets the main screen refresh its views from the changed user before
		// they are read.
		ctl.pause().resume();
		// left_panel_tv_sex is expected to show the age in whole years, counted here from the
		// chosen birthday to today.
		int age = Period.between(LocalDate.of(1990, 5, 20), LocalDate.now()).getYears();
		for (View v : new View[] { main.slidingMenu.getChildAt(0), meTab(main) }) {
			assertEquals("阿明", text(v, R.id.left_panel_tv_name));
			assertEquals("爱唱歌", text(v, R.id.left_panel_tv_sign));
			assertEquals(age + "", text(v, R.id.left_panel_tv_sex));
		}
		// Logging in at the backend with 10001 returns the stored profile for comparison.
		JSONObject u = postCommand("10001", "username", name, "password", PWD);
		// Joined into one string so a single failure shows every field; sex 2 follows from
		// checking radio1.
		assertEquals("广东/深圳/2/1990-05-20", u.getString("province") + "/" + u.getString("city") + "/" + u.getInt("sex") + "/" + u.getString("birthday"));
		// The cached thumb must equal the one the backend stored.
		assertEquals(DueFunCache.getInstance().getUserInfo().getUserThumb(), u.getString("userThumb"));
		assertTrue(u.getString("userThumb").endsWith(".png"));
	}

	@Test
	public void changePassword() throws Exception {
		String name = freshPhoneNumber("139");
		signUp(name);
		SetEPwdActivity set = Robolectric.buildActivity(SetEPwdActivity.class).setup().get();
		type(set, R.id.set_edit_oldpwd, PWD);
		type(set, R.id.set_edit_pwd, "chg789");
		type(set, R.id.set_edit_submitpwd, "chg789");
		set.findViewById(R.id.set_btn_submit).performClick();
		waitFor(set::isFinishing);
		assertEquals("修改成功!", toast());
		// Clears the cached user, since login waits for a user of this name and would otherwise
		// pass at once.
		DueFunCache.getInstance().clearUserInfo();
		login(name, "chg789");
	}

	@Test
	public void securityQuestionSetThenRecoversPassword() throws Exception {
		String name = freshPhoneNumber("139");
		signUp(name);
		PwdQuestionActivity q = Robolectric.buildActivity(PwdQuestionActivity.class).setup().get();
		// The question screen opens its list dialog itself, so nothing is clicked; row 1 is the
		// question answered next.
		pick(null, 1);
		type(q, R.id.pwd_question_edt_answer, "广州");
		q.findViewById(R.id.pwd_question_btn_ok).performClick();
		waitFor(() -> "设置成功".equals(toast()));
		// back at the log-in screen, which logs in by itself (sp.register); then "forgot" on the
		// change-password screen
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With the remembered registration this screen logs in and finishes without input.
		waitFor(login::isFinishing);
		SetEPwdActivity set = Robolectric.buildActivity(SetEPwdActivity.class).setup().get();
		set.findViewById(R.id.set_layout_forgetpwd).performClick();
		// The forgot link on the change-password screen opens the question form.
		ForgetPwdActivity forget = open(ForgetPwdActivity.class, set);
		// the answer is checked against the account named, which has no such answer
		type(forget, R.id.forget_pwd_edt_name, "13800000001");
		pick(forget.findViewById(R.id.forget_pwd_layout_menu), 1);
		type(forget, R.id.forget_pwd_edt_answer, "广州");
		forget.findViewById(R.id.forget_pwd_btn_ok).performClick();
		waitFor(() -> "您的答案不符".equals(toast()));
		// Right account, wrong answer: refused as well.
		type(forget, R.id.forget_pwd_edt_name, name);
		type(forget, R.id.forget_pwd_edt_answer, "北京");
		forget.findViewById(R.id.forget_pwd_btn_ok).performClick();
		waitFor(() -> "您的答案不符".equals(toast()));
		// Only the right account with the right answer passes, and then the form opens the
		// new-password screen.
		type(forget, R.id.forget_pwd_edt_answer, "广州");
		forget.findViewById(R.id.forget_pwd_btn_ok).performClick();
		waitFor(() -> "验证通过，请设置新密码".equals(toast()));
		ResetPwdActivity reset = open(ResetPwdActivity.class, forget);
		type(reset, R.id.reset_pwd_edt_pwd, "rec321");
		type(reset, R.id.reset_pwd_edt_pwd_confirm, "rec321");
		reset.findViewById(R.id.reset_pwd_btn_ok).performClick();
		waitFor(reset::isFinishing);
		assertEquals("设置成功", toast());
		// Cleared again so the log-in below proves the recovered password works.
		DueFunCache.getInstance().clearUserInfo();
		login(name, "rec321");
	}

	@Test
	public void secondPasswordAsksForLoginThenSets() throws Exception {
		SetSdpwdActivity sd = Robolectric.buildActivity(SetSdpwdActivity.class).setup().get();
		// Asserted without waitFor: the refusal and finish happen while the screen is being set
		// up.
		assertEquals("请先登录", toast());
		assertTrue(sd.isFinishing());
		// It starts the log-in screen for a result with request code 8080, the same code the
		// settings use below.
		assertEquals(8080, shadowOf(sd).getNextStartedActivityForResult().requestCode);
		login("13800000001", "123456");
		// A new instance is needed because the first one has finished.
		sd = Robolectric.buildActivity(SetSdpwdActivity.class).setup().get();
		type(sd, R.id.set_edit_pwd, "8888");
		type(sd, R.id.set_edit_submitpwd, "8888");
		sd.findViewById(R.id.set_btn_submit).performClick();
		waitFor(sd::isFinishing);
		assertEquals("设置成功", toast());
	}

	@Test
	public void logOutClearsUserAndChatAndShowsFirstTab() throws Exception {
		login("13800000001", "123456");
		// The chat log-in must be done before logging out so its reversal can be observed.
		waitFor(() -> EMChat.getInstance().isLoggedIn());
		ActivityController<MainFragmentActivity> ctl = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		MainFragmentActivity main = ctl.get();
		meTab(main).findViewById(R.id.tv_shezhi).performClick();
		IntentForResult it = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(8080, it.requestCode);
		// Built from the intent main sent, so it receives the same extras.
		PersonSetActivity set = Robolectric.buildActivity(PersonSetActivity.class, it.intent).setup().get();
		set.findViewById(R.id.btnLoginout).performClick();
		// The cached user is gone at once; the chat log-out completes on another thread, hence the
		// wait.
		assertNull(DueFunCache.getInstance().getUserInfo());
		waitFor(() -> !EMChat.getInstance().isLoggedIn());
		// Hands the settings' result back to main, as the system would once that screen finished.
		shadowOf(main).receiveResult(it.intent, shadowOf(set).getResultCode(), null);
		ctl.pause().resume();
		assertTrue(((RadioButton) main.findViewById(R.id.main_rb_home)).isChecked());
		assertEquals("未登录", text(main.slidingMenu.getChildAt(0), R.id.left_panel_tv_id));
	}

	/** Each screen's first check on an empty form (nothing reaches the backend). */
	@Test
	public void emptyFieldsShowTheAppsOwnMessage() throws Exception {
		login("13800000001", "123456");
		// Each row: screen, button clicked on the empty form, toast it must show.
		Object[][] cases = { { RegisterActivity.class, R.id.register_tv_yzm, "请输入用户名" },
				{ SetEPwdActivity.class, R.id.set_btn_submit, "请输入原始密码" },
				{ SetSdpwdActivity.class, R.id.set_btn_submit, "请输入密码" },
				{ ForgetPwdActivity.class, R.id.forget_pwd_btn_ok, "请输入您的帐号" },
				{ RegisterInfoActivity.class, R.id.action_bar_layout_right, "请输入你的昵称" } };
		for (Object[] c : cases) {
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<Activity>) c[0]).setup().get();
			// A single space replaces whatever the profile form filled in and must be refused like
			// an empty nickname.
			if (a instanceof RegisterInfoActivity) {
				type(a, R.id.et_user, " ");
			}
			a.findViewById((Integer) c[1]).performClick();
			// The class name in the message tells which row failed.
			assertEquals(c[0].toString(), c[2], toast());
		}
	}

	/** The backend's refusals reach the user as its msg, and the screen stays. */
	@Test
	public void refusalsShowTheBackendsMessage() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// right set to false spoils the code, so the backend refuses the sign-up.
		RegisterActivity reg = smsForm(login, R.id.login_tv_register, freshPhoneNumber("139"), PWD, false);
		waitFor(() -> "验证码错误".equals(toast()));
		assertFalse(reg.isFinishing());
		login("13800000001", "123456");
		SetEPwdActivity set = Robolectric.buildActivity(SetEPwdActivity.class).setup().get();
		// A wrong old password is refused by the backend, and the screen must stay open.
		type(set, R.id.set_edit_oldpwd, "000000");
		type(set, R.id.set_edit_pwd, "chg789");
		type(set, R.id.set_edit_submitpwd, "chg789");
		set.findViewById(R.id.set_btn_submit).performClick();
		waitFor(() -> "原密码错误".equals(toast()));
		assertFalse(set.isFinishing());
	}

	/**
	 * Follows the link of from to RegisterActivity, gets the SMS code for name, fills in pwd and
	 * the code (spoilt unless right) and submits.
	 */
	private static RegisterActivity smsForm(Activity from, int link, String name, String pwd, boolean right) throws Exception {
		from.findViewById(link).performClick();
		RegisterActivity reg = open(RegisterActivity.class, from);
		type(reg, R.id.register_edt_name, name);
		ShadowToast.reset(); // a sign-up before this leaves the same toast
		reg.findViewById(R.id.register_tv_yzm).performClick();
		// This toast means the backend sent the code, so lastSmsCode now has it.
		waitFor(() -> "验证码已下发，请查收".equals(toast()));
		type(reg, R.id.register_edt_pwd, pwd);
		type(reg, R.id.register_edt_pwd_confirm, pwd);
		// A spoilt code is the real one with x in front, e.g. 1234 becomes x1234.
		type(reg, R.id.register_edt_yzm, (right ? "" : "x") + backend.lastSmsCode(name));
		reg.findViewById(R.id.register_btn_register).performClick();
		return reg;
	}

	/**
	 * Signs name up with PWD from the log-in screen's link and lets the log-in screen it returns
	 * to log in; returns that finished log-in screen.
	 */
	private static LoginActivity signUp(String name) throws Exception {
		RegisterActivity reg = smsForm(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.login_tv_register, name, PWD, true);
		// Registering finishes the form and starts the log-in screen, which logs in by itself;
		// both finishes are waited for.
		waitFor(reg::isFinishing);
		LoginActivity auto = open(LoginActivity.class, reg);
		waitFor(auto::isFinishing);
		return auto;
	}

	/** Opens the screen that from started last, checking it is of class c. */
	private static <T extends Activity> T open(Class<T> c, Activity from) {
		// Takes the latest intent from started and checks that it names class c; building the
		// activity from that same intent passes its extras on.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(c, it).setup().get();
	}

	private static View meTab(MainFragmentActivity main) throws Exception {
		main.findViewById(R.id.main_rb_me).performClick();
		// The fragment and its view exist only some time after the click, so waitFor polls until
		// both are there.
		waitFor(() -> main.meFragment != null && main.meFragment.getView() != null);
		return main.meFragment.getView();
	}

	/** Clicks v (if any), waits for the list dialog and picks row i. */
	private static void pick(View v, int i) throws Exception {
		if (v != null) {
			v.performClick();
		}
		// Waits until the newest dialog is a MenuDialog that is showing, because it may open some
		// time after the click.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MenuDialog && ShadowDialog.getLatestDialog().isShowing());
		ListView l = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_item);
		// Clicks row i with a view taken from the list's adapter, passing i as both position and
		// id.
		l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
	}

	private static WheelView wheel(Dialog d, int id) {
		return (WheelView) d.findViewById(id);
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** An album whose pictures have an id, a display name and their file, in that order. */
	public static class Gallery extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The three columns in row order; indexOf into this array maps a requested column to
			// its value.
			String[] all = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA };
			String id = uri.getLastPathSegment();
			List<String> row = Arrays.asList(id, "p" + id + ".jpg", "/sdcard/DCIM/p" + id + ".jpg");
			// A null projection returns all three columns; otherwise only the requested ones, in
			// the requested order.
			MatrixCursor c = new MatrixCursor(projection == null ? all : projection);
			List<Object> values = new ArrayList<Object>();
			for (String col : c.getColumnNames())
				values.add(row.get(Arrays.asList(all).indexOf(col)));
			c.addRow(values);
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as a JPEG image.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
