// Stand-in, persistence framework: a table by name.
package com.adventnet.ds.query;

public class Table {
	final String name;

	private Table(String name) {
		this.name = name;
	}

	public static Table getTable(String name) {
		return new Table(name);
	}
}
