/*
 * Home tab showing a banner carousel of ads for the current city, a city label, and shortcuts to
 * business lists by category. The banner loads when the view is created, again whenever a
 * "duefun.bc.loc.result" broadcast arrives, and again through setloc when a city is chosen; each
 * load rebuilds linkItems and reinitialises the ViewPagerAd. The city name and id come from
 * DueFunSp, with fallbacks when none has been stored. The receiver registered in onCreateView is
 * unregistered in onDestroyView, so the two are paired over the view's lifetime.
 */
package com.android.ydl.duefun.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.ydl.duefun.R;
import com.android.ydl.duefun.db.DueFunSp;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.ToastUtil;
import com.android.ydl.duefun.view.widget.ViewPagerAd;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {

    /**
     * City label, refreshed from DueFunSp in onResume and set directly by setloc.
     */
    TextView tv_loc;// 区域显示
    /**
     * Kept so the same instance can be unregistered in onDestroyView.
     */
    private BroadcastReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        init(inflater.inflate(R.layout.fragment_home, container, false));
        tv_loc = (TextView) contentView.findViewById(R.id.tv_loc);
        // 点击事件
        contentView.findViewById(R.id.home_layout_jiuba).setOnClickListener(this);
        contentView.findViewById(R.id.home_layout_loc).setOnClickListener(this);
        contentView.findViewById(R.id.home_layout_yezong).setOnClickListener(this);
        contentView.findViewById(R.id.home_layout_shuiliao).setOnClickListener(this);
        contentView.findViewById(R.id.home_layout_jianshen).setOnClickListener(this);
        // 获取后台数据
        loadTopImgLink();
        initReveiver();
        return contentView;
    }

    @Override
    public void onDestroyView() {
        ct.unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so that a city saved while another screen was open shows up
        // here; the fallback label appears when no city has been stored.
        tv_loc.setText(DueFunSp.getString("sp.cur.city", "地区"));
    }

    private void initReveiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("duefun.bc.loc.result");
        // Registered on the host context ct rather than tied to the fragment, which is why
        // onDestroyView must unregister it explicitly.
        ct.registerReceiver(receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("duefun.bc.loc.result".equals(action)) {
                    loadTopImgLink();
                }
            }
        }, intentFilter);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        Intent it;
        switch (view.getId()) {
            case R.id.home_layout_jiuba:// 酒吧
                it = new Intent(ct, BusinessListActivity.class);
                // Every category shortcut opens the same list screen and differs only in the
                // categoryId extra (4, 3, 1 and 5 here).
                it.putExtra("categoryId", 4);
                startActivity(it);
                break;
            case R.id.home_layout_loc:// 选择定位
                // Started from the host activity, so the result is delivered to
                // MainFragmentActivity under CODE_CITY rather than to this fragment.
                getActivity().startActivityForResult(new Intent(ct, CityChooseActivity.class), MainFragmentActivity.CODE_CITY);
                break;
            case R.id.home_layout_yezong:// 夜总会
                it = new Intent(ct, BusinessListActivity.class);
                it.putExtra("categoryId", 3);
                startActivity(it);
                break;
            case R.id.home_layout_shuiliao:// 水疗
                it = new Intent(ct, BusinessListActivity.class);
                it.putExtra("categoryId", 1);
                startActivity(it);
                break;
            case R.id.home_layout_jianshen:// 健身
                it = new Intent(ct, BusinessListActivity.class);
                it.putExtra("categoryId", 5);
                startActivity(it);
                break;
            default:
                break;
        }
    }

    /**
     * 顶部大图连接
     */
    private void loadTopImgLink() {
        RequestTask req = new RequestTask(ct, 100110, new RequestListener() {
            @Override
            public void responseResult(JSONObject jsonObject) {
                // A fresh list is built for each response; if JSON parsing fails partway, the
                // items parsed before the error are kept and the carousel is still initialised
                // with them.
                linkItems = new ArrayList<ViewPagerAd.ViewPagerItem>();
                try {
                    JSONArray items = jsonObject.getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject j = items.getJSONObject(i);
                        // The image URL is RequestTask.HOST plus "uploadpic/ad/" plus the thumb
                        // name; the item's url becomes the object passed to the click listener.
                        linkItems.add(new ViewPagerAd.ViewPagerItem(RequestTask.HOST + "uploadpic/ad/" + j.getString("thumb"), "", j
                                .getString("url")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                vpLink = (ViewPagerAd) contentView.findViewById(R.id.home_vp_link);
                vpLink.init(linkItems);
                vpLink.setOnClickListener(new ViewPagerAd.VPClickListener() {
                    @Override
                    public void OnClick(int pos, Object obj) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            // The object is the ad's url string, opened with a VIEW intent; any
                            // failure, such as no app being able to handle it, is swallowed.
                            Uri content_url = Uri.parse((String) obj);
                            intent.setData(content_url);
                            ct.startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                });
            }
            
            @Override
            public void responseException(String errorMessage) {
                ToastUtil.showMessage(ct, errorMessage);
            }
        }, false, null);
        // The city id falls back to 2 when none has been stored, and type is always "1".
        req.execute(new BasicNameValuePair("cityId", DueFunSp.getInt("sp.cur.city.id", 2) + ""),
                new BasicNameValuePair("type", "1"));
    }

    List<ViewPagerAd.ViewPagerItem> linkItems;
    private ViewPagerAd vpLink;

    /**
     * Called from outside this fragment with the chosen city's name.
     */
    public void setloc(String loc) {
        tv_loc.setText(loc);
        loadTopImgLink();// the banner follows the chosen city
    }

}
