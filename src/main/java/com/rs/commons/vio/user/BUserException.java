/*
 * Exception for user operations; its one constructor hands a key, error code and message straight
 * to GarvirelException.
 */
package com.rs.commons.vio.user;

import com.garvirel.utils.GarvirelException;

public class BUserException extends GarvirelException {

	private static final long serialVersionUID = 1L;

	public BUserException(String key, String errorCode, String message) {
		super(key, errorCode, message);
	}
}
