/*
 * Tests the item bean on rows built through Fixtures. Items have language versions grouped under
 * one id, a parent, a type and a status. Push-ups belong to an item on a numbered day, and
 * articles belong to a push-up and may point at a stored file. The tests trace updates, moving to
 * archive, list filters by word, per-day counts, and what is removed when a push-up or an
 * article's file is deleted.
 */
package com.pelnetra.commons.beans.satori.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garvirel.commons.beans.Fixtures;
import com.garvirel.commons.beans.file.BFileException;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class BItemImplTest {

	private IBItem item;
	private long langId;

	@Before
	public void setUp() throws Exception {
		item = Fixtures.factory().getItem();
		// Runs before each test, so langId is a new language every time.
		langId = Fixtures.addLang(Fixtures.unique());
	}

	private static boolean lists(List<BItemInfo> list, long id) {
		return list.stream().anyMatch(info -> info.getId() == id);
	}

	@Test
	public void itemLanguageVersionsUpdateAndTrash() throws Exception {
		long id = Fixtures.addItem("item " + Fixtures.unique(), langId, 1);
		long otherLangId = Fixtures.addLang(Fixtures.unique());
		// Adds a second language version of the same item, making two versions in its group.
		item.addNewLangItem(id, "other version", otherLangId, 1, 1);

		List<BItemInfo> versions = item.getOneGroupItemList(id);
		assertEquals(2, versions.size());
		assertTrue(versions.stream().anyMatch(v -> v.getLangId() == otherLangId && "other version".equals(v.getName())));
		assertTrue(lists(item.getItemList(otherLangId), id));

		// Expected result: name renamed, parent 5, type name negative and status active.
		item.updateItem(id, 5, langId, 1, "renamed", 2);
		BItemInfo info = item.getItem(id, langId);
		assertEquals("renamed", info.getName());
		assertEquals(5, info.getPid());
		assertEquals("negative", info.getTypeName());
		assertEquals("active", info.getStatusName());
		assertEquals(langId, info.getLangId());
		// A parent id of -777 reads back as parent 0.
		item.updateItem(id, -777, langId, 1, "renamed", 2);
		assertEquals(0, item.getItem(id, langId).getPid());

		// Trashing acts on one language version only: its status becomes 2, the other version
		// stays 1, and the item appears under archive.
		item.moveItemToTrash(id, langId);
		assertEquals(2, item.getItem(id, langId).getStatusId());
		assertEquals(1, item.getItem(id, otherLangId).getStatusId());
		assertTrue(lists(item.getItemList("archive"), id));
	}

	@Test
	public void filterWordsSelectByStatusAndType() throws Exception {
		long positive = Fixtures.addItem("positive " + Fixtures.unique(), langId, 1);
		long negative = Fixtures.addItem("negative " + Fixtures.unique(), langId, 2);
		long archived = Fixtures.addItem("archived " + Fixtures.unique(), langId, 1);
		item.moveItemToTrash(archived, langId);

		// The words active and archive filter by status, positive and negative by type 1 and 2,
		// and any other word such as everything lists all three items.
		List<BItemInfo> active = item.getItemList("active");
		assertTrue(lists(active, positive) && lists(active, negative) && !lists(active, archived));
		List<BItemInfo> archive = item.getItemList("archive");
		assertTrue(!lists(archive, positive) && !lists(archive, negative) && lists(archive, archived));
		List<BItemInfo> positives = item.getItemList("positive");
		assertTrue(lists(positives, positive) && !lists(positives, negative));
		List<BItemInfo> negatives = item.getItemList("negative");
		assertTrue(!lists(negatives, positive) && lists(negatives, negative));
		List<BItemInfo> all = item.getItemList("everything");
		assertTrue(lists(all, positive) && lists(all, negative) && lists(all, archived));
	}

	@Test
	public void referenceListsAndUnknownItem() throws Exception {
		// Status 1 is active and 2 is archive, and item types 1 and 2 both exist; a missing item
		// gives an info with id 0 and an empty group.
		assertTrue(item.getStatuses().stream().anyMatch(s -> s.getId() == 1 && "active".equals(s.getName())));
		assertTrue(item.getStatuses().stream().anyMatch(s -> s.getId() == 2 && "archive".equals(s.getName())));
		assertEquals(2, item.getItemTypes().stream().filter(t -> t.getId() == 1 || t.getId() == 2).count());
		assertEquals(0, item.getItem(-5, langId).getId());
		assertTrue(item.getOneGroupItemList(-5).isEmpty());
	}

	@Test
	public void pushUpsAndArticles() throws Exception {
		long itemId = Fixtures.addItem("item " + Fixtures.unique(), langId, 1);
		long pushUp = Fixtures.addPushUp("push " + Fixtures.unique(), itemId, 3, langId);
		// Changes text and time; parent and day must stay those of the original push-up.
		item.changeNotification(pushUp, "changed push", langId, "11:30");
		BItemInfo notification = item.getNotification(pushUp, langId);
		assertEquals("changed push", notification.getText());
		assertEquals("11:30", notification.getTime());
		assertEquals(itemId, notification.getPid());
		assertEquals(3, notification.getDayId());

		long fileId = Fixtures.addFile(new byte[] { 1, 2, 3 });
		long withFile = Fixtures.addArticle("with file", pushUp, langId, fileId);
		// File id 0 means the article has no file.
		long withoutFile = Fixtures.addArticle("without file", pushUp, langId, 0);
		assertEquals(fileId, item.getArticle(withFile, langId).getFileId());
		assertEquals(0, item.getArticle(withoutFile, langId).getFileId());
		item.changeArticle(withFile, "changed article", langId);
		BItemInfo article = item.getArticle(withFile, langId);
		assertEquals("changed article", article.getText());
		assertEquals(pushUp, article.getPid());

		// There is one entry per day, 21 in all; index 2 is day 3 with one push-up and two
		// articles, and day 4 at index 3 has none.
		List<BItemInfo> days = item.getNotifications(itemId, langId);
		assertEquals(21, days.size());
		assertEquals(1, days.get(2).getPushUpsCount());
		assertEquals(2, days.get(2).getContentCount());
		assertEquals("Day 3", days.get(2).getDayName());
		assertEquals(0, days.get(3).getPushUpsCount());

		// Day 3 lists its one push-up with both articles attached.
		List<BPushUpItem> dayPushUps = item.getDayNotificationList(itemId, 3, langId);
		assertEquals(1, dayPushUps.size());
		assertEquals(2, dayPushUps.get(0).getListItemInfo().size());

		// Removing an article's file sets the article's file id to -111 and deletes the file row
		// itself.
		item.deleteFile(withFile, fileId);
		assertEquals(-111, item.getArticle(withFile, langId).getFileId());
		try {
			Fixtures.factory().getFile().getFile(fileId);
			fail("file not deleted");
		} catch (BFileException e) {
			assertEquals("no-such-file-in-data-base.error.message", e.getErrorCode());
		}
		// Deleting the fileless article, passing file id 0, leaves only the other article.
		item.deleteArticle(withoutFile, 0);
		assertEquals(1, item.getNotificationArticlesList(pushUp).size());
	}

	@Test
	public void deletePushUpRemovesItsArticlesAndUnreferencedFiles() throws Exception {
		long itemId = Fixtures.addItem("item " + Fixtures.unique(), langId, 1);
		long pushUp = Fixtures.addPushUp("push " + Fixtures.unique(), itemId, 1, langId);
		long kept = Fixtures.addPushUp("push " + Fixtures.unique(), itemId, 2, langId);
		long freedFile = Fixtures.addFile(new byte[] { 1 });
		long keptFile = Fixtures.addFile(new byte[] { 2 });
		Fixtures.addArticle("freed", pushUp, langId, freedFile);
		Fixtures.addArticle("kept", kept, langId, keptFile);
		long reportFile = Fixtures.addFile(new byte[] { 3 });
		// Attaches reportFile to a report, so it is referenced outside any article.
		Fixtures.factory().getFile().addFileToReport(reportFile, 0);

		// Expected outcome: the push-up and its article go, the file only that article used is
		// deleted, and the files used by the other push-up's article or by the report stay.
		item.deletePushUp(pushUp);
		assertEquals(0, item.getNotification(pushUp, langId).getId());
		assertTrue(item.getNotificationArticlesList(pushUp).isEmpty());
		assertFalse(Fixtures.factory().getFile().getFileList((long) freedFile).size() > 0);
		assertEquals(1, Fixtures.factory().getFile().getFileList((long) keptFile).size());
		assertEquals(1, Fixtures.factory().getFile().getFileList((long) reportFile).size());
		assertEquals(1, item.getNotificationArticlesList(kept).size());
	}
}
