package com.adventnet.me.opmanager.service.tpiservice.exception;

/**
 * The one checked error of the module: a message for the user and a numeric code.
 */
public class TPIException extends Exception {

	private final Integer errorCode;

	public TPIException(String message, Integer errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public TPIException(String message, String errorCode) {
		this(message, Integer.valueOf(errorCode));
	}

	public Integer getErrorCode() {
		return errorCode;
	}
}
