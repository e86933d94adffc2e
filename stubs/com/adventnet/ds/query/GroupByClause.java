// Stand-in, persistence framework: GROUP BY columns and HAVING criteria.
package com.adventnet.ds.query;

import java.util.List;

public class GroupByClause {
	final List<Column> columns;
	final Criteria having;

	public GroupByClause(List columns, Criteria having) {
		this.columns = columns;
		this.having = having;
	}
}
