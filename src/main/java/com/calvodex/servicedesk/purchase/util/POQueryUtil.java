/*
 * Turns a purchase request view name into a status filter; "All PRs" means no filter.
 */
package com.calvodex.servicedesk.purchase.util;

import com.adventnet.ds.query.*;
import com.adventnet.servicedesk.purchase.util.POUtil;

public class POQueryUtil {
	public static Criteria getPRListViewCriteria(SelectQuery sq, String viewName) throws Exception {
		if ("All PRs".equals(viewName)) {
			return null;
		}
		// E.g. "Open PRs" loses its four-character " PRs" suffix and looks up status "Open"; a
		// name without that suffix, or an unknown status, throws.
		Long statusId = viewName.endsWith(" PRs") ? POUtil.getPOStatusID(viewName.substring(0, viewName.length() - 4)) : null;
		if (statusId == null) {
			throw new IllegalArgumentException("Unknown purchase request view: " + viewName);
		}
		return new Criteria(Column.getColumn("PurchaseRequest", "STATUSID"), statusId, 0);
	}
}
