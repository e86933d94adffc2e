/*
 * Names an entity plus the history table, its foreign-key column and the diff table that history
 * writing uses.
 */
package com.calvodex.sdpod.v3api.entity;

public record Entity(String name, String historyTable, String historyFKCol, String historyDiffTable) {
	public String getName() {
		return name;
	}

	public String getHistoryTable() {
		return historyTable;
	}

	public String getHistoryFKCol() {
		return historyFKCol;
	}

	public String getHistoryDiffTable() {
		return historyDiffTable;
	}
}
