// Stand-in for the persistence framework's row: a table's values by column name (case-insensitive).
package com.adventnet.persistence;

import java.sql.SQLException;
import java.util.*;

public class Row {
	private final String tableName;
	final Map<String, Object> values = new LinkedHashMap<>();

	public Row(String tableName) throws SQLException {
		this(tableName, true);
	}

	Row(String tableName, boolean newKey) throws SQLException {
		this.tableName = tableName;
		if (newKey) {
			Persistence.getInstance().fillKey(this);
		}
	}

	public String getTableName() {
		return tableName;
	}

	public Object get(String column) {
		return values.get(column.toUpperCase());
	}

	public void set(String column, Object value) {
		values.put(column.toUpperCase(), value);
	}
}
