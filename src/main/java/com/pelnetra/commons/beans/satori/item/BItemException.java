/*
 * Checked exception thrown by every IBItem method, carrying a key, error code and message.
 */
package com.pelnetra.commons.beans.satori.item;

import com.garvirel.utils.GarvirelException;

public class BItemException extends GarvirelException {

	private static final long serialVersionUID = 1L;

	public BItemException(String key, String errorCode, String message) {
		super(key, errorCode, message);
	}
}
