// Stand-in for the EaseMob (Huanxin) IM SDK's EMCallBack, which no registry serves.
package com.easemob;

/**
 * Result of an asynchronous chat-service call. It is called on a background thread: callers
 * switch to the UI thread themselves.
 */
public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
