/*
 * Mutable account record of the satori package, used as BDictInfo's nested login. It differs from
 * com.rs.commons.beans.login.BLoginInfo, which satori IBLogin.loginSatori returns: this one holds
 * a unique identifier, while that one has fname, lname and phoneIdentifier.
 */
package com.pelnetra.commons.beans.satori.login;

import java.util.Date;

public class BLoginInfo {

	private long id;
	private String login;
	/**
	 * Stored as given and returned by getPassword unchanged.
	 */
	private String password;
	private long accountTypeId;
	private String ipAddress;
	private String uniqueIdentifier;
	/**
	 * Both dates are mutable objects returned as stored.
	 */
	private Date sysDate;
	private Date lastLoginDate;
	/**
	 * Held as a long rather than a boolean, so its meaning rests on the values the producer
	 * writes; it is 0 until set.
	 */
	private long isBlocked;
	private String accountTypeName;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public long getAccountTypeId() {
		return accountTypeId;
	}

	public void setAccountTypeId(long accountTypeId) {
		this.accountTypeId = accountTypeId;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	public void setUniqueIdentifier(String uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}

	public Date getSysDate() {
		return sysDate;
	}

	public void setSysDate(Date sysDate) {
		this.sysDate = sysDate;
	}

	public Date getLastLoginDate() {
		return lastLoginDate;
	}

	public void setLastLoginDate(Date lastLoginDate) {
		this.lastLoginDate = lastLoginDate;
	}

	public long getIsBlocked() {
		return isBlocked;
	}

	public void setIsBlocked(long isBlocked) {
		this.isBlocked = isBlocked;
	}

	public String getAccountTypeName() {
		return accountTypeName;
	}

	public void setAccountTypeName(String accountTypeName) {
		this.accountTypeName = accountTypeName;
	}
}
