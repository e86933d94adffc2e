package com.calvodex.sdpod.v3api;

public class FieldDiff {
	private final String fieldOrColName;
	private final Object oldValue;
	private final Object newValue;

	public FieldDiff(String fieldOrColName, Object oldValue, Object newValue) {
		this.fieldOrColName = fieldOrColName;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public String getFieldOrColName() {
		return fieldOrColName;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}
}
