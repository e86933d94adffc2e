// Stand-in, persistence framework: a WHERE/HAVING condition, kept as SQL with '?' and its values.
package com.adventnet.ds.query;

import static com.adventnet.ds.query.QueryConstants.*;

import java.util.*;

public class Criteria {
	private final String sql;
	private final List<Object> params = new ArrayList<>();

	public Criteria(Column column, Object value, int comparator) {
		this(column, value, comparator, true);
	}

	public Criteria(Column column, Object value, int comparator, boolean caseSensitive) {
		String col = column.toSQL();
		String operator = comparator == EQUAL ? " = " : comparator == NOT_EQUAL ? " <> " : comparator == GREATER_THAN ? " > " : null;
		if (value == null) {
			sql = col + (comparator == NOT_EQUAL ? " IS NOT NULL" : " IS NULL");
		} else if (operator == null) {
			params.addAll(Arrays.asList((Object[]) value));
			sql = col + " IN (" + String.join(", ", Collections.nCopies(params.size(), "?")) + ")";
		} else {
			params.add(value);
			sql = caseSensitive ? col + operator + "?" : "UPPER(" + col + ")" + operator + "UPPER(?)";
		}
	}

	private Criteria(Criteria left, String join, Criteria right) {
		sql = "(" + left.sql + join + right.sql + ")";
		params.addAll(left.params);
		params.addAll(right.params);
	}

	public Criteria and(Criteria criteria) {
		return new Criteria(this, " AND ", criteria);
	}

	public Criteria or(Criteria criteria) {
		return new Criteria(this, " OR ", criteria);
	}

	static String clause(String keyword, Criteria criteria, List<Object> params) {
		if (criteria == null) {
			return "";
		}
		params.addAll(criteria.params);
		return keyword + criteria.sql;
	}
}
