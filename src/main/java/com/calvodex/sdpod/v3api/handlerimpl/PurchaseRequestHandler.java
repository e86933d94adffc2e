/*
 * Extends the default entity handler for purchase requests by choosing a list-view filter when the
 * base handler supplies none, narrowing authorization and list queries to the caller's sites under
 * restricted access, and shaping history records. History rows link to the request through
 * REQUESTID and store the description as COMMENTS. Diff rows are written directly for status
 * changes, approval-level deletes and approval-level status or rule updates. Other history goes
 * through the base class only when the request policy is marked as from the client. Approval-level
 * updates inside a sub-request reuse the HISTORYID that the parent request stored as a transient
 * value.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.purchase.util.POUtil;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.sdpod.v3api.APIContext;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.AuthInfo;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.FieldDiff;
import com.calvodex.sdpod.v3api.ListInfo;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.servicedesk.purchase.util.POQueryUtil;

import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseRequestHandler extends DefaultEntityHandler {

	public PurchaseRequestHandler(Entity entity) {
		super(entity);
		// Registers the description field under the COMMENTS history column in the inherited
		// historyColumns map.
		this.historyColumns.put("description", "COMMENTS");
	}

	@Override
	protected String getHistoryDescription(String operation, EntityBeanObject entityJson) {
		// An explicit history_comments value wins whenever the key is present, even if it is
		// empty, because has() tests presence rather than content.
		if(entityJson != null && entityJson.has("history_comments")) {
			return entityJson.optString("history_comments");
		}
		return super.getHistoryDescription(operation, entityJson);
    }
	
	@Override
    protected Criteria getFilterCriteria(SelectQuery sq, ListInfo input, NavigationInfo navigationInfo) throws SDPAPIException {
        Criteria c = super.getFilterCriteria(sq, input, navigationInfo);
        // Purchase-request view criteria are built only when the base handler produced no
        // criteria.
        if (c == null) {
            try {
                String filterBy = null;
                // When a filter is supplied, getFilterName() picks the view. With no filter, the
                // "All PRs" view is used.
                if (input.getFilterBy()  != null) {
                    filterBy = input.getFilterName();
                }
                else {
                    filterBy = "All PRs";
                }
                c = POQueryUtil.getPRListViewCriteria(sq, filterBy);
            }
            catch (Exception ex) {
                // Any failure while building the view criteria is logged and rethrown as a bare
                // SDPAPIException.
                LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
                throw new SDPAPIException();
            }
        }
        return c;
    }
	
	@Override
	public boolean isAuthorized(AuthInfo info, JSONArray definedRoles, EntityBeanObject eob,
			APIRequest apiRequest) throws Exception
	{
		boolean isAuthorized = super.isAuthorized(info, definedRoles, eob, apiRequest);
		// Site restriction can only narrow access. A base denial stays a denial, and a null bean
		// keeps the base result.
		if(isAuthorized) {
			EntityOperation oper = info.originalEntityOperation;
			if (ServiceDeskUtil.getInstance().isRestrictedAccess()) {
				if (eob != null) {
					Long siteId = null;
					if (eob.optJSONObject("site") != null) {
						siteId = eob.optJSONObject("site").optLong("id");
					}
					// For example, if the user's site map has keys 5 and 7, a record at site 7
					// passes and one at site 9 fails. A record with no site object passes only if
					// the user holds the unassigned-site role.
					Map siteDetails = ServiceDeskUtil.getInstance().getUserSites(apiRequest.userId);
					// Site-less records need the "not in any site" role; others need one of the user's sites
					if ((siteId == null && ServiceDeskUtil.getInstance().isUserContainsRole("Resources not in any site")) || (siteId != null && siteDetails.containsKey(siteId))) {
						return true;
					}
					else {
						return false;
					}
				}
			}
		}
		return isAuthorized;
	}
	
	@Override
	public void applyScopingRulesForSelectQuery(SelectQuery query, APIRequest apiRequest) throws Exception{
		if (ServiceDeskUtil.getInstance().isRestrictedAccess()) {
			Criteria cri = query.getCriteria();
			Vector sites = ServiceDeskUtil.getInstance().getSites(ServiceDeskUtil.getInstance().getUserId());
			// Restricts rows to the site ids returned for the current user through an IN condition
			// on PurchaseRequest.SITEID.
			Criteria siteCri = new Criteria(Column.getColumn("PurchaseRequest", "SITEID"), sites.toArray(), QueryConstants.IN);
			if (ServiceDeskUtil.getInstance().isUserContainsRole("Resources not in any site")) {
				// Holders of the unassigned-site role can also see requests whose SITEID is null.
				siteCri = siteCri.or(new Criteria(Column.getColumn("PurchaseRequest", "SITEID"), null, QueryConstants.EQUAL));
			}
			if (cri == null) {
				cri = siteCri;
			}
			else {
				// The site condition is ANDed onto any existing criteria, so filters already on
				// the query still apply.
				cri = cri.and(siteCri);
			}
			query.setCriteria(cri);
		}
	}
	
	protected void fillHistoryRow(Row r,String operation,Long userId,String desc,DataObject currentOrChildEntityDO,EntityBeanObject partialChildObj, Map<String,Long> entityIDMap,JSONObject additionalInfo) throws Exception
	{
		// Fills only the operation, owner, request id, comment and time. The child data object,
		// partial child object and additionalInfo arguments are not used here.
		r.set("OPERATION", operation);
        r.set("OPERATIONOWNERID",userId);
        // The request id comes from the "purchase_request" entry of entityIDMap, so that key must
        // be present for the row to point at its request.
        r.set("REQUESTID", entityIDMap.get("purchase_request"));
        r.set("COMMENTS",desc);
        r.set("OPERATIONTIME",getOperTimeForHistory());
	}
	
	@Override
	protected void fillHistoryDiffRow(Entity entityObj, List<FieldDiff> historyDiffValues, String hisDiff, DataObject newDO, DataObject oldDO, Row historyRow) throws Exception
	{
		// The operation is read back from the history row so that approval-level deletes can be
		// recognised below.
		String operation=(String)historyRow.get("OPERATION");
		if(historyDiffValues != null && entityObj.getName().equals("purchase_request"))
		{
			for(FieldDiff fieldDiff : historyDiffValues)
			{
				// If the only difference is COMMENTS, the history row is removed from newDO, so an
				// edit that changes only the description leaves no history entry.
				if(historyDiffValues.size() == 1 && "COMMENTS".equals(fieldDiff.getFieldOrColName()))
				{
					newDO.deleteRow(historyRow);
				}
				if("STATUSID".equals(fieldDiff.getFieldOrColName()))
				{
					Row historyDiffRow = new Row(hisDiff);
					historyDiffRow.set("HISTORYID",historyRow.get("HISTORYID"));
					historyDiffRow.set("COLUMNNAME", "STATUSID");
					// Both old and new status values are passed through toString() before
					// POUtil.getPOStatusID(), so each must be non-null.
					historyDiffRow.set("PREV_VALUE",POUtil.getPOStatusID(fieldDiff.getOldValue().toString()));
					historyDiffRow.set("CURRENT_VALUE",POUtil.getPOStatusID(fieldDiff.getNewValue().toString()));
					newDO.addRow(historyDiffRow);
				}
			}
		}
		else if(historyDiffValues != null && entityObj.getName().equals("approval_level") && "approval_level_delete".equals(operation)) {
			for(FieldDiff fieldDiff : historyDiffValues)
			{
				if("level".equals(fieldDiff.getFieldOrColName()))
				{
					Row historyDiffRow = new Row(hisDiff);
					historyDiffRow.set("HISTORYID",historyRow.get("HISTORYID"));
					historyDiffRow.set("COLUMNNAME", fieldDiff.getFieldOrColName());
					historyDiffRow.set("CURRENT_VALUE", fieldDiff.getNewValue());
					historyDiffRow.set("OPERATION","R");
					newDO.addRow(historyDiffRow);
				}
			}
		}
		else {
			// For any other entity, base diff rows are added only when the request policy marks it
			// as from the client.
			APIRequest apiRequest = APIContext.getAPIRequest();
			if(apiRequest.requestPolicy.fromClient) {
				super.fillHistoryDiffRow(entityObj, historyDiffValues, hisDiff, newDO, oldDO, historyRow);
			}
		}
	}
	
	@Override
	protected void addHistoryForChildUpdate(Long parentId, Entity childEntity, String operationName, String desc, List<FieldDiff> differingValues, DataObject newdo, Map<String, Long> entityIDMap, JSONObject additionalInfo) throws Exception {
		APIRequest apiRequest = APIContext.getAPIRequest();
		// Child updates that do not come from the client produce no history at all.
		if(!apiRequest.requestPolicy.fromClient) {
			return;
		}
		if(childEntity.getName().equals("approval_level")) {
			// Rows are gathered in a separate data object and saved only at the end, and only if
			// at least one diff row was added.
			DataObject dobj = ResourcesUtil.getInstance().getPersistenceLite().constructDataObject();
			Long userId = APIContext.getLoggedInUserId();
			if(entity.getHistoryTable() == null) {
				return;
			}
			if(dobj != null) {
				APIRequest parentRequest = null;
				Object historyID = null;
				// Reuse the history row already created by the parent request, if any
				if(apiRequest.isSubRequest()) {
					parentRequest = ((APIRequest.SubApiRequest)apiRequest).getParentRequest();
					historyID = parentRequest.getTransientValue("HISTORYID");
				}
				// With no parent history id, a new purchase-request history row is created and its
				// HISTORYID is read from it so that the diff rows below can reference it. This row
				// is also saved only when a diff follows.
				if(historyID == null) {
					Row prHistoryRow = new Row(entity.getHistoryTable());
					historyID = prHistoryRow.get("HISTORYID");
					fillHistoryRow(prHistoryRow, operationName, userId, desc, newdo, null, entityIDMap, additionalInfo);
					// The history row is tied to the parent purchase request through the entity's
					// history foreign-key column.
					prHistoryRow.set(entity.getHistoryFKCol(), parentId);
					dobj.addRow(prHistoryRow);
				}
				boolean isHistory = false;
				if(entity.getHistoryDiffTable() != null && differingValues != null) {
					for(FieldDiff fieldDiff : differingValues) {
						// Only STATUSID and rule changes are recorded for approval levels.
						if("STATUSID".equals(fieldDiff.getFieldOrColName()) || "rule".equals(fieldDiff.getFieldOrColName())) {
							Row poHistoryDiffRow = new Row(entity.getHistoryDiffTable());
							poHistoryDiffRow.set("HISTORYID",historyID);
							poHistoryDiffRow.set("COLUMNNAME", fieldDiff.getFieldOrColName());
							poHistoryDiffRow.set("OPERATION","U");
							poHistoryDiffRow.set("CURRENT_VALUE",fieldDiff.getNewValue());
							poHistoryDiffRow.set("PREV_VALUE",fieldDiff.getOldValue());
							// Each diff row is tagged with the level value taken from newdo's
							// ApprovalLevel row, so the history shows which level changed.
							poHistoryDiffRow.set("RELATIVECOLUMN", "level");
							poHistoryDiffRow.set("RELATIVECOLUMN_VALUE", newdo.getFirstValue("ApprovalLevel", "level"));
							dobj.addRow(poHistoryDiffRow);
							isHistory = true;
						}
					}
				}
				if(isHistory) {
					DataAccessUtil.getInstance().add(dobj);
				}
			}
		}
		else {
			// Child entities other than approval levels use the base history logic.
			super.addHistoryForChildUpdate(parentId, childEntity, operationName, desc, differingValues, newdo, entityIDMap, additionalInfo);
		}
	}
	
	@Override
	protected void addHistoryForChildOperation(Long parentId, Entity childEntity, String operation,String desc,EntityBeanObject childObj,DataObject childDO, Map<String,Long> entityIDMap) throws Exception
	{
		APIRequest apiRequest = APIContext.getAPIRequest();
		// History for child create or delete operations is added only for client requests.
		if(apiRequest.requestPolicy.fromClient) {
			super.addHistoryForChildOperation(parentId, childEntity, operation, desc, childObj, childDO, entityIDMap);
		}
	}
}
