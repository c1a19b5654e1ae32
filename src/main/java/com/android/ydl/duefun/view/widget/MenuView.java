/*
 * Drives the activity's left-panel profile area. It shows the cached user's avatar, nickname, id,
 * age and sex badge, signature, coupons and credits, or a logged-out placeholder state. setData
 * reads DueFunCache afresh on each call. The constructor registers a broadcast receiver that, on
 * the head-change and login actions, refreshes part of the panel from the same cache. Clicks on
 * the businesses row open a category picker that starts AuthBussinessActivity; clicks on the
 * manager row start AuthManagerActivity. Because registration happens at construction, each
 * instance needs a matching unregisterReceiver call.
 */
package com.android.ydl.duefun.view.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.R;
import com.android.ydl.duefun.db.DueFunCache;
import com.android.ydl.duefun.entity.User;
import com.android.ydl.duefun.utils.ImageUtils;
import com.android.ydl.duefun.view.activity.AuthBussinessActivity;
import com.android.ydl.duefun.view.activity.AuthManagerActivity;
import com.android.ydl.duefun.view.activity.LoginActivity;
import com.android.ydl.duefun.view.activity.MainFragmentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class MenuView implements View.OnClickListener{

    private TextView tvName;
    private TextView tvId;
    private TextView tvSex;
    private TextView tvSign;
    private CircleImageView civHead;
    /**
     * Used for every view lookup, for registering the receiver and for starting activities.
     */
    MainFragmentActivity mainFragmentActivity;
    /**
     * Kept so unregisterReceiver can pass the same instance that initReveiver registered.
     */
    private BroadcastReceiver receiver;
    /**
     * All views are looked up in the activity's layout, so they must already be there; every
     * instance also registers its own receiver on the activity, which unregisterReceiver drops.
     */
    public MenuView(MainFragmentActivity mainFragmentActivity) {
        this.mainFragmentActivity = mainFragmentActivity;
        civHead = (CircleImageView) mainFragmentActivity.findViewById(R.id.left_panel_iv);
        tvName = (TextView) mainFragmentActivity.findViewById(R.id.left_panel_tv_name);
        tvId = (TextView) mainFragmentActivity.findViewById(R.id.left_panel_tv_id);
        tvSex = (TextView) mainFragmentActivity.findViewById(R.id.left_panel_tv_sex);
        tvSign = (TextView) mainFragmentActivity.findViewById(R.id.left_panel_tv_sign);

        mainFragmentActivity.findViewById(R.id.left_panel_layout_businesses).setOnClickListener(this);
        mainFragmentActivity.findViewById(R.id.left_panel_layout_manager).setOnClickListener(this);

        // Registered last, after the text views are bound, because onReceive writes to them.
        initReveiver();
    }

    /**
     * Rebinds every panel field from the cache, so calling it again after the login state changes
     * brings the whole panel up to date.
     */
    public void setData(){
        User user = DueFunCache.getInstance().getUserInfo();
        if(user != null){
            // Logged in: removes the avatar click that the logged-out branch sets to open
            // LoginActivity.
            civHead.setOnClickListener(null);
            // The avatar URL is HOST, then /uploadpic/member/, then the thumb name; the
            // placeholder drawable covers loading, an empty URI and failure, and memory caching is
            // on here.
            ImageUtils.getInstance().SetImage(RequestTask.HOST + "/uploadpic/member/"+user.getUserThumb(), civHead, new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_me_touxiang)
                    .showImageForEmptyUri(R.drawable.ic_me_touxiang)
                    .showImageOnFail(R.drawable.ic_me_touxiang)
                    .considerExifParams(true)
                    .cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .displayer(new SimpleBitmapDisplayer())
                    .build());
            tvName.setText(user.getNickname());
            tvId.setText(user.getUserId()+"");
            // tvSex carries the age as its text; the sex is shown only through its background and
            // left icon.
            tvSex.setText(user.getAge()+"");
            tvSex.setVisibility(View.VISIBLE);
            // Sex 1 gets the man background and icon; any other value, including 0, gets the other
            // pair.
            if(user.getSex() == 1){
                tvSex.setBackgroundResource(R.drawable.shape_sex_man_bg);
                tvSex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nan,0 , 0, 0);
            }
            else {
                tvSex.setBackgroundResource(R.drawable.shape_sex_bg);
                tvSex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nu,0 , 0, 0);
            }
            tvSign.setText(user.getSign());
            ((TextView)mainFragmentActivity.findViewById(R.id.left_panel_tv_coupons)).setText(user.getCoupons()+"");
            ((TextView)mainFragmentActivity.findViewById(R.id.left_panel_tv_credits)).setText(user.getCredits()+"");
        }
        else {
            // Logged out: an avatar tap opens LoginActivity, coupons and credits show 0, and the
            // sex badge is INVISIBLE, so it still takes its space.
            civHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainFragmentActivity.startActivity(new Intent(mainFragmentActivity, LoginActivity.class));
                }
            });
            civHead.setImageResource(R.drawable.ic_me_touxiang);
            tvName.setText("");
            tvId.setText("未登录");
            tvSex.setText("");
            tvSex.setVisibility(View.INVISIBLE);
            tvSign.setText("");
            ((TextView)mainFragmentActivity.findViewById(R.id.left_panel_tv_coupons)).setText("0");
            ((TextView)mainFragmentActivity.findViewById(R.id.left_panel_tv_credits)).setText("0");
        }

    }

    @Override
    public void onClick(View view) {
        // Only the two rows given this listener in the constructor reach here.
        switch (view.getId()){

            case R.id.left_panel_layout_businesses:
                new AlertDialogEx.Builder(mainFragmentActivity).setItems(new String[]{"酒吧","夜总 俱乐部","桑拿 水疗"},new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Maps list position to categoryId: 0 gives 4, 1 gives 3 and 2 gives 1;
                        // any other position keeps the initial 1. For example, tapping the second
                        // item sends categoryId 3.
                        int category = 1;
                        switch(position){
                            case 1:
                                category = 3;
                                break;
                            case 2:
                                category = 1;
                                break;
                            case 0:
                                category = 4;
                                break;
                        }

                        Intent it = new Intent(mainFragmentActivity, AuthBussinessActivity.class);
                        // Stored as an int extra under the key categoryId.
                        it.putExtra("categoryId",category);
                        mainFragmentActivity.startActivity(it);

                    }
                }).show();

                break;
            case R.id.left_panel_layout_manager:
                mainFragmentActivity.startActivity(new Intent(mainFragmentActivity, AuthManagerActivity.class));
                break;
        }
    }

    /**
     * Listens for two custom actions; each handler rereads DueFunCache and does nothing when it
     * holds no user.
     */
    private void initReveiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("duefun.bc.head.change");
        intentFilter.addAction("duefun.bc.login");
        mainFragmentActivity.registerReceiver(receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                User user = DueFunCache.getInstance().getUserInfo();
                if(user != null) {
                    // head.change updates the nickname and avatar; login updates the avatar and id
                    // only, so the other fields keep their values until setData runs. Memory
                    // caching is off for these reloads, unlike in setData.
                    if("duefun.bc.head.change".equals(action)){
                        tvName.setText(user.getNickname());
                        ImageUtils.getInstance().SetImage(RequestTask.HOST + "/uploadpic/member/"+user.getUserThumb(), civHead, new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.drawable.ic_me_touxiang)
                                .showImageForEmptyUri(R.drawable.ic_me_touxiang)
                                .showImageOnFail(R.drawable.ic_me_touxiang)
                                .considerExifParams(true)
                                .cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                                .displayer(new SimpleBitmapDisplayer())
                                .build());
                    }
                    else if("duefun.bc.login".equals(action)){
                        ImageUtils.getInstance().SetImage(RequestTask.HOST + "/uploadpic/member/"+user.getUserThumb(), civHead, new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.drawable.ic_me_touxiang)
                                .showImageForEmptyUri(R.drawable.ic_me_touxiang)
                                .showImageOnFail(R.drawable.ic_me_touxiang)
                                .considerExifParams(true)
                                .cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                                .displayer(new SimpleBitmapDisplayer())
                                .build());
                        tvId.setText(user.getUserId()+"");
                    }
                }

            }

        }, intentFilter);
    }

    /** Called when the activity is destroyed. */
    public void unregisterReceiver() {
        // Removes the receiver registered in the constructor.
        mainFragmentActivity.unregisterReceiver(receiver);
    }

}
