/*
 * Forwards get, update and add straight to Persistence.getInstance(); DCBundlingUtil compares the
 * int result of update with zero to decide whether to insert instead.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.ds.query.*;
import com.adventnet.persistence.*;

public class DataAccessUtil {
	public static DataAccessUtil getInstance() {
		return new DataAccessUtil();
	}

	public DataObject get(SelectQuery query) throws Exception {
		return Persistence.getInstance().get(query);
	}

	public int update(UpdateQuery query) throws Exception {
		return Persistence.getInstance().update(query);
	}

	public void add(DataObject dataObject) throws Exception {
		Persistence.getInstance().add(dataObject);
	}
}
