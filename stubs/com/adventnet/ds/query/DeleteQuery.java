// Stand-in, persistence framework: delete query.
package com.adventnet.ds.query;

import java.util.List;

public interface DeleteQuery {
	void setCriteria(Criteria criteria);

	String toSQL(List<Object> params);
}
