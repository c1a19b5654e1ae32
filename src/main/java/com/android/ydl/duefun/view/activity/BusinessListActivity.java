/*
 * Shows a paged list of venues fetched from the server, with filter bars for category, area and
 * sort order and a row showing the current location. The filter ids live in fields that loadData
 * sends with each request; picking a filter item writes those fields, collapses the menu and
 * reloads from page one. The category and area menus have two levels: a first list fetched on
 * demand and a second list holding the children of the checked entry, each child tagged with its
 * parent's id. The filter bar exists twice, in the list header and as a cover bar that listHandler
 * pins over the list as the header scrolls away, so labels and arrows are set on both copies.
 * Opening and closing the menu is animated by a Timer posting ticks to handlerMenu, and
 * bMenuMoving blocks clicks until that finishes.
 */
package com.android.ydl.duefun.view.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ydl.duefun.R;
import com.android.ydl.duefun.db.DueFunCache;
import com.android.ydl.duefun.db.DueFunSp;
import com.android.ydl.duefun.entity.Hotel;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.PubUtils;
import com.android.ydl.duefun.utils.PubUtils.LocResultCallBack;
import com.android.ydl.duefun.utils.ToastUtil;
import com.android.ydl.duefun.view.adapter.BusinessListAdapter;
import com.android.ydl.duefun.view.adapter.BusinessMenu2Adapter;
import com.android.ydl.duefun.view.adapter.BusinessMenuAdapter;
import com.android.ydl.duefun.view.adapter.BusinessMenuAdapter.MenuListItem;
import com.android.ydl.duefun.view.widget.ViewPagerAd;
import com.android.ydl.duefun.view.widget.XListView;
import com.android.ydl.duefun.view.widget.XListView.IXListViewListener;
import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessListActivity extends BaseActivity {

	/**
	 * Sent as pageSize with every list request.
	 */
	private static final int PAGE_SIZE = 10;
	
	/**
	 * Values of curMenu, telling the shared menu handlers which filter the open menu edits.
	 */
	private static final int MENU_TYPE = 0;
	private static final int MENU_AREA = 1;
	private static final int MENU_SORT = 2;
	
	/**
	 * Full height in pixels of the expanded menu panel; initMenu replaces this default with a
	 * third of the display height before any animation runs.
	 */
	private int MENU_HEIGHT = 1000;
	/**
	 * True while the menu panel is animating; onClick ignores every click until handlerMenu clears
	 * it.
	 */
	private boolean bMenuMoving = false;
	/**
	 * Read by handlerMenu as the animation direction: true means shrink to zero, false means grow
	 * to MENU_HEIGHT. It is set to the opposite of the target at the start and flipped to the real
	 * state once the animation ends.
	 */
	private boolean bMenuShowed = false;
	
	private Timer timerMenu;
	private BroadcastReceiver receiver;
	
	/**
	 * Filter ids sent with each list request; the menu item listeners overwrite them before
	 * calling loadData(true).
	 */
	private int categoryId;
	private int cityId;
	private int areaId;
	private int sortId;
	
	private int subAreaId;
	private int subCategoryId;
	
	private float startPrice;
	private float endPrice;
	private String keyword;
	
	/**
	 * Next page to request on load-more. A successful refresh sets it to 2 and each successful
	 * load-more adds one.
	 */
	private int page;
	private List<Hotel> listData;
	private BusinessListAdapter adapter;
	
	List<ViewPagerAd.ViewPagerItem> linkItems;
	
	private XListView lvBusiness;
	private List<ImageView> listIv;
	private TextView tvHeadLabel, tvCoverLabel;
	private LinearLayout layoutMenu;
	private LinearLayout layoutMenuHead;
	private LinearLayout layoutMenuContent;
	private LinearLayout layoutMenuCover;
	private LinearLayout.LayoutParams lpMenuContent;
	private ListView lvMenu;
	private List<BusinessMenuAdapter.MenuListItem> listMenuData;
	private BusinessMenuAdapter adapterMenu;
	/**
	 * One of MENU_TYPE, MENU_AREA or MENU_SORT. For type and area it is only set once the server
	 * answers, just before showMenu.
	 */
	private int curMenu = 0;
	private LinearLayout layoutLoc;
	private TextView tvLoc;
	private ImageView ivRefreshLoc;
	private ListView lvMenu2;
	private List<BusinessMenuAdapter.MenuListItem> listMenu2Data;
	private BusinessMenu2Adapter adapterMenu2;
	/**
	 * Every extra has a default, so the screen opens with no filters when the caller passes none.
	 * cityId falls back to the stored current city and then to 2.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_list);
		
		String city = this.getIntent().getStringExtra("city");
		initActionBar(city, null);
		categoryId = this.getIntent().getIntExtra("categoryId", 0);
		cityId = this.getIntent().getIntExtra("cityId", DueFunSp.getInt("sp.cur.city.id", 2));
		sortId = this.getIntent().getIntExtra("sortId", 0);
		startPrice = this.getIntent().getFloatExtra("startPrice", 0);
		endPrice = this.getIntent().getFloatExtra("endPrice", 0);
		keyword = this.getIntent().getStringExtra("keyword");
		page = 1;
		
		// list
		lvBusiness = (XListView) this.findViewById(R.id.service_list_lv_result);
		lvBusiness.setBackgroundColor("#ffffff");
		// The list is filled from page one before the header views are looked up. Its callbacks
		// only touch listData, adapter and lvBusiness, which are already set here.
		lvBusiness.setTouchAction(false);
		listData = new ArrayList<Hotel>();
		LinearLayout loHead = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.head_business_list, null);
		layoutMenuHead = (LinearLayout)loHead.findViewById(R.id.service_list_layout_head_menu);
		lvBusiness.addHeaderView(loHead);
		adapter = new BusinessListAdapter(ct, listData);
		lvBusiness.setAdapter(adapter);
		lvBusiness.setPullLoadEnable(true);
		lvBusiness.setPullRefreshEnable(false);
		// Pull-to-refresh is disabled just above, so in practice only onLoadMore fires, asking for
		// the next page.
		lvBusiness.setXListViewListener(new IXListViewListener() {
			
			@Override
			public void onRefresh() {
				loadData(true);
			}
			
			@Override
			public void onLoadMore() {
				loadData(false);
			}
		});
		lvBusiness.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				
				// Adapter positions run two ahead of listData indexes. Position 1 is ignored, and
				// position 2 maps to listData index 0.
				if(1 == position)
					return;
				
				// Category 1 opens a different detail screen. Both screens get the whole hotel as
				// its string form in the "hotel" extra.
				if(categoryId == 1){
					Hotel hotel = listData.get(position-2);
					Intent intent = new Intent(ct, SangnaDetailActivity.class);
					intent.putExtra("hotel", hotel.toString());
					ct.startActivity(intent);
				}else{
					Hotel hotel = listData.get(position-2);
					Intent intent = new Intent(ct, BusinessDetailActivity.class);
					intent.putExtra("hotel", hotel.toString());
					ct.startActivity(intent);
				}

			}
		});
		lvBusiness.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listHandler.removeMessages(0);
				listHandler.sendEmptyMessage(0);
			}
		});
		
		this.loadData(true);
		
		// view
		layoutLoc = (LinearLayout)loHead.findViewById(R.id.service_list_layout_loc);
		tvLoc = (TextView)loHead.findViewById(R.id.service_list_tv_loc);
		// Shows the cached address if a location is already known; otherwise the receiver
		// registered in initReveiver fills it in when a location result is broadcast.
		if(DueFunCache.getInstance().loc == null){
			tvLoc.setText("当前：定位中");
		}else{
			tvLoc.setText("当前：" + DueFunCache.getInstance().loc.getAddrStr());
		}
		ivRefreshLoc = (ImageView)loHead.findViewById(R.id.service_list_iv_refresh_loc);
		loHead.findViewById(R.id.service_list_layout_type).setOnClickListener(this);
		loHead.findViewById(R.id.service_list_layout_area).setOnClickListener(this);
		loHead.findViewById(R.id.service_list_layout_sort).setOnClickListener(this);
		loHead.findViewById(R.id.service_list_layout_loc).setOnClickListener(this);
		// Any touch on the header collapses an open menu. Returning false lets the touch still
		// reach the list and the header's click targets.
		loHead.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideMenu();
				return false;
			}
		});
		
		this.initReveiver();
		this.initMenu();
		this.initMenu2();
		
		// The cover bar repeats the header's view ids, so findViewById on each parent finds that
		// bar's own copy and both copies route to the same onClick cases.
		layoutMenuCover.findViewById(R.id.service_list_layout_type).setOnClickListener(this);
		layoutMenuCover.findViewById(R.id.service_list_layout_area).setOnClickListener(this);
		layoutMenuCover.findViewById(R.id.service_list_layout_sort).setOnClickListener(this);
		tvHeadLabel = (TextView)layoutMenuHead.findViewById(R.id.service_list_tv_type);
		tvCoverLabel = (TextView)layoutMenuCover.findViewById(R.id.service_list_tv_type);
		String name = "";
		// An id outside 0 to 6 leaves the label empty.
		switch(categoryId){
		case 0:
			name = "全部";
			break;
		case 1:
			name = "桑拿";
			break;
		case 2:
			name = "KTV";
			break;
		case 3:
			name = "夜总";
			break;
		case 4:
			name = "酒吧";
			break;
		case 5:
			name = "健身";
			break;
		case 6:
			name = "娱乐";
			break;
		}
		tvHeadLabel.setText(name);
		tvCoverLabel.setText(name);
		// The three header arrows come first, then the three cover arrows. showMenu matches them
		// by view id, so both copies of an arrow change together.
		listIv = new ArrayList<ImageView>();
		listIv.add((ImageView)layoutMenuHead.findViewById(R.id.service_list_iv_type));
		listIv.add((ImageView)layoutMenuHead.findViewById(R.id.service_list_iv_area));
		listIv.add((ImageView)layoutMenuHead.findViewById(R.id.service_list_iv_sort));
		listIv.add((ImageView)layoutMenuCover.findViewById(R.id.service_list_iv_type));
		listIv.add((ImageView)layoutMenuCover.findViewById(R.id.service_list_iv_area));
		listIv.add((ImageView)layoutMenuCover.findViewById(R.id.service_list_iv_sort));
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// While the menu animates, every click in this screen is dropped, including the location
		// row.
		if(bMenuMoving) return;
		
		switch(v.getId()){
		case R.id.service_list_layout_area:
			if(curMenu == MENU_AREA && bMenuShowed){
				this.hideMenu();
			}else{
				// The second-level list is reused by all three menus, but the first-level list is
				// shown only for type and area. The menu itself opens when showAreaItems gets its
				// server response, not here.
				lvMenu.setVisibility(View.VISIBLE);
				this.showAreaItems();
			}
			break;
		case R.id.service_list_layout_type:
			if(curMenu == MENU_TYPE && bMenuShowed){
				this.hideMenu();
			}else{
				lvMenu.setVisibility(View.VISIBLE);
				this.showTypeItems();
			}
			break;
		case R.id.service_list_layout_sort:
			if(curMenu == MENU_SORT && bMenuShowed){
				this.hideMenu();
			}else{
				// Sort options are built locally with ids 0 to 3 in list order, so no request is
				// needed and the menu opens at once.
				curMenu = MENU_SORT;
				lvMenu.setVisibility(View.GONE);
				listMenu2Data.clear();
				try {
					JSONObject json = new JSONObject();
					json.put("id", 0);
					listMenu2Data.add(new MenuListItem(-1, "智能排序", -1, json));
					json = new JSONObject();
					json.put("id", 1);
					listMenu2Data.add(new MenuListItem(-1, "评价最高", -1, json));
					json = new JSONObject();
					json.put("id", 2);
					listMenu2Data.add(new MenuListItem(-1, "距离最近", -1, json));
					json = new JSONObject();
					json.put("id", 3);
					listMenu2Data.add(new MenuListItem(-1, "环境最好", -1, json));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// sortId indexes the four items just built, so it must be between 0 and 3 or this
				// throws.
				listMenu2Data.get(sortId).setCheck(true);
				this.adapterMenu2.notifyDataSetChanged();
				this.showMenu();
			}
			break;
		// A tap on the menu's backdrop closes the menu.
		case R.id.service_list_layout_menu:
			this.hideMenu();
			break;
		case R.id.service_list_layout_loc:
			tvLoc.setText("当前：定位中");
			final Animation operatingAnim = AnimationUtils.loadAnimation(ct, R.anim.rotate_circle);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			ivRefreshLoc.startAnimation(operatingAnim);
			
			// The spinning icon is stopped in both callbacks. Failure broadcasts too, so the
			// receiver either restores the cached address or leaves the text as it is when nothing
			// is cached.
			PubUtils.getCurLocString(ct, new LocResultCallBack() {
				
				@Override
				public void onSucess(BDLocation loc) {
					tvLoc.setText("当前：" + loc.getAddrStr());
					DueFunCache.getInstance().loc = loc;
					sendBroadcast(new Intent("duefun.bc.loc.result"));
					operatingAnim.cancel();
				}
				
				@Override
				public void onFail() {
					sendBroadcast(new Intent("duefun.bc.loc.result"));
					operatingAnim.cancel();
				}
			});
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// receiver was registered in initReveiver, called from onCreate, so it is present here.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	private void initReveiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("duefun.bc.loc.result");
		// Keeps the receiver in the field so onDestroy can unregister it. The label updates only
		// when the cache holds a location.
		ct.registerReceiver(receiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if("duefun.bc.loc.result".equals(action) && DueFunCache.getInstance().loc != null){
					tvLoc.setText("当前：" + DueFunCache.getInstance().loc.getAddrStr());
				}
			}
		}, intentFilter);
	}
	
	private void initMenu(){
		
		// A 1920 pixel tall display gives MENU_HEIGHT 640, so each animation step in handlerMenu
		// is 640 / 20 = 32 pixels.
		MENU_HEIGHT = this.getWindowManager().getDefaultDisplay().getHeight()/3;
		layoutMenu = (LinearLayout)this.findViewById(R.id.service_list_layout_menu);
		// The menu starts hidden; showMenu makes it visible and handlerMenu hides it again when
		// collapse finishes.
		layoutMenu.setVisibility(View.GONE);
		layoutMenuCover = (LinearLayout)this.findViewById(R.id.service_list_layout_cover);
		layoutMenuContent = (LinearLayout)this.findViewById(R.id.service_list_layout_menu_content);
		lvMenu = (ListView)this.findViewById(R.id.service_list_lv_menu_1);
		lpMenuContent = (LinearLayout.LayoutParams) layoutMenuContent.getLayoutParams();
		lpMenuContent.height = MENU_HEIGHT;
		layoutMenuContent.setLayoutParams(lpMenuContent);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lvMenu.getLayoutParams();
		lp.height = MENU_HEIGHT;
		lvMenu.setLayoutParams(lp);
		
		listMenuData = new ArrayList<MenuListItem>();
		adapterMenu = new BusinessMenuAdapter(ct, listMenuData);
		lvMenu.setAdapter(adapterMenu);
		// Tapping a first-level entry checks only that entry. If it has children, they fill the
		// second list and the menu stays open. If it has none, the entry is applied as the filter
		// at once.
		lvMenu.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long rowId) {
				for(MenuListItem item : listMenuData){
					item.setCheck(false);
				}
				MenuListItem item = adapterMenu.getItem(position);
				item.setCheck(true);
				adapterMenu.notifyDataSetChanged();
				JSONObject json = (JSONObject) item.getParam();
				switch(curMenu){
				case MENU_TYPE:
					try{
						JSONArray jsonCategories = json.optJSONArray("subCategories");
						listMenu2Data.clear();
						// Each child is tagged with the parent's category so that the second-level
						// listener can set categoryId from the child alone.
						for(int i=0;jsonCategories!=null&&i<jsonCategories.length();i++){
							JSONObject jsonItem = jsonCategories.getJSONObject(i);
							int id = json.optInt("category", -1);
							int subId = jsonItem.optInt("id", 0);
							jsonItem.put("category", id);
							MenuListItem newItem = new MenuListItem(-1, jsonItem.optString("name", ""), -1, jsonItem);
							listMenu2Data.add(newItem);
							// Compares only the child id, so a child of another parent with the
							// same id as subCategoryId is also checked.
							if(subId == subCategoryId){
								newItem.setCheck(true);
							}
						}
						if(jsonCategories == null || jsonCategories.length() == 0){
							// With categoryId 1 the entries' category values are stored as
							// subCategoryId and categoryId stays 1. Otherwise the entry becomes
							// the category and any sub-category is reset.
							if(categoryId == 1){
								subCategoryId = json.optInt("category", -1);
							}else{
								categoryId = json.optInt("category", -1);
								subCategoryId = 0;
							}
							tvHeadLabel = (TextView)layoutMenuHead.findViewById(R.id.service_list_tv_type);
							tvCoverLabel = (TextView)layoutMenuCover.findViewById(R.id.service_list_tv_type);
							String s = item.getName();
							tvHeadLabel.setText(s);
							tvCoverLabel.setText(s);
							hideMenu();
							loadData(true);
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
					adapterMenu2.notifyDataSetChanged();
					break;
				case MENU_AREA:
					try {
						JSONArray jsonSubArea = json.optJSONArray("subAreas");
						listMenu2Data.clear();
						// Children are tagged with the parent area id as areaId for the
						// second-level listener.
						for(int i=0;jsonSubArea!=null&&i<jsonSubArea.length();i++){
							JSONObject jsonItem = jsonSubArea.getJSONObject(i);
							int id = json.optInt("id", -1);
							int subId = jsonItem.optInt("id", 0);
							jsonItem.put("areaId", id);
							MenuListItem newItem = new MenuListItem(-1, jsonItem.optString("name", ""), -1, jsonItem);
							listMenu2Data.add(newItem);
							// Unlike the type menu, a child is checked only when both its parent
							// and its own id match the current filter.
							if(id == areaId && subId == subAreaId){
								newItem.setCheck(true);
							}
						}
						if(jsonSubArea == null || jsonSubArea.length() == 0){
							// A parent with no children becomes the area filter directly, with
							// subAreaId reset to 0.
							areaId = json.optInt("id", -1);
							subAreaId = 0;
							tvHeadLabel = (TextView)layoutMenuHead.findViewById(R.id.service_list_tv_area);
							tvCoverLabel = (TextView)layoutMenuCover.findViewById(R.id.service_list_tv_area);
							String s = item.getName();
							tvHeadLabel.setText(s);
							tvCoverLabel.setText(s);
							hideMenu();
							loadData(true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					adapterMenu2.notifyDataSetChanged();
					break;
				}
			}
		});
		this.findViewById(R.id.service_list_layout_menu).setOnClickListener(this);

	}
	
	private void initMenu2(){
		lvMenu2 = (ListView)this.findViewById(R.id.service_list_lv_menu_2);
		listMenu2Data = new ArrayList<MenuListItem>();
		adapterMenu2 = new BusinessMenu2Adapter(ct, listMenu2Data);
		lvMenu2.setAdapter(adapterMenu2);
		// Tapping a second-level entry always applies it: it reads the ids tagged onto the item,
		// updates the label pair for the current menu, closes the menu and reloads page one.
		lvMenu2.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long rowId) {
				MenuListItem item = adapterMenu2.getItem(position);
				JSONObject json = (JSONObject) item.getParam();
				String s = "";
				// tvHeadLabel and tvCoverLabel are reassigned in every branch. They otherwise keep
				// pointing at whichever label was set last.
				switch(curMenu){
				case MENU_TYPE:
					tvHeadLabel = (TextView)layoutMenuHead.findViewById(R.id.service_list_tv_type);
					tvCoverLabel = (TextView)layoutMenuCover.findViewById(R.id.service_list_tv_type);
					categoryId = json.optInt("category", -1);
					subCategoryId = json.optInt("id", 0);
					s = item.getName();
					break;
				case MENU_AREA:
					tvHeadLabel = (TextView)layoutMenuHead.findViewById(R.id.service_list_tv_area);
					tvCoverLabel = (TextView)layoutMenuCover.findViewById(R.id.service_list_tv_area);
					areaId = json.optInt("areaId", -1);
					subAreaId = json.optInt("id", 0);
					s = item.getName();
					// A sub-area id of 0 replaces the item's name with a fixed label in the filter
					// bar.
					if(subAreaId == 0){
						s = "附近";
					}
					break;
				case MENU_SORT:
					tvHeadLabel = (TextView)layoutMenuHead.findViewById(R.id.service_list_tv_sort);
					tvCoverLabel = (TextView)layoutMenuCover.findViewById(R.id.service_list_tv_sort);
					sortId = json.optInt("id", 0);
					s = item.getName();
					break;
				}
				// The labels are set only if the last lookup found a view; both copies are updated
				// together.
				if(tvHeadLabel != null){
					tvHeadLabel.setText(s);
					tvCoverLabel.setText(s);
				}
				hideMenu();
				loadData(true);
			}
		});
		this.findViewById(R.id.service_list_layout_menu).setOnClickListener(this);
	} 
	
	@SuppressLint("NewApi")
	private void showMenu(){
		layoutMenu.setVisibility(View.VISIBLE);
		bMenuShowed = false;
		bMenuMoving = true;
		lpMenuContent.height = 0;
		layoutMenuContent.setLayoutParams(lpMenuContent);
		if(timerMenu != null)
			timerMenu.cancel();
		timerMenu = new Timer();
		// Ticks every 10 ms on the timer thread; handlerMenu runs them on the thread that created
		// it, where changing the layout is allowed.
		timerMenu.schedule(new TimerTask() {
			
			@Override
			public void run() {
				handlerMenu.sendEmptyMessage(0);
			}
		}, 10, 10);
		
		int id = 0;
		switch(curMenu){
		case MENU_TYPE:
			id = R.id.service_list_iv_type;
			break;
		case MENU_AREA:
			id = R.id.service_list_iv_area;
			break;
		case MENU_SORT:
			id = R.id.service_list_iv_sort;
			break;
		}
		// Points the arrow of the open menu up in both bars and every other arrow down.
		for(ImageView iv : listIv){
			if(iv.getId() == id){
				iv.setImageResource(R.drawable.ic_arrow_up);
			}else{
				iv.setImageResource(R.drawable.ic_arrow_down);
			}
		}
	}
	
	/**
	 * Mirror of showMenu: starts at full height with bMenuShowed true so handlerMenu shrinks it,
	 * and points all arrows down at once.
	 */
	private void hideMenu(){
		bMenuShowed = true;
		bMenuMoving = true;
		lpMenuContent.height = MENU_HEIGHT;
		layoutMenuContent.setLayoutParams(lpMenuContent);
		if(timerMenu != null)
			timerMenu.cancel();
		timerMenu = new Timer();
		timerMenu.schedule(new TimerTask() {
			
			@Override
			public void run() {
				handlerMenu.sendEmptyMessage(0);
			}
		}, 10, 10);
		for(ImageView iv : listIv){
			iv.setImageResource(R.drawable.ic_arrow_down);
		}
	}
	
	/**
	 * A refresh always requests page 1, while load-more requests the stored page. On success,
	 * refresh sets page to 2 and load-more increments it, so after a refresh and two load-mores
	 * pages 1, 2 and 3 were fetched and page is 4. A failed request leaves page unchanged, so a
	 * retry asks for the same page.
	 */
	private void loadData(final boolean bRefresh){
		int pageTmp = page;
		if(bRefresh)
			pageTmp = 1;
		RequestTask req = new RequestTask(ct, 
				10011, new RequestListener() {
					
					@Override
					public void responseResult(JSONObject jsonObject) {
						// The old rows are cleared only when a refresh response arrives, so the
						// previous results stay on screen while it loads.
						if(bRefresh){
							listData.clear();
							lvBusiness.stopRefresh();
						}else{
							lvBusiness.stopLoadMore();
						}
						try {
							if(bRefresh)
								page = 2;
							else
								page++;
							JSONArray items = jsonObject.optJSONArray("items");
							for(int i=0;i<items.length();i++){
								JSONObject json = items.getJSONObject(i);
								// Each hotel is tagged with the category id at response time; the
								// adapter and detail screens get it through the Hotel object.
								json.put("type", categoryId);
								listData.add(new Hotel(json));
							}
						} catch (JSONException e) {
							ToastUtil.showMessage(ct, "返回数据异常");
							e.printStackTrace();
						}
						adapter.notifyDataSetChanged();
					}
					
					@Override
					public void responseException(String errorMessage) {
						if(bRefresh){
							lvBusiness.stopRefresh();
						}else{
							lvBusiness.stopLoadMore();
						}
						ToastUtil.showMessage(ct, errorMessage);
					}
				}, bRefresh,null);
		
		// Without a cached location, a default BDLocation supplies the coordinates sent.
		BDLocation loc = DueFunCache.getInstance().loc;
		if(loc == null){
			loc = new BDLocation();
		}
		
		req.execute(
				new BasicNameValuePair("categoryId", categoryId+""),
				new BasicNameValuePair("subCategoryId", subCategoryId+""),
				new BasicNameValuePair("cityId", cityId+""),
				new BasicNameValuePair("areaId", areaId+""),
				new BasicNameValuePair("subAreaId", subAreaId+""),
				new BasicNameValuePair("sortId", sortId+""),
				new BasicNameValuePair("page", pageTmp+""),
				new BasicNameValuePair("pageSize", PAGE_SIZE+""),
				new BasicNameValuePair("longitude", loc.getLongitude()+""),
				new BasicNameValuePair("latitude", loc.getLatitude()+""),
				new BasicNameValuePair("startPrice", startPrice+""),
				new BasicNameValuePair("endPrice", endPrice+""),
				new BasicNameValuePair("keyword", keyword == null ? "" : keyword)
			);
	}

	/**
	 * Fetches the areas of the current city and category, checks the one matching areaId (or the
	 * first if none matches), fills the second list with that area's children and then opens the
	 * menu as MENU_AREA.
	 */
	private void showAreaItems(){
		RequestTask req = new RequestTask(ct, 
				10013, new RequestListener() {
					
					@Override
					public void responseResult(JSONObject jsonObject) {
						List<MenuListItem> list = new ArrayList<MenuListItem>();
						try {
							JSONArray items = jsonObject.optJSONArray("items");
							int cur = 0;
							for(int i=0;i<items.length();i++){
								JSONObject j = items.getJSONObject(i);
								String count = j.optString("count", "0");
								// An empty count string is treated as 0 so parseInt does not
								// throw.
								if("".equals(count))
									count = "0";
								MenuListItem item = new MenuListItem(-1, j.getString("name"), 
										Integer.parseInt(count), j);
								JSONArray jsonSubArea = j.optJSONArray("subAreas");
								if(jsonSubArea != null && jsonSubArea.length() > 0){
									item.showArrow(true);
								}
								list.add(item);
								// With no match, cur stays 0 and the first area is checked.
								if(j.getInt("id") == areaId)
									cur = i;
							}
							list.get(cur).setCheck(true);
							JSONObject jsonArea = items.getJSONObject(cur);
							JSONArray jsonSubArea = jsonArea.optJSONArray("subAreas");
							listMenu2Data.clear();
							for(int i=0;jsonSubArea!=null&&i<jsonSubArea.length();i++){
								JSONObject json = jsonSubArea.getJSONObject(i);
								// Children are tagged with their parent's id as areaId, the key
								// the second-level listener reads.
								json.put("areaId", jsonArea.optInt("id"));
								MenuListItem newItem = new MenuListItem(-1, json.optString("name", ""), -1, json);
								listMenu2Data.add(newItem);
								int subId = json.optInt("id", 0);
								if(subId == subAreaId){
									newItem.setCheck(true);
								}
							}
							adapterMenu2.notifyDataSetChanged();
							listMenuData.clear();
						} catch (Exception e) {
							listMenuData.clear();
							ToastUtil.showMessage(ct, "返回数据异常");
							e.printStackTrace();
						}
						listMenuData.addAll(list);
						adapterMenu.notifyDataSetChanged();
						
						curMenu = MENU_AREA;
						
						showMenu();
					}
					
					@Override
					public void responseException(String errorMessage) {
						ToastUtil.showMessage(ct, errorMessage);
					}
				}, true,null);
		req.execute(
				new BasicNameValuePair("cityId", cityId+""),
				new BasicNameValuePair("categoryId", categoryId+"")
			);
	}
	
	/**
	 * Fetches the categories, maps each category number to a fixed label and icon, checks the
	 * current one and fills the second list with its children before opening the menu as
	 * MENU_TYPE. The request's type parameter is "1" when categoryId is 1 and "2" otherwise.
	 */
	private void showTypeItems(){
		RequestTask req = new RequestTask(ct, 
				10014, new RequestListener() {
					
					@Override
					public void responseResult(JSONObject jsonObject) {
						List<MenuListItem> list = new ArrayList<MenuListItem>();
						try {
							JSONArray items = jsonObject.optJSONArray("items");
							int cur = 0;
							for(int i=0;i<items.length();i++){
								JSONObject j = items.getJSONObject(i);
								int type = j.getInt("category");
								String name = "全部";
								int imgId = R.drawable.ic_service_list_menu_all;
								// A category number outside 0 to 6 keeps the defaults set just
								// above.
								switch(type){
								case 0:
									name = "全部";imgId = R.drawable.ic_service_list_menu_all;
									break;
								case 1:
									name = "水疗";imgId = R.drawable.ic_service_list_menu_shuiliao;
									break;
								case 2:
									name = "KTV";imgId = R.drawable.ic_service_list_menu_ktv;
									break;
								case 3:
									name = "夜总";imgId = R.drawable.ic_service_list_menu_yezong;
									break;
								case 4:
									name = "酒吧";imgId = R.drawable.ic_service_list_menu_jiuba;
									break;
								case 5:
									name = "健身";imgId = R.drawable.ic_service_list_menu_jianshen;
									break;
								case 6:
									name = "娱乐";imgId = R.drawable.ic_service_list_menu_yule;
									break;
								}
								MenuListItem item = new MenuListItem(imgId, name, j.getInt("count"), j);
								JSONArray jsonSubCategories = j.optJSONArray("subCategories");
								if(jsonSubCategories != null && jsonSubCategories.length() > 0){
									item.showArrow(true);
								}
								list.add(item);
								// With categoryId 1 the entries' category values are matched
								// against subCategoryId, the same field the first-level listener
								// writes in that case.
								if(categoryId == 1){
									if(type == subCategoryId)
										cur = i;
								}else{
									if(type == categoryId)
										cur = i;
								}
							}
							list.get(cur).setCheck(true);
							listMenuData.clear();
							JSONObject jsonCategory = items.getJSONObject(cur);
							JSONArray jsonSubCategories = jsonCategory.optJSONArray("subCategories");
							listMenu2Data.clear();
							for(int i=0;jsonSubCategories!=null&&i<jsonSubCategories.length();i++){
								JSONObject json = jsonSubCategories.getJSONObject(i);
								json.put("category", jsonCategory.optInt("category"));
								MenuListItem newItem = new MenuListItem(-1, json.optString("name", ""), -1, json);
								listMenu2Data.add(newItem);
								int subId = json.optInt("id", 0);
								if(subId == subCategoryId){
									newItem.setCheck(true);
								}
							}
							adapterMenu2.notifyDataSetChanged();
						} catch (JSONException e) {
							listMenuData.clear();
							ToastUtil.showMessage(ct, "返回数据异常");
							e.printStackTrace();
						}
						listMenuData.addAll(list);
						adapterMenu.notifyDataSetChanged();
						
						curMenu = MENU_TYPE;
						showMenu();
					}
					
					@Override
					public void responseException(String errorMessage) {
						ToastUtil.showMessage(ct, errorMessage);
					}
				}, true,null);
		if(categoryId == 1){
			req.execute(
					new BasicNameValuePair("type", "1")
				);
		}else{
			req.execute(
					new BasicNameValuePair("type", "2")
				);
		}
	}
	
	/**
	 * Runs one animation tick per message, stepping the panel height by MENU_HEIGHT / 20. If the
	 * step does not divide evenly, the last step overshoots and the end branch clamps the height.
	 * With MENU_HEIGHT 333 the step is 16: growing goes 320, then 336, then clamps to 333 on the
	 * next tick.
	 */
	Handler handlerMenu = new Handler(){
		
		@Override
		public void dispatchMessage(Message msg) {
			if(bMenuShowed){
				if(lpMenuContent.height > 0){
					lpMenuContent.height -= MENU_HEIGHT / 20;
					layoutMenuContent.setLayoutParams(lpMenuContent);
				}else{
					// On collapse the whole menu is hidden and both flags reset, so the next
					// onClick opens a menu instead of closing it.
					handlerMenu.removeMessages(0);
					lpMenuContent.height = 0;
					layoutMenuContent.setLayoutParams(lpMenuContent);
					bMenuMoving = false;
					bMenuShowed = false;
					layoutMenu.setVisibility(View.GONE);
					timerMenu.cancel();
				}
			}else{
				if(lpMenuContent.height < MENU_HEIGHT){
					lpMenuContent.height += MENU_HEIGHT / 20;
					layoutMenuContent.setLayoutParams(lpMenuContent);
				}else{
					handlerMenu.removeMessages(0);
					bMenuMoving = false;
					bMenuShowed = true;
					lpMenuContent.height = MENU_HEIGHT;
					layoutMenuContent.setLayoutParams(lpMenuContent);
					// Stopping the timer ends the ticks; any tick already posted then finds the
					// height at its limit and repeats this end branch.
					timerMenu.cancel();
				}
			}
		}
	};
	
	/**
	 * Screen y of the header filter bar when listHandler last ran; a change schedules another
	 * check.
	 */
	int menuLastPos = -1;
	Handler listHandler = new Handler(){
		
		// Places the cover bar: pinned at the top once the header filter bar reaches or passes the
		// list's top edge, otherwise offset to lie exactly over the header copy. The top strip is
		// hidden first and shown only when pinned.
		@Override
		public void dispatchMessage(Message msg) {
			findViewById(R.id.service_list_layout_menu_top).setVisibility(View.INVISIBLE);
			// Past position 1 the header is scrolled off screen, so the bar is pinned without
			// measuring.
			if(lvBusiness.getFirstVisiblePosition() > 1){
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutMenuCover.getLayoutParams();
				lp.topMargin = 0;
				layoutMenuCover.setLayoutParams(lp);
				findViewById(R.id.service_list_layout_menu_top).setVisibility(View.VISIBLE);
			}else{
				int[] listLoc = new int[2];
				int[] headLoc = new int[2];
				lvBusiness.getLocationOnScreen(listLoc);
				layoutMenuHead.getLocationOnScreen(headLoc);
				if(headLoc[1] <= listLoc[1]){
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutMenuCover.getLayoutParams();
					lp.topMargin = 0;
					layoutMenuCover.setLayoutParams(lp);
					findViewById(R.id.service_list_layout_menu_top).setVisibility(View.VISIBLE);
				}else{
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutMenuCover.getLayoutParams();
					// For example, a header bar at screen y 400 over a list whose top is at y 150
					// gives a margin of 250, placing the cover exactly on the header copy.
					lp.topMargin = headLoc[1] - listLoc[1];
					layoutMenuCover.setLayoutParams(lp);
				}
				// The header may still move after the last scroll event, for instance during a
				// fling, so this keeps checking every 100 ms until its position stops changing.
				if(headLoc[1] != menuLastPos){
					menuLastPos = headLoc[1];
					listHandler.sendEmptyMessageDelayed(0, 100);
				}
			}
			
		}
	};

}
