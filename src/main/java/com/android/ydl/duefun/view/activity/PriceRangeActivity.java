/*
 * Lets the user pick a price range from a fixed list and returns it to the caller. The ranges are
 * built in memory as JSONObjects with from and to keys and shown through PriceRangeAdapter. A tap
 * puts those two ints into the result Intent with RESULT_OK and then finishes.
 */
package com.android.ydl.duefun.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.ydl.duefun.R;
import com.android.ydl.duefun.view.adapter.PriceRangeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 价格范围选择界面。
 */
public class PriceRangeActivity extends BaseActivity {
	
	private ListView lvPrice;
	private List<JSONObject> items;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_price_range);
		
		// action bar.
		initActionBar("价格范围", null);
		
		lvPrice = (ListView) findViewById(R.id.price_range_list);
		// loadJSONObjectFromServer makes no request; it only builds the six fixed entries, so the
		// list is ready before the adapter is set.
		items = loadJSONObjectFromServer();// 这里作为固定数据。
		lvPrice.setAdapter(new PriceRangeAdapter(ct, items));
		lvPrice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes items directly because the adapter is built on this same list.
				JSONObject json = items.get(position);
				if (json != null) {
					Intent it = new Intent();
					// Missing keys fall back to 0 through optInt.
					it.putExtra("from", json.optInt("from", 0));
					it.putExtra("to", json.optInt("to", 0));
					setResult(RESULT_OK, it);
				}
				finish();
			}
		});
	}

	/**
	 * 业务方法。加载价格范围数据。
	 */
	private List<JSONObject> loadJSONObjectFromServer() {
		// If a put throws, the entries added so far are still returned.
		List<JSONObject> list = new ArrayList<JSONObject>();
		try {
			JSONObject json = new JSONObject();
			// The first entry has both bounds 0 and the last has from 1000 with to 0; callers
			// receive these values exactly as stored.
			json.put("from", 0);
			json.put("to", 0);
			list.add(json);
			
			json = new JSONObject();
			json.put("from", 150);
			json.put("to", 300);
			list.add(json);
			
			json = new JSONObject();
			json.put("from", 301);
			json.put("to", 450);
			list.add(json);
			
			json = new JSONObject();
			json.put("from", 451);
			json.put("to", 600);
			list.add(json);
			
			json = new JSONObject();
			json.put("from", 601);
			json.put("to", 1000);
			list.add(json);
			
			json = new JSONObject();
			json.put("from", 1000);
			json.put("to", 0);
			list.add(json);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
