/*
 * Drives the booking screen, the order list and the evaluation screens under Robolectric against
 * the test backend. Each test signs up a fresh user through newUser, whose bookings are placed
 * straight through backend commands. The screens are reached as a user would reach them:
 * orderScreen follows the intent the venue detail screen starts, orderList goes through the main
 * screen's Me tab, and turn works the wheel dialogs with synthetic touch drags. After each UI
 * action a test checks the toast, then reads the backend directly with postCommandAsUser, so it
 * proves both what the screen said and what was stored.
 */
package com.android.ydl.duefun.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.ydl.duefun.AppTest;
import com.android.ydl.duefun.R;
import com.android.ydl.duefun.view.widget.wheelview.WheelView;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Bookings, my orders and the evaluation of visited venues, each by a new user with bookings of
 * its own.
 */
public class BookingTest extends AppTest {
	/**
	 * The one password newUser signs every account up with and login is given, so the two always
	 * match.
	 */
	private static final String PWD = "123456";

	@Test
	public void bookVenueFromItsDetailScreen() throws Exception {
		// A user with no bookings of its own, so the booking made here is the only row the order
		// list can show.
		login(newUser(), PWD);
		OrderActivity order = orderScreen();
		// Two rows from the wheel's starting item is what the backend later reports as 3 people.
		pickPeople(order, 2);
		// One year ahead of the shown date, so the booking is surely in the future.
		pickDate(order, 1);
		((EditText) order.findViewById(R.id.order_et_phone)).setText("13912345678");
		order.findViewById(R.id.order_tv_order).performClick();
		// On success the screen finishes itself, so the toast is read only after that.
		waitFor(order::isFinishing);
		assertEquals("预约已收到，请稍候留意短信，也可以进入订单列表查看订单状态", toast());

		ListView lv = orderList();
		String row = screenText(row(lv, 0));
		assertTrue(row, row.contains("蓝调酒吧") && row.contains("等待消费"));
		// pickDate moved the year by one, so the row's date starts with next year followed by a
		// dash.
		assertTrue(row, row.contains((Calendar.getInstance().get(Calendar.YEAR) + 1) + "-"));
		// The backend's own record, read back as the user: the first order holds the people count
		// picked on the wheel.
		assertEquals(3, postCommandAsUser("10031", "type", "4", "dateType", "2").getJSONArray("items").getJSONObject(0).getInt("people"));
	}

	@Test
	public void bookingNeedsLoginAndNamesWhatIsMissingOrPast() throws Exception {
		// No one is logged in yet, so the screen closes at once and starts the login screen
		// instead.
		OrderActivity out = orderScreen();
		assertTrue(out.isFinishing());
		assertEquals("请先登录", toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

		login(newUser(), PWD);
		// Built without the intent that the detail screen supplies, the screen has no venue and
		// closes with an error toast.
		OrderActivity bad = Robolectric.buildActivity(OrderActivity.class).setup().get();
		assertTrue(bad.isFinishing());
		assertEquals("程序异常", toast());
		OrderActivity order = orderScreen();
		View submit = order.findViewById(R.id.order_tv_order);
		submit.performClick();
		// Each submit below names only the first thing still wrong, in order: people, date, a date
		// in the past, then the phone.
		assertEquals("请选择预约人数", toast());
		pickPeople(order, 0);
		submit.performClick();
		assertEquals("请选择预约时间", toast());
		// Minus one year puts the date in the past, which the screen rejects separately from a
		// missing date.
		pickDate(order, -1);
		submit.performClick();
		assertEquals("预约时间已过，请重新选择", toast());
		pickDate(order, 2);
		submit.performClick();
		assertEquals("请留下联系电话", toast());
		// None of the rejected submits reached the backend.
		assertEquals(0, postCommandAsUser("10031", "type", "4", "dateType", "2").getJSONArray("items").length());
	}

	@Test
	public void myOrdersPageDeleteAndClear() throws Exception {
		// Eleven bookings, five at venue 3 and six at venue 4, but one page shows ten, so the
		// eleventh needs the footer.
		login(newUser(3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4), PWD);
		ListView lv = orderList();
		Activity list = (Activity) lv.getContext();
		assertEquals(10, rows(lv));
		// a page that fails can be asked for again
		backend.failNext("10031");
		// The first click hits the failure set up above and only toasts; the second click asks for
		// the same page again and gets the eleventh row.
		footer(lv).performClick();
		waitFor(() -> "请求网络异常".equals(toast()));
		footer(lv).performClick();
		waitFor(() -> rows(lv) == 11);

		// Edit mode puts a check box on each row and turns the clear button into a delete for the
		// ticked rows.
		list.findViewById(R.id.action_bar_layout_right).performClick();
		row(lv, 0).findViewById(R.id.order_list_check).performClick();
		TextView clear = (TextView) list.findViewById(R.id.order_list_tv_clear);
		assertEquals("删除", clear.getText().toString());
		// Deleting ticked rows needs no dialog; the list drops from 11 to 10 rows.
		clear.performClick();
		waitFor(() -> rows(lv) == 10);
		// pageSize 100 lifts the page limit so every remaining order is counted at once: 11 minus
		// the one deleted.
		assertEquals(10, postCommandAsUser("10031", "type", "4", "dateType", "2", "pageSize", "100").getJSONArray("items").length());

		list.findViewById(R.id.action_bar_layout_right).performClick();
		// This time the clear goes through the confirm dialog, and the list is emptied on screen
		// and at the backend.
		clear.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		waitFor(() -> rows(lv) == 0);
		assertEquals(0, postCommandAsUser("10031", "type", "4", "dateType", "2").getJSONArray("items").length());
	}

	@Test
	public void orderRowCancelsResendsAndOpensVenue() throws Exception {
		// Two bookings, at venues 3 and 4; row 0 is the venue 4 booking, as the detail intent
		// below shows.
		login(newUser(3, 4), PWD);
		ListView lv = orderList();
		Activity list = (Activity) lv.getContext();
		row(lv, 0).findViewById(R.id.order_list_btn_sms).performClick();
		waitFor(() -> "短信已下发，请注意查收".equals(toast()));

		// Tapping a row's content opens the venue's detail screen with the venue as a JSON string
		// in the "hotel" extra.
		row(lv, 0).findViewById(R.id.order_list_layout_content).performClick();
		Intent venue = shadowOf(list).getNextStartedActivity();
		assertEquals(BusinessDetailActivity.class.getName(), venue.getComponent().getClassName());
		assertEquals("4", new JSONObject(venue.getStringExtra("hotel")).getString("id"));

		row(lv, 0).findViewById(R.id.order_list_btn_cancel).performClick();
		// Cancelling takes the order off the current view, from two rows to one.
		waitFor(() -> rows(lv) == 1);
		// the backend keeps a cancelled order: the full list shows it again, and it takes no SMS
		list.findViewById(R.id.order_list_tv_all).performClick();
		waitFor(() -> rows(lv) == 2);
		// The cancelled order comes back as row 0, with no cancel button, and its SMS button only
		// toasts a refusal.
		assertTrue(screenText(row(lv, 0)).contains("已删除"));
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.order_list_btn_cancel).getVisibility());
		row(lv, 0).findViewById(R.id.order_list_btn_sms).performClick();
		waitFor(() -> "该订单已取消".equals(toast()));
	}

	@Test
	public void evaluateVisitedVenues() throws Exception {
		// Bookings at three venues; consumeOrders then makes all three show up in the evaluation
		// list.
		String name = newUser(6, 8, 4);
		backend.consumeOrders(name);
		login(name, PWD);
		// The controller is kept so the screen can be paused and resumed later, which reloads the
		// list.
		ActivityController<EvaluationListActivity> c = Robolectric.buildActivity(EvaluationListActivity.class).setup();
		EvaluationListActivity list = c.get();
		ListView lv = (ListView) list.findViewById(R.id.simple_list_lv);
		waitFor(() -> rows(lv) == 3);

		// favourite box of the first row as the screen lays it out (row() lays the list out at
		// another size, and a picture that then loads rebinds the rows), then the edit mode deletes it
		lv.getChildAt(lv.getHeaderViewsCount()).findViewById(R.id.evaluation_list_cb_favorite).performClick();
		waitFor(() -> "已添加到收藏列表".equals(toast()));
		// The first row's name is kept to show later that the deleted row is not the one left.
		String first = text(row(lv, 0), R.id.evaluation_list_tv_name);
		assertEquals("编辑", text(list, R.id.action_bar_tv_right));
		list.findViewById(R.id.action_bar_layout_right).performClick();
		row(lv, 0).findViewById(R.id.evaluation_list_check).performClick();
		list.findViewById(R.id.simple_list_tv_del).performClick();
		waitFor(() -> rows(lv) == 2);
		assertEquals(1, postCommandAsUser("10024").getJSONArray("items").length());

		// The evaluate button starts the evaluation screen; the started intent is built into the
		// real screen below.
		row(lv, 0).findViewById(R.id.evaluation_list_list_tv_evaluation).performClick();
		Intent it = shadowOf(list).getNextStartedActivity();
		EvaluationActivity ev = Robolectric.buildActivity(EvaluationActivity.class, it).setup().get();
		// A choice for the overall rating plus all three star ratings make a complete evaluation.
		ev.findViewById(R.id.evaluation_rb_likes).performClick();
		for (int id : new int[] { R.id.evaluation_rb_environment, R.id.evaluation_rb_service, R.id.evaluation_rb_price })
			((RatingBar) ev.findViewById(id)).setRating(4);
		ev.findViewById(R.id.evaluation_btn_submit).performClick();
		waitFor(ev::isFinishing);
		assertEquals("感谢你的评价，祝你生活愉快", toast());

		// Pausing and resuming reloads the list, which now lacks the evaluated venue: from two
		// rows to one.
		c.pause().resume();
		waitFor(() -> rows(lv) == 1);
		String left = text(row(lv, 0), R.id.evaluation_list_tv_name);
		// 10027 lists what the evaluation screen can be fed; after the evaluation it holds only
		// the row still on screen.
		JSONArray pending = postCommandAsUser("10027").getJSONArray("items");
		assertEquals(1, pending.length());
		assertEquals(left, pending.getJSONObject(0).getString("name"));
		assertNotEquals(first, left);
	}

	@Test
	public void evaluationNamesTheMissingRating() throws Exception {
		String name = newUser(4);
		backend.consumeOrders(name);
		login(name, PWD);
		// The intent is built by hand from the first 10027 item, the same JSON string the list
		// passes.
		EvaluationActivity ev = Robolectric.buildActivity(EvaluationActivity.class,
				new Intent().putExtra("hotel", postCommandAsUser("10027").getJSONArray("items").getString(0))).setup().get();
		View submit = ev.findViewById(R.id.evaluation_btn_submit);
		submit.performClick();
		assertEquals("请为酒店进行总体打分", toast());
		// An overall choice, environment and price are set, but service stays at zero, so the
		// service rating is named next.
		ev.findViewById(R.id.evaluation_rb_mediums).performClick();
		((RatingBar) ev.findViewById(R.id.evaluation_rb_environment)).setRating(3);
		((RatingBar) ev.findViewById(R.id.evaluation_rb_price)).setRating(3);
		submit.performClick();
		assertEquals("请为酒店服务打分", toast());
		// Neither submit reached the backend, so the venue still awaits evaluation.
		assertEquals(1, postCommandAsUser("10027").getJSONArray("items").length());
	}

	/** The booking screen, opened from the "预约" row of 蓝调酒吧's detail screen. */
	private static OrderActivity orderScreen() throws Exception {
		// Venue 4 is loaded from the backend and handed to the detail screen as the JSON string
		// extra it reads.
		JSONObject hotel = postCommand("10015", "businessId", "4");
		BusinessDetailActivity detail = Robolectric.buildActivity(BusinessDetailActivity.class,
				new Intent().putExtra("hotel", hotel.toString())).setup().get();
		detail.findViewById(R.id.service_detail_layout_yuyue).performClick();
		// Robolectric only records the start, so the booking screen is built from the recorded
		// intent.
		Intent it = shadowOf(detail).getNextStartedActivity();
		return Robolectric.buildActivity(OrderActivity.class, it).setup().get();
	}

	/** Turns the people wheel down by n rows from where it stands and confirms. */
	private static void pickPeople(OrderActivity order, int n) {
		order.findViewById(R.id.order_layout_people).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The people wheel is the first child of the dialog's lo_view; n of 0 confirms the
		// starting item unchanged.
		turn((WheelView) ((ViewGroup) d.findViewById(R.id.lo_view)).getChildAt(0), n);
		d.findViewById(R.id.btn_positive).performClick();
	}

	/** Turns the year wheel by n years from the shown date and confirms. */
	private static void pickDate(OrderActivity order, int years) {
		order.findViewById(R.id.order_layout_date).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the year wheel turns, so month and day keep the shown date; minus one therefore
		// lands a year in the past.
		turn((WheelView) d.findViewById(R.id.year), years);
		d.findViewById(R.id.btn_datetime_sure).performClick();
	}

	/** Drags the wheel slowly up by n rows (down if n < 0), so the n-th next item stops in the middle. */
	private static void turn(WheelView w, int n) {
		long t = SystemClock.uptimeMillis();
		// One row is taken as twice TEXT_SIZE: with a TEXT_SIZE of 20 and n of 2, the drag goes
		// from 400 up to 320.
		float y = 400, to = y - n * w.TEXT_SIZE * 2;
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// The second-long gaps between down, move and up keep the drag slow, as the method's
		// comment asks.
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, to, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, to, 0));
	}

	/** My orders, opened from the Me tab of the main screen; returns its list once loaded. */
	private static ListView orderList() throws Exception {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.main_rb_me).performClick();
		// The Me tab's content is not there right after the click, so the test waits for its order
		// entry to appear.
		waitFor(() -> main.findViewById(R.id.tvMyOrder) != null);
		main.findViewById(R.id.tvMyOrder).performClick();
		Intent it = shadowOf(main).getNextStartedActivity();
		OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, it).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.order_list_lv_order);
		// Returns only once the first page has arrived, so callers can count rows at once.
		waitFor(() -> rows(lv) > 0);
		return lv;
	}

	private static int rows(ListView lv) {
		// The adapter's count includes header and footer views: for example, ten orders with one
		// footer count 11 and give 10.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The view of the i-th data row, laid out as the list shows it. */
	private static View row(ListView lv, int i) {
		// A 480 by 4000 pixel layout gives child views to all rows that fit; without it the list
		// may have no children.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		// Children are indexed from the first visible position and include headers, so both are
		// taken off the data index.
		return lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
	}

	private static View footer(ListView lv) {
		// Lays the list out first; the last child is the footer only while every row fits in the
		// 4000 pixels.
		row(lv, 0);
		return lv.getChildAt(lv.getChildCount() - 1);
	}

	/**
	 * A new user signed up through the backend's SMS flow, with a booking at each venue given
	 * (days ahead in order).
	 */
	private static String newUser(int... venues) throws Exception {
		// A phone number with the given prefix not used before, so each test starts with an
		// account of its own.
		String name = freshPhoneNumber("1391");
		signUpAtBackend(name, PWD);
		// Logging in through 10001 gives the userId and session that the booking command needs.
		JSONObject u = postCommand("10001", "username", name, "password", PWD);
		// Booking i is dated i+1 days from now in epoch seconds: the first at now plus 86400, the
		// second at now plus 172800.
		for (int i = 0; i < venues.length; i++)
			postCommand("10018", "userId", u.getString("userId"), "session", u.getString("session"), "businessId", "" + venues[i],
					"people", "3", "phone", name, "date", "" + (System.currentTimeMillis() / 1000 + (i + 1) * 86400));
		return name;
	}
}
