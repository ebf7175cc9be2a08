/*
 * Checked exception thrown by the IComponentFactory bean getters; it passes error type, bundle,
 * key, parameters and message straight to GarvirelException.
 */
package com.garvirel.commons.beans;

import com.garvirel.utils.GarvirelException;

public class CommonsBeansException extends GarvirelException {

	private static final long serialVersionUID = 1L;

	public CommonsBeansException(String errorType, String bundle, String key, Object[] params, String message) {
		super(errorType, bundle, key, params, message);
	}
}
