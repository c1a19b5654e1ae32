/*
 * Base for the app's screens: each one is added to the application object when created and removed
 * when destroyed, is locked to portrait with the soft keyboard hidden at start, and reports pause
 * and resume to Umeng analytics. Subclasses call setContentView and then initActionBar, which
 * looks up the shared action bar views; setTitle and setRight touch those views only after
 * initActionBar has found them. A tap on the bar's left area finishes the screen, and finish first
 * hides any open keyboard.
 */
package com.android.ydl.duefun.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ydl.duefun.DueFunApp;
import com.android.ydl.duefun.R;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity implements View.OnClickListener {
    /**
     * Set by initActionBar; it guards setTitle and setRight, whose views are looked up only when
     * the bar exists.
     */
    private boolean hasActionBar;
    private View layoutBack;
    private TextView tvTitle;
    private View layoutRight;
    private TextView tvRight;
    private ImageView ivRight;

    /**
     * The activity itself, kept as a Context for subclasses' toasts, intents and adapters.
     */
    protected Context ct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DueFunApp.getInstance().addActivity(this);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ct = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        DueFunApp.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back area's listener is set in initActionBar; subclasses that override onClick
            // call super so this still closes the screen.
            case R.id.action_bar_layout_left:
                finish();
            default:
                break;
        }
    }

    /**
     * Returns false and sets nothing when the layout lacks the title view, so it must run after
     * setContentView. The right area starts hidden and is shown with text only, no icon, when
     * rightMenu is non-null.
     */
    protected boolean initActionBar(String title, String rightMenu) {
        hasActionBar = findViewById(R.id.action_bar_tv_title) != null;
        if (hasActionBar) {
            layoutBack = findViewById(R.id.action_bar_layout_left);
            tvTitle = (TextView) findViewById(R.id.action_bar_tv_title);
            layoutRight = findViewById(R.id.action_bar_layout_right);
            tvRight = (TextView) findViewById(R.id.action_bar_tv_right);
            ivRight = (ImageView) findViewById(R.id.action_bar_iv_right);
            layoutBack.setOnClickListener(this);
            layoutRight.setVisibility(View.GONE);
            if (title != null) {
                tvTitle.setText(title);
            }
            if (rightMenu != null) {
                layoutRight.setVisibility(View.VISIBLE);
                ivRight.setVisibility(View.GONE);
                tvRight.setText(rightMenu);
                layoutRight.setOnClickListener(this);
            }
            return true;
        }
        return false;
    }

    protected void setTitle(String title) {
        if (hasActionBar) {
            tvTitle.setText(title);
        }
    }

    /**
     * Shows text only; the two-argument form below also shows an image.
     */
    protected void setRight(String text) {
        if (hasActionBar) {
            layoutRight.setVisibility(View.VISIBLE);
            tvRight.setText(text);
            tvRight.setVisibility(View.VISIBLE);
            ivRight.setVisibility(View.GONE);
            layoutRight.setOnClickListener(this);
        }
    }

    protected void setRight(String text, int imgId) {
        if (hasActionBar) {
            layoutRight.setVisibility(View.VISIBLE);
            tvRight.setText(text);
            tvRight.setVisibility(View.VISIBLE);
            ivRight.setVisibility(View.VISIBLE);
            ivRight.setImageResource(imgId);
            layoutRight.setOnClickListener(this);
        }
    }

    @Override
    public void finish() {
        // Runs before super.finish so the focused view still has a window token to close the
        // keyboard against.
        hideInput();
        super.finish();
        System.gc();
    }

    public void showInput(EditText et) {
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, -1);
    }

    protected void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        // With no focused view there is no token, and the keyboard is left as it is.
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
    
    @Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
}
