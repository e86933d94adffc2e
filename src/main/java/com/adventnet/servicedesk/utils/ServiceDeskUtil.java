/*
 * Answers error-code and user questions. It maps error names to codes and back through the
 * errorcodes resource bundle, reads asset notification switches from GlobalConfig, and checks the
 * logged-in user's roles and sites. Role checks take the user id from APIContext, so they need an
 * API request bound to the current thread.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.*;
import com.calvodex.sdpod.v3api.APIContext;
import com.calvodex.sdpod.v3api.utils.DButilities;

import java.util.*;

public class ServiceDeskUtil {
	/**
	 * Loaded once at class initialization; if the bundle is missing, the class fails to
	 * initialize.
	 */
	private static final ResourceBundle ERRORS = ResourceBundle.getBundle("errorcodes");

	public static ServiceDeskUtil getInstance() {
		return new ServiceDeskUtil();
	}

	public Integer getAdventNetErrorCode(String errorName) {
		return ERRORS.containsKey(errorName) ? Integer.valueOf(ERRORS.getString(errorName)) : null;
	}

	public String getAdventNetErrorString(Integer errorCode) {
		// Compares stored strings, so code 12 matches "12" but not "012"; when several names share
		// a code, key set order picks one.
		return ERRORS.keySet().stream().filter(name -> ERRORS.getString(name).equals(String.valueOf(errorCode))).findFirst().orElse(null);
	}

	public String getAdventNetErrorMsg(String errorName) {
		return ERRORS.getString(errorName + ".msg");
	}

	public boolean getAssetNotification(String name) throws Exception {
		// Only the exact string "true" turns a notice on; no row, or "TRUE", means off.
		return "true".equals(GlobalConfigUtil.getInstance().getGlobalConfigValue(name, "AssetNotification"));
	}

	public Long getUserId() {
		return APIContext.getLoggedInUserId();
	}

	public boolean isUserContainsRole(String roleName) throws Exception {
		Criteria c = new Criteria(Column.getColumn("UserRoles", "USERID"), getUserId(), 0);
		c = c.and(new Criteria(Column.getColumn("UserRoles", "ROLENAME"), roleName, 0));
		return DBUtilities.getInstance().getResultObject("UserRoles", c, "ROLENAME") != null;
	}

	public boolean isRestrictedAccess() throws Exception {
		return !isUserContainsRole("All sites");
	}

	public Vector getSites(Long userId) throws Exception {
		SelectQuery query = new SelectQueryImpl(Table.getTable("UserSites"));
		query.addSelectColumn(Column.getColumn("UserSites", "SITEID"));
		query.setCriteria(new Criteria(Column.getColumn("UserSites", "USERID"), userId, 0));
		Vector<Object> sites = new Vector<>();
		DButilities.getInstance().executeAndGetValueFromDB(query, false).forEach(row -> sites.add(row[0]));
		return sites;
	}

	public Map getUserSites(Long userId) throws Exception {
		Map<Object, Object> sites = new HashMap<>();
		getSites(userId).forEach(site -> sites.put(site, site));
		return sites;
	}
}
