// Stand-in for the v3 API request layer's part for purchase_request: runs one command of the README through the handler.
package com.calvodex.sdpod.v3api.handlerimpl;

import com.adventnet.ds.query.*;
import com.adventnet.persistence.*;
import com.adventnet.servicedesk.purchase.util.POUtil;
import com.calvodex.sdpod.v3api.*;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.sdpod.v3api.utils.*;

import java.util.*;

import org.json.JSONObject;

public class PurchaseRequestAPI {
	public static void main(String[] args) throws Exception {
		System.out.println(run(true, args));
	}

	/** Runs one command as a new request of the user it names; runAs as the request APIContext holds. */
	static String run(boolean fromClient, String... args) throws Exception {
		APIRequest request = new APIRequest();
		request.userId = Long.valueOf(args[1]);
		request.requestPolicy.fromClient = fromClient;
		APIContext.setAPIRequest(request);
		return runAs(args);
	}

	static String runAs(String... args) throws Exception {
		PurchaseRequestHandler handler = new PurchaseRequestHandler(new Entity("purchase_request", "PurchaseRequestHistory", "REQUESTID", "PurchaseRequestHistoryDiff"));
		if (args[0].equals("list")) {
			SelectQuery sq = query("PurchaseRequest", "REQUESTID");
			ListInfo listInfo = new ListInfo(new JSONObject().putOpt("filter_by", args.length > 2 ? new JSONObject().put("name", args[2]) : null));
			sq.setCriteria(handler.getFilterCriteria(sq, listInfo, new NavigationInfo()));
			handler.applyScopingRulesForSelectQuery(sq, APIContext.getAPIRequest());
			return Arrays.deepToString(DButilities.getInstance().executeAndGetValueFromDB(sq, false).toArray());
		}
		Long id = Long.valueOf(args[2]);
		Object[] pr = rows("PurchaseRequest", "REQUESTID", id, "SITEID", "STATUSID", "DESCRIPTION").get(0);
		Map<String, Long> entityIDMap = Map.of("purchase_request", id);
		EntityBeanObject eob = new EntityBeanObject();
		if (args[0].equals("get")) {
			eob.put("id", id);
			eob.putOpt("site", pr[0] == null ? null : new JSONObject().put("id", pr[0]));
			AuthInfo info = new AuthInfo();
			info.originalEntityOperation = EntityOperation.GET;
			return String.valueOf(handler.isAuthorized(info, null, eob, APIContext.getAPIRequest()));
		}
		if (args[0].equals("update")) {
			Long statusId = POUtil.getPOStatusID(args[3]);
			UpdateQuery uq = new UpdateQueryImpl("PurchaseRequest");
			uq.setUpdateColumn("STATUSID", statusId);
			uq.setUpdateColumn("DESCRIPTION", args[4]);
			uq.setCriteria(new Criteria(Column.getColumn("PurchaseRequest", "REQUESTID"), id, 0));
			DataAccessUtil.getInstance().update(uq);
			List<FieldDiff> diffs = new ArrayList<>();
			if (!Objects.equals(pr[1], statusId)) {
				diffs.add(new FieldDiff("STATUSID", rows("POStatus", "STATUSID", pr[1], "STATUSNAME").get(0)[0], args[3]));
			}
			if (!Objects.equals(pr[2], args[4])) {
				diffs.add(new FieldDiff(handler.historyColumns.get("description"), pr[2], args[4]));
			}
			if (args.length > 5) {
				eob.put("history_comments", args[5]);
			}
			handler.addHistory("update", eob, diffs, entityIDMap);
			return history(id);
		}
		Entity level = new Entity("approval_level", null, null, null);
		DataObject levelDO = new DataObject();
		Row levelRow = new Row("ApprovalLevel");
		levelRow.set("level", args[3]);
		levelDO.addRow(levelRow);
		if (args[0].equals("update-level")) {
			handler.addHistoryForChildUpdate(id, level, "approval_level_update", null, List.of(new FieldDiff(args[4], args[5], args[6])), levelDO, entityIDMap, null);
		} else if (args[0].equals("delete-level")) {
			eob.put("level", args[3]);
			handler.addHistoryForChildOperation(id, level, "approval_level_delete", null, eob, levelDO, entityIDMap);
		} else {
			throw new IllegalArgumentException("Unknown command: " + args[0]);
		}
		return history(id);
	}

	static String history(Long requestId) throws Exception {
		String out = "";
		for (Object[] h : rows("PurchaseRequestHistory", "REQUESTID", requestId, "HISTORYID", "OPERATION", "OPERATIONOWNERID", "COMMENTS")) {
			out += Arrays.toString(h) + " " + Arrays.deepToString(rows("PurchaseRequestHistoryDiff", "HISTORYID", h[0],
					"COLUMNNAME", "PREV_VALUE", "CURRENT_VALUE", "OPERATION", "RELATIVECOLUMN", "RELATIVECOLUMN_VALUE").toArray()) + "\n";
		}
		return out;
	}

	private static SelectQuery query(String table, String... columns) {
		SelectQuery sq = new SelectQueryImpl(Table.getTable(table));
		for (String column : columns) {
			sq.addSelectColumn(Column.getColumn(table, column));
		}
		return sq;
	}

	private static List<Object[]> rows(String table, String keyColumn, Object key, String... columns) throws Exception {
		SelectQuery sq = query(table, columns);
		sq.setCriteria(new Criteria(Column.getColumn(table, keyColumn), key, 0));
		return DButilities.getInstance().executeAndGetValueFromDB(sq, false);
	}
}
