/*
 * Checks the dictionary bean: users listed by account type with their login details, adding,
 * editing and deleting languages, generic dictionary rows written by table name and read back
 * through the item bean, and refusal of other table names. Lookups of missing rows give an object
 * with id 0 rather than null or an exception.
 */
package com.pelnetra.commons.beans.satori.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garvirel.commons.beans.Fixtures;
import com.pelnetra.commons.beans.satori.item.IBItem;
import com.pelnetra.commons.beans.satori.login.BLoginInfo;

import org.junit.Before;
import org.junit.Test;

public class BDictImplTest {

	private IBDict dict;

	@Before
	public void setUp() throws Exception {
		dict = Fixtures.factory().getDict();
	}

	private static long newId() {
		// Timer value modulo one billion plus 1000, giving ids for new dictionary rows that change
		// from call to call as the timer advances.
		return 1000 + System.nanoTime() % 1000000000L;
	}

	@Test
	public void usersOfAnAccountTypeWithDecodedPassword() throws Exception {
		long accountType = newId();
		// The account type row is created first so the new user can reference it.
		dict.addDictItem(accountType, "type " + accountType, "account_type");
		long userId = Fixtures.factory().getMobile().getNewUserId(accountType).getId();
		String login = "login" + Fixtures.unique();
		// Gives the user a login and password; the read below must return the password as plain
		// text.
		dict.changePassword(login, "secret", userId);

		BDictInfo first = dict.getUsers(accountType);
		BLoginInfo loginInfo = first.getLoginInfo();
		assertEquals(userId, first.getId());
		assertEquals(login, loginInfo.getLogin());
		assertEquals("secret", loginInfo.getPassword());
		assertEquals("type " + accountType, loginInfo.getAccountTypeName());
		assertEquals(0, loginInfo.getIsBlocked());

		assertTrue(dict.getUsers().stream().anyMatch(u -> u.getId() == userId
				&& login.equals(u.getLoginInfo().getLogin()) && accountType == u.getLoginInfo().getAccountTypeId()));
		// An account type with no users gives an info with id 0.
		assertEquals(0, dict.getUsers(newId()).getId());
	}

	@Test
	public void languages() throws Exception {
		String code = Fixtures.unique();
		long id = Fixtures.addLang(code);
		assertEquals(code, dict.getLangDict(id).getCode());
		dict.editLang(id, "Edited", "e" + code);
		BDictInfo lang = dict.getLangDict(id);
		assertEquals("Edited", lang.getName());
		assertEquals("e" + code, lang.getCode());
		dict.deleteLang(id);
		// After deletion, the lookup gives an empty info with id 0.
		assertEquals(0, dict.getLangDict(id).getId());
	}

	@Test
	public void dictionaryItems() throws Exception {
		IBItem item = Fixtures.factory().getItem();
		long id = newId();
		// item_status is an accepted table, and each change is checked through the item bean's
		// status list.
		dict.addDictItem(id, "added", "item_status");
		assertTrue(item.getStatuses().stream().anyMatch(s -> s.getId() == id && "added".equals(s.getName())));
		dict.editDictItem(id, "edited", "item_status");
		assertTrue(item.getStatuses().stream().anyMatch(s -> s.getId() == id && "edited".equals(s.getName())));
		dict.deleteDictItem(id, "item_status");
		assertFalse(item.getStatuses().stream().anyMatch(s -> s.getId() == id));
	}

	@Test
	public void otherTablesAreRefused() throws Exception {
		long langId = Fixtures.addLang(Fixtures.unique());
		// Both the language table and a table name followed by a where clause must be refused by
		// delete, insert and update alike.
		String[] refused = { "language", "item_type where 1=1 or id" };
		for (String table : refused) {
			try {
				dict.deleteDictItem(langId, table);
				fail("delete from " + table);
			} catch (BDictException e) {
				assertEquals("dict.error", e.getKey());
			}
			try {
				dict.addDictItem(langId, "x", table);
				fail("insert into " + table);
			} catch (BDictException e) {
				assertEquals("dict.error", e.getKey());
			}
			try {
				dict.editDictItem(langId, "x", table);
				fail("update " + table);
			} catch (BDictException e) {
				assertEquals("dict.error", e.getKey());
			}
		}
		// Nothing was changed: the language still exists and there are still exactly two item
		// types.
		assertEquals(langId, dict.getLangDict(langId).getId());
		assertEquals(2, Fixtures.factory().getItem().getItemTypes().size());
	}
}
