// Stand-in, persistence framework: update query.
package com.adventnet.ds.query;

import java.util.*;

public class UpdateQueryImpl implements UpdateQuery {
	private final String tableName;
	private final Map<String, Object> values = new LinkedHashMap<>();
	private Criteria criteria;

	public UpdateQueryImpl(String tableName) {
		this.tableName = tableName;
	}

	public void setUpdateColumn(String column, Object value) {
		values.put(column, value);
	}

	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}

	public String toSQL(List<Object> params) {
		params.addAll(values.values());
		return "UPDATE " + tableName + " SET " + String.join(" = ?, ", values.keySet()) + " = ?" + Criteria.clause(" WHERE ", criteria, params);
	}
}
