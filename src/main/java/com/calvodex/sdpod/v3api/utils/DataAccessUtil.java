package com.calvodex.sdpod.v3api.utils;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;

public class DataAccessUtil {
	private static final DataAccessUtil INSTANCE = new DataAccessUtil();

	public static DataAccessUtil getInstance() {
		return INSTANCE;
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
