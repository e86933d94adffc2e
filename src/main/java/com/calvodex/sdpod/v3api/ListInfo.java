/*
 * Wraps list request JSON; getFilterName throws NullPointerException when filter_by is absent.
 */
package com.calvodex.sdpod.v3api;

import org.json.JSONObject;

public record ListInfo(JSONObject listInfo) {
	public JSONObject getFilterBy() {
		return listInfo.optJSONObject("filter_by");
	}

	public String getFilterName() {
		return getFilterBy().optString("name", null);
	}
}
