/*
 * Shows a one-time guide of four full-screen image pages, then hands off to the main or login
 * screen. A boolean in DueFunSp records that the guide has been seen, and once it is set, onCreate
 * goes straight to MainFragmentActivity. Only the last page has a touch listener, and it chooses
 * the next screen from the gesture: a tap opens LoginActivity with the "isfirst" extra, while a
 * leftward drag opens MainFragmentActivity.
 */
package com.android.ydl.duefun.view.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.ydl.duefun.R;
import com.android.ydl.duefun.db.DueFunSp;
import com.android.ydl.duefun.view.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 引导页
 */
public class GuideActivity extends BaseActivity {

    private ViewPager mPager;

    /**
     * Pages in display order; the adapter is given this list, so all pages are added before
     * setAdapter.
     */
    private List<View> viewlist = new ArrayList<View>();

    private ImageView pageIcon01, pageIcon02, pageIcon03;
    /**
     * X of the last ACTION_DOWN on the final page, compared against later move and up events.
     */
    private int lastX;
    /**
     * Set when the guide is left by a drag, so the ACTION_UP that ends the same gesture does not
     * also start LoginActivity.
     */
    private boolean isOut = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // 竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.guide);

        // 是否显示过引导页
        if (DueFunSp.getBoolean("sp.guide.showed", false)) {
            startActivity(new Intent(ct, MainFragmentActivity.class));
            finish();
        } else {
            initView();
            initDataAndViewPager();
        }
    }

    private void initDataAndViewPager() {
        View view = View.inflate(this, R.layout.setup_guide_item_activity, null);
        view.findViewById(R.id.setup_imageview).setBackgroundResource(R.drawable.pic_guide_01);
        viewlist.add(view);
        view = View.inflate(this, R.layout.setup_guide_item_activity, null);
        view.findViewById(R.id.setup_imageview).setBackgroundResource(R.drawable.pic_guide_02);
        viewlist.add(view);
        view = View.inflate(this, R.layout.setup_guide_item_activity, null);
        view.findViewById(R.id.setup_imageview).setBackgroundResource(R.drawable.pic_guide_03);
        viewlist.add(view);
        view = View.inflate(this, R.layout.setup_guide_item_activity, null);
        view.findViewById(R.id.setup_imageview).setBackgroundResource(R.drawable.pic_guide_04);
        viewlist.add(view);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getX();
                        // Returning true on down is what lets this listener receive the later MOVE
                        // and UP events of the gesture.
                        return true;
                    case MotionEvent.ACTION_UP:
                        int upX = (int) event.getX();
                        // Treated as a tap when the finger moved less than 10 pixels horizontally;
                        // for example, down at 200 and up at 195 gives 5.
                        if (Math.abs(lastX - upX) < 10 && !isOut) {
                            DueFunSp.putBoolean("sp.guide.showed", true);
                            startActivity(new Intent(ct, LoginActivity.class).putExtra("isfirst", true));
                            finish();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:

                        int moveX = (int) event.getX();
                        // A leftward drag of more than 5 pixels leaves the guide; for example,
                        // down at 300 and a move to 290 gives 10.
                        if (lastX - moveX > 5 && !isOut) {
                            DueFunSp.putBoolean("sp.guide.showed", true);
                            startActivity(new Intent(ct, MainFragmentActivity.class));
                            finish();
                            isOut = true;
                            return true;
                        }
                        break;
                }

                // Other events, including moves that do not qualify, are left unconsumed.
                return false;
            }
        });

        mPager.setAdapter(new ViewPagerAdapter(this, viewlist));
    }

    private void initView() {
        mPager = (ViewPager) this.findViewById(R.id.guide_viewpager);
    }
}
