/*
 * Base handler for one entity: it grants access when the user holds any listed role, and it writes
 * history. Every history path goes through writeHistory, which adds one history row and one diff
 * row per FieldDiff in a single DataObject. addHistory then stores the new HISTORYID on the
 * thread's API request. Subclasses override the null or empty hooks and the fill methods.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

import com.adventnet.ds.query.*;
import com.adventnet.persistence.*;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.sdpod.v3api.*;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.sdpod.v3api.utils.DataAccessUtil;

import java.util.*;
import java.util.logging.Logger;

import org.json.*;

public class DefaultEntityHandler {
	protected static final Logger LOGGER = Logger.getLogger(DefaultEntityHandler.class.getName());
	protected Entity entity;
	/**
	 * Only a "description" key is read; without it, no description is written.
	 */
	protected Map<String, String> historyColumns = new HashMap<>();

	public DefaultEntityHandler(Entity entity) {
		this.entity = entity;
	}

	protected String getHistoryDescription(String operation, EntityBeanObject entityJson) {
		return null;
	}

	protected Criteria getFilterCriteria(SelectQuery sq, ListInfo input, NavigationInfo navigationInfo) throws SDPAPIException {
		return null;
	}

	public boolean isAuthorized(AuthInfo info, JSONArray definedRoles, EntityBeanObject eob, APIRequest apiRequest) throws Exception {
		// No configured roles means no restriction, and no database query runs.
		if (definedRoles == null || definedRoles.isEmpty()) {
			return true;
		}
		for (Object role : definedRoles) {
			// Runs one UserRoles query per role for the logged-in user and stops at the first
			// match.
			if (ServiceDeskUtil.getInstance().isUserContainsRole(role.toString())) {
				return true;
			}
		}
		return false;
	}

	public void applyScopingRulesForSelectQuery(SelectQuery query, APIRequest apiRequest) throws Exception {
	}

	protected Long getOperTimeForHistory() {
		return System.currentTimeMillis();
	}

	protected void fillHistoryRow(Row r, String operation, Long userId, String desc, DataObject currentOrChildEntityDO, EntityBeanObject partialChildObj, Map<String, Long> entityIDMap, JSONObject additionalInfo) throws Exception {
		r.set("OPERATION", operation);
		r.set("OPERATIONOWNERID", userId);
		r.set("OPERATIONTIME", getOperTimeForHistory());
		if (historyColumns.containsKey("description")) {
			r.set(historyColumns.get("description"), desc);
		}
	}

	protected void fillHistoryDiffRow(Entity entityObj, List<FieldDiff> historyDiffValues, String hisDiff, DataObject newDO, DataObject oldDO, Row historyRow) throws Exception {
		for (FieldDiff fieldDiff : historyDiffValues) {
			Row diffRow = new Row(hisDiff);
			// Copies whatever HISTORYID the history row holds at this point; writeHistory calls
			// this before the add.
			diffRow.set("HISTORYID", historyRow.get("HISTORYID"));
			diffRow.set("COLUMNNAME", fieldDiff.getFieldOrColName());
			diffRow.set("PREV_VALUE", fieldDiff.getOldValue());
			diffRow.set("CURRENT_VALUE", fieldDiff.getNewValue());
			newDO.addRow(diffRow);
		}
	}

	protected void addHistoryForChildUpdate(Long parentId, Entity childEntity, String operationName, String desc, List<FieldDiff> differingValues, DataObject newdo, Map<String, Long> entityIDMap, JSONObject additionalInfo) throws Exception {
		writeHistory(parentId, childEntity, operationName, desc, differingValues, newdo, null, entityIDMap);
	}

	protected void addHistoryForChildOperation(Long parentId, Entity childEntity, String operation, String desc, EntityBeanObject childObj, DataObject childDO, Map<String, Long> entityIDMap) throws Exception {
		// Every child field counts as newly set, e.g. {"level":2} gives the diff (level, null, 2).
		List<FieldDiff> diffs = new ArrayList<>();
		for (String field : childObj.keySet()) {
			diffs.add(new FieldDiff(field, null, childObj.get(field)));
		}
		writeHistory(parentId, childEntity, operation, desc, diffs, childDO, childObj, entityIDMap);
	}

	public void addHistory(String operation, EntityBeanObject entityJson, List<FieldDiff> diffs, Map<String, Long> entityIDMap) throws Exception {
		// The foreign key is the entityIDMap value under this entity's name; a missing key writes
		// null.
		DataObject history = writeHistory(entityIDMap.get(entity.getName()), entity, operation, getHistoryDescription(operation, entityJson), diffs, null, entityJson, entityIDMap);
		if (history.containsTable(entity.getHistoryTable())) {
			// Overwrites any HISTORYID transient value already stored on this request.
			APIContext.getAPIRequest().setTransientValue("HISTORYID", history.getFirstValue(entity.getHistoryTable(), "HISTORYID"));
		}
	}

	private DataObject writeHistory(Long parentId, Entity diffEntity, String operation, String desc, List<FieldDiff> diffs, DataObject entityDO, EntityBeanObject entityJson, Map<String, Long> entityIDMap) throws Exception {
		DataObject history = new DataObject();
		// Tables come from this handler's entity, not from diffEntity, even for child history.
		Row historyRow = new Row(entity.getHistoryTable());
		fillHistoryRow(historyRow, operation, APIContext.getLoggedInUserId(), desc, entityDO, entityJson, entityIDMap, null);
		// Set after fillHistoryRow, so this value replaces any value an override wrote to that
		// column.
		historyRow.set(entity.getHistoryFKCol(), parentId);
		history.addRow(historyRow);
		fillHistoryDiffRow(diffEntity, diffs, entity.getHistoryDiffTable(), history, entityDO, historyRow);
		// A single add stores the history row and its diff rows together.
		DataAccessUtil.getInstance().add(history);
		return history;
	}
}
