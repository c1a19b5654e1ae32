/*
 * Lets the user choose a city and returns the choice to the caller. On start it shows any cached
 * location from DueFunCache, builds an empty city list, requests cities from the server and
 * registers a receiver for location results. Tapping the location row spins the refresh icon and
 * asks PubUtils for a fresh location. Success and failure both broadcast "duefun.bc.loc.result",
 * and the receiver relabels the row whenever the cache holds a location. Choosing a city stores it
 * in DueFunSp, sets RESULT_OK with id and name extras, and finishes.
 */
package com.android.ydl.duefun.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ydl.duefun.R;
import com.android.ydl.duefun.db.DueFunCache;
import com.android.ydl.duefun.db.DueFunSp;
import com.android.ydl.duefun.entity.City;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.PubUtils;
import com.android.ydl.duefun.utils.ToastUtil;
import com.android.ydl.duefun.view.adapter.CityChooseAdapter;
import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityChooseActivity extends BaseActivity {

	private TextView tvCover;
	private TextView tvLoc;
	ImageView ivRefreshLoc;
	private ListView lvCity;

	private CityChooseAdapter adapter;
	private List<City> listCity;
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_choose);
		initActionBar("选择城市", null);
		tvLoc = (TextView) findViewById(R.id.city_choose_tv_loc);
		// With no cached location yet, the row shows the "定位中" (locating) placeholder until a
		// result broadcast arrives.
		if (DueFunCache.getInstance().loc == null)
			tvLoc.setText("定位中");
		else
			tvLoc.setText(DueFunCache.getInstance().loc.getAddrStr());
		ivRefreshLoc = (ImageView) findViewById(R.id.city_choose_iv_refresh_loc);
		findViewById(R.id.city_choose_layout_loc).setOnClickListener(this);
		tvCover = (TextView) findViewById(R.id.city_choose_tv_catalog);
		lvCity = (ListView) findViewById(R.id.city_choose_lv_city);
		initListView();
		loadCityInfoFromServer();
		initReveiver();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.city_choose_layout_loc:
			tvLoc.setText("定位中");
			// The refresh icon spins while locating, until it succeeds or fails.
			final Animation operatingAnim = AnimationUtils.loadAnimation(ct, R.anim.rotate_circle);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			ivRefreshLoc.startAnimation(operatingAnim);
			PubUtils.getCurLocString(ct, new PubUtils.LocResultCallBack() {
				@Override
				public void onSucess(BDLocation loc) {
					// This text is soon replaced by the receiver, which shows the same address
					// with the "当前：" prefix after the broadcast below.
					tvLoc.setText(loc.getAddrStr());
					DueFunCache.getInstance().loc = loc;
					sendBroadcast(new Intent("duefun.bc.loc.result"));
					operatingAnim.cancel();
				}

				@Override
				public void onFail() {
					// A failure still broadcasts, so the receiver shows an earlier cached location
					// if one exists; otherwise the label stays at "定位中".
					sendBroadcast(new Intent("duefun.bc.loc.result"));
					operatingAnim.cancel();
				}
			});

			break;

		default:
			break;
		}
	}

	private void initReveiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("duefun.bc.loc.result");
		// The receiver is kept in a field so onDestroy can unregister it.
		ct.registerReceiver(receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// 定位失败时也会收到该广播，此时可能还没有位置
				if ("duefun.bc.loc.result".equals(action) && DueFunCache.getInstance().loc != null) {
					tvLoc.setText("当前：" + DueFunCache.getInstance().loc.getAddrStr());
				}
			}
		}, intentFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	public void initListView() {
		// The adapter keeps this list reference, so later loads fill it in place instead of
		// replacing it.
		listCity = new ArrayList<City>();
		adapter = new CityChooseAdapter(ct, listCity);
		adapter.setOnSelectListener(new CityChooseAdapter.OnSelectListener() {

			@Override
			public void OnSelect(City city) {
				/** 将选择结果存入app */
				DueFunSp.putInt("sp.cur.city.id", city.getId());
				DueFunSp.putString("sp.cur.city", city.getName());
				Intent it = new Intent();
				it.putExtra("id", city.getId());
				it.putExtra("name", city.getName());
				setResult(RESULT_OK, it);
				finish();
			}
		});
		lvCity.setAdapter(adapter);
	}

	private void loadCityInfoFromServer() {
		// The response must contain both an "items" and a "hots" array; a missing one throws and
		// takes the catch path. Each entry becomes a City built from its id, an empty string and
		// its name.
		RequestTask req = new RequestTask(ct, 10012, new RequestListener() {
			@Override
			public void responseResult(JSONObject jsonObject) {
				List<City> hots = new ArrayList<City>();
				try {
					JSONArray items = jsonObject.getJSONArray("items");
					items = jsonObject.getJSONArray("hots");
					for (int i = 0; i < items.length(); i++) {
						JSONObject j = items.getJSONObject(i);
						hots.add(new City(j.getInt("id"), "", j.getString("name")));
					}
					// The old entries are cleared only after every entry parses. If parsing throws
					// partway, the toast shows, the old entries stay, and the cities parsed so far
					// are still appended below.
					listCity.clear();
				} catch (Exception e) {
					ToastUtil.showMessage(ct, "返回数据异常");
					e.printStackTrace();
				}

				listCity.addAll(hots);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void responseException(String errorMessage) {
				// A request error only shows a toast; the list keeps whatever it held.
				ToastUtil.showMessage(ct, errorMessage);
			}
		}, true, null);
		req.execute();
	}
}
