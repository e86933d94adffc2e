// Plain stand-in for the asset notices (they need a software inventory and a mail server): each logs one line.
package com.adventnet.servicedesk.asset.util;

import java.util.logging.Logger;

public class AssetNotificationUtil {
	private static final AssetNotificationUtil INSTANCE = new AssetNotificationUtil();
	private final Logger logger = Logger.getLogger(AssetNotificationUtil.class.getName());

	public static AssetNotificationUtil getInstance() {
		return INSTANCE;
	}

	public void notifyProhibitedSoftware(String auditToken) {
		logger.info("Prohibited software notice for audit token " + auditToken);
	}

	public void notifyUnderCompliantSoftware(String auditToken) {
		logger.info("Under-licensed software notice for audit token " + auditToken);
	}

	public void notifyAuditChangesforUEMSched(String auditToken) {
		logger.info("Audit changes notice for audit token " + auditToken);
	}
}
