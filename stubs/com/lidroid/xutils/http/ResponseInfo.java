// Stand-in for xUtils 2's ResponseInfo, which no registry serves.
package com.lidroid.xutils.http;

/**
 * A successful response; result is the body.
 */
public class ResponseInfo<T> {
	/**
	 * Only the body is kept, unlike xUtils 2, whose ResponseInfo also carries status code and
	 * headers.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
