/*
 * Tests finding venues across the home and search tabs, the city, type, price and keyword
 * choosers, and the venue list with its menus, sorts and paging. Screens are chained by hand: tap
 * clicks and runs the looper, open takes the intent the last screen started, builds that screen
 * and keeps the intent in opened, and returnTo feeds a finished screen's result back with that
 * same intent. So each chooser must be opened, used and returned before the next open overwrites
 * opened. settle waits out progress dialogs, and names reads venue names straight from the list's
 * wrapped adapter.
 */
package com.android.ydl.duefun.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ydl.duefun.AppTest;
import com.android.ydl.duefun.R;
import com.android.ydl.duefun.db.DueFunCache;
import com.android.ydl.duefun.db.DueFunSp;
import com.android.ydl.duefun.entity.Hotel;
import com.android.ydl.duefun.view.adapter.BusinessMenuAdapter.MenuListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Finding venues: the home and search tabs, the city, type, price and keyword choices, and the
 * venue list with its menus, sorts, paging and rows, against the backend stand-in.
 */
public class FindingTest extends AppTest {
	/** The intent of the last screen opened by {@link #open}. */
	private Intent opened;

	@Test
	public void homeShowsCityBannerAndOpensCategoryLists() throws Exception {
		MainFragmentActivity main = main();
		// The banner loads in the background, so opens keeps tapping its first page until the
		// right web page starts.
		opens(main, () -> banner(main, 0), "https://www.example.com/gz/spa-week");
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.home_vp_link).findViewById(R.id.v_dot);
		// The dot strip has ten dots, of which only as many as the banner has pages show: two
		// here.
		banner(main, 1);
		for (int i = 0; i < 10; i++)
			assertEquals(i < 2 ? View.VISIBLE : View.GONE, dots.getChildAt(i).getVisibility());
		// Showing page 1 gives its dot the focused drawable and leaves page 0's plain.
		assertEquals(R.drawable.dot_normal, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dot_focused, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		// Each home tile paired with the categoryId its venue list must be opened with.
		int[][] tiles = { { R.id.home_layout_jiuba, 4 }, { R.id.home_layout_yezong, 3 }, { R.id.home_layout_shuiliao, 1 },
				{ R.id.home_layout_jianshen, 5 } };
		for (int[] t : tiles) {
			tap(main.findViewById(t[0]));
			assertEquals(t[1], open(main, BusinessListActivity.class).getIntent().getIntExtra("categoryId", -1));
		}
		tap(main.findViewById(R.id.home_layout_loc));
		// The location tile starts the city chooser for a result, with request code 101.
		assertEquals(101, shadowOf(main).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void choosingCitySavesItAndHomeFollows() throws Exception {
		MainFragmentActivity main = main();
		tap(main.findViewById(R.id.home_layout_loc));
		CityChooseActivity shenzhen = open(main, CityChooseActivity.class);
		// The third city; back on the home tab the banner then reloads with that city's single
		// page.
		tap(((ListView) shenzhen.findViewById(R.id.city_choose_lv_city)).getChildAt(2));
		returnTo(main, opened, shenzhen);
		waitFor(() -> pager(main).getAdapter() != null && pager(main).getAdapter().getCount() == 1);
		tap(main.findViewById(R.id.home_layout_loc));
		CityChooseActivity choose = open(main, CityChooseActivity.class);
		Intent request = opened;
		ListView lv = (ListView) choose.findViewById(R.id.city_choose_lv_city);
		// The chooser lists the cities in the backend's order.
		assertEquals("广州\n北京\n深圳\n", screenText(lv));
		// Locating fills in the address of the current position.
		tap(choose.findViewById(R.id.city_choose_layout_loc));
		assertEquals("当前：广州市天河区体育西路", text(choose, R.id.city_choose_tv_loc));
		tap(lv.getChildAt(1));
		returnTo(main, request, choose);
		// The chosen city's id is saved; the default of 2 would show through only if nothing was
		// saved.
		assertEquals(1, DueFunSp.getInt("sp.cur.city.id", 2));
		assertEquals("北京", text(main, R.id.action_bar_tv_title));
		assertEquals("北京", text(main, R.id.tv_loc));
		assertEquals("当前城市已切换至北京", toast());
		// The home tab follows the new city: its second banner page opens that city's link, and
		// two dots show again.
		opens(main, () -> banner(main, 1), "https://www.example.com/bj/party");
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.home_vp_link).findViewById(R.id.v_dot);
		for (int i = 0; i < 10; i++)
			assertEquals(i < 2 ? View.VISIBLE : View.GONE, dots.getChildAt(i).getVisibility());
	}

	@Test
	public void searchOpensVenueListWithPickedFilters() throws Exception {
		MainFragmentActivity main = main();
		tap(main.findViewById(R.id.main_rb_search));
		opens(main, () -> main.findViewById(R.id.search_iv_link), "https://www.example.com/search-tips");

		tap(main.findViewById(R.id.search_layout_city));
		CityChooseActivity city = open(main, CityChooseActivity.class);
		tap(((ListView) city.findViewById(R.id.city_choose_lv_city)).getChildAt(2));
		// The city is picked first, so the type counts below are this city's.
		returnTo(main, opened, city);

		tap(main.findViewById(R.id.search_layout_type));
		ServiceTypeActivity type = open(main, ServiceTypeActivity.class);
		assertEquals("2", text(type, R.id.service_type_tv_all_count)); // 深圳's
		assertEquals("1", text(type, R.id.service_type_tv_yezong_count));
		tap(type.findViewById(R.id.service_type_layout_yezong));
		returnTo(main, opened, type);

		tap(main.findViewById(R.id.search_layout_price));
		PriceRangeActivity price = open(main, PriceRangeActivity.class);
		ListView prices = (ListView) price.findViewById(R.id.price_range_list);
		// The sixth price row, at position 5 of the list.
		prices.performItemClick(prices.getChildAt(5), 5, 5);
		returnTo(main, opened, price);

		tap(main.findViewById(R.id.search_layout_key));
		KeywordActivity key = open(main, KeywordActivity.class);
		((TextView) key.findViewById(R.id.keyword_edt_search)).setText("后海");
		tap(key.findViewById(R.id.action_bar_layout_right));
		returnTo(main, opened, key);

		// The search tab shows every choice as picked, and the search opens a list with all of
		// them applied.
		assertEquals("深圳", text(main, R.id.search_tv_city));
		assertEquals("夜总、俱乐部", text(main, R.id.search_tv_type));
		assertEquals("￥1000及以上", text(main, R.id.search_tv_price));
		assertEquals("后海", text(main, R.id.search_tv_key));
		tap(main.findViewById(R.id.search_btn_ok));
		BusinessListActivity list = open(main, BusinessListActivity.class);
		assertEquals("深圳", text(list, R.id.action_bar_tv_title));
		// Together the city, type, price and keyword filters leave one venue.
		assertEquals(Arrays.asList("海岸俱乐部"), names(list));
	}

	@Test
	public void keywordHistoryPicksSavesAndClears() throws Exception {
		KeywordActivity key = Robolectric.buildActivity(KeywordActivity.class).setup().get();
		tap(key.findViewById(R.id.action_bar_layout_right));
		// An empty keyword is refused and the screen stays open.
		assertEquals("请输入或选择关键字", toast());
		assertFalse(key.isFinishing());
		((TextView) key.findViewById(R.id.keyword_edt_search)).setText("北京路");
		tap(key.findViewById(R.id.action_bar_layout_right));
		// A typed keyword is returned in the "keyword" extra.
		assertEquals("北京路", shadowOf(key).getResultIntent().getStringExtra("keyword"));

		key = Robolectric.buildActivity(KeywordActivity.class).setup().get();
		ListView lv = (ListView) key.findViewById(R.id.keyword_lv_his);
		// The saved keyword is now at the top of the history, and a clear row ends the list.
		assertEquals("北京路\n酒店\n桑拿浴\n体育中心\n清除搜索记录\n", screenText(lv));
		// Tapping a history row returns that row's keyword, here the third.
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		assertEquals("桑拿浴", shadowOf(key).getResultIntent().getStringExtra("keyword"));

		key = Robolectric.buildActivity(KeywordActivity.class).setup().get();
		// Clearing empties the history at once, and a new screen finds nothing stored, not even
		// the clear row.
		tap(key.findViewById(R.id.keyword_layout_clear));
		assertEquals("", screenText(key.findViewById(R.id.keyword_lv_his)));
		key = Robolectric.buildActivity(KeywordActivity.class).setup().get();
		assertEquals(0, ((ListView) key.findViewById(R.id.keyword_lv_his)).getAdapter().getCount());
	}

	@Test
	public void venueListTypeMenuSortsAndLoadsMore() throws Exception {
		BusinessListActivity list = fromHome(R.id.home_layout_yezong);
		assertEquals(Arrays.asList("星光夜总会"), names(list));
		ListView lv = (ListView) list.findViewById(R.id.service_list_lv_result);
		// List positions run two ahead of the venue index: position 2 opens the first venue, and 3
		// would open the second.
		lv.performItemClick(null, 2, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(BusinessDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("星光夜总会", new JSONObject(detail.getStringExtra("hotel")).getString("name"));

		tap(list.findViewById(R.id.service_list_layout_type));
		settle();
		ListView menu = (ListView) list.findViewById(R.id.service_list_lv_menu_1);
		assertEquals("全部", ((MenuListItem) menu.getAdapter().getItem(0)).getName());
		menu.performItemClick(null, 0, 0);
		settle();
		// Picking the menu's first item shows all types and a first page of ten venues.
		assertEquals("全部", text(list, R.id.service_list_tv_type));
		assertEquals(10, names(list).size());
		// a page that fails can be asked for again
		backend.failNext("10011");
		tap(footer(lv));
		waitFor(() -> "请求网络异常".equals(toast()));
		tap(footer(lv));
		// The second tap asks for the same failed page again and brings the eleventh venue.
		waitFor(() -> names(list).size() == 11);

		// The first three venues expected for each of the four sort orders, in the menu's order.
		String[][] tops = { { "云水间水疗会所", "星光夜总会", "金汤桑拿" }, { "云水间水疗会所", "星光夜总会", "蓝调酒吧" },
				{ "云水间水疗会所", "麦霸KTV", "星光夜总会" }, { "星光夜总会", "云水间水疗会所", "蓝调酒吧" } };
		ListView sorts = (ListView) list.findViewById(R.id.service_list_lv_menu_2);
		for (int i = 0; i < 4; i++) {
			// Waits until the menu closed by the last pick is gone, since tapping a half-closed
			// menu would not open it.
			closed(list);
			tap(list.findViewById(R.id.service_list_layout_sort));
			assertEquals(4, sorts.getAdapter().getCount());
			sorts.performItemClick(null, i, i);
			settle();
			assertEquals(Arrays.asList(tops[i]), names(list).subList(0, 3));
		}
		// The last sort picked keeps its label.
		assertEquals("环境最好", text(list, R.id.service_list_tv_sort));
	}

	@Test
	public void spaListAreaAndTypeMenusRowsAndLocation() throws Exception {
		BusinessListActivity list = fromHome(R.id.home_layout_shuiliao);
		assertEquals(Arrays.asList("云水间水疗会所", "金汤桑拿"), names(list));
		ListView lv = (ListView) list.findViewById(R.id.service_list_lv_result);
		// Position 3 opens the second venue; spa venues open a detail screen of their own.
		lv.performItemClick(null, 3, 1);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(SangnaDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("金汤桑拿", new JSONObject(detail.getStringExtra("hotel")).getString("name"));

		list.findViewById(R.id.service_list_layout_loc).performClick();
		// While locating, the text says so; the address appears once the location arrives.
		assertEquals("当前：定位中", text(list, R.id.service_list_tv_loc));
		waitFor(() -> "当前：广州市天河区体育西路".equals(text(list, R.id.service_list_tv_loc)));

		tap(list.findViewById(R.id.service_list_layout_area));
		settle();
		ListView menu = (ListView) list.findViewById(R.id.service_list_lv_menu_1);
		ListView menu2 = (ListView) list.findViewById(R.id.service_list_lv_menu_2);
		// The area menu has two levels: picking the third district fills the second list with its
		// streets.
		menu.performItemClick(null, 2, 2);
		assertEquals("越秀区", ((MenuListItem) menu.getAdapter().getItem(2)).getName());
		assertEquals("北京路", ((MenuListItem) menu2.getAdapter().getItem(1)).getName());
		menu2.performItemClick(null, 1, 1);
		settle();
		assertEquals("北京路", text(list, R.id.service_list_tv_area));
		// One street leaves one spa.
		assertEquals(Arrays.asList("金汤桑拿"), names(list));

		closed(list);
		tap(list.findViewById(R.id.service_list_layout_type));
		settle();
		// The type menu here lists only three entries, and the third matches no venue of this
		// list, so it comes out empty.
		assertEquals(3, menu.getAdapter().getCount());
		for (int i = 0; i < 3; i++)
			assertEquals(new String[] { "全部", "健身", "水疗" }[i], ((MenuListItem) menu.getAdapter().getItem(i)).getName());
		menu.performItemClick(null, 2, 2);
		settle();
		assertEquals(0, names(list).size());
	}

	@Test
	public void searchWithNoMatchShowsEmptyList() throws Exception {
		MainFragmentActivity main = main();
		tap(main.findViewById(R.id.main_rb_search));
		waitFor(() -> main.findViewById(R.id.search_layout_key) != null);
		tap(main.findViewById(R.id.search_layout_key));
		KeywordActivity key = open(main, KeywordActivity.class);
		((TextView) key.findViewById(R.id.keyword_edt_search)).setText("没有这家店");
		tap(key.findViewById(R.id.action_bar_layout_right));
		returnTo(main, opened, key);
		tap(main.findViewById(R.id.search_btn_ok));
		BusinessListActivity list = open(main, BusinessListActivity.class);
		// With no city picked, the list is for the default city.
		assertEquals("广州", text(list, R.id.action_bar_tv_title));
		assertEquals(0, names(list).size());
		// An empty result shows no toast and keeps the screen open.
		assertTrue(ShadowToast.getLatestToast() == null);
		assertFalse(list.isFinishing());
	}

	/** A tab that is left, and a screen that is closed, let go of their receivers; the banner stops. */
	@Test
	public void leftTabsAndClosedScreensLetGoOfReceiversAndBanner() throws Exception {
		String loc = "duefun.bc.loc.result", login = "duefun.bc.login";
		// Counts of receivers already registered for these actions, so each check below is
		// relative to them.
		int locs = receivers(loc), logins = receivers(login);
		ActivityController<MainFragmentActivity> ctl = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		MainFragmentActivity main = ctl.get();
		ViewPager home = pager(main);
		waitFor(() -> home.getAdapter() != null && home.getAdapter().getCount() == 2);
		// Polls in half-second steps, for at most 15 seconds of real time, until the banner turns
		// to page 1.
		for (int i = 0; i < 30 && home.getCurrentItem() != 1; i++)
			idleFor(500);
		assertEquals(1, home.getCurrentItem()); // turns while shown (5 s after its last load)
		assertEquals(locs + 2, receivers(loc)); // the main screen's and the home tab's
		tap(main.findViewById(R.id.main_rb_search));
		// The search tab registers its location receiver as the home tab lets go of its own, so
		// the count is unchanged.
		assertEquals(locs + 2, receivers(loc)); // the search tab's for the home tab's
		int page = home.getCurrentItem();
		// 5.5 seconds is past the 5-second turn, yet the hidden banner stays on its page.
		idleFor(5500);
		assertEquals(page, home.getCurrentItem());
		tap(main.findViewById(R.id.main_rb_me));
		tap(main.findViewById(R.id.main_rb_home));
		tap(main.findViewById(R.id.main_rb_me));
		// Only the main screen's location receiver is left, since the Me tab registers none.
		assertEquals(locs + 1, receivers(loc));
		assertEquals(logins + 2, receivers(login)); // the side menu's and the me tab's
		// Destroying the main screen lets go of every receiver it and its tabs held.
		ctl.pause().stop().destroy();
		assertEquals(locs, receivers(loc));
		assertEquals(logins, receivers(login));
		// Each of these screens holds one location receiver only while it is alive.
		for (Class<? extends Activity> c : Arrays.asList(CityChooseActivity.class, BusinessListActivity.class)) {
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(c).setup();
			settle();
			assertEquals(c.getName(), locs + 1, receivers(loc));
			screen.pause().stop().destroy();
			assertEquals(c.getName(), locs, receivers(loc));
		}
	}

	/** Locating that fails leaves the search tab as it was. */
	@Test
	public void failedLocatingLeavesSearchTabAsItWas() throws Exception {
		MainFragmentActivity main = main();
		tap(main.findViewById(R.id.main_rb_search));
		// clearProperty returns the value it removed, so the finally block can put it back.
		String shown = text(main, R.id.search_tv_loc), fix = System.clearProperty("duefun.location");
		try {
			// With both the property and the cached location gone, locating cannot finish and
			// stays in progress.
			DueFunCache.getInstance().loc = null;
			tap(main.findViewById(R.id.search_layout_city));
			CityChooseActivity city = open(main, CityChooseActivity.class);
			tap(city.findViewById(R.id.city_choose_layout_loc));
			assertEquals("定位中", text(city, R.id.city_choose_tv_loc));
			// The search tab keeps showing what it showed before.
			assertEquals(shown, text(main, R.id.search_tv_loc));
		} finally {
			System.setProperty("duefun.location", fix);
		}
	}

	/** The main screen on its home tab, its banner loaded. */
	private MainFragmentActivity main() throws Exception {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// The home tab's content is added only after the looper has run.
		waitFor(() -> main.findViewById(R.id.home_vp_link) != null);
		return main;
	}

	private BusinessListActivity fromHome(int tile) throws Exception {
		MainFragmentActivity main = main();
		tap(main.findViewById(tile));
		return open(main, BusinessListActivity.class);
	}

	/** Starts the screen the activity asked for, checks its class, and waits for its request. */
	private <T extends Activity> T open(Activity from, Class<T> cls) throws Exception {
		// Takes the started intent off the queue, so the next open sees only a later start.
		opened = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), opened.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, opened).setup().get();
		// The new screen usually starts a request at once; settle waits out its progress dialog.
		settle();
		return a;
	}

	/** Hands the finished screen's result back to the screen that asked for it. */
	private static void returnTo(Activity main, Intent request, Activity done) throws Exception {
		assertTrue(done.isFinishing());
		// The result goes back with the original request intent, so the shadow can match it with
		// the request code it was started with.
		shadowOf(main).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		waitFor(() -> true);
	}

	/** Waits until the progress dialog of the last request is gone. */
	private static void settle() throws Exception {
		// A null dialog means none was ever shown, which also counts as settled.
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Runs the main looper for ms milliseconds. */
	private static void idleFor(long ms) throws Exception {
		// Runs on the real clock, letting the looper catch up every 50 ms, so work on other
		// threads can post back; 5500 ms is about 110 rounds.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50))
			waitFor(() -> true);
	}

	/** Waits until the list's sliding menu has closed. */
	private static void closed(Activity list) throws Exception {
		waitFor(() -> list.findViewById(R.id.service_list_layout_menu).getVisibility() == View.GONE);
	}

	private static void tap(View v) throws Exception {
		v.performClick();
		// Lets the looper run what the click posted before the caller reads the screen.
		waitFor(() -> true);
	}

	/** Taps the view until it opens the web page (a banner loads late, or reloads). */
	private static void opens(Activity main, Callable<View> v, String url) throws Exception {
		// A banner that reloads between taps may start nothing, or another page, so the tap is
		// repeated until this URL starts.
		waitFor(() -> {
			tap(v.call());
			Intent i = shadowOf(main).getNextStartedActivity();
			return i != null && url.equals(i.getDataString());
		});
	}

	/** A page of the home banner once loaded, showing the given page. */
	private static View banner(Activity main, int page) throws Exception {
		ViewPager vp = pager(main);
		// Waits until the banner has pages before turning to one.
		waitFor(() -> vp.getAdapter() != null && vp.getChildCount() > 0);
		vp.setCurrentItem(page);
		return vp.getChildAt(0);
	}

	private static ViewPager pager(Activity main) {
		// The pager sits inside the home link widget, not directly in the activity layout.
		return (ViewPager) main.findViewById(R.id.home_vp_link).findViewById(R.id.vp);
	}

	private static List<String> names(BusinessListActivity a) {
		// Unwrapping the header and footer adapter makes the indexes venue indexes, each item a
		// Hotel.
		ListAdapter ad = ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.service_list_lv_result)).getAdapter()).getWrappedAdapter();
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++) {
			l.add(((Hotel) ad.getItem(i)).name);
		}
		return l;
	}

	/** The list's "load more" footer. */
	private static View footer(ListView lv) {
		// Builds the footer from the adapter's last position instead of finding it among laid-out
		// children, so it works however long the list is.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}
}
