/*
 * Marks a scan job finished by writing its status, resource name and audit id into SDPJobsInfo.
 * The job is matched by SDP job id when one is given, else by DC job id. The class also tells
 * whether a status id is final.
 */
package com.calvodex.servicedesk.asset.util;

import com.adventnet.ds.query.*;
import com.calvodex.sdpod.v3api.utils.DataAccessUtil;

import java.util.Map;

/** Job status ids: 1 queued, 2 in progress, 3 success, 4 failed. */
public class SDPJobManager {
	public static final Long SUCCESS = 3L;
	public static final Long FAILED = 4L;
	private static final Map<String, Long> STATUS_IDS = Map.of("SUCCESS", SUCCESS, "FAILED", FAILED);

	public static boolean isJobStateFinal(Long statusId) {
		return SUCCESS.equals(statusId) || FAILED.equals(statusId);
	}

	public void completeJob(Long sdpJobId, Long dcJobId, String status, Object unused, String resourceName, Long auditId) throws Exception {
		UpdateQuery query = new UpdateQueryImpl("SDPJobsInfo");
		// Only "SUCCESS" and "FAILED" resolve; any other string yields null, and a null status
		// throws NullPointerException from the Map.of map.
		query.setUpdateColumn("STATUSID", STATUS_IDS.get(status));
		query.setUpdateColumn("RESOURCENAME", resourceName);
		query.setUpdateColumn("AUDITID", auditId);
		query.setCriteria(sdpJobId != null ? new Criteria(Column.getColumn("SDPJobsInfo", "SDPJOBID"), sdpJobId, 0)
				: new Criteria(Column.getColumn("SDPJobsInfo", "DCJOBID"), dcJobId, 0));
		DataAccessUtil.getInstance().update(query);
	}
}
