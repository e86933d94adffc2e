// Stand-in for the persistence framework's row: a table's values by column name (case-insensitive).
package com.adventnet.persistence;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

public class Row {
	private final String tableName;
	final Map<String, Object> values = new LinkedHashMap<>();

	/** A new row; a one-column primary key is filled from the id sequence. */
	public Row(String tableName) throws SQLException {
		this(tableName, true);
	}

	Row(String tableName, boolean newKey) throws SQLException {
		this.tableName = tableName;
		String key = newKey ? Persistence.getInstance().getPrimaryKey(tableName) : null;
		if (key != null) {
			set(key, Persistence.getInstance().nextId());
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
