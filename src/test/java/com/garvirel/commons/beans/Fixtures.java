/*
 * Each add helper creates a row through a bean of the test factory, then finds the new id by
 * listing that bean's rows and matching the name or text it was given, and throws AssertionError
 * if nothing matches. Tests chain the helpers: a language id feeds an item, the item a push-up,
 * and the push-up an article that may point at a file made by addFile. whileInserting backs the
 * concurrency checks with a second thread on the shared data source.
 */
package com.garvirel.commons.beans;

import com.pelnetra.commons.beans.satori.item.BItemInfo;
import com.pelnetra.commons.beans.satori.item.BPushUpItem;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.sql.DataSource;

/**
 * Test data made through the beans of the shipped configuration.
 */
public final class Fixtures {

	/**
	 * Every helper calls this again rather than keeping a factory in a field.
	 */
	public static IComponentFactory factory() throws Exception {
		return ComponentFactoryImpl.getInstance("beans.xml", "test");
	}

	/**
	 * Base-36 text of System.nanoTime, used for names and codes that change from call to call as
	 * the timer advances.
	 */
	public static String unique() {
		return Long.toString(System.nanoTime(), 36);
	}

	/** Adds a language named and coded by code, and returns its id. */
	public static long addLang(String code) throws Exception {
		factory().getDict().addLang("Lang " + code, code);
		for (BItemInfo lang : factory().getItem().getLanguageList()) {
			if (code.equals(lang.getLangCode())) {
				return lang.getId();
			}
		}
		throw new AssertionError("language not added: " + code);
	}

	/**
	 * Returns the first item in that language's list with the given name, so callers keep names
	 * distinct within one language.
	 */
	public static long addItem(String name, long langId, long typeId) throws Exception {
		factory().getItem().addNewItem(name, langId, typeId);
		for (BItemInfo item : factory().getItem().getItemList(langId)) {
			if (name.equals(item.getName())) {
				return item.getId();
			}
		}
		throw new AssertionError("item not added: " + name);
	}

	public static long addPushUp(String text, long itemId, long dayId, long langId) throws Exception {
		// Every push-up made here is scheduled at 10:00; the lookup matches by text within that
		// item, day and language.
		factory().getItem().addNewPushUp(text, itemId, dayId, langId, "10:00");
		for (BPushUpItem pushUp : factory().getItem().getDayNotificationList(itemId, dayId, langId)) {
			if (text.equals(pushUp.getItemInfo().getText())) {
				return pushUp.getItemInfo().getId();
			}
		}
		throw new AssertionError("push-up not added: " + text);
	}

	public static long addArticle(String text, long notificationId, long langId, long fileId) throws Exception {
		factory().getItem().addNewArticle(text, notificationId, langId, fileId);
		for (BItemInfo article : factory().getItem().getNotificationArticlesList(notificationId)) {
			if (text.equals(article.getText())) {
				return article.getId();
			}
		}
		throw new AssertionError("article not added: " + text);
	}

	public static long addFile(byte[] data) throws Exception {
		// The name gets a timer suffix and the file needs no authorization; the id is whatever
		// insertFile returns.
		return factory().getFile().insertFile("f" + unique(), data.length, data, "application/octet-stream", false);
	}

	/** Calls check 50 times while another session keeps running the inserts and committing them. */
	public static void whileInserting(Callable<?> check, String... inserts) throws Exception {
		// Set from this thread and read by the other one, so it is atomic to make the change
		// visible across threads.
		AtomicBoolean done = new AtomicBoolean();
		DataSource dataSource = (DataSource) factory().getBean("dataSource");
		Thread other = new Thread(() -> {
			try (Connection conn = dataSource.getConnection(); Statement stmt = conn.createStatement()) {
				while (!done.get()) {
					for (String insert : inserts) {
						stmt.executeUpdate(insert);
					}
					conn.commit();
				}
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		});
		other.start();
		try {
			for (int i = 0; i < 50; i++) {
				check.call();
			}
		} finally {
			// Done in finally so the inserting thread is told to stop and has ended even when a
			// check throws.
			done.set(true);
			other.join();
		}
	}
}
