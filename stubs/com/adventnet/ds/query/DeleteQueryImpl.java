// Stand-in, persistence framework: delete query.
package com.adventnet.ds.query;

import java.util.List;

public class DeleteQueryImpl implements DeleteQuery {
	private final Table table;
	private Criteria criteria;

	public DeleteQueryImpl(Table table) {
		this.table = table;
	}

	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}

	public String toSQL(List<Object> params) {
		return "DELETE FROM " + table.name + Criteria.clause(" WHERE ", criteria, params);
	}
}
