/*
 * Reads and writes asset rows: finds a resource name by id or a resource id by name through
 * DBUtilities, each giving the first match or null, and inserts one AuditHistory row per addAudit
 * call from the given status, error and scan type values.
 */
package com.adventnet.servicedesk.asset.util;

import com.adventnet.ds.query.*;
import com.adventnet.persistence.*;
import com.adventnet.servicedesk.utils.DBUtilities;
import com.calvodex.sdpod.v3api.utils.DataAccessUtil;

public class AssetUtil {
	public static AssetUtil getInstance() {
		return new AssetUtil();
	}

	public String getAssetName(Long resourceId) throws Exception {
		return (String) DBUtilities.getInstance().getResultObject("Resources", new Criteria(Column.getColumn("Resources", "RESOURCEID"), resourceId, 0), "RESOURCENAME");
	}

	public Long getDeviceIdForScan(String resourceName) throws Exception {
		// If several resources share a name, one id comes back in no defined order, because the
		// lookup has no ORDER BY.
		return (Long) DBUtilities.getInstance().getResultObject("Resources", new Criteria(Column.getColumn("Resources", "RESOURCENAME"), resourceName, 0, false), "RESOURCEID");
	}

	public DataObject addAudit(Long resourceId, String status, String errorMsg, String auditToken, Integer errorCode, Long scanTypeId, Object unused) throws Exception {
		Row audit = new Row("AuditHistory");
		audit.set("RESOURCEID", resourceId);
		audit.set("AUDITSTATUS", status);
		audit.set("ERRORMSG", errorMsg);
		audit.set("AUDITTOKEN", auditToken);
		audit.set("ERRORCODE", errorCode);
		audit.set("SCANTYPEID", scanTypeId);
		DataObject dataObject = new DataObject();
		dataObject.addRow(audit);
		DataAccessUtil.getInstance().add(dataObject);
		return dataObject;
	}
}
