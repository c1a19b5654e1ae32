/*
 * Wraps a request failure and replaces its message with fixed user-facing text chosen by the
 * cause's exception type; RequestTask builds it in the background and hands getMessage() to the
 * listener.
 */
package com.android.ydl.duefun.net;

import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class NetException extends Exception {

	private static final long serialVersionUID = -186398609309963910L;

	public NetException(Exception e, String message) {
		super(message);

		this.e = e;
		this.message = message;
		if (e != null) {
			if (e instanceof ClientProtocolException) {
				this.message = "亲、请检查您的网络设置";
			}
			if (e instanceof SocketTimeoutException) {
				this.message = "亲、读取服务器数据超时拉";
			}
			if (e instanceof ConnectTimeoutException) {
				this.message = "亲、您的网络好像不给力呦";
			}
			if (e instanceof HttpHostConnectException) {
				this.message = "服务器不给力呦";
			}
			if (e instanceof SocketException) {
				this.message = "亲、网络好像不给力 呦";
			}
			// HttpHostConnectException is also a SocketException, so this repeated check after the
			// SocketException one makes the host-connect text win; each check overwrites the last,
			// so the last match decides.
			if (e instanceof HttpHostConnectException) {
				this.message = "服务器不给力呦";
			}
		}
	}

	private Exception e;

	private String message;

	public Exception getE() {
		return e;
	}

	public void setE(Exception e) {
		this.e = e;
	}

	/**
	 * Falls back to a fixed generic text when neither the caller nor any type check supplied a
	 * message.
	 */
	public String getMessage() {
		if (message == null)
			message = "网络请求异常";
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
