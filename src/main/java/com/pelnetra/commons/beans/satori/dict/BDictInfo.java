/*
 * Mutable record returned by IBDict, holding an id, name, code and a nested satori BLoginInfo;
 * fields keep Java defaults until set, so loginInfo is null unless setLoginInfo was called.
 */
package com.pelnetra.commons.beans.satori.dict;

import com.pelnetra.commons.beans.satori.login.BLoginInfo;

public class BDictInfo {

	private long id;
	private String name;
	private String code;
	private BLoginInfo loginInfo;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public BLoginInfo getLoginInfo() {
		return loginInfo;
	}

	public void setLoginInfo(BLoginInfo loginInfo) {
		this.loginInfo = loginInfo;
	}
}
