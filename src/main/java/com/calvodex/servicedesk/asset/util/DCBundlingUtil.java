package com.calvodex.servicedesk.asset.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.GlobalConfigUtil;
import com.calvodex.sdpod.v3api.utils.DataAccessUtil;

/** Parameters of the agent server bundle, kept in GlobalConfig under the category DCParams. */
public class DCBundlingUtil {
	private static final String CATEGORY = "DCParams";
	private static final DCBundlingUtil INSTANCE = new DCBundlingUtil();

	public static DCBundlingUtil getInstance() {
		return INSTANCE;
	}

	public String getDCParameter(String name) throws Exception {
		return GlobalConfigUtil.getInstance().getGlobalConfigValue(name, CATEGORY);
	}

	public void setDCParameter(String name, String value) throws Exception {
		UpdateQuery query = new UpdateQueryImpl("GlobalConfig");
		query.setUpdateColumn("PARAMVALUE", value);
		query.setCriteria(new Criteria(Column.getColumn("GlobalConfig", "PARAMETER"), name, 0)
				.and(new Criteria(Column.getColumn("GlobalConfig", "CATEGORY"), CATEGORY, 0)));
		if (DataAccessUtil.getInstance().update(query) == 0) {
			Row row = new Row("GlobalConfig");
			row.set("CATEGORY", CATEGORY);
			row.set("PARAMETER", name);
			row.set("PARAMVALUE", value);
			DataObject dataObject = new DataObject();
			dataObject.addRow(row);
			DataAccessUtil.getInstance().add(dataObject);
		}
	}
}
