// Stand-in for the persistence framework's data object: rows grouped by table name.
package com.adventnet.persistence;

import java.util.*;

public class DataObject {
	final Map<String, List<Row>> tables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public boolean containsTable(String tableName) {
		return tables.containsKey(tableName);
	}

	public Iterator<Row> getRows(String tableName) {
		return tables.get(tableName).iterator();
	}

	public Object getFirstValue(String tableName, String column) {
		return tables.get(tableName).get(0).get(column);
	}

	public void addRow(Row row) {
		tables.computeIfAbsent(row.getTableName(), name -> new ArrayList<>()).add(row);
	}

	public void deleteRow(Row row) {
		List<Row> rows = tables.get(row.getTableName());
		if (rows != null && rows.remove(row) && rows.isEmpty()) {
			tables.remove(row.getTableName());
		}
	}
}
