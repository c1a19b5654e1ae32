/*
 * Shows one business's detail screen, first from the JSON string passed in the "hotel" extra and
 * then from a fresh server response. onCreate parses that string into both the raw json object and
 * a Hotel, builds a list whose header carries the business details, and draws it with fillData. It
 * then starts loadData and registers a receiver for comment broadcasts. The json field and the
 * hotel object are kept in step: updates are written into json, hotel is rebuilt from it, and
 * fillData repaints. Clicks on the header, footer and action bar go through onClick to other
 * screens, the favorite request or a call dialog.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.ydl.duefun.DueFunApp;
import com.android.ydl.duefun.R;
import com.android.ydl.duefun.entity.Hotel;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.ToastUtil;
import com.android.ydl.duefun.view.adapter.ManagerListAdapter;
import com.android.ydl.duefun.view.widget.AlertDialogEx;
import com.android.ydl.duefun.view.widget.ViewPagerAd;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SangnaDetailActivity extends BaseActivity {
    private ViewPagerAd vpTop;
    private TextView tvImgCount, tvStar, tvPrice, tvVisits, tvLikes, tvDisLikes, tvName, tvPhone,
            tvAddress, tvServiceRank, tvEnvironmentRank, tvDetailNote, tvRemark;
    private RatingBar rbRank;
    private ImageView ivWifi, ivPark, ivFood, ivArrow;
    private ListView lvManager;
    /**
     * Index 0 always holds a placeholder manager with id -1, and real managers follow it. The
     * header view takes list position 0, so the placeholder sits at position 1 and managers start
     * at position 2.
     */
    private List<Hotel.HotelManager> listData;
    private ManagerListAdapter adapter;
    private LinearLayout layoutDetail;

    /**
     * Always rebuilt from json, so any change must be written into json first or the rebuild
     * discards it.
     */
    private Hotel hotel;
    private JSONObject json;
    private BroadcastReceiver receiver;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        // Only a default icon; fillData replaces it according to isFavorite.
        setRight("", R.drawable.ic_unfavorite);

        try {
            // Any exception while parsing ends the screen below with a toast before any view or
            // receiver is set up.
            json = new JSONObject(getIntent().getStringExtra("hotel"));
            hotel = new Hotel(json);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showMessage(ct, "程序异常");

            finish();
            return;
        }

        initActionBar(hotel.name, null);

        lvManager = (ListView) findViewById(R.id.simple_list_lv);

        listData = new ArrayList<>();
        // The placeholder is added before the adapter exists, so the list is never empty, even
        // while loadData is pending.
        listData.add(new Hotel.HotelManager(-1, "", "", "", "", 0, 0, ""));
        adapter = new ManagerListAdapter(ct, listData);

        LinearLayout loHead = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.head_sangna_detail, null);
        vpTop = (ViewPagerAd) loHead.findViewById(R.id.service_detail_vp);
        tvImgCount = (TextView) loHead.findViewById(R.id.service_detail_tv_img_count);
        tvStar = (TextView) loHead.findViewById(R.id.service_detail_tv_star);
        tvVisits = (TextView) loHead.findViewById(R.id.service_detail_tv_visits);
        tvServiceRank = (TextView) loHead.findViewById(R.id.service_detail_tv_service_rank);
        tvEnvironmentRank = (TextView) loHead.findViewById(R.id.service_detail_tv_environment_rank);
        tvLikes = (TextView) loHead.findViewById(R.id.service_detail_tv_likes);
        tvDisLikes = (TextView) loHead.findViewById(R.id.service_detail_tv_dislikes);
        tvName = (TextView) loHead.findViewById(R.id.service_detail_tv_name);
        rbRank = (RatingBar) loHead.findViewById(R.id.service_detail_rating_bar);
        tvPhone = (TextView) loHead.findViewById(R.id.service_detail_tv_phone);
        tvAddress = (TextView) loHead.findViewById(R.id.service_detail_tv_address);
        ivWifi = (ImageView) loHead.findViewById(R.id.service_detail_iv_wifi);
        ivPark = (ImageView) loHead.findViewById(R.id.service_detail_iv_park);
        ivFood = (ImageView) loHead.findViewById(R.id.service_detail_iv_food);
        tvDetailNote = (TextView) loHead.findViewById(R.id.service_detail_tv_detail_note);
        ivArrow = (ImageView) loHead.findViewById(R.id.service_detail_iv_arrow);
        layoutDetail = (LinearLayout) loHead.findViewById(R.id.service_detail_layout_detail);
        // The detail section starts collapsed; the detail label click in onClick toggles it.
        layoutDetail.setVisibility(View.GONE);
        tvPrice = (TextView) loHead.findViewById(R.id.service_detail_tv_price);
        tvRemark = (TextView) loHead.findViewById(R.id.service_detail_tv_remark);

        // The header is added before setAdapter, which older Android versions require for header
        // views.
        lvManager.addHeaderView(loHead);

        // The footer goes into the bottom layout outside the ListView, so it stays fixed instead
        // of scrolling with the rows.
        LinearLayout loFooter = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.footer_service_detail, null);
        loFooter.findViewById(R.id.service_detail_tv_footer).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.simple_list_layout_bottom)).addView(loFooter);

        loHead.findViewById(R.id.service_detail_layout_yuyue).setOnClickListener(this);
        // The reservation entry is shown only when hasBook is exactly 1.
        if (hotel.hasBook == 1) {
            loHead.findViewById(R.id.service_detail_layout_yuyue).setVisibility(View.VISIBLE);
        } else {
            loHead.findViewById(R.id.service_detail_layout_yuyue).setVisibility(View.GONE);
        }

        lvManager.setAdapter(adapter);
        lvManager.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Skip the header view and the placeholder row
                if (position >= 2) {
                    Intent it = new Intent(SangnaDetailActivity.this.ct, ManagerDetailActivity.class);
                    it.putExtra("hotel", hotel.toString());
                    // This converts the list position into an index into hotel.managers; for
                    // example, position 3 sends 1, the second manager.
                    it.putExtra("manager", position - 2);
                    startActivity(it);
                }
            }
        });

        loHead.findViewById(R.id.service_detail_layout_comment).setOnClickListener(this);
        tvPhone.setOnClickListener(this);
        loHead.findViewById(R.id.service_detail_layout_address).setOnClickListener(this);
        loHead.findViewById(R.id.service_detail_layout_detail_label).setOnClickListener(this);

        // The first paint uses the extra's data so the screen is filled while loadData's request
        // runs.
        fillData();

        loadData();
        initReveiver();
    }

    @Override
    protected void onDestroy() {
        // None is registered when a bad extra ended onCreate early.
        if (receiver != null)
            unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * 描述：初始化广播
     *
     */
    private void initReveiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("duefun.bc.comment");
        ct.registerReceiver(receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("duefun.bc.comment".equals(action)) {
                    // A broadcast without the "like" extra counts as a like.
                    boolean like = intent.getBooleanExtra("like", true);
                    try {
                        if (like) {
                            // The count is raised in both hotel and json, because hotel is rebuilt
                            // from json two steps later.
                            hotel.likes++;
                            json.put("likes", hotel.likes);
                        } else {
                            hotel.dislikes++;
                            json.put("dislikes", hotel.dislikes);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // If put failed, json lacks the new count, and the rebuilt hotel shows the old
                    // value.
                    hotel = new Hotel(json);

                    fillData();
                }
            }
        }, intentFilter);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
        case R.id.action_bar_layout_right:
            // The favorite request is sent only when checkLogin returns true.
            if (DueFunApp.getInstance().checkLogin(ct)) {
                favorite();
            }
            break;

        case R.id.service_detail_tv_footer:
            startActivity(new Intent(ct, AuthManagerActivity.class));
            break;

        case R.id.service_detail_layout_comment:
            Intent it = new Intent(ct, CommentActivity.class);
            it.putExtra("hotel", hotel.toString());
            startActivity(it);
            break;

        case R.id.service_detail_layout_address:
            it = new Intent(ct, MapActivity.class);
            it.putExtra("longitude", hotel.longitude);
            it.putExtra("latitude", hotel.latitude);
            it.putExtra("title", hotel.name);
            startActivity(it);
            break;

        case R.id.service_detail_layout_yuyue:
            it = new Intent(ct, OrderActivity.class);
            it.putExtra("hotel", hotel.toString());
            startActivity(it);
            break;

        case R.id.service_detail_layout_detail_label:
            // The note text, arrow icon and visibility are switched together, so the label always
            // describes the next action.
            if (layoutDetail.getVisibility() == View.VISIBLE) {
                tvDetailNote.setText("查看详情");
                ivArrow.setImageResource(R.drawable.ic_arrow_down);
                layoutDetail.setVisibility(View.GONE);
            } else {
                tvDetailNote.setText("收起详情");
                ivArrow.setImageResource(R.drawable.ic_arrow_up);
                layoutDetail.setVisibility(View.VISIBLE);
            }
            break;

        case R.id.service_detail_tv_phone:
            // The dialog shows the raw number, but the call strips hyphens, so "0571-1234" dials
            // "tel:05711234". ACTION_CALL dials straight away and needs the CALL_PHONE permission.
            new AlertDialogEx.Builder(ct).setMessage("是否现在拨打：" + hotel.phone).setPositiveButton("拨打", new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            ct.startActivity(new Intent(Intent.ACTION_CALL,
                                    Uri.parse("tel:" + hotel.phone.replace("-", ""))));
                        }
                    }, true).setNegativeButton("取消", null, true).show();
            break;
        }
    }

    private void fillData() {
        // Only 0 shows the unfavorited icon; any other value shows the favorited icon.
        if (hotel.isFavorite == 0) {
            setRight("", R.drawable.ic_unfavorite);
        } else {
            setRight("", R.drawable.ic_favorited);
        }

        List<ViewPagerAd.ViewPagerItem> list = new ArrayList<>();
        // Only the first image is shown in the pager
        for (Hotel.HotelImage img : hotel.images) {
            // Because of the break, the pager gets at most one item, and an empty image list gives
            // it none.
            list.add(new ViewPagerAd.ViewPagerItem(RequestTask.HOST + "uploadpic/shop/" + img.original, null, null));
            break;
        }
        vpTop.init(list);
        // With a single item there is nothing to swipe to, so scrolling is turned off.
        vpTop.setScrollable(false);
        vpTop.setOnClickListener(new ViewPagerAd.VPClickListener() {
            @Override
            public void OnClick(int pos, Object obj) {
                Intent it = new Intent(ct, ViewPagerActivity.class);
                ArrayList<String> imgs = new ArrayList<>();
                // The full-screen viewer gets every image URL, not just the first one shown in the
                // pager.
                for (Hotel.HotelImage img : hotel.images) {
                    imgs.add(RequestTask.HOST + "uploadpic/shop/" + img.original);
                }
                it.putExtra("imgs", imgs);
                startActivity(it);
            }
        });

        // The count covers all images, although the pager shows only one.
        tvImgCount.setText("共" + hotel.images.size() + "张");
        // Appending "" passes a String; passing an int to setText would be read as a resource id.
        tvStar.setText(hotel.star + "");
        tvVisits.setText(hotel.visits + "");
        tvServiceRank.setText(hotel.serviceRank + "");
        tvEnvironmentRank.setText(hotel.environmentRank + "");
        tvLikes.setText(hotel.likes + "");
        tvDisLikes.setText(hotel.dislikes + "");
        tvName.setText(hotel.name + "");
        rbRank.setRating((float) hotel.star);
        tvAddress.setText(hotel.address + "");

        if (hotel.hasWifi == 1) {
            ivWifi.setVisibility(View.VISIBLE);
        } else {
            ivWifi.setVisibility(View.GONE);
        }

        if (hotel.hasPark == 1) {
            ivPark.setVisibility(View.VISIBLE);
        } else {
            ivPark.setVisibility(View.GONE);
        }

        if (hotel.hasFood == 1) {
            ivFood.setVisibility(View.VISIBLE);
        } else {
            // The food icon uses INVISIBLE, which keeps its space, while wifi and park use GONE.
            ivFood.setVisibility(View.INVISIBLE);
        }

        tvPrice.setText(hotel.price + "");
        // The leading spaces indent the first line of the remark.
        tvRemark.setText("        " + hotel.remark);
    }

    /**
     * 描述：收藏
     *
     */
    private void favorite() {
        // Each call creates a new task; this screen identifies the favorite request by 10016.
        RequestTask req = new RequestTask(ct, 10016, new RequestListener() {
            @Override
            public void responseResult(JSONObject jsonObject) {
                // The response body is not read; any successful reply flips the local state and
                // icon.
                if (hotel.isFavorite == 1) {
                    hotel.isFavorite = 0;
                    setRight("", R.drawable.ic_unfavorite);
                    ToastUtil.showMessage(ct, "已从收藏列表移除");
                } else {
                    hotel.isFavorite = 1;
                    setRight("", R.drawable.ic_favorited);
                    ToastUtil.showMessage(ct, "已添加到收藏列表");
                }
            }

            @Override
            public void responseException(String errorMessage) {
                ToastUtil.showMessage(ct, errorMessage);
            }
        }, true, null);
        // This sends the opposite of the current state: isFavorite 1 sends "0" to remove, any
        // other value sends "1" to add.
        req.execute(new BasicNameValuePair("businessId", hotel.id), new BasicNameValuePair("isFavorite",
                hotel.isFavorite == 1 ? "0" : "1"));
    }

    /**
     * This fetches the full business record by id with request 10015 and replaces the data from
     * the extra.
     */
    private void loadData() {
        RequestTask req = new RequestTask(ct, 10015, new RequestListener() {
            @Override
            public void responseResult(JSONObject jsonObject) {
                // Replacing json as well keeps later like and dislike broadcasts working on the
                // fresh record.
                json = jsonObject;
                hotel = new Hotel(jsonObject);

                // Businesses of other categories are shown by BusinessDetailActivity
                if (hotel.categoryId != 1) {
                    Intent it = new Intent(ct, BusinessDetailActivity.class);
                    it.putExtra("hotel", hotel.toString());
                    startActivity(it);
                    finish();
                    return;
                }

                // The list is rebuilt from scratch with the placeholder first, so repeated loads
                // do not duplicate rows.
                listData.clear();
                listData.add(new Hotel.HotelManager(-1, "", "", "", "", 0, 0, ""));
                for (int i = 0; i < hotel.managers.size(); i++) {
                    Hotel.HotelManager manager = hotel.managers.get(i);
                    // This changes the manager objects inside hotel.managers as well, because the
                    // same objects are added to listData.
                    if (!manager.name.endsWith("经理")) {
                        manager.name = manager.name + "经理";
                    }
                    // Since the placeholder is at 0 and managers go in order, index i + 1 always
                    // equals the current size, so this appends.
                    listData.add(i + 1, manager);
                }
                adapter.notifyDataSetChanged();

                fillData();
            }

            @Override
            public void responseException(String errorMessage) {
                ToastUtil.showMessage(ct, errorMessage);
            }
        }, true, null);
        // Only the business id is sent; the response handler decides what happens next.
        req.execute(new BasicNameValuePair("businessId", hotel.id));
    }
}
