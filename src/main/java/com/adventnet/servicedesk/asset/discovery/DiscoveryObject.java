/*
 * Carries a device id and a host name into node discovery, plus a settable audit id, and checks
 * whether the host answers within 3000 ms.
 */
package com.adventnet.servicedesk.asset.discovery;

import java.io.IOException;
import java.net.InetAddress;

public class DiscoveryObject {
	private final Long deviceId;
	private final String name;
	private Long auditId;

	public DiscoveryObject(Long deviceId, String name) {
		this.deviceId = deviceId;
		this.name = name;
	}

	public boolean isReachable() {
		try {
			return name != null && InetAddress.getByName(name).isReachable(3000);
		} catch (IOException e) {
			// Unknown hosts, which are an IOException subclass, and network errors report false
			// instead of propagating.
			return false;
		}
	}

	Long getDeviceId() {
		return deviceId;
	}

	String getName() {
		return name;
	}

	public Long getAuditId() {
		return auditId;
	}

	public void setAuditId(Long auditId) {
		this.auditId = auditId;
	}
}
