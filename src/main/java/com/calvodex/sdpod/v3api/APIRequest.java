/*
 * Holds per-call request state: a user id, a request policy and a private map of transient values.
 * SubApiRequest copies the parent's user id and shares its policy object, but gets its own empty
 * transient map, so the parent's transient values are not seen through it.
 */
package com.calvodex.sdpod.v3api;

import java.util.*;

public class APIRequest {
	public Long userId;
	public RequestPolicy requestPolicy = new RequestPolicy();
	private final Map<String, Object> transientValues = new HashMap<>();

	public static class RequestPolicy {
		public boolean fromClient;
	}

	public boolean isSubRequest() {
		return false;
	}

	public Object getTransientValue(String key) {
		return transientValues.get(key);
	}

	public void setTransientValue(String key, Object value) {
		transientValues.put(key, value);
	}

	public static class SubApiRequest extends APIRequest {
		private final APIRequest parentRequest;

		public SubApiRequest(APIRequest parentRequest) {
			this.parentRequest = parentRequest;
			this.userId = parentRequest.userId;
			this.requestPolicy = parentRequest.requestPolicy;
		}

		public APIRequest getParentRequest() {
			return parentRequest;
		}

		@Override
		public boolean isSubRequest() {
			return true;
		}
	}
}
