/*
 * Shows one business: a header with photos, ratings, facilities, price, managers and the first
 * comments, above a comment list. It starts from a JSON "hotel" extra, then requests the full
 * record (request 10015) and a comment page (request 100111). When the record arrives, initView
 * rebuilds the header and fillData fills it, unless the business has categoryId 1, which is handed
 * to SangnaDetailActivity instead. The hotel field is shared by every request and click handler,
 * so each reads whatever the latest response set. The action bar's right button toggles the
 * favorite flag through request 10016.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.ydl.duefun.DueFunApp;
import com.android.ydl.duefun.R;
import com.android.ydl.duefun.entity.Hotel;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.ToastUtil;
import com.android.ydl.duefun.view.adapter.CommentListAdapter;
import com.android.ydl.duefun.view.adapter.ManagerListAdapter;
import com.android.ydl.duefun.view.widget.AlertDialogEx;
import com.android.ydl.duefun.view.widget.NoScrollListView;
import com.android.ydl.duefun.view.widget.ViewPagerAd;
import com.android.ydl.duefun.view.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessDetailActivity extends BaseActivity {
    private XListView lvComment;
    private Hotel hotel;
    private ArrayList<CommentListAdapter.CommentItem> listData;
    private List<Hotel.HotelManager> mlistData;
    private CommentListAdapter adapter;

    /**
     * Comment page number sent with request 100111; it starts at 1 and grows by one after each
     * successful response.
     */
    int page = 1;

    /**
     * The hotel JSON last parsed, first from the intent extra and then from the loadData response.
     */
    private JSONObject json;

    private LinearLayout loHead;
    private ViewPagerAd vpTop;
    private TextView tvImgCount;
    private TextView tvStar;
    private TextView tvVisits;
    private TextView tvServiceRank;
    private TextView tvEnvironmentRank;
    private TextView tvLikes;
    private TextView tvDisLikes;
    private TextView tvName;
    private RatingBar rbRank;
    private Button btnPhone;
    private TextView tvAddress;
    private TextView tvCommentCount;
    private ImageView ivWifi;
    private ImageView ivPark;
    private ImageView ivFood;
    private TextView tvDetailNote;
    private ImageView ivArrow;
    private LinearLayout layoutDetail;
    private TextView tvPrice;
    private TextView tvRemark;
    private NoScrollListView lvManager;//经理列表
    ManagerListAdapter madapter;
    /**
     * Every comment loaded so far, kept before listData is cut to three; passed whole to
     * CommentListActivity.
     */
    ArrayList<CommentListAdapter.CommentItem> allcomment = new ArrayList<CommentListAdapter.CommentItem>();
    private BroadcastReceiver mRefreshBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initActionBar and initView look up views in it.
        setContentView(R.layout.activity_simple_xlist);
        setRight("", R.drawable.ic_unfavorite);
        try {
            // A missing or malformed extra throws here; finishing and returning keeps the later
            // steps from reading a null hotel.
            json = new JSONObject(getIntent().getStringExtra("hotel"));
            hotel = new Hotel(json);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showMessage(ct, "程序异常");
            finish();
            return;
        }
        // A null right menu leaves the right area hidden until fillData calls setRight with the
        // favorite icon.
        initActionBar(hotel.name, null);
        initView();
        // Both requests use the intent's hotel id; the header shows the intent data until
        // loadData's response replaces it.
        loadData();
        loadComment(false);
        // This also fills the header from the intent's hotel, since it ends by calling fillData.
        initReveiver();
    }

    @Override
    protected void onDestroy() {
        // None is registered when a bad extra ended onCreate early.
        if (mRefreshBroadcastReceiver != null)
            unregisterReceiver(mRefreshBroadcastReceiver);
        super.onDestroy();
    }

    private void initView() {
        lvComment = (XListView) findViewById(R.id.simple_list_lv);
        lvComment.setTouchAction(false);
        lvComment.setBackgroundResource(R.drawable.pic_service_ktv_bg);
        // Fresh lists on each run: initView runs again on every loadData response, and the
        // adapters below are rebuilt on these lists.
        listData = new ArrayList<CommentListAdapter.CommentItem>();
        mlistData = new ArrayList<Hotel.HotelManager>();
    	mlistData.clear();
    	// 第一项为占位，点击时跳过
    	mlistData.add(new Hotel.HotelManager(-1L, "", "", "", "", 0, 0, ""));
    	// Managers go in after the placeholder, so manager i sits at position i + 1. A name not
    	// already ending in 经理 gets it appended, and the change is made on the hotel's own manager
    	// object.
    	for(int i = 0; i<hotel.managers.size(); i++){
    		Hotel.HotelManager manager = hotel.managers.get(i);
    		if(!manager.name.endsWith("经理")){
    			manager.name = manager.name + "经理";
    		}
    		
			mlistData.add(i+1,manager);
    	}
        adapter = new CommentListAdapter(ct, listData);
        madapter = new ManagerListAdapter(ct, mlistData);
        // On a rebuild the earlier header is still attached to the list, so it is removed before
        // the new one is added.
        if (loHead != null)
            lvComment.removeHeaderView(loHead);
        loHead = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.head_business_detail, null);
        // Category 4 uses a different header layout, the theme color as background, and switches
        // both adapters into that mode; every other category sets the manager adapter the other
        // way.
        if(hotel.categoryId==4){
        	loHead = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.head_business_jiuba_detail, null);
        	lvComment.setBackgroundResource(R.color.theme);
        	adapter.isJiuba();
        	madapter.isJiubaNYezong(true, false);
        }else {
        	madapter.isJiubaNYezong(false, true);
		}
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
        btnPhone = (Button) loHead.findViewById(R.id.service_detail_btnPhone);
        tvAddress = (TextView) loHead.findViewById(R.id.service_detail_tv_address);
        lvManager = (NoScrollListView) loHead.findViewById(R.id.lvManager);
        tvCommentCount = (TextView) loHead.findViewById(R.id.service_detail_tv_comment_count);
        ivWifi = (ImageView) loHead.findViewById(R.id.service_detail_iv_wifi);
        ivPark = (ImageView) loHead.findViewById(R.id.service_detail_iv_park);
        ivFood = (ImageView) loHead.findViewById(R.id.service_detail_iv_food);
        tvDetailNote = (TextView) loHead.findViewById(R.id.service_detail_tv_detail_note);
        ivArrow = (ImageView) loHead.findViewById(R.id.service_detail_iv_arrow);
        layoutDetail = (LinearLayout) loHead.findViewById(R.id.service_detail_layout_detail);
        layoutDetail.setVisibility(View.GONE);
        tvPrice = (TextView) loHead.findViewById(R.id.service_detail_tv_price);
        tvRemark = (TextView) loHead.findViewById(R.id.service_detail_tv_remark);

        lvComment.addHeaderView(loHead);
        lvManager.setAdapter(madapter);
        lvManager.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the placeholder row; position 2, for example, opens the manager at
				// index 1 of hotel.managers.
				if(position>0){
					Intent it = new Intent(ct, ManagerDetailActivity.class);
					it.putExtra("hotel", hotel.toString());
					it.putExtra("manager", position-1);
					startActivity(it);
				}
			}
		});
        lvComment.setAdapter(adapter);
        // Load-more is on until the first comment response turns it off.
        lvComment.setPullLoadEnable(true);
        lvComment.setPullRefreshEnable(false);
        lvComment.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadComment(true);
            }
        });
        // These header areas route to onClick below; the booking area is shown only when hasBook
        // is 1.
        loHead.findViewById(R.id.service_detail_layout_comment).setOnClickListener(this);
        btnPhone.setOnClickListener(this);
        loHead.findViewById(R.id.service_detail_layout_address).setOnClickListener(this);
        loHead.findViewById(R.id.service_detail_layout_yuyue).setOnClickListener(this);
        if (hotel.hasBook == 1) {
            loHead.findViewById(R.id.service_detail_layout_yuyue).setVisibility(View.VISIBLE);
        } else {
            loHead.findViewById(R.id.service_detail_layout_yuyue).setVisibility(View.GONE);
        }
        loHead.findViewById(R.id.service_detail_lo_comment).setOnClickListener(this);
        loHead.findViewById(R.id.service_detail_layout_detail_label).setOnClickListener(this);
    }

    private void initReveiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("duefun.bc.comment");

        mRefreshBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("duefun.bc.comment".equals(action)) {
                    @SuppressWarnings("unused")
                    int star = intent.getIntExtra("star", 0);
                    @SuppressWarnings("unused")
                    String commet = intent.getStringExtra("commet");
                    @SuppressWarnings("unused")
                    int price = intent.getIntExtra("price", 0);
                }
            }
        };
        ct.registerReceiver(mRefreshBroadcastReceiver, intentFilter);
        fillData();
    }

    @Override
    public void onClick(View v) {
        // Lets the base class finish the screen on the back area; the switch below handles the
        // rest.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.action_bar_layout_right:
                // favorite runs only when checkLogin returns true.
                if (DueFunApp.getInstance().checkLogin(ct)) {
                    favorite();
                }
                break;
            case R.id.service_detail_layout_comment:
                Intent it = new Intent(ct, CommentActivity.class);
                it.putExtra("hotel", hotel.toString());
                startActivity(it);
                break;
            case R.id.service_detail_btnPhone:
                new AlertDialogEx.Builder(ct)
                        .setMessage("是否现在拨打：" + hotel.phone)
                        .setPositiveButton("拨打", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Dashes are removed before building the tel: URI, so "010-1234"
                                // becomes "tel:0101234".
                                ct.startActivity(new Intent(Intent.ACTION_CALL,
                                        Uri.parse("tel:" + hotel.phone.replace("-", ""))));
                            }
                        }, true)
                        .setNegativeButton("取消", null, true)
                        .show();
                break;
            case R.id.service_detail_layout_address:
                Intent it1 = new Intent(ct, MapActivity.class);
                it1.putExtra("longitude", hotel.longitude);
                it1.putExtra("latitude", hotel.latitude);
                it1.putExtra("title", hotel.name);
                startActivity(it1);
                break;
            case R.id.service_detail_layout_yuyue:
                Intent it2 = new Intent(ct, OrderActivity.class);
                it2.putExtra("hotel", hotel.toString());
                startActivity(it2);
                break;
            case R.id.service_detail_layout_detail_label:
                // The detail area starts GONE from initView, so the first tap expands it and swaps
                // the label and arrow.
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
            case R.id.service_detail_lo_comment:
                Intent it3 = new Intent(ct, CommentListActivity.class);
                it3.putExtra("showDetail", true);
                it3.putExtra("hotelId", hotel.id);
                // The full comment list, not just the three shown here, goes to the next screen.
                it3.putExtra("CommentList", allcomment);
                it3.putExtra("hotel", hotel.toString());
                startActivity(it3);
                break;
        }
    }

    private void fillData() {
        // isFavorite 0 shows the unfavorited icon; any other value shows the favorited one.
        if (hotel.isFavorite == 0) {
            setRight("", R.drawable.ic_unfavorite);
        } else {
            setRight("", R.drawable.ic_favorited);
        }
        List<ViewPagerAd.ViewPagerItem> list = new ArrayList<ViewPagerAd.ViewPagerItem>();
        // 顶部只展示第一张图片
        for (Hotel.HotelImage img : hotel.images) {
            list.add(new ViewPagerAd.ViewPagerItem(RequestTask.HOST + "uploadpic/shop/"
                    + img.original, null, null));
            break;
        }
        vpTop.init(list);
        vpTop.setScrollable(false);
        // Tapping the pager opens a viewer with every image's URL, although the pager itself holds
        // one.
        vpTop.setOnClickListener(new ViewPagerAd.VPClickListener() {

            @Override
            public void OnClick(int pos, Object obj) {
                Intent it = new Intent(ct, ViewPagerActivity.class);
                ArrayList<String> imgs = new ArrayList<String>();
                for (Hotel.HotelImage img : hotel.images) {
                    imgs.add(RequestTask.HOST + "uploadpic/shop/"
                            + img.original);
                }
                it.putExtra("imgs", imgs);
                startActivity(it);
            }
        });
        tvImgCount.setText("共" + hotel.images.size() + "张");
        tvStar.setText(hotel.star + "");
        tvVisits.setText(hotel.visits + "");
        tvServiceRank.setText(hotel.serviceRank + "");
        tvEnvironmentRank.setText(hotel.environmentRank + "");
        tvLikes.setText(hotel.likes + "");
        tvDisLikes.setText(hotel.dislikes + "");
        tvName.setText(hotel.name + "");
        rbRank.setRating((float) hotel.star);
        tvAddress.setText(hotel.address + "");
        // A provisional count; loadComment's response overwrites it with the server's total.
        tvCommentCount.setText(listData.size() + "");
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
        // Unlike wifi and park, a missing food icon is made INVISIBLE, so it keeps its space.
        if (hotel.hasFood == 1) {
            ivFood.setVisibility(View.VISIBLE);
        } else {
            ivFood.setVisibility(View.INVISIBLE);
        }
        tvPrice.setText("" + hotel.price);
        tvRemark.setText("        " + hotel.remark+"");
    }

    /**
     * 商铺收藏
     */
    private void favorite() {
        // The response handler flips the local flag and icon only after the server answers; an
        // error leaves both as they were.
        RequestTask req = new RequestTask(ct, 10016, new RequestListener() {
            @Override
            public void responseResult(JSONObject json) {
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
            public void responseException(String errMsg) {
                ToastUtil.showMessage(ct, errMsg);
            }
        }, true, null);
        // The value sent is the opposite of the current flag: with isFavorite 1 it sends "0" to
        // remove, otherwise "1" to add.
        req.execute(new BasicNameValuePair("businessId", hotel.id),
                new BasicNameValuePair("isFavorite", hotel.isFavorite == 1 ? "0"
                        : "1"));
    }

    private void loadData() {
        RequestTask req = new RequestTask(ct, 10015, new RequestListener() {
            @Override
            public void responseResult(JSONObject json) {
                BusinessDetailActivity.this.json = json;

                // Replaces the hotel that every handler reads.
                hotel = new Hotel(json);
                adapter.notifyDataSetChanged();
                // A category 1 business opens its own detail screen, and this one closes.
                if (hotel.categoryId == 1) {
                    Intent it = new Intent(ct, SangnaDetailActivity.class);
                    it.putExtra("hotel", hotel.toString());
                    startActivity(it);
                    finish();
                } else {
                    // Rebuild, then fill; fillData needs the views initView has just looked up.
                    initView();
                    fillData();
                }
            }

            @Override
            public void responseException(String errMsg) {
                ToastUtil.showMessage(ct, errMsg);
            }
        }, true, null);
        req.execute(new BasicNameValuePair("businessId", hotel.id));
    }

    private void loadComment(boolean more) {
        RequestTask req = new RequestTask(ct, 100111, new RequestListener() {
            @Override
            public void responseResult(JSONObject json) {
                // The server's total, 0 if absent, which can differ from the number of items in
                // this page.
                int count = json.optInt("count",0);
                tvCommentCount.setText(count+"");
                JSONArray arr = json.optJSONArray("items");
                // A missing items array adds nothing.
                for (int i = 0; arr != null && i < arr.length(); i++) {
                    CommentListAdapter.CommentItem item = new CommentListAdapter.CommentItem(arr.optJSONObject(i));
                    listData.add(item);
                }
                // Copied before listData is cut, so allcomment keeps everything loaded.
                allcomment.clear();
                allcomment.addAll(listData);
                page++;
                // After the first response, no more pages are pulled from this list.
                lvComment.setPullLoadEnable(false);
                // 详情页只显示前三条评论
                if(listData.size()>3){
                	// With five comments, for example, the first three are kept and the "more" row
                	// is enabled and labelled; with three or fewer it is disabled and its label
                	// cleared.
                	ArrayList<CommentListAdapter.CommentItem> temps  = new ArrayList<CommentListAdapter.CommentItem>();
                	for(int i = 0; i<3; i++){
                		temps.add(listData.get(i));
                	}
                	listData.clear();
                	listData.addAll(temps);
                	loHead.findViewById(R.id.service_detail_lo_comment).setEnabled(true);
                	((TextView)findViewById(R.id.tvCommentMore)).setText("更多评论");
                }else{
                	loHead.findViewById(R.id.service_detail_lo_comment).setEnabled(false);
                	((TextView)findViewById(R.id.tvCommentMore)).setText("");
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void responseException(String errMsg) {
                // Ends the load-more indicator on failure.
                lvComment.stopLoadMore();
                ToastUtil.showMessage(ct, errMsg);
            }
        }, more, null);
        // Asks for a page of up to 10 comments for this business.
        req.execute(new BasicNameValuePair("businessId", hotel.id),
                new BasicNameValuePair("page", page + ""),
                new BasicNameValuePair("size", "10"));
    }
}
