/*
 * Contract for checking a login and password and returning the account's details.
 */
package com.rs.commons.beans.login;

public interface IBLogin {
	
	public BLoginInfo login(String login, String password) throws BLoginException;
	
	public BLoginInfo loginSatori(String login, String password) throws BLoginException;

}
