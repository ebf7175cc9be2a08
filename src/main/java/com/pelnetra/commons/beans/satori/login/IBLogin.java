/*
 * Single login call returning the com.rs BLoginInfo and throwing BLoginException, not this
 * package's types.
 */
package com.pelnetra.commons.beans.satori.login;

import com.rs.commons.beans.login.BLoginException;
import com.rs.commons.beans.login.BLoginInfo;

public interface IBLogin {

	public BLoginInfo loginSatori(String login, String password) throws BLoginException;
}
