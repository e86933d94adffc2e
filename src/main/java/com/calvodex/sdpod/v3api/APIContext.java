/*
 * Binds the current API request to the calling thread; getLoggedInUserId throws
 * NullPointerException if no request is bound.
 */
package com.calvodex.sdpod.v3api;

public class APIContext {
	private static final ThreadLocal<APIRequest> REQUEST = new ThreadLocal<>();

	public static APIRequest getAPIRequest() {
		return REQUEST.get();
	}

	public static void setAPIRequest(APIRequest request) {
		REQUEST.set(request);
	}

	public static Long getLoggedInUserId() {
		return REQUEST.get().userId;
	}
}
