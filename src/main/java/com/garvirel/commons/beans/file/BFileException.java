/*
 * Checked exception carrying a key, error code and message; through GarvirelException its error
 * type, bundle and parameters stay null.
 */
package com.garvirel.commons.beans.file;

import com.garvirel.utils.GarvirelException;

public class BFileException extends GarvirelException {

	private static final long serialVersionUID = 1L;

	public BFileException(String key, String errorCode, String message) {
		super(key, errorCode, message);
	}
}
