/*
 * Fetches one column of the first row a criteria matches in one table, or null when no row
 * matches.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.*;
import com.calvodex.sdpod.v3api.utils.DButilities;

import java.util.List;

public class DBUtilities {
	public static DBUtilities getInstance() {
		return new DBUtilities();
	}

	public Object getResultObject(String tableName, Criteria criteria, String column) throws Exception {
		SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
		query.addSelectColumn(Column.getColumn(tableName, column));
		query.setCriteria(criteria);
		query.setRange(new Range(0, 1));
		List<Object[]> rows = DButilities.getInstance().executeAndGetValueFromDB(query, false);
		// A stored null and a missing row both yield null, so callers cannot tell them apart.
		return rows.isEmpty() ? null : rows.get(0)[0];
	}
}
