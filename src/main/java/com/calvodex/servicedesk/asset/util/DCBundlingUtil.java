/*
 * Reads and writes DCParams settings in GlobalConfig. setDCParameter is an upsert: it first
 * updates the matching parameter row and inserts a new row only when the update touched nothing.
 */
package com.calvodex.servicedesk.asset.util;

import com.adventnet.ds.query.*;
import com.adventnet.persistence.*;
import com.adventnet.servicedesk.utils.GlobalConfigUtil;
import com.calvodex.sdpod.v3api.utils.DataAccessUtil;

public class DCBundlingUtil {
	public static DCBundlingUtil getInstance() {
		return new DCBundlingUtil();
	}

	public String getDCParameter(String name) throws Exception {
		return GlobalConfigUtil.getInstance().getGlobalConfigValue(name, "DCParams");
	}

	public void setDCParameter(String name, String value) throws Exception {
		UpdateQuery query = new UpdateQueryImpl("GlobalConfig");
		query.setUpdateColumn("PARAMVALUE", value);
		query.setCriteria(new Criteria(Column.getColumn("GlobalConfig", "PARAMETER"), name, 0)
				.and(new Criteria(Column.getColumn("GlobalConfig", "CATEGORY"), "DCParams", 0)));
		// E.g. the first call for JOBS_CLEANUP_DONE updates 0 rows and inserts; later calls update
		// that row in place.
		if (DataAccessUtil.getInstance().update(query) == 0) {
			Row row = new Row("GlobalConfig");
			row.set("CATEGORY", "DCParams");
			row.set("PARAMETER", name);
			row.set("PARAMVALUE", value);
			DataObject dataObject = new DataObject();
			dataObject.addRow(row);
			DataAccessUtil.getInstance().add(dataObject);
		}
	}
}
