/*
 * Tests purchase request listing, authorization and history output through PurchaseRequestAPI, on
 * fixtures rebuilt before every test with the shared sql helper.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

import static com.calvodex.sdpod.v3api.handlerimpl.PurchaseRequestAPI.run;
import static com.calvodex.sdpod.v3api.handlerimpl.PurchaseRequestAPI.runAs;
import static com.calvodex.servicedesk.asset.task.SDPJobCleanUpTaskTest.sql;
import static org.junit.Assert.*;

import com.calvodex.sdpod.v3api.*;

import org.json.JSONArray;
import org.junit.*;

public class PurchaseRequestHandlerTest {
	@Before
	public void reset() throws Exception {
		// The assertions read rows as (id, site, status, name): request 3 has no site; user 1
		// holds "All sites", user 5 has site 10 and the no-site role, and user 6 has site 20.
		sql("DELETE FROM PurchaseRequest", "DELETE FROM PurchaseRequestHistory", "DELETE FROM PurchaseRequestHistoryDiff", "DELETE FROM UserSites", "DELETE FROM UserRoles",
				"INSERT INTO PurchaseRequest VALUES (1, 10, 1, 'a'), (2, 20, 2, 'b'), (3, NULL, 1, 'c'), (4, 10, 3, 'd')",
				"INSERT INTO UserRoles VALUES (1, 'All sites'), (5, 'Resources not in any site')", "INSERT INTO UserSites VALUES (5, 10), (6, 20)");
	}

	@Test
	public void listsByViewAndSite() throws Exception {
		assertEquals("[[1], [2], [3], [4]]", run(true, "list", "1"));
		// Status 1 is Open, so only requests 1 and 3 match; a view lacking the " PRs" suffix
		// surfaces as SDPAPIException.
		assertEquals("[[1], [3]]", run(true, "list", "1", "Open PRs"));
		assertThrows(SDPAPIException.class, () -> run(true, "list", "1", "Open"));
		assertEquals("[[1], [3], [4]]", run(true, "list", "5"));
		assertEquals("[[2]]", run(true, "list", "6"));
		assertEquals("[]", run(true, "list", "7"));
	}

	@Test
	public void authorizesByRolesThenSites() throws Exception {
		// User 5 is refused request 2 on site 20 but allowed request 3, which has no site; user 6
		// gets the reverse.
		assertEquals("false", run(true, "get", "5", "2"));
		assertEquals("true", run(true, "get", "5", "3"));
		assertEquals("false", run(true, "get", "6", "3"));
		assertEquals("true", run(true, "get", "6", "2"));
		assertFalse(new PurchaseRequestHandler(null).isAuthorized(new AuthInfo(), new JSONArray().put("SDAdmin"), null, APIContext.getAPIRequest()));
	}

	@Test
	public void writesHistoryOfStatusChangesOnly() throws Exception {
		String history = run(true, "update", "1", "1", "Pending Approval", "a2", "Sent for approval");
		assertTrue(history.endsWith(", update, 1, Sent for approval] [[STATUSID, 1, 2, null, null, null]]\n"));
		// Changing only the name adds no history, so the output matches the previous one.
		assertEquals(history, run(true, "update", "1", "1", "Pending Approval", "a3"));
	}

	@Test
	public void writesApprovalLevelUpdateHistory() throws Exception {
		assertTrue(run(true, "update-level", "1", "1", "2", "STATUSID", "Open", "Approved").endsWith(", approval_level_update, 1, null] [[STATUSID, Open, Approved, U, level, 2]]\n"));
		String update = run(true, "update", "1", "2", "Approved", "b");
		APIContext.setAPIRequest(new APIRequest.SubApiRequest(APIContext.getAPIRequest()));
		String sub = runAs("update-level", "1", "2", "1", "rule", "any", "all");
		// The sub-request's level change appears as an extra diff on the earlier update's history
		// line, not as a new line.
		assertEquals(update.replace("]]\n", "], [rule, any, all, U, level, 1]]\n"), sub);
		assertEquals(sub, run(false, "update-level", "1", "2", "1", "rule", "all", "any"));
	}

	@Test
	public void writesApprovalLevelDeleteHistory() throws Exception {
		assertTrue(run(true, "delete-level", "1", "1", "2").endsWith(", approval_level_delete, 1, null] [[level, null, 2, R, null, null]]\n"));
		// Differs from the line above in its first argument and its request, and yields empty
		// output instead of a history line.
		assertEquals("", run(false, "delete-level", "1", "3", "2"));
	}
}
