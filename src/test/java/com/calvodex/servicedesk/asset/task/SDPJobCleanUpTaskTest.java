/*
 * Tests SDPJobCleanUpTask on an in-memory H2 database: duplicate removal one token per run with a
 * completion flag, failing open jobs of timed-out schedule scans, and closing a schedule with its
 * notices. Its sql helper also builds the fixtures of PurchaseRequestHandlerTest.
 */
package com.calvodex.servicedesk.asset.task;

import static org.junit.Assert.assertEquals;

import com.adventnet.persistence.Persistence;
import com.adventnet.servicedesk.asset.util.AssetNotificationUtil;
import com.adventnet.taskengine.TaskContext;
import com.calvodex.mdh.MDHThreadLocal;

import java.sql.*;
import java.util.*;
import java.util.logging.*;

import org.junit.*;

public class SDPJobCleanUpTaskTest {
	static final String JOBS = "SELECT J.SDPJOBID, J.STATUSID, A.SCANTYPEID, A.ERRORCODE FROM SDPJobsInfo J LEFT JOIN AuditHistory A ON J.AUDITID = A.AUDITID ORDER BY 1";

	/**
	 * Runs the statements in order on one new connection and returns only the last statement's
	 * result, each row as its values each followed by a space, then "|", e.g. "1 |4 |"; a
	 * non-query statement leaves "".
	 */
	public static String sql(String... statements) throws Exception {
		Persistence.getInstance();
		String rows = "";
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:sdp"); Statement s = c.createStatement()) {
			for (String statement : statements) {
				ResultSet rs = s.execute(statement) ? s.getResultSet() : null;
				for (rows = ""; rs != null && rs.next(); rows += "|") {
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
						rows += rs.getObject(i) + " ";
					}
				}
			}
		}
		return rows;
	}

	static void run(HashMap<String, Object> userObject) throws Exception {
		new SDPJobCleanUpTask().executeTask(new TaskContext(userObject));
	}

	@Before
	public void reset() throws Exception {
		MDHThreadLocal.setHelpdeskId(null);
		sql("DELETE FROM SDPJobsInfo", "DELETE FROM AuditTokens", "DELETE FROM AuditHistory", "DELETE FROM Resources", "DELETE FROM GlobalConfig WHERE CATEGORY IN ('DCParams', 'AssetNotification')");
	}

	@Test
	public void removesDuplicatesOfOneTokenPerRunThenSetsTheFlag() throws Exception {
		// Jobs 1, 2 and 3 share token 1 and the name pc1 up to case; jobs 5 and 6 share token 2
		// and pc3.
		sql("INSERT INTO SDPJobsInfo (SDPJOBID, RESOURCENAME, AUDITTOKENID) VALUES (3, 'pc1', 1), (1, 'pc1', 1), (2, 'PC1', 1), (4, 'pc2', 1), (5, 'pc3', 2), (6, 'pc3', 2)");
		run(null);
		run(null);
		// After two runs, each covering one token, the lowest job id of each group survives and
		// the flag is still unset.
		assertEquals("1 |4 |5 |", sql("SELECT SDPJOBID FROM SDPJobsInfo ORDER BY 1"));
		assertEquals("", sql("SELECT * FROM GlobalConfig WHERE CATEGORY = 'DCParams'"));
		// A third run finds nothing left and sets JOBS_CLEANUP_DONE, after which a new duplicate,
		// job 7, is kept.
		run(null);
		sql("INSERT INTO SDPJobsInfo (SDPJOBID, RESOURCENAME, AUDITTOKENID) VALUES (7, 'pc3', 2)");
		run(null);
		assertEquals("1 |4 |5 |7 |", sql("SELECT SDPJOBID FROM SDPJobsInfo ORDER BY 1"));
		assertEquals("true |", sql("SELECT PARAMVALUE FROM GlobalConfig WHERE PARAMETER = 'JOBS_CLEANUP_DONE'"));
	}

	@Test
	public void failsOpenJobsOfTimedOutScheduleScans() throws Exception {
		// Token 1 began 31 minutes ago and token 2 only 29, so only token 1 counts as timed out.
		sql("INSERT INTO GlobalConfig VALUES ('DCParams', 'JOBS_CLEANUP_DONE', 'true')", "INSERT INTO Resources VALUES (50, 'localhost')",
				"INSERT INTO AuditTokens VALUES (1, 'tok1', DATEADD('MINUTE', -31, NOW()), 'IN_PROGRESS', 1), (2, 'tok2', DATEADD('MINUTE', -29, NOW()), 'IN_PROGRESS', 1)",
				"INSERT INTO SDPJobsInfo VALUES (10, 100, 2, '127.0.0.1', NULL, 1, NULL), (11, 101, 3, 'localhost', NULL, 1, NULL), (12, NULL, 2, 'localhost', NULL, 1, NULL),"
						+ " (13, 103, 1, NULL, NULL, 1, NULL), (14, 104, 1, NULL, 50, 1, NULL), (20, 200, 2, 'localhost', NULL, 2, NULL)");
		run(null);
		// Rows read as job, status, scan type, error code: open jobs 10 and 14 of token 1 end at
		// status 4 with a scan-type 2 audit and error 4201, while jobs 11, 12, 13 and 20 get no
		// audit.
		assertEquals("10 4 2 4201 |11 3 null null |12 2 null null |13 1 null null |14 4 2 4201 |20 2 null null |", sql(JOBS));
		assertEquals("localhost |127.0.0.1 |", sql("SELECT RESOURCENAME FROM Resources ORDER BY RESOURCEID"));
		assertEquals("COMPLETED |IN_PROGRESS |", sql("SELECT DISCOVERY_STATUS FROM AuditTokens ORDER BY 1"));
	}

	@Test
	public void closesTheScheduleAndSendsTheNoticesSwitchedOn() throws Exception {
		List<String> notices = new ArrayList<>();
		Logger.getLogger(AssetNotificationUtil.class.getName()).addHandler(new StreamHandler() {
			public void publish(LogRecord record) {
				notices.add(record.getMessage());
			}
		});
		sql("INSERT INTO GlobalConfig VALUES ('AssetNotification', 'Notify_Prohibited_Software', 'true'), ('AssetNotification', 'Notify_Audit_Changes', 'true')",
				"INSERT INTO AuditTokens VALUES (5, 'tok5', NOW(), 'IN_PROGRESS', 1)",
				"INSERT INTO SDPJobsInfo VALUES (50, 500, 1, 'localhost', NULL, 5, NULL), (51, 501, 4, 'localhost', NULL, 5, NULL)");
		MDHThreadLocal.setHelpdeskId(7L);
		run(new HashMap<>(Map.of("action", SDPJobCleanUpTask.CLOSE_SCHEDULE, "AuditTokenID", 5L)));
		assertEquals(7L, (long) MDHThreadLocal.getHelpdesk());
		// Closing token 5 fails open job 50 with a new audit; job 51, already at status 4, gets
		// none.
		assertEquals("50 4 1 4201 |51 4 null null |", sql(JOBS));
		assertEquals(List.of("Prohibited software notice, audit token tok5", "Audit changes notice, audit token tok5"), notices);
	}
}
