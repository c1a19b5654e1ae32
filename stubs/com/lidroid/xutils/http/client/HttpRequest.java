// Stand-in for xUtils 2's HttpRequest, which no registry serves.
package com.lidroid.xutils.http.client;

/**
 * Holds the HTTP methods that HttpUtils.send takes.
 */
public class HttpRequest {
	/**
	 * Only GET exists, unlike xUtils 2, which also has POST, PUT, DELETE and others.
	 */
	public enum HttpMethod {
		GET
	}

	private HttpRequest() {
	}
}
