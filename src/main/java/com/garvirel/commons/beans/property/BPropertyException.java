/*
 * Checked exception thrown by every IBProperty call, carrying a key, error code and message; error
 * type, bundle and parameters stay null.
 */
package com.garvirel.commons.beans.property;

import com.garvirel.utils.GarvirelException;

public class BPropertyException extends GarvirelException {

	private static final long serialVersionUID = 1L;

	public BPropertyException(String key, String errorCode, String message) {
		super(key, errorCode, message);
	}
}
