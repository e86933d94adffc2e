/*
 * Checked exception carrying a message and an optional integer error code, which stays null until
 * setErrorCode is called.
 */
package com.adventnet.servicedesk;

public class ServiceDeskException extends Exception {
	private Integer errorCode;

	public ServiceDeskException(String message) {
		super(message);
	}

	public Integer getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
	}
}
