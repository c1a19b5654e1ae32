/*
 * Receives RequestTask outcomes: parsed JSON on success, a message on failure.
 */
package com.android.ydl.duefun.net;

import org.json.JSONObject;

public interface RequestListener {

	void responseResult(JSONObject object);

	void responseException(String errmsg);
}
