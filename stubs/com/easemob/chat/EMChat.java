// Stand-in for the EaseMob (Huanxin) IM SDK's EMChat, which no registry serves.
package com.easemob.chat;

import android.content.Context;

import com.easemob.util.EMLog;

/**
 * Start-up of the chat service. The service itself is EMChatManager's in-process stand-in.
 */
public class EMChat {
	private static final EMChat INSTANCE = new EMChat();
	private volatile Context appContext;

	public static EMChat getInstance() {
		return INSTANCE;
	}

	/**
	 * Starts the chat service; until then account creation and login fail with NETWORK_ERROR.
	 */
	public void init(Context context) {
		Context app = context.getApplicationContext();
		appContext = app != null ? app : context;
		EMLog.d("EMChat", "chat service started for " + appContext.getPackageName());
	}

	public void setDebugMode(boolean debug) {
		EMLog.setDebugMode(debug);
	}

	/** True while a user is logged in (from login until logout). */
	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}

	/** The context given to init, or null before it. */
	Context getAppContext() {
		return appContext;
	}
}
