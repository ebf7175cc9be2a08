/*
 * Mutable user bean holding a numeric id and a phone identifier, each with a plain getter and
 * setter.
 */
package com.rs.commons.vio.user;

public class BUserItem {

	private long id;
	private String phone_identifier;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPhone_identifier() {
		return phone_identifier;
	}

	public void setPhone_identifier(String phone_identifier) {
		this.phone_identifier = phone_identifier;
	}
}
