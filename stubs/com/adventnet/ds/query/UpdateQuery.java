// Stand-in, persistence framework: update query.
package com.adventnet.ds.query;

import java.util.List;

public interface UpdateQuery {
	void setUpdateColumn(String column, Object value);

	void setCriteria(Criteria criteria);

	String toSQL(List<Object> params);
}
