/*
 * Runs as a task-engine job that either cleans up stale scan jobs or closes one schedule scan,
 * chosen by an "action" entry in the task's user object. In cleanup mode it first removes
 * duplicate job rows, one audit token per run, until a stored flag says none remain. It then finds
 * in-progress schedule-scan audit tokens older than the configured timeout, marks each unfinished
 * job that was handed to DC as failed, and sets the token to completed. Close mode fails the
 * unfinished jobs of one given token without a timeout check and then sends the enabled asset
 * notifications. Both paths read jobs through getJobDOforTokenID, and executeTask puts a default
 * helpdesk on the thread-local when none is set, restoring the caller's value afterwards.
 */
package com.calvodex.servicedesk.asset.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.DeleteUtil;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.ServiceDeskException;
import com.adventnet.servicedesk.asset.discovery.DiscoveryObject;
import com.adventnet.servicedesk.asset.discovery.NodeDiscovery;
import com.adventnet.servicedesk.asset.util.AssetNotificationUtil;
import com.adventnet.servicedesk.asset.util.AssetUtil;
import com.adventnet.servicedesk.utils.DBUtilities;
import com.adventnet.servicedesk.utils.GlobalConfigUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;
import com.calvodex.mdh.MDHSettings;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.sdpod.v3api.utils.DButilities;
import com.calvodex.sdpod.v3api.utils.DataAccessUtil;
import com.calvodex.servicedesk.asset.util.DCBundlingUtil;
import com.calvodex.servicedesk.asset.util.SDPJobManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SDPJobCleanUpTask implements Task 
{
	/**
	 * Action value that routes executeTask to closeUEMSchedule; the user object must then also
	 * carry the token id under "AuditTokenID".
	 */
	public static final int CLOSE_SCHEDULE = 1;
	/**
	 * Action used when the user object is missing or has no "action" entry.
	 */
	private static final int CLEANUP = 0;
	private Logger logger = Logger.getLogger(SDPJobCleanUpTask.class.getName());

	public void executeTask(TaskContext taskContext)
			throws TaskExecutionException 
	{
		logger.log(Level.INFO, "#############SDP Job clean up Task has been started #############");
		// Saved before any change, even when null, so the finally block can put back exactly what
		// the caller had.
		Long currHelpdeskId = MDHThreadLocal.getHelpdesk();
		try
		{
			if(currHelpdeskId==null) {
				MDHThreadLocal.setHelpdeskId(MDHSettings.getInstance().getDefaultHelpdeskId());
			}
			HashMap uObj=(HashMap) taskContext.getUserObject();
			// A missing user object or key falls back to CLEANUP; a value that is not an Integer
			// throws here and ends the run in the outer catch.
			int action = uObj != null && uObj.containsKey("action")?(Integer)uObj.get("action"):CLEANUP;
			if(action == CLEANUP) {
				// Each call deletes duplicates for at most one audit token, so this check lets the
				// bulk cleanup repeat on later runs until it records that nothing is left.
				if(!"true".equals(DCBundlingUtil.getInstance().getDCParameter("JOBS_CLEANUP_DONE"))) {
					deleteDuplicateJobsInBulk();
				}
				// The value is treated as minutes below; text that does not parse as a long throws
				// and skips the whole cleanup for this run.
				Long timeoutValue = Long.parseLong(GlobalConfigUtil.getInstance().getGlobalConfigValue("SCAN_TIMEOUT", "DESKTOPCENTRAL"));
				SelectQuery selQuery = new SelectQueryImpl(Table.getTable("AuditTokens"));
				selQuery.addSelectColumn(Column.getColumn("AuditTokens", "TOKENID"));
				selQuery.addSelectColumn(Column.getColumn("AuditTokens", "SCANSTARTTIME"));
				selQuery.addSelectColumn(Column.getColumn("AuditTokens", "AUDITTOKEN"));

				Criteria c = new Criteria(Column.getColumn("AuditTokens", "DISCOVERY_STATUS"), "IN_PROGRESS", 0);
				c=c.and(new Criteria(Column.getColumn("AuditTokens", "SCANTYPEID"), NodeDiscovery.getDiscoveryTypeConstant("Schedule scan"), 0));
				selQuery.setCriteria(c);

				DataObject tokenDO = DataAccessUtil.getInstance().get(selQuery);
				if(tokenDO.containsTable("AuditTokens"))
				{
					Iterator<Row> auditIter = tokenDO.getRows("AuditTokens");
					while(auditIter.hasNext()) {
						Row currRow = auditIter.next();
						Timestamp scanTime = (Timestamp) currRow.get("SCANSTARTTIME");
						// Cutoff is now minus timeout minutes: with a timeout of 30 the cutoff is
						// now minus 1,800,000 ms, so a token started 31 minutes ago is processed
						// and one started 29 minutes ago is left for a later run.
						if(scanTime.before(new Timestamp(System.currentTimeMillis()-(timeoutValue*60*1000L)))) {
							Long tokenId = (Long) currRow.get("TOKENID");
							String auditToken = (String) currRow.get("AUDITTOKEN");
							DataObject jobDO = this.getJobDOforTokenID(tokenId);
							if(jobDO.containsTable("SDPJobsInfo"))
							{
								Iterator<Row> jobIter = jobDO.getRows("SDPJobsInfo");
								while(jobIter.hasNext()) {
									Row jobRow = jobIter.next();
									
									// Only jobs that were handed over to DC are handled here
									if(jobRow.get("DCJOBID") == null){
										continue;
									}
									Long sdpJobId = (Long)jobRow.get("SDPJOBID");
									Long statusId = (Long)jobRow.get("STATUSID");
									String wsName = (String) jobRow.get("RESOURCENAME");
									Long deviceId = (Long) jobRow.get("RESOURCEID");
									Long dcJobId = (Long) jobRow.get("DCJOBID");
									// Jobs already in a final state are left untouched; only
									// still-open jobs are failed.
									if(!SDPJobManager.isJobStateFinal(statusId)) {
										SDPJobManager jobManager = new SDPJobManager();
										logger.log(Level.INFO, "DC Job Found not completed over timeout ::::: tokenid --> "+tokenId+", sdpjobid --> "+sdpJobId);
										// The name and the device id are each recovered from the
										// other when one is missing, since the discovery object
										// needs both.
										if(wsName ==null) {
											wsName = AssetUtil.getInstance().getAssetName(deviceId);
										}
										if(deviceId==null) {
											deviceId = AssetUtil.getInstance().getDeviceIdForScan(wsName);
										}
										ServiceDeskException sde = new ServiceDeskException("Time out while getting data from DC"); 
										sde.setErrorCode(ServiceDeskUtil.getInstance().getAdventNetErrorCode("ER_AGENT_DC_TIMEOUT_ERROR"));
										DiscoveryObject disObj = new DiscoveryObject(deviceId, wsName);
										// An unreachable workstation leaves its job open, yet the
										// token below is still marked completed, so that job is
										// not revisited by this task.
										if(disObj.isReachable()) {
											String errorString = ServiceDeskUtil.getInstance().getAdventNetErrorString(sde.getErrorCode());
											Integer sdpErrorCode = ServiceDeskUtil.getInstance().getAdventNetErrorCode(errorString);
											String errorMsg = ServiceDeskUtil.getInstance().getAdventNetErrorMsg(errorString);
											// A failure while recording the failed device or its
											// audit is only logged, and the job is still
											// completed, possibly without an audit id.
											try {
												deviceId = NodeDiscovery.getInstance().addUpdateFailedDevices(disObj, null, null, null, sde);
												DataObject auditDO = AssetUtil.getInstance().addAudit(deviceId, "FAILED", errorMsg, auditToken, sdpErrorCode, NodeDiscovery.getDiscoveryTypeConstant("UEM Agent"), null);
												if(auditDO != null && auditDO.containsTable("AuditHistory")) {
													Long auditId = (Long)auditDO.getFirstValue("AuditHistory", "AUDITID");
													disObj.setAuditId(auditId);
												}
											}catch(Exception e) {
												logger.log(Level.SEVERE,"License limit Exceeded for scanning the workstations.");
											}
											jobManager.completeJob(null, dcJobId, "FAILED", null, wsName,disObj.getAuditId());
										}else {
											logger.log(Level.INFO,"Workstation Not reachable ");
										}
									}
								}
							}
							// Runs for every timed-out token whatever happened to its jobs, so the
							// same token is not picked up again on the next run.
							Criteria c2 = new Criteria(Column.getColumn("AuditTokens", "TOKENID"), tokenId, 0);
							UpdateQuery upQuery = new UpdateQueryImpl("AuditTokens");
							upQuery.setUpdateColumn("DISCOVERY_STATUS", "COMPLETED");
							upQuery.setCriteria(c2);
							DataAccessUtil.getInstance().update(upQuery);
						}
					}
				}
			}else if(action == CLOSE_SCHEDULE){
				// The uObj is non-null here, because a null user object always yields CLEANUP
				// above.
				closeUEMSchedule((Long)uObj.get("AuditTokenID"));
			}
		}
		catch(Exception e)
		{
			// Every exception ends here, so the task itself never throws TaskExecutionException.
			logger.log(Level.INFO, "Error occurred in SDP Job clean up task");
			e.printStackTrace();
		}
		finally {
			MDHThreadLocal.setHelpdeskId(currHelpdeskId);
		}
	}

	/**
	 * Fails the open DC jobs of one token, then sends notifications for its audit token; unlike
	 * the timeout path it does not set DISCOVERY_STATUS, and an exception from recording a failed
	 * device aborts the remaining jobs and all notifications.
	 */
	private void closeUEMSchedule(Long tokenId) {
		try {
			logger.log(Level.INFO, "closeUEMSchedule invoked");
			// The token string is read once and reused for every audit record and every
			// notification below.
			String auditToken = (String) DBUtilities.getInstance().getResultObject("AuditTokens", new Criteria(Column.getColumn("AuditTokens", "TOKENID"), tokenId, 0, false), "AUDITTOKEN");
			DataObject jobDO = this.getJobDOforTokenID(tokenId);
			if(jobDO.containsTable("SDPJobsInfo"))
			{
				Iterator<Row> jobIter = jobDO.getRows("SDPJobsInfo");
				while(jobIter.hasNext()) {
					Row jobRow = jobIter.next();
					
					// Only jobs that were handed over to DC are handled here
					if(jobRow.get("DCJOBID") == null){
						continue;
					}
					Long statusId = (Long)jobRow.get("STATUSID");
					String wsName = (String) jobRow.get("RESOURCENAME");
					Long deviceId = (Long) jobRow.get("RESOURCEID");
					Long dcJobId = (Long) jobRow.get("DCJOBID");
					if(!SDPJobManager.isJobStateFinal(statusId)) {
						SDPJobManager jobManager = new SDPJobManager();
						if(wsName ==null) {
							wsName = AssetUtil.getInstance().getAssetName(deviceId);
						}
						if(deviceId==null) {
							deviceId = AssetUtil.getInstance().getDeviceIdForScan(wsName);
						}
						ServiceDeskException sde = new ServiceDeskException("Time out while getting data from DC"); 
						sde.setErrorCode(ServiceDeskUtil.getInstance().getAdventNetErrorCode("ER_AGENT_DC_TIMEOUT_ERROR"));
						DiscoveryObject disObj = new DiscoveryObject(deviceId, wsName);
						if(disObj.isReachable()) {
							String errorString = ServiceDeskUtil.getInstance().getAdventNetErrorString(sde.getErrorCode());
							Integer sdpErrorCode = ServiceDeskUtil.getInstance().getAdventNetErrorCode(errorString);
							String errorMsg = ServiceDeskUtil.getInstance().getAdventNetErrorMsg(errorString);
							deviceId = NodeDiscovery.getInstance().addUpdateFailedDevices(disObj, null, null, null, sde);
							DataObject auditDO = AssetUtil.getInstance().addAudit(deviceId, "FAILED", errorMsg, auditToken, sdpErrorCode, NodeDiscovery.getDiscoveryTypeConstant("Schedule scan"), null);
							if(auditDO != null && auditDO.containsTable("AuditHistory")) {
								Long auditId = (Long)auditDO.getFirstValue("AuditHistory", "AUDITID");
								disObj.setAuditId(auditId);
							}
							jobManager.completeJob(null, dcJobId, "FAILED", null, wsName,disObj.getAuditId());
						}else {
							logger.log(Level.INFO,"Workstation Not reachable ");
						}
					}
				}
			}
			
			// Each notification type is sent only when its setting is enabled, read on every call.
			boolean isSwComplianceNotify = ServiceDeskUtil.getInstance().getAssetNotification("Notify_SW_Under_Compliance");
			boolean isAuditChangesNotify = ServiceDeskUtil.getInstance().getAssetNotification("Notify_Audit_Changes");
			boolean isProhibitedSwNotify = ServiceDeskUtil.getInstance().getAssetNotification("Notify_Prohibited_Software");
			AssetNotificationUtil anuObj = AssetNotificationUtil.getInstance();
			if(isProhibitedSwNotify){
				anuObj.notifyProhibitedSoftware(auditToken);
			}
			if(isSwComplianceNotify){
				anuObj.notifyUnderCompliantSoftware(auditToken);
			}
			if(isAuditChangesNotify){
				anuObj.notifyAuditChangesforUEMSched(auditToken);
			}
			logger.log(Level.INFO, "UEM Schedule closed for token : "+auditToken);
		}catch(Exception e) {
			// Errors are logged and swallowed, so the scheduler sees a normal return.
			logger.log(Level.INFO, "Exception while closing old shcedule : "+e.getMessage());
		}
	}

	/**
	 * Returns every job row whose AUDITTOKENID equals tokenId; callers check containsTable because
	 * an empty result has no SDPJobsInfo table.
	 */
	public DataObject getJobDOforTokenID(Long tokenId) throws Exception{
		SelectQuery selJobQuery = new SelectQueryImpl(Table.getTable("SDPJobsInfo"));
		selJobQuery.addSelectColumn(Column.getColumn("SDPJobsInfo", "SDPJOBID"));
		selJobQuery.addSelectColumn(Column.getColumn("SDPJobsInfo", "DCJOBID"));
		selJobQuery.addSelectColumn(Column.getColumn("SDPJobsInfo", "STATUSID"));
		selJobQuery.addSelectColumn(Column.getColumn("SDPJobsInfo", "RESOURCENAME"));
		selJobQuery.addSelectColumn(Column.getColumn("SDPJobsInfo", "RESOURCEID"));
		Criteria c1=new Criteria(Column.getColumn("SDPJobsInfo", "AUDITTOKENID"), tokenId, 0);
		selJobQuery.setCriteria(c1);
		return DataAccessUtil.getInstance().get(selJobQuery);
	}

	/**
	 * Nothing to stop: executeTask has no interruption point.
	 */
	public void stopTask() throws TaskExecutionException {
		
	}

	/**
	 * Finds one (audit token, resource name) group holding more than one job, then for that token
	 * keeps only the lowest job id of each duplicated resource.
	 */
	private void deleteDuplicateJobsInBulk() {
		try {
			logger.log(Level.INFO, "Cleanup starts. [STARTED ON] : "+(new Date()));
			SelectQuery sqlImp = new SelectQueryImpl(Table.getTable("SDPJobsInfo"));
			Column col = Column.getColumn("SDPJobsInfo", "SDPJOBID");
			String columnName = col.getColumnName();        
			String tableAlias = col.getTableAlias();        

			// The count column is given back the original name and alias so the same object can be
			// used in the HAVING criteria; the selected columns are count, token id and resource
			// name at indexes 0, 1 and 2.
			col = col.count();
			col.setColumnName(columnName);
			col.setTableAlias(tableAlias);
			sqlImp.addSelectColumn(col);
			sqlImp.addSelectColumn(Column.getColumn("SDPJobsInfo", "AUDITTOKENID"));
			sqlImp.addSelectColumn(Column.getColumn("SDPJobsInfo", "RESOURCENAME"));

			// count greater than 1
			Criteria havingCriteria = new Criteria(col, 1L, 5);
			List list = new ArrayList(2);
			list.add(Column.getColumn("SDPJobsInfo", "AUDITTOKENID"));
			list.add(Column.getColumn("SDPJobsInfo", "RESOURCENAME"));

			GroupByClause gbc = new GroupByClause(list, havingCriteria);
			sqlImp.setGroupByClause(gbc);
			// Only the first duplicated group is fetched; it just supplies the token to clean.
			sqlImp.setRange(new Range(0,1));
			List<Object[]> duplicateRows = DButilities.getInstance().executeAndGetValueFromDB(sqlImp, false);
			if (duplicateRows != null && duplicateRows.size() > 0) {
				Object[] duplicateRow = duplicateRows.get(0);
				// The limit is removed and MIN(SDPJOBID) is added as index 3, while the grouping
				// and HAVING clause stay, so only duplicated resources of that token come back.
				sqlImp.setRange(null);
				sqlImp.addSelectColumn(Column.getColumn("SDPJobsInfo", "SDPJOBID").minimum());
				logger.log(Level.INFO,"Audit Token : "+duplicateRow[1]);
				// Example: token 7 with jobs 10, 12 and 15 for resource "ws1" gives the row [3, 7,
				// "ws1", 10], and the delete below removes jobs 12 and 15.
				Criteria auditTokenCrit = new Criteria(Column.getColumn("SDPJobsInfo", "AUDITTOKENID"), duplicateRow[1], 0);
				sqlImp.setCriteria(auditTokenCrit);
				List<Object[]> rowsForToken = DButilities.getInstance().executeAndGetValueFromDB(sqlImp, false);

				int size = rowsForToken.size();
				// One delete query is reused, with its criteria replaced for each resource.
				DeleteQuery impl = new DeleteQueryImpl(Table.getTable("SDPJobsInfo"));
				for (int i = 0; i < size; i++) {
					Object[] resourceNameRow = rowsForToken.get(i);
					String resourceName = (String) resourceNameRow[2];
					Long jobIDToRetain = (Long) resourceNameRow[3];
					// delete every job of this resource except the one with the lowest id
					Criteria deleteCriteria = new Criteria(Column.getColumn("SDPJobsInfo", "SDPJOBID"),
							jobIDToRetain, 1);
					deleteCriteria = deleteCriteria.and(auditTokenCrit);
					deleteCriteria = deleteCriteria.and(new Criteria(Column.getColumn("SDPJobsInfo", "RESOURCENAME"),
							resourceName, 0, false));
					impl.setCriteria(deleteCriteria);
					DeleteUtil.executeDelete(impl);
				}
			} else {
				// The flag is set only on a run that finds no duplicates, so the run that deletes
				// the last ones leaves it unset and the next run confirms.
				logger.log(Level.INFO, "No duplicate jobs any more. Its clean.");
				DCBundlingUtil.getInstance().setDCParameter("JOBS_CLEANUP_DONE", "true");
			}
		} catch (Exception e) {
			// On failure the flag stays unset, so cleanup is tried again on the next run.
			logger.log(Level.INFO, "Exception cleaning up SDPJobs in bulk : " + e.getMessage());
			e.printStackTrace();
		}
		logger.log(Level.INFO, "Cleanup ends. [ended ON] : "+(new Date()));
	}
}
