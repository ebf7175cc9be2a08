/*
 * Checked exception thrown by every IBDict method, carrying a key, error code and message.
 */
package com.pelnetra.commons.beans.satori.dict;

import com.garvirel.utils.GarvirelException;

public class BDictException extends GarvirelException {

	private static final long serialVersionUID = 1L;

	public BDictException(String key, String errorCode, String message) {
		super(key, errorCode, message);
	}
}
