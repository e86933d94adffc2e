/*
 * Reads one GlobalConfig value as a string, matched on both parameter and category, or null when
 * no row has that pair; MDHSettings, DCBundlingUtil and ServiceDeskUtil build on it.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.*;

public class GlobalConfigUtil {
	public static GlobalConfigUtil getInstance() {
		return new GlobalConfigUtil();
	}

	public String getGlobalConfigValue(String parameter, String category) throws Exception {
		Criteria c = new Criteria(Column.getColumn("GlobalConfig", "PARAMETER"), parameter, 0);
		c = c.and(new Criteria(Column.getColumn("GlobalConfig", "CATEGORY"), category, 0));
		return (String) DBUtilities.getInstance().getResultObject("GlobalConfig", c, "PARAMVALUE");
	}
}
