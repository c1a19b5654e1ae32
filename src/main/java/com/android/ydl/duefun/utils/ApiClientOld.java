/*
 * Keeps one lazily created client that sends HTTP GET requests through the xUtils HttpUtils
 * library and hands the caller's callback straight to it, so results arrive there. A three-method
 * callback interface for start, success and failure is declared alongside.
 */
package com.android.ydl.duefun.utils;

import android.content.Context;

import com.android.ydl.duefun.net.RequestTask;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 请求用户操作的实现
 *
 */
public class ApiClientOld {
	private final static String tag = ApiClientOld.class.getSimpleName();

	private static ApiClientOld apiClient;

	/**
	 * The context from the first call is kept; later calls return that same instance and ignore
	 * their argument.
	 */
	public static ApiClientOld getInstance(Context contex) {
		if (apiClient == null) {
			apiClient = new ApiClientOld(contex);
		}
		return apiClient;
	}

	protected Context context;

	public ApiClientOld(Context context) {
		this.context = context;
	}

	public void getAttentionList(String myid,
			RequestCallBack<String> httpHandler) {
		// A new HttpUtils is made for each request, with a timeout of 20 * 1000 = 20000
		// milliseconds.
		HttpUtils http = new HttpUtils(20 * 1000);
		String url = RequestTask.HOST
				+ "mobile/login.php?cmd=10066&myid=" + myid;

		http.send(HttpRequest.HttpMethod.GET, url, httpHandler);
	}

	public interface HttpCallBack {
		public void onStart();

		public void onSuccess(String s);

		public void onFailure(String msg);
	}
}
