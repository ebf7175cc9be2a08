package com.garvirel.utils;

/**
 * Base exception of the beans: keeps the error type, resource bundle, message key, message
 * parameters and error code that its constructors are given.
 */
public class GarvirelException extends Exception {

	private static final long serialVersionUID = 1L;

	private String errorType;
	private String bundle;
	private String key;
	private Object[] params;
	private String errorCode;

	/**
	 * Leaves errorCode null. The three-argument constructor instead leaves errorType, bundle and
	 * params null.
	 */
	public GarvirelException(String errorType, String bundle, String key, Object[] params, String message) {
		super(message);
		this.errorType = errorType;
		this.bundle = bundle;
		this.key = key;
		this.params = params;
	}

	/**
	 * Used by the B*Exception subclasses that take key, error code and message.
	 */
	public GarvirelException(String key, String errorCode, String message) {
		super(message);
		this.key = key;
		this.errorCode = errorCode;
	}

	public String getErrorType() {
		return errorType;
	}

	public String getBundle() {
		return bundle;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Returns the array the constructor got, not a copy.
	 */
	public Object[] getParams() {
		return params;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
