/*
 * Loading dialog with a rotating image and a message line, built through createDialog. The latest
 * dialog, its task and the back-key policy live in static fields, so each createDialog call
 * replaces what earlier calls stored. onWindowFocusChanged and setMessage act on the static dialog
 * and onBackPressed on the static task and policy, whichever instance receives the call.
 */
package com.android.ydl.duefun.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.android.ydl.duefun.R;

/**
 * 全局mTask保存的是最后一个使用ProgressDialog的任务 mTask在ongoback时取消
 * 
 */
public class ProgressDialog extends Dialog {

	private static ProgressDialog progressDialog = null;
	private static AsyncTask mTask;
	private static boolean keepOnBack = false;
	@Override
	public void onBackPressed() {
		// With keepOnBack true the back key is swallowed; otherwise the stored task is cancelled
		// with interruption allowed and the dialog closes.
		if(!keepOnBack){
			if(mTask!=null){
				mTask.cancel(true);
			}
			super.onBackPressed();
		}
	}

	public ProgressDialog(Context context) {
		super(context);
	}

	public ProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 得到自定义的progressDialog
	 * 
	 * @param context
	 * @return
	 */
	public static ProgressDialog createDialog(Context context, AsyncTask task, boolean keepOnBack) {
		mTask = task;
		progressDialog = new ProgressDialog(context, R.style.popProgressDialog);
		progressDialog.setContentView(R.layout.progress_dialog);
		progressDialog.setCanceledOnTouchOutside(false);
		ProgressDialog.keepOnBack =keepOnBack;
		// Centers the dialog window on screen.
		progressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return progressDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus change and restarts the spin on the static dialog's image.
		if (progressDialog == null) {
			return;
		}
		View imageView = progressDialog
				.findViewById(R.id.loadingImageView);
		LinearInterpolator lin = new LinearInterpolator();
		// 0 to 10000 degrees over 20000 ms is 500 degrees per second, about 1.39 turns, pivoting
		// on the view's center and repeating forever at a constant linear speed.
		RotateAnimation am = new RotateAnimation(0, 10000,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		am.setDuration(20000);
		am.setRepeatCount(Animation.INFINITE);
		am.setInterpolator(lin);
		imageView.startAnimation(am);

	}

	/**
	 * Sets the text on the static dialog and returns that dialog, not necessarily this instance.
	 */
	public ProgressDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);

		tvMsg.setText(strMessage);

		return progressDialog;
	}

}
