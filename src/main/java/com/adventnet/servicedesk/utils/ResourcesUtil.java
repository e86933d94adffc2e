package com.adventnet.servicedesk.utils;

import com.adventnet.persistence.Persistence;

public class ResourcesUtil {
	private static final ResourcesUtil INSTANCE = new ResourcesUtil();

	public static ResourcesUtil getInstance() {
		return INSTANCE;
	}

	public Persistence getPersistenceLite() throws Exception {
		return Persistence.getInstance();
	}
}
