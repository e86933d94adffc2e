// Stand-in for the persistence framework's delete helper.
package com.adventnet.persistence;

import com.adventnet.ds.query.DeleteQuery;

public class DeleteUtil {
	public static int executeDelete(DeleteQuery query) throws Exception {
		return Persistence.getInstance().delete(query);
	}
}
