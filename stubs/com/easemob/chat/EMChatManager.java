// Stand-in for the EaseMob (Huanxin) IM SDK's EMChatManager, which no registry serves. The chat
// service is not rebuilt: this in-process stand-in keeps the accounts in memory.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMCallStateChangeListener.CallError;
import com.easemob.chat.EMCallStateChangeListener.CallState;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Accounts, login and voice calls of the chat service. Accounts (name -> password) live in this
 * process only; login callbacks come on a background thread, call states on the main thread.
 * The voice-call methods are for the main thread.
 */
public class EMChatManager {
	private static final String TAG = "EMChatManager";
	/** Milliseconds until a called user is reached (or found offline), and until it answers. */
	static final long CONNECT_DELAY = 500, ANSWER_DELAY = 2000;

	private static final EMChatManager INSTANCE = new EMChatManager();

	private final Map<String, String> accounts = new HashMap<String, String>();
	private volatile String currentUser;

	private final Handler callHandler = new Handler(Looper.getMainLooper());
	private EMCallStateChangeListener callListener;
	/** The other side of the call in progress, or null when there is none. */
	private String callPeer;
	private boolean callIncoming;
	private boolean callAccepted;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	/** Action of the broadcast sent for an incoming call, with extras "from" and "type". */
	public String getIncomingCallBroadcastAction() {
		return "com.easemob.chat.INCOMING_CALL";
	}

	/**
	 * Registers an account; blocks, so callers run it on a worker thread.
	 */
	public void createAccountOnServer(String user, String pwd) throws EaseMobException {
		if (EMChat.getInstance().getAppContext() == null) {
			throw new EaseMobException(EaseMobException.NETWORK_ERROR, "chat service not started");
		}
		if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)) {
			throw new EaseMobException(EaseMobException.REGISTRATION_NOT_ALLOWED,
					"user name and password are required");
		}
		synchronized (accounts) {
			if (accounts.containsKey(user)) {
				throw new EaseMobException(EaseMobException.USER_ALREADY_EXISTS, "user already exists: " + user);
			}
			accounts.put(user, pwd);
		}
		EMLog.d(TAG, "account created: " + user);
	}

	/**
	 * Logs in on a background thread; an unknown user or a wrong password ends in onError.
	 */
	public void login(final String user, final String pwd, final EMCallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String known;
				synchronized (accounts) {
					known = accounts.get(user);
				}
				if (EMChat.getInstance().getAppContext() == null) {
					callBack.onError(EaseMobException.NETWORK_ERROR, "chat service not started");
				} else if (known == null || !known.equals(pwd)) {
					callBack.onError(EaseMobException.INVALID_PASSWORD_USERNAME, "invalid user name or password");
				} else {
					currentUser = user;
					EMLog.d(TAG, "logged in: " + user);
					callBack.onSuccess();
				}
			}
		}).start();
	}

	/**
	 * Logs out on a background thread, ending any call in progress.
	 */
	public void logout(boolean unbindDeviceToken, final EMCallBack callBack) {
		// unbindDeviceToken is ignored in this stub, while the EaseMob SDK uses it to decide
		// whether to unbind the device's push token.
		new Thread(new Runnable() {
			@Override
			public void run() {
				currentUser = null;
				callHandler.post(new Runnable() {
					@Override
					public void run() {
						endCall();
					}
				});
				callBack.onSuccess();
			}
		}).start();
	}

	/** True while logged in: the stand-in service is connected as long as a user is. */
	public boolean isConnected() {
		return currentUser != null;
	}

	/** Loads the logged-in user's conversations: the stand-in service keeps no messages. */
	public void loadAllConversations() {
		EMLog.d(TAG, "no conversations for " + currentUser);
	}

	/** The logged-in user name, or null. */
	String getCurrentUser() {
		return currentUser;
	}

	/** The one listener that gets the call states from now on. */
	public void setVoiceCallStateListener(EMCallStateChangeListener listener) {
		callListener = listener;
	}

	/** Stops listener from getting call states, if it is the current one. */
	public void removeVoiceCallStateListener(EMCallStateChangeListener listener) {
		if (callListener == listener) {
			callListener = null;
		}
	}

	/**
	 * Calls the user "to": CONNECTING, then CONNECTED and ACCEPTED when the other side answers,
	 * which the stand-in does after a short delay; a user without a chat account is not online.
	 */
	public void makeVoiceCall(String to) {
		if (currentUser == null) {
			notifyCall(CallState.DISCONNECTED, CallError.NOT_CONNECTED, 0);
			return;
		}
		if (callPeer != null) {
			notifyCall(CallState.DISCONNECTED, CallError.BUSY, 0);
			return;
		}
		startCall(to, false);
		notifyCall(CallState.CONNECTING, CallError.NONE, 0);
		boolean online;
		synchronized (accounts) {
			online = to != null && accounts.containsKey(to);
		}
		if (!online) {
			notifyCall(CallState.DISCONNECTED, CallError.NOT_ONLINE, CONNECT_DELAY);
			return;
		}
		notifyCall(CallState.CONNECTED, CallError.NONE, CONNECT_DELAY);
		notifyCall(CallState.ACCEPTED, CallError.NONE, CONNECT_DELAY + ANSWER_DELAY);
	}

	/**
	 * An incoming voice call from the user "from": sends the incoming-call broadcast (extras
	 * "from" and "type"="voice"); then answerCall or rejectCall apply. Returns false, sending
	 * nothing, when not logged in or when a call is in progress.
	 */
	public boolean receiveVoiceCall(String from) {
		Context context = EMChat.getInstance().getAppContext();
		if (currentUser == null || callPeer != null || context == null) {
			return false;
		}
		startCall(from, true);
		context.sendBroadcast(new Intent(getIncomingCallBroadcastAction())
				.setPackage(context.getPackageName())
				.putExtra("from", from).putExtra("type", "voice"));
		return true;
	}

	/** Answers the incoming call: ACCEPTED. */
	public void answerCall() {
		if (callPeer != null && callIncoming && !callAccepted) {
			notifyCall(CallState.ACCEPTED, CallError.NONE, 0);
		}
	}

	/** Refuses the incoming call: DISCONNECTED with REJECTED. */
	public void rejectCall() {
		if (callPeer != null && callIncoming && !callAccepted) {
			callHandler.removeCallbacksAndMessages(null);
			notifyCall(CallState.DISCONNECTED, CallError.REJECTED, 0);
		}
	}

	/** Hangs up the call in progress, answered or not: DISCONNECTED with NONE. */
	public void endCall() {
		if (callPeer != null) {
			callHandler.removeCallbacksAndMessages(null);
			notifyCall(CallState.DISCONNECTED, CallError.NONE, 0);
		}
	}

	private void startCall(String peer, boolean incoming) {
		callPeer = peer;
		callIncoming = incoming;
		callAccepted = false;
		EMLog.d(TAG, (incoming ? "call from " : "call to ") + peer);
	}

	/**
	 * Posts a call state to the listener on the main looper, after delay ms. ACCEPTED marks the
	 * call answered; DISCONNECTED ends it, except BUSY, which refuses a second call only.
	 */
	private void notifyCall(final CallState state, final CallError error, long delay) {
		callHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (state == CallState.ACCEPTED) {
					callAccepted = true;
				} else if (state == CallState.DISCONNECTED && error != CallError.BUSY) {
					callPeer = null;
				}
				EMLog.d(TAG, "call " + state + " " + error);
				if (callListener != null) {
					callListener.onCallStateChanged(state, error);
				}
			}
		}, delay);
	}
}
