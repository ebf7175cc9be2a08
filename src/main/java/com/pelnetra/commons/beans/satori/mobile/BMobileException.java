/*
 * Checked exception thrown by every IBMobile method, carrying a key, error code and message.
 */
package com.pelnetra.commons.beans.satori.mobile;

import com.garvirel.utils.GarvirelException;

public class BMobileException extends GarvirelException {

	private static final long serialVersionUID = 1L;

	public BMobileException(String key, String errorCode, String message) {
		super(key, errorCode, message);
	}
}
