/*
 * Sends one form-encoded POST per task to a single endpoint, naming the command in "cmd" and
 * adding the cached user's session, type and id. onPreExecute shows an optional progress dialog
 * and records the start time. doInBackground sends the request and pads the run to at least one
 * second. onPostExecute checks the JSON "state" field and calls exactly one listener method. All
 * tasks share one lazily built, pooled HttpClient.
 */
package com.android.ydl.duefun.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.android.ydl.duefun.db.DueFunCache;
import com.android.ydl.duefun.entity.User;
import com.android.ydl.duefun.view.widget.ProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestTask extends AsyncTask<NameValuePair, Integer, Object> {

	/**
	 * Overridable through the "duefun.host" system property; it must end with a slash because
	 * REQ_PATH is appended directly.
	 */
	public static final String HOST = System.getProperty("duefun.host", "https://app.example/");

	/**
	 * Every command posts to this same path; the server tells them apart only by the "cmd" form
	 * field.
	 */
	public static final String REQ_PATH = HOST + "mobile/login.php";
	
	private boolean isShowProssDialog = true;

	private int cmd;

	private RequestListener listener;

	private Context ct;

	/**
	 * Set in onPreExecute and read in doInBackground to enforce the one-second minimum run time.
	 */
	private long showTick;

	private ProgressDialog progressDialog;

	private String dlgNote;

	/**
	 * In milliseconds, like SO_TIME_OUT.
	 */
	private static int CONNECTION_TIME_OUT = 10000;// 连接超时

	private static int SO_TIME_OUT = 45000; // 响应超时,即服务器上传数据给客户端，最迟后SO_TIME_OUT
											// milliseconds之内连接就断开
	private static int DEFAULT_HOST_CONNECTIONS = 300;

	private static int DEFAULT_MAX_CONNECTIONS = 600;

	private static final int BUFFER_SIZE = 1024 * 10;

	/**
	 * Built once by getHttpClient and reused by every task instance.
	 */
	private static HttpClient mHttpClient;

	/**
	 * A null or empty note makes the dialog show the default waiting text instead.
	 */
	public RequestTask(Context ct, int cmd, RequestListener listener, boolean isShowProssDialog,String note) {
		this.ct = ct;
		this.cmd = cmd;
		this.listener = listener;
		this.isShowProssDialog = isShowProssDialog;
		this.dlgNote=note;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		showTick = System.currentTimeMillis();

		if (isShowProssDialog) {
			// The task itself is passed to the dialog along with the context.
			progressDialog = ProgressDialog.createDialog(ct, this, false);
			if(TextUtils.isEmpty(dlgNote)){
				progressDialog.setMessage("请稍候...");
			}else{
				progressDialog.setMessage(dlgNote);
			}
			if (progressDialog != null) {
				progressDialog.show();
			}
		}
	}

	@Override
	protected Object doInBackground(NameValuePair... params) {

		// With no cached user, the session is sent empty and userType and userId are sent as "-1".
		User user = DueFunCache.getInstance().getUserInfo();

		String trueSession = (user == null) ? "" : user.getSession() + "";
		String userType = (user == null) ? "-1" : user.getUserType() + "";
		String userId = (user == null) ? "-1" : user.getUserId() + "";

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// The fixed fields go first, and the caller's pairs are appended after them unchanged, so
		// a repeated name is sent twice.
		pairs.add(new BasicNameValuePair("cmd", cmd + ""));
		pairs.add(new BasicNameValuePair("platform", "android"));
		pairs.add(new BasicNameValuePair("apiVersion", "1.0.0"));
		pairs.add(new BasicNameValuePair("session", trueSession));
		pairs.add(new BasicNameValuePair("userType", userType));
		pairs.add(new BasicNameValuePair("userId", userId));
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("Req:  ").append("cmd=" + cmd).append(";");
		try {
			for (NameValuePair pair : params) {
				pairs.add(pair);
				// Only parameter names are logged, never values, so the session and other field
				// values stay out of the log.
				stringBuffer.append(pair.getName()).append(";");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		Log.e("HTTP_DATA", stringBuffer.toString());

		Object result = null;

		try {
			HttpClient client = getHttpClient();

			HttpPost post = new HttpPost(REQ_PATH);

			HttpEntity entity = null;
			try {
				// If the encoding is rejected, the entity stays null and the post is sent without
				// a body.
				entity = new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			post.setEntity(entity);
			HttpResponse response = client.execute(post);
			int sCode = response.getStatusLine().getStatusCode();

			// Only a 200 status yields a body; any other status leaves result null, which
			// onPostExecute reports as a generic network error.
			if (sCode == 200) {
				result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including timeouts from the shared client, becomes a NetException,
			// whose type checks choose the text the user sees.
			result = new NetException(e, e.getMessage());
		}

		if (result instanceof NetException) {
			Log.e("HTTP_DATA", "Res:  " + ((NetException) result).getMessage());
		} else if (result != null) {
			Log.e("HTTP_DATA", "Res:  length=" + result.toString().length());
		} else {
			Log.e("HTTP_DATA", "Res:  null");
		}

		// For example, a reply after 300 ms sleeps a further 700 ms, so the dialog never flashes
		// for just a moment.
		long showDelt = System.currentTimeMillis() - showTick;
		if (showDelt < 1000) {
			try {
				Thread.sleep(1000 - showDelt);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute(Object result) {

		super.onPostExecute(result);

		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

		// result is null for a non-200 status; the early return skips the JSON handling below.
		if (result == null) {
			listener.responseException("请求网络异常");
			return;
		} else if (result instanceof NetException) {
			listener.responseException(((NetException) result).getMessage());
		} else {

			try {
				JSONObject jObject=new JSONObject(result.toString());
				// A reply counts as success only when "state" is the string "1"; otherwise the
				// server's "msg" is forwarded. A missing key or invalid JSON raises JSONException
				// and gives the generic data-error text.
				String status = jObject.getString("state");
				if(!"1".equals(status)){
					listener.responseException(jObject.getString("msg"));
				}else{
					listener.responseResult(jObject);
				}
			} catch (JSONException e) {
				listener.responseException("返回数据异常");
				e.printStackTrace();
			}
		}
	}

	/**
	 * synchronized so tasks running at the same time cannot each build a separate client.
	 */
	private static synchronized HttpClient getHttpClient() {
		if (mHttpClient == null) {
			HttpParams params = new BasicHttpParams();
			// 设置连接超时和 Socket 超时
			ConnManagerParams.setTimeout(params, 1000);
			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIME_OUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIME_OUT);
			// 设置每个主机地址的并发数
			ConnManagerParams.setMaxConnectionsPerRoute(params,
					new ConnPerRouteBean(DEFAULT_HOST_CONNECTIONS));
			// 设置连接池最大并发连接数
			ConnManagerParams.setMaxTotalConnections(params,
					DEFAULT_MAX_CONNECTIONS);
			// 此处设置为 ask/expect100-continue 协议
			HttpProtocolParams.setUseExpectContinue(params, true);
			// Pooled connections are not checked for staleness before reuse, which saves a round
			// trip on each request.
			HttpConnectionParams.setStaleCheckingEnabled(params, false);
			// 设置协议版本 setProtocolVersion
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			// 设置编码 setContentCharset
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			// 设置重定向 setRedirecting
			HttpClientParams.setRedirecting(params, false);
			// 设置 userAgent
			String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";
			HttpProtocolParams.setUserAgent(params, userAgent);
			HttpConnectionParams.setTcpNoDelay(params, true);
			HttpConnectionParams.setSocketBufferSize(params, BUFFER_SIZE);
			// Plain sockets on port 80 and the default SSL factory on port 443, so HOST may use
			// either scheme.
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http",
					PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https",
					SSLSocketFactory.getSocketFactory(), 443));
			ClientConnectionManager manager = new ThreadSafeClientConnManager(
					params, schemeRegistry);
			// The thread-safe manager lets several tasks share this client, with up to 300
			// connections per route and 600 in total; a request waits at most 1000 ms for a free
			// pooled connection.
			mHttpClient = new DefaultHttpClient(manager, params);
		}
		return mHttpClient;
	}

}
