/*
 * Checked exception thrown by satori IBLogin.loginSatori, carrying a key, error code and message.
 */
package com.rs.commons.beans.login;

import com.garvirel.utils.GarvirelException;

public class BLoginException extends GarvirelException {

	private static final long serialVersionUID = 1L;

	public BLoginException(String key, String errorCode, String message) {
		super(key, errorCode, message);
	}
}
