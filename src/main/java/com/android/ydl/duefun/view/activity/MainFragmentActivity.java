/*
 * Hosts the app's main screen: a radio group switches four tab fragments in one container, a left
 * sliding menu opens from the action bar, and the action bar is reshaped for each tab. onCreate
 * builds the views in a fixed order. The action bar views and the sliding menu must exist before
 * the toolbar checks its first tab, because that tab's listener writes to both. It then asks for a
 * location, listens for app-wide broadcasts and queries the server for a newer version. City
 * choice, login timeout and location results reach the rest of the app through the shared
 * preferences, the shared cache and broadcasts.
 */
package com.android.ydl.duefun.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.ydl.duefun.DueFunApp;
import com.android.ydl.duefun.R;
import com.android.ydl.duefun.db.DueFunCache;
import com.android.ydl.duefun.db.DueFunSp;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.slidingmenu.lib.SlidingMenu;
import com.android.ydl.duefun.utils.FilePathUtils;
import com.android.ydl.duefun.utils.FileUtil;
import com.android.ydl.duefun.utils.PubUtils;
import com.android.ydl.duefun.utils.ToastUtil;
import com.android.ydl.duefun.view.widget.AlertDialogEx;
import com.android.ydl.duefun.view.widget.MenuView;
import com.baidu.location.BDLocation;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.io.File;

public class MainFragmentActivity extends FragmentActivity implements View.OnClickListener{


	/**
	 * Request code for the city picker; onActivityResult matches it to store the returned city.
	 */
	public static final int CODE_CITY = 101;
	public SlidingMenu slidingMenu = null;
	private View layoutMenu;
	private View layoutMenuRight;
	private ImageView ivMenu;
	private TextView tvTitle;
	private TextView tvRight;
	private ImageView ivRight;
	/**
	 * Holds this activity as a Context so that anonymous listeners and callbacks can reach it.
	 */
	protected Context ct;

	RadioGroup rg;

	HomeFragment homeFragment;
	SearchFragment searchFragment;
	CallRecordFragment callRecordFragment;
	MeFragment meFragment;
	/**
	 * Left-panel view made in initMenu; onResume and onDestroy call it, so it must exist before
	 * either runs.
	 */
	public MenuView menu; 
	private BroadcastReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_fragment);
		// Registers with the application's activity list; onDestroy removes it, and exitApp acts
		// on that list during a login timeout.
		DueFunApp.getInstance().addActivity(this);
		this.ct = this;

		// Order matters: initToolbar checks tab 0 at once, and that listener uses views from
		// initActionBar and the slidingMenu from initMenu.
		initActionBar();
		initMenu();
		initToolbar();
		initLoc();
		initReveiver();
		checkUpdate();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the menu's contents on every return to the foreground, not only on creation.
		menu.setData();
	}
	
	@Override
	protected void onDestroy() {
		DueFunApp.getInstance().removeActivity(this);
		menu.unregisterReceiver();
		// Unregisters the receiver that initReveiver registered in onCreate, so the pair stays
		// balanced.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; cancelled results fall through to super unchanged.
		if(RESULT_OK == resultCode){
			switch (requestCode) {
			case MainFragmentActivity.CODE_CITY:	//城市选择
				if(data != null){
					// A missing "id" extra defaults to 2. For example, a result of id 5 with a
					// city name stores 5 and that name, broadcasts the change and shows a toast.
					int id = data.getIntExtra("id", 2);
					String name = data.getStringExtra("name");
					DueFunSp.putInt("sp.cur.city.id", id);
					DueFunSp.putString("sp.cur.city", name);
					this.ct.sendBroadcast(new Intent("duefun.bc.cur.city.change"));
					ToastUtil.showMessage(this.ct, "当前城市已切换至"+name);
					// The title and home fragment are updated only while the first tab is showing;
					// on other tabs the title is set again when the home tab is next chosen.
					if(((RadioButton) rg.getChildAt(0)).isChecked() && homeFragment != null){
						// Reads the city back from preferences, which were written just above, so
						// the "广州" default applies only if that write was lost.
						homeFragment.setloc(DueFunSp.getString("sp.cur.city", "广州"));
						tvTitle.setText(name);
					}
				}
				break;
			case 8080:
				((RadioButton) rg.getChildAt(0)).setChecked(true); 
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_bar_layout_left:
			// Toggles the sliding menu from the action bar's left area, which is the only view
			// routed to this handler with a matching case.
			if(slidingMenu.isShowMenu()){
				slidingMenu.showContent();
			}else{
				slidingMenu.showMenu();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Back sends the whole task to the background instead of finishing this activity, and
			// returning false keeps super from handling the key.
			this.moveTaskToBack(true);
			return false;
		default:break;
		}
		return super.onKeyDown(keyCode, event);
	}


	private void initMenu(){
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		slidingMenu.setMenu(R.layout.fragment_left_panel);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setBackgroundResource(R.drawable.left_bg);
		int mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		// Sets the behind offset to a quarter of the screen width, so a 1080 px wide screen gives
		// 270 px.
		slidingMenu.setBehindOffset((int) (mScreenWidth*0.25f));
		slidingMenu.setBehindScrollScale(.5f);
		slidingMenu.setShadowWidth(300);
		slidingMenu.setFadeDegree(0.9f);
		// Wraps the activity's content view so the menu slides beneath it; the menu layout must be
		// set first.
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		menu = new MenuView(this); 
	}



	/**
	 * Adds a hide for each tab fragment that has been created so far and leaves null ones out.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (homeFragment != null)
			transaction.hide(homeFragment);
		if (searchFragment != null)
			transaction.hide(searchFragment);
		if (callRecordFragment != null)
			transaction.hide(callRecordFragment);
		if (meFragment != null)
			transaction.hide(meFragment);

	}

	private void initToolbar(){

		rg = (RadioGroup) findViewById(R.id.main_radio_group);

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button id to a tab index; an unknown id leaves -1, which hits
				// the default case and commits an empty transaction.
				int index = -1;  
				if (checkedId == R.id.main_rb_home) {
					index = 0;
				} else if (checkedId == R.id.main_rb_search) {
					index = 1;
				} else if (checkedId == R.id.main_rb_order) {
					index = 2;
				} else if (checkedId == R.id.main_rb_me) {
					index = 3;
				} 

				FragmentTransaction fragmentTransaction = getSupportFragmentManager()  
						.beginTransaction();  
				switch (index) {  
				case 0:  
					tvCallClean.setVisibility(View.GONE);
					tvCallEdit.setVisibility(View.GONE);
					layoutMenuRight.setVisibility(View.GONE);
					selectTabLay.setVisibility(View.GONE);
					// Only the home tab lets a touch at the edge open the sliding menu; the other
					// tabs set the touch mode to none.
					slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
					// Shows the stored city as the title, or "今晚去哪玩" if no city has been saved
					// yet.
					tvTitle.setText(DueFunSp.getString("sp.cur.city", "今晚去哪玩"));
					layoutMenuRight.setVisibility(View.GONE);
					layoutMenu.setVisibility(View.VISIBLE);
					// Each fragment is made the first time its tab is chosen and kept in a field,
					// so later switches reuse the same instance.
					if (homeFragment == null) {  
						homeFragment = new HomeFragment();  
					}  
					fragmentTransaction.replace(R.id.main_fragment_content, homeFragment);		
					break;  
				case 1:
					tvCallClean.setVisibility(View.GONE);
					tvCallEdit.setVisibility(View.GONE);
					selectTabLay.setVisibility(View.GONE);
					layoutMenuRight.setVisibility(View.GONE);
					slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
					tvTitle.setText("搜索");
					layoutMenuRight.setVisibility(View.GONE);
					layoutMenu.setVisibility(View.GONE);
					if (searchFragment == null) {  
						searchFragment = new SearchFragment();  
					}  
					fragmentTransaction.replace(R.id.main_fragment_content, searchFragment);
					break;  
				case 2:
					tvCallClean.setVisibility(View.GONE);
					tvCallEdit.setVisibility(View.VISIBLE);
					selectTabLay.setVisibility(View.VISIBLE);
					layoutMenuRight.setVisibility(View.VISIBLE);
					slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
					tvTitle.setText("订单");
					layoutMenuRight.setVisibility(View.GONE);
					layoutMenu.setVisibility(View.GONE);
					if (callRecordFragment == null) {  
						callRecordFragment = new CallRecordFragment();  
					}  
					fragmentTransaction.replace(R.id.main_fragment_content, callRecordFragment);
					if(callRecordFragment!=null){
						// Resets the order sub-tabs to the left choice each time the order tab is
						// shown.
						onSelectClick(true);
					}
					break;  
				case 3:
					tvCallClean.setVisibility(View.GONE);
					tvCallEdit.setVisibility(View.GONE);
					layoutMenuRight.setVisibility(View.GONE);
					selectTabLay.setVisibility(View.GONE);
					slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
					tvTitle.setText("个人中心");
					layoutMenuRight.setVisibility(View.GONE);
					ivRight.setImageResource(R.drawable.ic_action_bar_setting);
					tvRight.setText("");
					layoutMenu.setVisibility(View.GONE);
					if (meFragment == null) {
						meFragment = new MeFragment();
					}
					fragmentTransaction.replace(R.id.main_fragment_content, meFragment);
					break;  
				default:
					break;
				}  
				// commitAllowingStateLoss lets a tab switch go through even after the activity
				// state has been saved, at the cost of the switch being lost on restore.
				fragmentTransaction.commitAllowingStateLoss();
			}  
		});

		((RadioButton) rg.getChildAt(0)).setChecked(true);  
	}


	LinearLayout selectTabLay;
	TextView tvLeftCall;
	TextView tvRightCall;
	public TextView tvCallClean; 
	public TextView tvCallEdit; 

	private void initActionBar(){
		LinearLayout layCenter = (LinearLayout)findViewById(R.id.layCenter);
		layCenter.setVisibility(View.VISIBLE);
		// Inflates the sub-tab bar into layCenter. With a root given, inflate returns layCenter
		// itself, so selectTabLay refers to the container.
		selectTabLay = (LinearLayout) LayoutInflater.from(ct).inflate(R.layout.view_top_selecttab, layCenter);
		tvCallClean = (TextView) findViewById(R.id.tvCallClean);
		tvCallEdit = (TextView) findViewById(R.id.tvCallEdit);
		tvCallClean.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// Clicks reach the fragment only while the order tab (third button) is checked and
				// its fragment exists.
				if(((RadioButton) rg.getChildAt(2)).isChecked()){
					if(callRecordFragment!=null){
						callRecordFragment.tvCallCleanOnClick();
					}
				}
			}
		});

		tvCallEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(((RadioButton) rg.getChildAt(2)).isChecked()){
					if(callRecordFragment!=null){
						callRecordFragment.tvCallEditOnClick();
					}
				}
			}
		});

		tvLeftCall = (TextView) findViewById(R.id.tvLeftCall);
		tvRightCall = (TextView) findViewById(R.id.tvRightCall);
		tvLeftCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restyles the sub-tabs before asking the order fragment to reload with the left
				// selection (true) or the right selection (false).
				onSelectClick(true);
				if(((RadioButton) rg.getChildAt(2)).isChecked()){
					if(callRecordFragment!=null){
						callRecordFragment.refreshData(true);
					}
				}
			}
		});

		tvRightCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSelectClick(false);
				if(((RadioButton) rg.getChildAt(2)).isChecked()){
					if(callRecordFragment!=null){
						callRecordFragment.refreshData(false);
					}
				}
			}
		});
		// Sets the starting sub-tab style; tvLeftCall and tvRightCall must be found before this
		// call.
		onSelectClick(true);
		
		
		layoutMenu = findViewById(R.id.action_bar_layout_left);
		layoutMenuRight = findViewById(R.id.action_bar_layout_right);
		ivMenu = (ImageView) findViewById(R.id.action_bar_iv_left);
		tvTitle = (TextView) findViewById(R.id.action_bar_tv_title);
		tvRight = (TextView) findViewById(R.id.action_bar_tv_right);
		ivRight = (ImageView) findViewById(R.id.action_bar_iv_right);

		tvRight.setText("编辑");

		ivMenu.setImageResource(R.drawable.ic_main_menu);
		layoutMenu.setOnClickListener(this);
		// The "编辑" text set above is cleared here, so the right action area starts with only the
		// settings icon and stays hidden.
		tvRight.setText("");
		ivRight.setImageResource(R.drawable.ic_action_bar_setting);
		layoutMenuRight.setVisibility(View.GONE);
		// The right area shares this activity's onClick, whose switch has no case for it, so its
		// clicks do nothing.
		layoutMenuRight.setOnClickListener(this);
	}
	
	/**
	 * Swaps theme and white colours and backgrounds between the two sub-tabs, so that exactly one
	 * is drawn as selected.
	 */
	private void onSelectClick(boolean isLefted){
		if(isLefted){
			tvLeftCall.setTextColor(getResources().getColor(R.color.theme));
			tvLeftCall.setBackgroundResource(R.drawable.tab_select_bg_left_white);
			tvRightCall.setTextColor(getResources().getColor(R.color.white));
			tvRightCall.setBackgroundResource(R.drawable.tab_select_bg_right_theme);
		}else{
			tvRightCall.setTextColor(getResources().getColor(R.color.theme));
			tvRightCall.setBackgroundResource(R.drawable.tab_select_bg_right_white);
			tvLeftCall.setTextColor(getResources().getColor(R.color.white));
			tvLeftCall.setBackgroundResource(R.drawable.tab_select_bg_left_theme);
		}
	}


	private void initReveiver(){
		IntentFilter intentFilter = new IntentFilter();  
		intentFilter.addAction("duefun.bc.log.timeout"); 
		intentFilter.addAction("duefun.bc.loc.result"); 
		intentFilter.addAction("duefun.bc.cur.city.change"); 
		// The receiver is kept in a field so that onDestroy can unregister the same instance.
		this.ct.registerReceiver(receiver = new BroadcastReceiver() {  
			@Override  
			public void onReceive(Context context, Intent intent) {  
				String action = intent.getAction();  
				if ("duefun.bc.log.timeout".equals(action)) {
					ToastUtil.showMessage(ct, "登录超时，请重新登录");
					// Shows the timeout toast first, then waits 3000 ms before shutting down so
					// the user can read it.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							// Tells the analytics agent the process is ending, closes all tracked
							// activities, then relaunches the app's launcher activity in a new
							// task.
							MobclickAgent.onKillProcess(MainFragmentActivity.this);
							DueFunApp.getInstance().exitApp();
							android.content.Intent it = getBaseContext().getPackageManager()
									.getLaunchIntentForPackage(getBaseContext().getPackageName());
							it.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP 
									| android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(it);
						}

					}, 3000);
				} else if ("duefun.bc.cur.city.change".equals(action)) {
					// city change needs no handling here
				}
			}  
		}, intentFilter);  
	}


	private void checkUpdate(){
		// Sends request 100213 and gets the latest version and download URL back through the
		// listener.
		RequestTask req = new RequestTask(this.ct, 100213, 
				new RequestListener() {

			@Override
			public void responseResult(JSONObject jData) {
				final String version = jData.optString("version");
				final String downUrl =  jData.optString("downUrl");
				try {
					PackageManager manager = ct.getPackageManager();
					PackageInfo info = manager.getPackageInfo(ct.getPackageName(), 0);
					String versionCur = info.versionName;
					// Any versionName that differs from the server's version counts as an update,
					// including an older or empty server value; the server value is stored before
					// the prompt appears.
					if (! versionCur.equals(version) ) {
						DueFunSp.putString("sp.last.check.version", version);
						new AlertDialogEx.Builder(ct).setMessage("检测到新版本，是否升级？")
						.setPositiveButton("升级", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								String fileName = ct.getPackageName()+version+".apk";
								// Stops if the built name holds a path separator, since
								// File.getName would then return only its last segment and the two
								// would differ.
								if (!fileName.equals(new File(fileName).getName())) {
									return;
								}
								String savePath = FilePathUtils.getIntance(ct).getDefaultFilePath()
										+"/"+fileName;
								// Saves the package under the default file directory as package
								// name plus version plus ".apk", then downloads and opens it.
								FileUtil.downloadAndOpenFile(ct, downUrl,savePath);
							}
						}, true).setNegativeButton("下次", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						}, true).show();
					}
				} catch (Exception e) {
				}
			}
			@Override
			public void responseException(String strExceptionMsg) {
			}
		}, false, null);
		req.execute();
	}

	private void initLoc(){
		PubUtils.getCurLocString(this.ct, new PubUtils.LocResultCallBack() {
			
			@Override
			public void onSucess(BDLocation loc) {
				// Places the location in the shared cache before broadcasting, so any receiver
				// that reads the cache on "duefun.bc.loc.result" sees the new value.
				DueFunCache.getInstance().loc = loc;
				MainFragmentActivity.this.sendBroadcast(new Intent("duefun.bc.loc.result"));
			}
			
			@Override
			public void onFail() {
			}
		});
		
	}


}
