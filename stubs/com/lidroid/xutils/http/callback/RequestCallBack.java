// Stand-in for xUtils 2's RequestCallBack, which no registry serves.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Result of HttpUtils.send, called on the main thread.
 */
public abstract class RequestCallBack<T> {
	/**
	 * Only these two callbacks exist, unlike xUtils 2, which also offers onStart and onLoading.
	 */
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/** msg is the error's message. */
	public abstract void onFailure(HttpException error, String msg);
}
