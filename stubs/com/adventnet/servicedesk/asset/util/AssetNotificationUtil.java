// Plain stand-in for the asset notices (no software inventory or mail server here): each logs one line.
package com.adventnet.servicedesk.asset.util;

import java.util.logging.Logger;

public class AssetNotificationUtil {
	private final Logger logger = Logger.getLogger(AssetNotificationUtil.class.getName());

	public static AssetNotificationUtil getInstance() {
		return new AssetNotificationUtil();
	}

	public void notifyProhibitedSoftware(String auditToken) {
		logger.info("Prohibited software notice, audit token " + auditToken);
	}

	public void notifyUnderCompliantSoftware(String auditToken) {
		logger.info("Under-licensed software notice, audit token " + auditToken);
	}

	public void notifyAuditChangesforUEMSched(String auditToken) {
		logger.info("Audit changes notice, audit token " + auditToken);
	}
}
