package com.android.ydl.duefun.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ydl.duefun.R;

/**
 * @category 吐丝工具
 */
public class ToastUtil {

	/**
	 * Keeps the last toast, so a new message cancels the one still showing instead of queueing
	 * behind it. It is built on the application context, so it keeps no screen alive.
	 */
	private static Toast mToast;

	/**
	 * 吐丝
	 * 
	 * @param context    上下文
	 * @param message    显示信息
	 * @param mDuration  显示时长
	 *
	 * */
	public static void showMessage(Context context, String message, int mDuration) {
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(context.getApplicationContext(), message, mDuration);
		mToast.show();
	}

	public static void showMessage(Context context, String message) {
		if (mToast != null) {
			mToast.cancel();
		}

		// Uses the dlg_toast layout, centered on screen, always at short duration.
		context = context.getApplicationContext();
		View viwe = View.inflate(context, R.layout.dlg_toast, null);
		TextView textView = (TextView) viwe.findViewById(R.id.toast_tv);
		mToast = new Toast(context);
		mToast.setGravity(Gravity.CENTER, 0, 0);// 设置toast提示的位置
		mToast.setView(viwe);
		textView.setText(message);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.show();
	}
}
