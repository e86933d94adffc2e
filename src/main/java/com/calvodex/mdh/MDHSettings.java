/*
 * Parses the MDH default helpdesk id from GlobalConfig; an absent value makes Long.valueOf throw
 * NumberFormatException.
 */
package com.calvodex.mdh;

import com.adventnet.servicedesk.utils.GlobalConfigUtil;

public class MDHSettings {
	public static MDHSettings getInstance() {
		return new MDHSettings();
	}

	public Long getDefaultHelpdeskId() throws Exception {
		return Long.valueOf(GlobalConfigUtil.getInstance().getGlobalConfigValue("DEFAULT_HELPDESK_ID", "MDH"));
	}
}
