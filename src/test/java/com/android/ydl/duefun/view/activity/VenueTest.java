/*
 * Covers the venue detail screens and the screens reached from them, building each activity with
 * Robolectric and feeding the intent one screen starts into the next. Most tests go through open,
 * which gives a detail screen a Hotel JSON in the same way the list does and waits until its data
 * has arrived. Tests that change data first register a new user through the register screen. rows
 * renders every adapter position to text, so checks also see rows that are not laid out;
 * favourites reads the favourites screen the same way.
 */
package com.android.ydl.duefun.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.ydl.duefun.AppTest;
import com.android.ydl.duefun.R;
import com.android.ydl.duefun.entity.Hotel;
import com.easemob.chat.EMChatManager;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import uk.co.senab.photoview.PhotoView;

/**
 * A venue and its people: the detail screens, favourite, call, map, photos, comments, a manager's
 * follow, remark and call, and the group-buy and note screens.
 */
public class VenueTest extends AppTest {

	@Test
	public void detailShowsVenueManagersAndLatestComments() throws Exception {
		// Venue 3 opened with category 3 stays on BusinessDetailActivity and shows that venue's
		// details.
		BusinessDetailActivity a = open(BusinessDetailActivity.class, "3", "星光夜总会", 3);
		assertEquals("星光夜总会", text(a, R.id.service_detail_tv_name));
		assertEquals("4.2", text(a, R.id.service_detail_tv_star));
		// Visits is checked only against a lower bound, so the count may grow as the venue is
		// opened again.
		assertTrue(Integer.parseInt(text(a, R.id.service_detail_tv_visits)) > 210);
		assertEquals("4.5", text(a, R.id.service_detail_tv_environment_rank));
		assertEquals("680.0", text(a, R.id.service_detail_tv_price));
		assertEquals(View.VISIBLE, a.findViewById(R.id.service_detail_iv_wifi).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.service_detail_iv_park).getVisibility());
		assertTrue(rows((ListView) a.findViewById(R.id.lvManager)).contains("王经理"));
		// The comment list is checked through its own waitFor, because open waits only for the
		// details.
		waitFor(() -> rows((ListView) a.findViewById(R.id.simple_list_lv)).contains("包厢大，音响好。"));
	}

	@Test
	public void detailScreensHandOverWhenTheBackendTypeSaysSo() throws Exception {
		// a spa row from an all-category list opens the other screen, and back
		BusinessDetailActivity b = open(BusinessDetailActivity.class, "1", "云水间水疗会所", 0);
		// The business screen starts the other detail screen and finishes; the intent it started
		// must build a SangnaDetailActivity showing that venue's managers and remark.
		Intent next = shadowOf(b).getNextStartedActivity();
		assertTrue(b.isFinishing());
		SangnaDetailActivity s = Robolectric.buildActivity(SangnaDetailActivity.class, next).setup().get();
		waitFor(() -> rows((ListView) s.findViewById(R.id.simple_list_lv)).contains("林经理"));
		assertTrue(text(s, R.id.service_detail_tv_remark).contains("营业至凌晨2点"));
		// The reverse: venue 4 opened on the Sangna screen is handed on to BusinessDetailActivity.
		SangnaDetailActivity s2 = open(SangnaDetailActivity.class, "4", "蓝调酒吧", 1);
		assertEquals(BusinessDetailActivity.class.getName(), shadowOf(s2).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void closedDetailScreensLetGoOfTheirReceiver() throws Exception {
		String comment = "duefun.bc.comment";
		// Receivers for the comment action are counted before, while open and after destroy; each
		// open screen must add exactly one, and destroy must remove it again.
		int before = receivers(comment);
		for (Class<? extends Activity> c : Arrays.asList(BusinessDetailActivity.class, SangnaDetailActivity.class)) {
			Intent it = new Intent().putExtra("hotel", new Hotel(new JSONObject().put("id", "1").put("type", 1)).toString());
			ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, it).setup();
			assertEquals(c.getName(), before + 1, receivers(comment));
			// Any dialog the screen showed is allowed to close before the screen is torn down.
			waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
			ctl.pause().stop().destroy();
			assertEquals(c.getName(), before, receivers(comment));
			Robolectric.buildActivity(c).setup().pause().stop().destroy(); // no extra: none registered
		}
	}

	@Test
	public void favouriteThenUnfavourite() throws Exception {
		// newUser logs in first, because without a login the same button only prompts, as the next
		// test shows.
		newUser();
		BusinessDetailActivity a = open(BusinessDetailActivity.class, "3", "星光夜总会", 3);
		// The same button toggles: the first tap adds and the second removes, each confirmed by
		// its toast and by the favourites screen.
		a.findViewById(R.id.action_bar_layout_right).performClick();
		waitFor(() -> "已添加到收藏列表".equals(toast()));
		assertTrue(favourites().contains("星光夜总会"));
		a.findViewById(R.id.action_bar_layout_right).performClick();
		waitFor(() -> "已从收藏列表移除".equals(toast()));
		assertTrue(favourites().contains("还没有收藏"));
	}

	@Test
	public void favouriteAsksToLogInFirst() throws Exception {
		// No user is logged in here, so the tap shows the login prompt and starts LoginActivity.
		BusinessDetailActivity a = open(BusinessDetailActivity.class, "3", "星光夜总会", 3);
		a.findViewById(R.id.action_bar_layout_right).performClick();
		assertEquals("请先登录", toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void callVenueDialsAfterTheDialog() throws Exception {
		BusinessDetailActivity a = open(BusinessDetailActivity.class, "3", "星光夜总会", 3);
		a.findViewById(R.id.service_detail_btnPhone).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog shows the number with dashes, and the dialed URI has them stripped.
		assertEquals("是否现在拨打：020-3777-0303", ((TextView) d.findViewById(R.id.tv_msg)).getText().toString());
		d.findViewById(R.id.btn_positive).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02037770303", call.getDataString());
	}

	@Test
	public void mapShowsTheVenueWhereItIs() throws Exception {
		BusinessDetailActivity a = open(BusinessDetailActivity.class, "3", "星光夜总会", 3);
		a.findViewById(R.id.service_detail_layout_address).performClick();
		MapActivity m = Robolectric.buildActivity(MapActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("星光夜总会", text(m, R.id.action_bar_tv_title));
		// The map view's content description carries the venue name and its coordinates, formatted
		// to six decimals.
		assertEquals("星光夜总会 (113.324500, 23.119000)", m.findViewById(R.id.map).getContentDescription());
	}

	@Test
	public void photosOpenAsZoomablePages() throws Exception {
		// The photo pager sits inside the service_detail_vp layout; tapping its first page opens
		// ViewPagerActivity with the venue's two photos, each page a PhotoView.
		SangnaDetailActivity s = open(SangnaDetailActivity.class, "1", "云水间水疗会所", 1);
		((ViewPager) s.findViewById(R.id.service_detail_vp).findViewById(R.id.vp)).getChildAt(0).performClick();
		ViewPagerActivity v = Robolectric.buildActivity(ViewPagerActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) v.findViewById(R.id.vp);
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(pager.getChildAt(0) instanceof PhotoView);
	}

	@Test
	public void commentShowsAmongCommentsAndOnlyOnceADay() throws Exception {
		newUser();
		// nanoTime makes the text unique per run, so the list checks cannot match a comment left
		// by an earlier run.
		String words = "音响很好" + System.nanoTime();
		BusinessDetailActivity a = open(BusinessDetailActivity.class, "3", "星光夜总会", 3);
		a.findViewById(R.id.service_detail_layout_comment).performClick();
		Intent form = shadowOf(a).getNextStartedActivity();
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class, form).setup().get();
		((RatingBar) c.findViewById(R.id.comment_rb)).setRating(4);
		((EditText) c.findViewById(R.id.comment_et_content)).setText(words);
		((EditText) c.findViewById(R.id.comment_et_price)).setText("500");
		c.findViewById(R.id.comment_btn_submit).performClick();
		waitFor(c::isFinishing);
		assertEquals("感谢您的评价!", toast());

		// the detail shows it among the latest three; "more" opens them all, and loading more ends the list
		BusinessDetailActivity b = open(BusinessDetailActivity.class, "3", "星光夜总会", 3);
		waitFor(() -> rows((ListView) b.findViewById(R.id.simple_list_lv)).contains(words));
		assertEquals("更多评论", text(b, R.id.tvCommentMore));
		b.findViewById(R.id.service_detail_lo_comment).performClick();
		CommentListActivity l = Robolectric.buildActivity(CommentListActivity.class, shadowOf(b).getNextStartedActivity()).setup().get();
		ListView lv = (ListView) l.findViewById(R.id.simple_list_lv);
		// n counts the footer at the last position; tapping it loads nothing more and hides the
		// footer's content, so the count stays n.
		int n = lv.getAdapter().getCount();
		assertTrue(rows(lv).contains(words) && rows(lv).contains("包厢大，音响好。"));
		View footer = lv.getAdapter().getView(n - 1, null, lv);
		footer.performClick();
		waitFor(() -> footer.findViewById(R.id.xlistview_footer_content).getVisibility() == View.GONE);
		assertEquals(n, lv.getAdapter().getCount());

		// A second comment by the same user on the same venue that day is refused with a toast,
		// and the form stays open.
		b.findViewById(R.id.service_detail_layout_comment).performClick();
		CommentActivity again = Robolectric.buildActivity(CommentActivity.class, shadowOf(b).getNextStartedActivity()).setup().get();
		((EditText) again.findViewById(R.id.comment_et_content)).setText("再来一条");
		again.findViewById(R.id.comment_btn_submit).performClick();
		assertEquals("您今天已对该店评过分了，明天再来吧", toast());
		assertFalse(again.isFinishing());
	}

	@Test
	public void commentListReachesEveryPage() throws Exception {
		// 23 new users each post one comment on venue 62 straight to the backend, numbered with
		// two digits so every text is distinct.
		for (int i = 0; i < 23; i++) {
			String name = freshPhoneNumber("136");
			signUpAtBackend(name, "pw1234");
			JSONObject u = postCommand("10001", "username", name, "password", "pw1234");
			postCommand("10017", "userId", u.getString("userId"), "session", u.getString("session"), "businessId", "62", "star", "4",
					"comment", String.format("密室评论%02d", i), "price", "88", "categoryId", "6");
		}
		BusinessDetailActivity b = open(BusinessDetailActivity.class, "62", "滨江密室", 6);
		waitFor(() -> "更多评论".equals(text(b, R.id.tvCommentMore)));
		b.findViewById(R.id.service_detail_lo_comment).performClick();
		CommentListActivity l = Robolectric.buildActivity(CommentListActivity.class, shadowOf(b).getNextStartedActivity()).setup().get();
		ListView lv = (ListView) l.findViewById(R.id.simple_list_lv);
		// The footer view is made once and tapped for both pages.
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		// Each tap loads the next page: first 20 comments, then the remaining 3. The adapter count
		// is the number of comments plus 2 positions that are not comments, one of them the
		// footer.
		for (int shown : new int[] { 20, 23 }) {
			footer.performClick();
			waitFor(() -> lv.getAdapter().getCount() == shown + 2);
		}
		String all = rows(lv);
		for (int i = 0; i < 23; i++)
			assertTrue(all.contains(String.format("密室评论%02d", i)));
	}

	@Test
	public void managerFollowAndRemarkName() throws Exception {
		newUser();
		BusinessDetailActivity a = open(BusinessDetailActivity.class, "3", "星光夜总会", 3);
		((ListView) a.findViewById(R.id.lvManager)).performItemClick(null, 1, 0);
		ManagerDetailActivity m = Robolectric.buildActivity(ManagerDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("王经理", text(m, R.id.order_tv_manager_name));
		// The remark button stays hidden until the manager is followed.
		assertEquals(View.GONE, m.findViewById(R.id.btnRemark).getVisibility());
		m.findViewById(R.id.layManagerAdd).performClick();
		waitFor(() -> "关注成功".equals(toast()));
		assertEquals("已关注", text(m, R.id.tvattention));
		m.findViewById(R.id.btnRemark).performClick();
		Intent ask = shadowOf(m).getNextStartedActivity();
		RemarkActivity r = Robolectric.buildActivity(RemarkActivity.class, ask).setup().get();
		// Saving an empty remark is refused with a toast; after the text is filled in, the screen
		// finishes.
		r.findViewById(R.id.action_bar_layout_right).performClick();
		assertEquals("请填写备注", toast());
		((EditText) r.findViewById(R.id.etRemark)).setText("王哥");
		r.findViewById(R.id.action_bar_layout_right).performClick();
		waitFor(r::isFinishing);
		// Robolectric does not pass a result between separately built activities, so
		// RemarkActivity's result is handed to the manager screen with receiveResult.
		shadowOf(m).receiveResult(ask, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		assertEquals("王哥", text(m, R.id.order_tv_manager_remark));
		// the backend now has both: a new detail screen shows the manager followed, with the remark
		BusinessDetailActivity b = open(BusinessDetailActivity.class, "3", "星光夜总会", 3);
		((ListView) b.findViewById(R.id.lvManager)).performItemClick(null, 1, 0);
		// A new detail screen reads the follow and the remark back from the backend, not from the
		// earlier screen.
		ManagerDetailActivity m2 = Robolectric.buildActivity(ManagerDetailActivity.class, shadowOf(b).getNextStartedActivity()).setup().get();
		assertEquals("已关注", text(m2, R.id.tvattention));
		assertEquals("王哥", text(m2, R.id.order_tv_manager_remark));
	}

	@Test
	public void managerCallOpensVoiceCall() throws Exception {
		newUser();
		// The chat connection must be up before the call is placed.
		waitFor(() -> EMChatManager.getInstance().isConnected());
		BusinessDetailActivity a = open(BusinessDetailActivity.class, "3", "星光夜总会", 3);
		((ListView) a.findViewById(R.id.lvManager)).performItemClick(null, 1, 0);
		ManagerDetailActivity m = Robolectric.buildActivity(ManagerDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		m.findViewById(R.id.layManagerPhone).performClick();
		Intent call = shadowOf(m).getNextStartedActivity();
		// The manager's username goes in the "username" extra, and VoiceCallActivity must show the
		// manager's name from it.
		assertEquals("13900000503", call.getStringExtra("username"));
		VoiceCallActivity v = Robolectric.buildActivity(VoiceCallActivity.class, call).setup().get();
		assertEquals("王经理", text(v, R.id.tv_nick));
	}

	@Test
	public void groupBuyDealsOfAVenue() throws Exception {
		// Count and prices are 0 in the extra, so their later values must come from the screen's
		// own request; the distance 1.234 is shown rounded to two places, as 1.23.
		JSONObject data = new JSONObject().put("id", "1").put("phone", "020-3888-0101").put("name", "云水间水疗会所")
				.put("address", "天河路101号").put("distance", 1.234).put("startPrice", 0).put("endPrice", 0).put("tuanCount", 0);
		TuangouDetail t = Robolectric.buildActivity(TuangouDetail.class, new Intent().putExtra("data", data.toString())).setup().get();
		assertEquals("1.23", text(t, R.id.tuangou_tv_distance));
		waitFor(() -> "2".equals(text(t, R.id.tuangou_tv_count)));
		assertEquals("128.0", text(t, R.id.tuangou_tv_start_price));
		assertEquals("398.0", text(t, R.id.tuangou_tv_end_price));
		ListView lv = (ListView) t.findViewById(R.id.tuangou_listview);
		assertTrue(rows(lv).contains("双人水疗套餐"));
		// Position 1 is the first deal, and tapping it starts an intent whose data is that deal's
		// URL.
		lv.performItemClick(null, 1, 0);
		assertEquals("https://www.example.com/deal/1", shadowOf(t).getNextStartedActivity().getDataString());
	}

	@Test
	public void noteShowsItsTitleAndText() throws Exception {
		NoteActivity n = Robolectric.buildActivity(NoteActivity.class,
				new Intent().putExtra("name", "温馨提示").putExtra("msg", "请文明消费")).setup().get();
		assertEquals("温馨提示", text(n, R.id.action_bar_tv_title));
		assertEquals("请文明消费", text(n, R.id.note_tv));
		// The background is checked by the resource id it was created from, read through its
		// shadow.
		assertEquals(R.drawable.pic_dese, shadowOf(n.findViewById(R.id.note_iv).getBackground()).getCreatedFromResId());
	}

	/**
	 * Opens a detail screen with the "hotel" extra as BusinessListActivity makes it from a 10011 row
	 * (type set to the list's category), and waits for its 10015 answer.
	 */
	private static <T extends Activity> T open(Class<T> cls, String id, String name, int categoryId) throws Exception {
		// The row's type is the list's category, which can make the detail screen hand over to the
		// other one.
		JSONObject row = new JSONObject().put("id", id).put("name", name).put("type", categoryId);
		T a = Robolectric.buildActivity(cls, new Intent().putExtra("hotel", new Hotel(row).toString())).setup().get();
		// The wait ends when the likes text is no longer "0" or when the screen finishes; a screen
		// that hands over finishes without ever filling in its likes.
		waitFor(() -> a.isFinishing() || !"0".equals(text(a, R.id.service_detail_tv_likes)));
		return a;
	}

	/** Signs up a fresh user through the register screen (with the backend's SMS code) and logs in. */
	private static void newUser() throws Exception {
		String name = freshPhoneNumber("137");
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) r.findViewById(R.id.register_edt_name)).setText(name);
		// The SMS code is read from backend.lastSmsCode once it is set. Both password fields get
		// the same value, and login follows only after the register screen finishes.
		r.findViewById(R.id.register_tv_yzm).performClick();
		waitFor(() -> backend.lastSmsCode(name) != null);
		for (int id : new int[] { R.id.register_edt_pwd, R.id.register_edt_pwd_confirm })
			((EditText) r.findViewById(id)).setText("pw1234");
		((EditText) r.findViewById(R.id.register_edt_yzm)).setText(backend.lastSmsCode(name));
		r.findViewById(R.id.register_btn_register).performClick();
		waitFor(r::isFinishing);
		login(name, "pw1234");
	}

	/** My favourites as the favourites screen shows them. */
	private static String favourites() throws Exception {
		FavoritesListActivity f = Robolectric.buildActivity(FavoritesListActivity.class).setup().get();
		// The text is read only after the latest dialog has closed, so both the empty note and the
		// rows reflect the finished load.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return screenText(f) + rows((ListView) f.findViewById(R.id.simple_list_lv));
	}

	/** Every row the list's adapter makes, as text. */
	private static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		// Each position is built with a null convertView, so rows off screen and the footer are
		// included as well.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			sb.append(screenText(lv.getAdapter().getView(i, null, lv)));
		return sb.toString();
	}
}
