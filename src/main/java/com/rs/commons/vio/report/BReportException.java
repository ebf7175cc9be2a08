/*
 * Checked exception built from a key, error code and message, leaving error type, bundle and
 * parameters null.
 */
package com.rs.commons.vio.report;

import com.garvirel.utils.GarvirelException;

public class BReportException extends GarvirelException {

	private static final long serialVersionUID = 1L;

	public BReportException(String key, String errorCode, String message) {
		super(key, errorCode, message);
	}
}
