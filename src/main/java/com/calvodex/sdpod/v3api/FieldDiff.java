/*
 * One changed field's old and new value; the getters duplicate the record accessors.
 */
package com.calvodex.sdpod.v3api;

public record FieldDiff(String fieldOrColName, Object oldValue, Object newValue) {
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
