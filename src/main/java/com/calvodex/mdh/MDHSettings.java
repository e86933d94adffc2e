package com.calvodex.mdh;

import com.adventnet.servicedesk.utils.GlobalConfigUtil;

public class MDHSettings {
	private static final MDHSettings INSTANCE = new MDHSettings();

	public static MDHSettings getInstance() {
		return INSTANCE;
	}

	public Long getDefaultHelpdeskId() throws Exception {
		return Long.valueOf(GlobalConfigUtil.getInstance().getGlobalConfigValue("DEFAULT_HELPDESK_ID", "MDH"));
	}
}
