/*
 * Maps discovery type labels to id constants and resolves the device id to record for a failed
 * scan. It tries the object's own id first, then a Resources lookup by name, and finally inserts a
 * new Resources row named after the device.
 */
package com.adventnet.servicedesk.asset.discovery;

import com.adventnet.persistence.*;
import com.adventnet.servicedesk.ServiceDeskException;
import com.adventnet.servicedesk.asset.util.AssetUtil;
import com.calvodex.sdpod.v3api.utils.DataAccessUtil;

import java.util.Map;

public class NodeDiscovery {
	private static final Map<String, Long> DISCOVERY_TYPES = Map.of("Schedule scan", 1L, "UEM Agent", 2L);

	public static NodeDiscovery getInstance() {
		return new NodeDiscovery();
	}

	public static Long getDiscoveryTypeConstant(String discoveryType) {
		return DISCOVERY_TYPES.get(discoveryType);
	}

	public Long addUpdateFailedDevices(DiscoveryObject disObj, Object unused1, Object unused2, Object unused3, ServiceDeskException sde) throws Exception {
		Long deviceId = disObj.getDeviceId() != null ? disObj.getDeviceId() : AssetUtil.getInstance().getDeviceIdForScan(disObj.getName());
		if (deviceId == null) {
			Row resource = new Row("Resources");
			resource.set("RESOURCENAME", disObj.getName());
			DataObject dataObject = new DataObject();
			dataObject.addRow(resource);
			DataAccessUtil.getInstance().add(dataObject);
			// RESOURCEID is read from the row only after add; nothing here sets it before.
			deviceId = (Long) resource.get("RESOURCEID");
		}
		return deviceId;
	}
}
