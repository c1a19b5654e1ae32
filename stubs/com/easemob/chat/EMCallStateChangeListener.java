// Stand-in for the EaseMob (Huanxin) IM SDK's voice-call state listener, which no registry serves.
package com.easemob.chat;

/**
 * Follows the voice call of EMChatManager; called on the main thread.
 */
public interface EMCallStateChangeListener {
	enum CallState {
		/** An outgoing call is being placed. */
		CONNECTING,
		/** The other side is reached and rings. */
		CONNECTED,
		/** The call is answered: both sides talk. */
		ACCEPTED,
		/** The call is over; the CallError tells why. */
		DISCONNECTED
	}

	enum CallError {
		/** No error: hung up after or while ringing. */
		NONE,
		/** Not logged in to the chat service. */
		NOT_CONNECTED,
		/** The callee has no chat account or is not online. */
		NOT_ONLINE,
		/** The call was refused. */
		REJECTED,
		/** Another call is in progress. */
		BUSY
	}

	void onCallStateChanged(CallState state, CallError error);
}
