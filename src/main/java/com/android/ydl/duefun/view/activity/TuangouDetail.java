/*
 * Shows one business's group-buy deals. The header is filled from a JSON string passed as the
 * "data" intent extra, then loadData requests the deal items by that business's id and fills the
 * list below it. When the response arrives, the header's price range and deal count are recomputed
 * from the returned items. Tapping a row opens that item's "url" through an ACTION_VIEW intent.
 * The phone icon asks for confirmation and then places a call.
 */
package com.android.ydl.duefun.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ydl.duefun.R;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.ToastUtil;
import com.android.ydl.duefun.view.adapter.TuangouAdapter;
import com.android.ydl.duefun.view.widget.AlertDialogEx;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TuangouDetail extends BaseActivity {
	private ListView lvTuangou;
	private TuangouAdapter adapter;
	/**
	 * Owned by this activity and shared with the adapter, which renders it; loadData appends to
	 * this same list, so the adapter sees the new rows after notifyDataSetChanged.
	 */
	private List<JSONObject> listData;
	private TextView tvName;
	private TextView tvAddress;
    private TextView tvDistance;
    private TextView tvStartPrice;
    private TextView tvEndPrice;
    private TextView tvCount;
	
    /**
     * Parsed from the intent extra in onCreate; loadData sends it as "businessId", and the call
     * dialog uses phone.
     */
    private String hotelId;
    private String phone;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuangou_frame);
        initActionBar("详情", null);
        
        lvTuangou = (ListView) findViewById(R.id.tuangou_listview);
        LinearLayout loHead = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.head_tuangou_list, null);
        // The header is added before setAdapter, which older ListView versions require; it shifts
        // every data row down by one position.
        lvTuangou.addHeaderView(loHead);
        listData = new ArrayList<JSONObject>();
        adapter = new TuangouAdapter(ct, listData);
        lvTuangou.setAdapter(adapter);
        
        lvTuangou.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any failure here, such as a missing "url" field, is caught and ignored, so the
				// tap simply does nothing.
				try {
					Intent intent = new Intent();        
				    intent.setAction("android.intent.action.VIEW");    
				    // position 0 is the header view
				    Uri content_url = Uri.parse(listData.get(position-1).getString("url"));   
				    intent.setData(content_url);  
				    ct.startActivity(intent);
				} catch (Exception e) {
				}
			}
		});
        
        tvName = (TextView) loHead.findViewById(R.id.tuangou_tv_name);
        tvAddress = (TextView) loHead.findViewById(R.id.tuangou_tv_address);
        tvDistance = (TextView) loHead.findViewById(R.id.tuangou_tv_distance);
        tvStartPrice = (TextView) loHead.findViewById(R.id.tuangou_tv_start_price);
        tvEndPrice = (TextView) loHead.findViewById(R.id.tuangou_tv_end_price);
        tvCount = (TextView) loHead.findViewById(R.id.tuangou_tv_count);
        // The activity itself is the listener; the dialog is built in onClick below.
        loHead.findViewById(R.id.tuangou_iv_phone).setOnClickListener(this);
        
        try {
			// Values shown here are provisional: start price, end price and count are overwritten
			// once loadData's response arrives. If parsing fails, hotelId stays null and later
			// fields stay blank.
			JSONObject json = new JSONObject(getIntent().getStringExtra("data"));
			hotelId = json.getString("id");
			phone = json.getString("phone");
			tvName.setText(json.getString("name"));
			tvAddress.setText(json.getString("address"));
			// Two decimals, for example 1.2345 becomes "1.23".
			tvDistance.setText(String.format("%.2f", json.getDouble("distance")));
			tvStartPrice.setText(String.valueOf(json.getDouble("startPrice")));
			tvEndPrice.setText(String.valueOf(json.getDouble("endPrice")));
			tvCount.setText(String.valueOf(json.getInt("tuanCount")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        // Runs after hotelId is parsed, because the request sends it.
        loadData();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.tuangou_iv_phone:
			AlertDialogEx.Builder build = new AlertDialogEx.Builder(ct);
			build.setMessage("是否现在拨打："+phone).setPositiveButton("拨打", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hyphens are stripped before dialing, so "010-1234" becomes "tel:0101234";
					// ACTION_CALL dials without a further prompt.
					ct.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone.replace("-", ""))));
				}
			}, true).setNegativeButton("取消", null, true).show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Fetches the deal items asynchronously; request code 100110 and businessId select them, and
	 * the response updates both the list and the header.
	 */
	private void loadData() {
		RequestTask req = new RequestTask(ct, 100110, new RequestListener(){
			@Override
			public void responseResult(JSONObject json) {
				try {
					// The minimum starts at Double.MAX_VALUE so the first price replaces it; the
					// maximum starts at 0.
					double tempMin = Double.MAX_VALUE;
					double tempMax = 0;
					JSONArray array = json.getJSONArray("items");
					for (int i = 0; i < array.length(); i ++) {
						JSONObject item = array.getJSONObject(i);
						double itemValue = item.getDouble("price");
						// For prices 35, 20, 50 the loop ends with min 20 and max 50.
						if (itemValue < tempMin)
							tempMin = itemValue;
						if (itemValue > tempMax)
							tempMax = itemValue;
						// Items are appended, not replacing earlier rows.
						listData.add(item);
					}
					// With an empty array the minimum never changes, so it is reset and the header
					// shows 0 and 0.
					if (tempMin == Double.MAX_VALUE) tempMin = 0;
					adapter.notifyDataSetChanged();
					tvStartPrice.setText(String.valueOf(tempMin));
					tvEndPrice.setText(String.valueOf(tempMax));
					tvCount.setText(String.valueOf(array.length()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void responseException(String errMsg) {
				// On failure only a toast is shown; list and header keep their earlier values.
				ToastUtil.showMessage(ct, errMsg);
			}
		}, true, null);
		req.execute(new NameValuePair[]{new BasicNameValuePair("businessId", hotelId)});
	}

}
