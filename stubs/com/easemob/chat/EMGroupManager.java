// Stand-in for the EaseMob (Huanxin) IM SDK's EMGroupManager, which no registry serves.
package com.easemob.chat;

import com.easemob.util.EMLog;

/**
 * Chat groups. The app uses none, and the stand-in service keeps none.
 */
public class EMGroupManager {
	private static final EMGroupManager INSTANCE = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return INSTANCE;
	}

	/** Loads the logged-in user's groups into memory: the stand-in service has none. */
	public void loadAllGroups() {
		EMLog.d("EMGroupManager", "no groups for " + EMChatManager.getInstance().getCurrentUser());
	}
}
