// Stand-in, persistence framework: select query.
package com.adventnet.ds.query;

import java.util.*;

public class SelectQueryImpl implements SelectQuery {
	private final Table table;
	private final List<Column> columns = new ArrayList<>();
	private Criteria criteria;
	private GroupByClause groupByClause;
	private Range range;

	public SelectQueryImpl(Table table) {
		this.table = table;
	}

	public void addSelectColumn(Column column) {
		columns.add(column);
	}

	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}

	public Criteria getCriteria() {
		return criteria;
	}

	public void setGroupByClause(GroupByClause groupByClause) {
		this.groupByClause = groupByClause;
	}

	public void setRange(Range range) {
		this.range = range;
	}

	public String toSQL(List<Object> params) {
		String sql = "SELECT " + Column.toSQL(columns) + " FROM " + table.name + Criteria.clause(" WHERE ", criteria, params);
		if (groupByClause != null) {
			sql += " GROUP BY " + Column.toSQL(groupByClause.columns) + Criteria.clause(" HAVING ", groupByClause.having, params);
		}
		if (range != null) {
			params.add(range.count);
			params.add(range.start);
			sql += " LIMIT ? OFFSET ?";
		}
		return sql;
	}
}
