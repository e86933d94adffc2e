package com.calvodex.sdpod.v3api.handlerimpl;

import static com.calvodex.servicedesk.asset.task.SDPJobCleanUpTaskTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvodex.sdpod.v3api.APIContext;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.AuthInfo;
import com.calvodex.sdpod.v3api.entity.Entity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

public class PurchaseRequestHandlerTest {
	static APIRequest request(long userId, boolean fromClient) {
		APIRequest request = new APIRequest();
		request.userId = userId;
		request.requestPolicy.fromClient = fromClient;
		APIContext.setAPIRequest(request);
		return request;
	}

	static String run(long userId, String... args) throws Exception {
		request(userId, true);
		return PurchaseRequestAPI.run(args);
	}

	@Before
	public void reset() throws Exception {
		sql("DELETE FROM PurchaseRequest", "DELETE FROM PurchaseRequestHistory", "DELETE FROM PurchaseRequestHistoryDiff", "DELETE FROM UserSites", "DELETE FROM UserRoles",
				"INSERT INTO PurchaseRequest VALUES (1, 10, 1, 'Laptops'), (2, 20, 2, 'Monitors'), (3, NULL, 1, 'Chairs'), (4, 10, 3, 'Desks')",
				"INSERT INTO UserRoles VALUES (1, 'All sites'), (5, 'Resources not in any site')", "INSERT INTO UserSites VALUES (5, 10), (6, 20)");
	}

	@Test
	public void listsByView() throws Exception {
		assertEquals("[[1], [2], [3], [4]]", run(1, "list", "1"));
		assertEquals("[[1], [3]]", run(1, "list", "1", "Open PRs"));
		assertEquals("[[1], [2], [3], [4]]", run(1, "list", "1", "Open"));
	}

	@Test
	public void listsOnlyTheUsersSites() throws Exception {
		assertEquals("[[1], [3], [4]]", run(5, "list", "5"));
		assertEquals("[[2]]", run(6, "list", "6"));
		assertEquals("[[1], [2], [3], [4]]", run(7, "list", "7"));
	}

	@Test
	public void authorizesBySiteAfterDefinedRoles() throws Exception {
		assertEquals("false", run(5, "get", "5", "2"));
		assertEquals("true", run(5, "get", "5", "3"));
		assertEquals("false", run(6, "get", "6", "3"));
		assertEquals("true", run(6, "get", "6", "2"));
		APIRequest request = request(1, true);
		PurchaseRequestHandler handler = new PurchaseRequestHandler(null);
		assertFalse(handler.isAuthorized(new AuthInfo(), new JSONArray().put("SDAdmin"), null, request));
		assertTrue(handler.isAuthorized(new AuthInfo(), new JSONArray().put("SDAdmin").put("All sites"), null, request));
	}

	@Test
	public void writesHistoryOfStatusChangesOnly() throws Exception {
		String history = run(1, "update", "1", "1", "Pending Approval", "Laptops x2", "Sent for approval");
		assertTrue(history, history.endsWith(", update, 1, Sent for approval] [[STATUSID, 1, 2, null, null, null]]\n"));
		assertEquals(history, run(1, "update", "1", "1", "Pending Approval", "Laptops x3"));
		assertEquals("[2, Laptops x3]", sql("SELECT STATUSID, DESCRIPTION FROM PurchaseRequest WHERE REQUESTID = 1"));
	}

	@Test
	public void writesApprovalLevelUpdateHistory() throws Exception {
		assertTrue(run(1, "update-level", "1", "1", "2", "STATUSID", "Open", "Approved").endsWith(", approval_level_update, 1, null] [[STATUSID, Open, Approved, U, level, 2]]\n"));
		String update = run(1, "update", "1", "2", "Approved", "Monitors");
		APIContext.setAPIRequest(new APIRequest.SubApiRequest(APIContext.getAPIRequest()));
		String sub = PurchaseRequestAPI.run("update-level", "1", "2", "1", "rule", "any", "all");
		assertEquals(update.replace("]]\n", "], [rule, any, all, U, level, 1]]\n"), sub);
		request(1, false);
		assertEquals(sub, PurchaseRequestAPI.run("update-level", "1", "2", "1", "rule", "all", "any"));
	}

	@Test
	public void writesApprovalLevelDeleteHistory() throws Exception {
		assertTrue(run(1, "delete-level", "1", "1", "2").endsWith(", approval_level_delete, 1, null] [[level, null, 2, R, null, null]]\n"));
		request(1, false);
		assertEquals("", PurchaseRequestAPI.run("delete-level", "1", "3", "2"));
	}
}
