/*
 * Tests the mobile bean against rows created through the shared fixtures. Before each test a new
 * language with a unique code is added, and the queries in the tests are filtered by that code.
 * The tests check four things: that a new device user can log in, that the item list is capped per
 * type, that items requested by id are recorded for a user together with their 21 days of content,
 * and that day notifications come back with their articles.
 */
package com.pelnetra.commons.beans.satori.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvirel.commons.beans.Fixtures;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;

public class BMobileImplTest {

	/**
	 * Set again by setUp before each test, so every test uses its own language code and id.
	 */
	private IBMobile mobile;
	private String code;
	private long langId;

	@Before
	public void setUp() throws Exception {
		mobile = Fixtures.factory().getMobile();
		code = Fixtures.unique();
		langId = Fixtures.addLang(code);
	}

	@Test
	public void newDeviceUserLogsInWithItsIdentifier() throws Exception {
		BMobileItem user = mobile.getNewUserId(1);
		assertTrue(user.getId() > 0);
		String identifier = user.getUnique_identifier();
		// The new user's identifier serves as both login and password, and the login bean must
		// return the same account id.
		assertEquals(user.getId(), Fixtures.factory().getSatoriLogin().loginSatori(identifier, identifier).getId());
	}

	@Test
	public void newUserIdIsItsOwnWhileOthersInsert() throws Exception {
		// The callable runs alongside the given insert of another account_usr row. The login check
		// then shows that the id handed back belongs to the user just created and not to the
		// 'other' row.
		Fixtures.whileInserting(() -> {
			Thread.sleep(2); // identifiers are taken from the clock in milliseconds
			BMobileItem user = mobile.getNewUserId(1);
			String identifier = user.getUnique_identifier();
			assertEquals(user.getId(), Fixtures.factory().getSatoriLogin().loginSatori(identifier, identifier).getId());
			return null;
		}, "insert into account_usr(login, password, account_type_id) values('other', '', 1)");
	}

	@Test
	public void itemListTakesFiveActiveItemsOfEachType() throws Exception {
		// Six type-1 items are added, one more than the five per type that the list should return.
		for (int i = 0; i < 6; i++) {
			Fixtures.addItem("positive " + i, langId, 1);
		}
		long negative = Fixtures.addItem("negative", langId, 2);
		long archived = Fixtures.addItem("archived", langId, 2);
		// Only the "negative" item stays active for type 2, because the trashed one must be left
		// out.
		Fixtures.factory().getItem().moveItemToTrash(archived, langId);

		List<BMobileItem> items = mobile.getItemList(1, code);
		// The expected 6 is the 5 capped type-1 items plus the single active type-2 item.
		assertEquals(6, items.size());
		assertEquals(5, items.stream().filter(i -> i.getItemTypeId() == 1).count());
		assertTrue(items.stream().anyMatch(i -> i.getId() == negative && "negative".equals(i.getItemTypeName())
				&& code.equals(i.getLangCode()) && "active".equals(i.getItemStatusName())));
	}

	@Test
	public void itemsByIdListAreRecordedWithTheirDayContent() throws Exception {
		long userId = mobile.getNewUserId(2).getId();
		long first = Fixtures.addItem("first", langId, 1);
		long second = Fixtures.addItem("second", langId, 2);
		long pushUp = Fixtures.addPushUp("push", first, 4, langId);
		long fileId = Fixtures.addFile(new byte[] { 7 });
		Fixtures.addArticle("article", pushUp, langId, fileId);

		// Ids are passed as one comma-separated string, and -5 matches no item, so only two items
		// come back.
		List<BMobileItem> items = mobile.getItems(userId, code, first + "," + second + ",-5");
		assertEquals(2, items.size());
		List<BDayItem> days = items.get(0).getDayContent();
		// Every item carries 21 days even without push-ups. Day 4 sits at index 3, which shows
		// days are numbered from 1.
		assertEquals(21, days.size());
		assertEquals(4, days.get(3).getDayNumber());
		BPushItem push = days.get(3).getNotifications().get(0);
		assertEquals("push", push.getText());
		assertEquals("10:00", push.getTime());
		assertEquals(fileId, push.getContent().get(0).getFileId());
		// A day with no push-up has null notifications rather than an empty list.
		assertEquals(null, days.get(0).getNotifications());
		assertEquals(21, items.get(1).getDayContent().size());

		// Reads user_item directly to confirm that both items were recorded for this user in the
		// order they were requested.
		DataSource dataSource = (DataSource) Fixtures.factory().getBean("dataSource");
		try (Connection conn = dataSource.getConnection();
				PreparedStatement pstmt = conn.prepareStatement("select item_id from user_item where user_id = ? order by id")) {
			pstmt.setLong(1, userId);
			ResultSet rs = pstmt.executeQuery();
			assertTrue(rs.next());
			assertEquals(first, rs.getLong(1));
			assertTrue(rs.next());
			assertEquals(second, rs.getLong(1));
		}
	}

	@Test
	public void dayNotificationsWithTheirArticles() throws Exception {
		long itemId = Fixtures.addItem("item", langId, 1);
		long pushUp = Fixtures.addPushUp("push", itemId, 2, langId);
		Fixtures.addArticle("one", pushUp, langId, 0);
		Fixtures.addArticle("two", pushUp, langId, 0);

		List<BPushItem> pushes = mobile.getDayNotificationList(itemId, 2, code);
		assertEquals(1, pushes.size());
		// The push reports the language name that addLang gave, while the article below reports
		// the bare code.
		assertEquals("Lang " + code, pushes.get(0).getLang());
		assertEquals(2, pushes.get(0).getContent().size());
		List<BArticleItem> articles = mobile.getNotificationArticlesList(pushUp);
		assertEquals(2, articles.size());
		assertEquals(code, articles.get(0).getLang());
		// Day 3 has no push-up, so this query gives an empty list, unlike the null seen in day
		// content.
		assertTrue(mobile.getDayNotificationList(itemId, 3, code).isEmpty());
	}
}
