// Stand-in, persistence framework: select query.
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery {
	void addSelectColumn(Column column);

	void setCriteria(Criteria criteria);

	Criteria getCriteria();

	void setGroupByClause(GroupByClause groupByClause);

	void setRange(Range range);

	String toSQL(List<Object> params);
}
