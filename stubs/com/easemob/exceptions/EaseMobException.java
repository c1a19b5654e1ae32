// Stand-in for the EaseMob (Huanxin) IM SDK's EaseMobException, which no registry serves.
package com.easemob.exceptions;

/**
 * A failed chat-service request, with one of the error codes below (also passed to
 * EMCallBack.onError).
 */
public class EaseMobException extends Exception {
	/** The chat service cannot be reached (here: EMChat.init was not called). */
	public static final int NETWORK_ERROR = -1001;
	/** Unknown user name or wrong password at login. */
	public static final int INVALID_PASSWORD_USERNAME = -1005;
	/** Registration of a name that already has an account. */
	public static final int USER_ALREADY_EXISTS = -1015;
	/** Registration refused (here: empty user name or password). */
	public static final int REGISTRATION_NOT_ALLOWED = -1021;

	private final int errorCode;

	public EaseMobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
