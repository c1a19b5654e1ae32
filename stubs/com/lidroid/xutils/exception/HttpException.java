// Stand-in for xUtils 2's HttpException, which no registry serves.
package com.lidroid.xutils.exception;

/**
 * A failed request: an I/O error, or a response status outside 2xx.
 */
public class HttpException extends Exception {
	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		// The message is the cause's own message when it has one, rather than the cause.toString()
		// that Exception(Throwable) gives.
		super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
	}
}
