package com.calvodex.sdpod.v3api.entity;

public class Entity {
	private final String name;
	private final String historyTable;
	private final String historyFKCol;
	private final String historyDiffTable;

	public Entity(String name, String historyTable, String historyFKCol, String historyDiffTable) {
		this.name = name;
		this.historyTable = historyTable;
		this.historyFKCol = historyFKCol;
		this.historyDiffTable = historyDiffTable;
	}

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
