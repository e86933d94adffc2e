package com.calvodex.sdpod.v3api;

import org.json.JSONObject;

public class ListInfo {
	private final JSONObject listInfo;

	public ListInfo(JSONObject listInfo) {
		this.listInfo = listInfo;
	}

	public JSONObject getFilterBy() {
		return listInfo.optJSONObject("filter_by");
	}

	public String getFilterName() {
		return getFilterBy().optString("name", null);
	}
}
