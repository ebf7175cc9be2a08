/*
 * Tests the two login beans on an account the user bean creates fresh before each test, using its
 * phone identifier as both login and password. Successful logins must return the account's type,
 * blocked flag and dates. A wrong password and an unknown login must be refused by both beans with
 * the same error codes.
 */
package com.rs.commons.beans.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.garvirel.commons.beans.Fixtures;
import com.pelnetra.commons.beans.satori.login.IBLogin;

import org.junit.Before;
import org.junit.Test;

public class BLoginImplTest {

	private String login;

	@Before
	public void setUp() throws Exception {
		login = Fixtures.factory().getUser().getNewUserId().getPhone_identifier();
	}

	@Test
	public void loginReturnsTheAccountWithItsType() throws Exception {
		BLoginInfo info = Fixtures.factory().getLogin().login(login, login);
		assertEquals(login, info.getLogin());
		// New accounts from the user bean have account type 2, named "user".
		assertEquals(2, info.getAccountTypeId());
		assertEquals("user", info.getAccountTypeName());
		assertEquals(0, info.getIsBlocked());
		assertEquals(login, info.getFname());
		assertNotNull(info.getLastLoginDate());
	}

	@Test
	public void loginSatoriReturnsTheAccountWithItsType() throws Exception {
		BLoginInfo info = Fixtures.factory().getSatoriLogin().loginSatori(login, login);
		assertEquals(login, info.getLogin());
		assertEquals("user", info.getAccountTypeName());
		assertEquals(0, info.getIsBlocked());
		assertNotNull(info.getSysDate());
	}

	/**
	 * Both interfaces are named IBLogin, so the first one is fully qualified. Each bean must throw
	 * BLoginException carrying errorCode, and returning normally fails the test.
	 */
	private static void assertRefused(com.rs.commons.beans.login.IBLogin rs, IBLogin satori, String login,
			String password, String errorCode) {
		try {
			rs.login(login, password);
			fail("login accepted");
		} catch (BLoginException e) {
			assertEquals(errorCode, e.getErrorCode());
		}
		try {
			satori.loginSatori(login, password);
			fail("loginSatori accepted");
		} catch (BLoginException e) {
			assertEquals(errorCode, e.getErrorCode());
		}
	}

	@Test
	public void wrongPasswordAndUnknownLoginAreRefused() throws Exception {
		com.rs.commons.beans.login.IBLogin rs = Fixtures.factory().getLogin();
		IBLogin satori = Fixtures.factory().getSatoriLogin();
		assertRefused(rs, satori, login, login + "x", "login.error.wrong-password.message");
		// Prefixing "no" gives a login that matches no account.
		assertRefused(rs, satori, "no" + login, login, "login.error.no-such-login-found.message");
	}
}
