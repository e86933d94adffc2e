package com.calvodex.servicedesk.purchase.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.servicedesk.purchase.util.POUtil;

public class POQueryUtil {
	/** "All PRs": no criteria; "<status name> PRs": the PRs of that status; another view throws. */
	public static Criteria getPRListViewCriteria(SelectQuery sq, String viewName) throws Exception {
		if ("All PRs".equals(viewName)) {
			return null;
		}
		Long statusId = viewName.endsWith(" PRs") ? POUtil.getPOStatusID(viewName.substring(0, viewName.length() - 4)) : null;
		if (statusId == null) {
			throw new IllegalArgumentException("Unknown purchase request view: " + viewName);
		}
		return new Criteria(Column.getColumn("PurchaseRequest", "STATUSID"), statusId, 0);
	}
}
