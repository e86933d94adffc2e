/*
 * Returns Persistence.getInstance() through a wrapper that each getInstance call builds afresh.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.persistence.Persistence;

public class ResourcesUtil {
	public static ResourcesUtil getInstance() {
		return new ResourcesUtil();
	}

	public Persistence getPersistenceLite() throws Exception {
		return Persistence.getInstance();
	}
}
