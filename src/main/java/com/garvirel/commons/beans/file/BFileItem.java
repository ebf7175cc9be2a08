/*
 * Immutable holder for one stored file: id, name, declared size, raw bytes, content type and an
 * authorization flag, all fixed by the constructor.
 */
package com.garvirel.commons.beans.file;

public class BFileItem {

	private long id;
	private String name;
	/**
	 * Kept apart from data, so nothing here checks that it equals data.length.
	 */
	private long size;
	private byte[] data;
	private String contentType;
	private boolean authorizationRequired;

	public BFileItem(long id, String name, long size, byte[] data, String contentType, boolean authorizationRequired) {
		this.id = id;
		this.name = name;
		this.size = size;
		this.data = data;
		this.contentType = contentType;
		this.authorizationRequired = authorizationRequired;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	/**
	 * Returns the stored array itself, so writes into it change this item.
	 */
	public byte[] getData() {
		return data;
	}

	public String getContentType() {
		return contentType;
	}

	public boolean isAuthorizationRequired() {
		return authorizationRequired;
	}
}
