/*
 * Runs a select through Persistence.getInstance() and returns its rows as Object arrays;
 * DBUtilities and ServiceDeskUtil read column 0 of each.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.Persistence;

import java.util.List;

public class DButilities {
	public static DButilities getInstance() {
		return new DButilities();
	}

	public List<Object[]> executeAndGetValueFromDB(SelectQuery query, boolean unused) throws Exception {
		return Persistence.getInstance().select(query);
	}
}
