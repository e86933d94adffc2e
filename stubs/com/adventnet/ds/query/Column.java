// Stand-in, persistence framework: a column, or COUNT/MIN of it.
package com.adventnet.ds.query;

import java.util.List;
import java.util.stream.Collectors;

public class Column {
	private String tableAlias;
	private String columnName;
	private final String function;

	private Column(String tableAlias, String columnName, String function) {
		this.tableAlias = tableAlias;
		this.columnName = columnName;
		this.function = function;
	}

	public static Column getColumn(String tableName, String columnName) {
		return new Column(tableName, columnName, null);
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getTableAlias() {
		return tableAlias;
	}

	public void setTableAlias(String tableAlias) {
		this.tableAlias = tableAlias;
	}

	public Column count() {
		return new Column(tableAlias, columnName, "COUNT");
	}

	public Column minimum() {
		return new Column(tableAlias, columnName, "MIN");
	}

	String toSQL() {
		String column = tableAlias + "." + columnName;
		return function == null ? column : function + "(" + column + ")";
	}

	static String toSQL(List<Column> columns) {
		return columns.stream().map(Column::toSQL).collect(Collectors.joining(", "));
	}
}
