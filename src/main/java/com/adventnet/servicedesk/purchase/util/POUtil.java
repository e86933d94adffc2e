/*
 * Finds the purchase order status id for a status name, or null when none matches; POQueryUtil
 * builds view filters on it.
 */
package com.adventnet.servicedesk.purchase.util;

import com.adventnet.ds.query.*;
import com.adventnet.servicedesk.utils.DBUtilities;

public class POUtil {
	public static Long getPOStatusID(String statusName) throws Exception {
		return (Long) DBUtilities.getInstance().getResultObject("POStatus", new Criteria(Column.getColumn("POStatus", "STATUSNAME"), statusName, 0), "STATUSID");
	}
}
