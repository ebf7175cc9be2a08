/*
 * Checked exception built, like CommonsBeansException, from error type, bundle, key, parameters
 * and message; its error code stays null.
 */
package com.garvirel.commons.beans.mail;

import com.garvirel.utils.GarvirelException;

public class BMailException extends GarvirelException {

	private static final long serialVersionUID = 1L;

	public BMailException(String errorType, String bundle, String key, Object[] params, String message) {
		super(errorType, bundle, key, params, message);
	}
}
