/*
 * Collects search criteria (city, service category, price range and keyword) and launches
 * BusinessListActivity with them when the confirm button is tapped. Each criterion is picked in a
 * separate activity started for a result. onActivityResult stores each pick in a field and shows
 * it in the matching text view, and the search button reads those same fields. Until a city is
 * picked here, cityId stays -1 and the city stored in DueFunSp is used instead, both for the
 * search and for the category screen. A broadcast receiver, registered in onCreateView and
 * unregistered in onDestroyView, keeps the location and fallback city labels current, and a
 * request loads the top image and its link.
 */
package com.android.ydl.duefun.view.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ydl.duefun.R;
import com.android.ydl.duefun.db.DueFunCache;
import com.android.ydl.duefun.db.DueFunSp;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.ImageUtils;
import com.android.ydl.duefun.utils.ToastUtil;
import com.android.ydl.duefun.view.adapter.PriceRangeAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends BaseFragment {
	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to tell which
	 * picker returned.
	 */
	private static final int CODE_CITY = 301;
	private static final int CODE_TYPE = 302;
	private static final int CODE_PRICE = 303;
	private static final int CODE_KEY = 304;

	private ImageView ivLink;

	private TextView tvLoc;
	private TextView tvCity;
	/**
	 * -1 means no city has been picked on this screen; any other value is the picked id, and it
	 * stops the city-change broadcast from overwriting tvCity.
	 */
	private int cityId = -1;
	private String city;// 城市名
	private TextView tvtype;
	/**
	 * Field defaults act as "not chosen": if the user skips a picker, the search sends categoryId
	 * 0, both prices 0 and a null keyword.
	 */
	private int categoryId;
	private TextView tvPrice;
	private float startPrice, endPrice;

	private TextView tvKey;
	private String keyword;

	/**
	 * Target of the image tap; it stays null until loadTopImgLink parses a response.
	 */
	private String link;
	private BroadcastReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		init(inflater.inflate(R.layout.fragment_search, container, false));

		ivLink = (ImageView) contentView.findViewById(R.id.search_iv_link);

		tvLoc = (TextView) contentView.findViewById(R.id.search_tv_loc);
		tvCity = (TextView) contentView.findViewById(R.id.search_tv_city);
		tvtype = (TextView) contentView.findViewById(R.id.search_tv_type);
		tvPrice = (TextView) contentView.findViewById(R.id.search_tv_price);
		tvKey = (TextView) contentView.findViewById(R.id.search_tv_key);

		// The location may not be known yet; the receiver fills in the address once the location
		// broadcast arrives.
		if (DueFunCache.getInstance().loc == null) {
			tvLoc.setText("当前：定位中");
		} else {
			tvLoc.setText("当前：" + DueFunCache.getInstance().loc.getAddrStr());
		}
		tvCity.setText(DueFunSp.getString("sp.cur.city", "请选择"));

		contentView.findViewById(R.id.search_layout_city).setOnClickListener(this);
		contentView.findViewById(R.id.search_layout_type).setOnClickListener(this);
		contentView.findViewById(R.id.search_layout_price).setOnClickListener(this);
		contentView.findViewById(R.id.search_layout_key).setOnClickListener(this);
		contentView.findViewById(R.id.search_btn_ok).setOnClickListener(this);
		contentView.findViewById(R.id.search_iv_link).setOnClickListener(this);

		initReveiver();
		loadTopImgLink();
		return contentView;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.search_iv_link:
			try {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(link);
				intent.setData(content_url);
				ct.startActivity(intent);
			} catch (Exception e) {
				// missing link or no app to open it
			}
			break;
		case R.id.search_layout_city:
			Intent it = new Intent(ct, CityChooseActivity.class);
			startActivityForResult(it, CODE_CITY);
			break;
		case R.id.search_layout_type:
			it = new Intent(ct, ServiceTypeActivity.class);
			// The category screen loads counts per city, so it gets the picked city or, with none
			// picked, the stored id with 2 as the default.
			if (-1 == cityId) {
				it.putExtra("areaId", DueFunSp.getInt("sp.cur.city.id", 2));
			} else {
				it.putExtra("areaId", cityId);
			}
			startActivityForResult(it, CODE_TYPE);
			break;
		case R.id.search_layout_price:
			it = new Intent(ct, PriceRangeActivity.class);
			startActivityForResult(it, CODE_PRICE);
			break;
		case R.id.search_layout_key:
			it = new Intent(ct, KeywordActivity.class);
			startActivityForResult(it, CODE_KEY);
			break;
		case R.id.search_btn_ok:
			it = new Intent(ct, BusinessListActivity.class);
			// Example: with nothing picked and no stored city, the search goes out with cityId 2
			// and the default name, plus categoryId 0, prices 0.0 and a null keyword.
			if (-1 == cityId) {
				it.putExtra("cityId", DueFunSp.getInt("sp.cur.city.id", 2));
				it.putExtra("city", DueFunSp.getString("sp.cur.city", "广州"));
			} else {
				it.putExtra("cityId", cityId);
				it.putExtra("city", city);
			}
			it.putExtra("categoryId", categoryId);
			it.putExtra("startPrice", startPrice);
			it.putExtra("endPrice", endPrice);
			it.putExtra("keyword", keyword);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	private void initReveiver() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("duefun.bc.loc.result");
		intentFilter.addAction("duefun.bc.cur.city.change");
		// The receiver is kept in a field so onDestroyView can unregister the same instance.
		ct.registerReceiver(receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// 定位失败时也会收到该广播，此时可能还没有位置
				if ("duefun.bc.loc.result".equals(action) && DueFunCache.getInstance().loc != null) {
					tvLoc.setText("当前：" + DueFunCache.getInstance().loc.getAddrStr());
				} else if ("duefun.bc.cur.city.change".equals(action)) {
					// Only the fallback label follows the stored city; once the user picks a city
					// here, cityId is no longer -1 and the broadcast leaves tvCity alone.
					if (-1 == cityId) tvCity.setText(DueFunSp.getString("sp.cur.city", "请选择"));
				}
			}
		}, intentFilter);
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView; each created view registers a new receiver,
		// so each destroyed view must remove it.
		ct.unregisterReceiver(receiver);
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result or one without data leaves every selection unchanged.
		if (Activity.RESULT_OK == resultCode && null != data) {
			String type = "";
			switch (requestCode) {
			case CODE_CITY:
				// A missing id falls back to 2, the same default used for the stored city.
				cityId = data.getIntExtra("id", 2);
				city = data.getStringExtra("name");
				tvCity.setText(city);
				// The label switches to black once a value is chosen; every picker below does the
				// same.
				tvCity.setTextColor(Color.parseColor("#000000"));
				break;
			case CODE_TYPE:
				categoryId = data.getIntExtra("type", 0);
				// Maps the category code to its label; a code outside 0 to 6 leaves type as the
				// empty string, so the label is cleared.
				switch (categoryId) {
				case 0:
					type = "全部分类";
					break;
				case 1:
					type = "桑拿、水疗";
					break;
				case 2:
					type = "KTV";
					break;
				case 3:
					type = "夜总、俱乐部";
					break;
				case 4:
					type = "酒吧";
					break;
				case 5:
					type = "健身";
					break;
				case 6:
					type = "娱乐";
					break;
				default:
					break;
				}
				tvtype.setText(type);
				tvtype.setTextColor(Color.parseColor("#000000"));
				break;
			case CODE_PRICE:
				// The picker returns ints, which are stored as floats and cast back for display.
				// For example, from 100 and to 300 give 100.0 and 300.0, and the label comes from
				// getPriceString(100, 300).
				startPrice = data.getIntExtra("from", 0);
				endPrice = data.getIntExtra("to", 0);
				tvPrice.setText(PriceRangeAdapter.getPriceString((int) startPrice, (int) endPrice));
				tvPrice.setTextColor(Color.parseColor("#000000"));
				break;
			case CODE_KEY:
				keyword = data.getStringExtra("keyword");
				tvKey.setText(keyword);
				tvKey.setTextColor(Color.parseColor("#000000"));
				break;
			default:
				break;
			}
		}
		// Every result is passed on to the superclass after handling, cancelled ones included.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void loadTopImgLink() {
		RequestTask req = new RequestTask(ct, 100110, new RequestListener() {
			@Override
			public void responseResult(JSONObject jsonObject) {
				try {
					// Only the first item is used. An empty array makes getJSONObject(0) throw,
					// which is caught below, leaving link null and the image view unchanged.
					JSONArray array = jsonObject.getJSONArray("items");
					JSONObject j = array.getJSONObject(0);
					link = j.getString("url");
					String url = RequestTask.HOST + "uploadpic/ad/" + j.getString("thumb");
					// The same demo drawable covers loading, an empty URL and a failed load, and
					// the bitmap is cached both in memory and on disk.
					DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pic_search_demo).showImageForEmptyUri(R.drawable.pic_search_demo).showImageOnFail(R.drawable.pic_search_demo).cacheOnDisk(true).considerExifParams(true).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new SimpleBitmapDisplayer()).build();
					ImageUtils.getInstance().SetImage(url, ivLink, options);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void responseException(String errorMessage) {
				ToastUtil.showMessage(ct, errorMessage);
			}
		}, false, null);
		// The image is chosen by the stored city, not by a city picked on this screen.
		NameValuePair[] params = {new BasicNameValuePair("cityId", DueFunSp.getInt("sp.cur.city.id", 2) + ""), new BasicNameValuePair("type", "3")};
		req.execute(params);
	}

}
