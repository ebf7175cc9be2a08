/*
 * Exercises the file bean from the test factory: insert, read, list, rename and delete, replacing
 * an article's image, id handling while another session inserts, and scaled images. The
 * scaled-image tests trace how a picture is fitted into a box with its aspect kept, and show that
 * a stored scaled copy outlives the original file until deleteSizedImages clears it.
 */
package com.garvirel.commons.beans.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garvirel.commons.beans.Fixtures;
import com.pelnetra.commons.beans.satori.item.IBItem;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

public class BFileImplTest {

	private IBFile file;

	@Before
	public void setUp() throws Exception {
		file = Fixtures.factory().getFile();
	}

	/**
	 * Encodes a blank RGB image of the given size in the given ImageIO format, giving real
	 * decodable bytes for the image tests.
	 */
	private static byte[] image(int width, int height, String format) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, out);
		return out.toByteArray();
	}

	/**
	 * Passes only when getFile throws BFileException with the no-such-file code; a returned file
	 * fails the test.
	 */
	private void assertNoFile(long id) {
		try {
			file.getFile(id);
			fail("file " + id + " found");
		} catch (BFileException e) {
			assertEquals("no-such-file-in-data-base.error.message", e.getErrorCode());
		}
	}

	@Test
	public void insertGetListUpdateDelete() throws Exception {
		byte[] data = { 1, 2, 3, 4 };
		long id = file.insertFile("a.bin", data.length, data, "application/octet-stream", true);
		long other = Fixtures.addFile(new byte[] { 5 });
		BFileItem item = file.getFile(id);
		assertArrayEquals(data, item.getData());
		assertEquals("a.bin", item.getName());
		assertEquals(4, item.getSize());
		assertEquals("application/octet-stream", item.getContentType());
		assertTrue(item.isAuthorizationRequired());

		// Listing by one id gives that file alone, and its data is not loaded.
		List<BFileItem> one = file.getFileList(id);
		assertEquals(1, one.size());
		assertNull(one.get(0).getData());
		// Both null and -111 must give a list that contains both new files, not just one id.
		for (Long all : new Long[] { null, -111L }) {
			List<BFileItem> list = file.getFileList(all);
			assertTrue(list.stream().anyMatch(f -> f.getId() == id) && list.stream().anyMatch(f -> f.getId() == other));
		}

		file.updateFile(id, "b.bin", false);
		assertEquals("b.bin", file.getFile(id).getName());
		assertFalse(file.getFile(id).isAuthorizationRequired());
		file.deleteFile(id);
		assertNoFile(id);
		assertTrue(file.getFileList(id).isEmpty());
	}

	@Test
	public void changeImageReplacesTheArticleFile() throws Exception {
		// Builds a language, an item of type 1, a push-up on day 1 and an article pointing at
		// oldFile, so changeImage has a real article to repoint.
		IBItem item = Fixtures.factory().getItem();
		long langId = Fixtures.addLang(Fixtures.unique());
		long itemId = Fixtures.addItem("item", langId, 1);
		long pushUp = Fixtures.addPushUp("push", itemId, 1, langId);
		long oldFile = Fixtures.addFile(new byte[] { 1 });
		long article = Fixtures.addArticle("article", pushUp, langId, oldFile);

		byte[] data = image(4, 4, "png");
		long newFile = file.changeImage("new.png", data.length, data, "image/png", false, article, oldFile);
		// The article must now point at the returned id, which holds the new bytes, and the old
		// file row must be gone.
		assertEquals(newFile, item.getArticle(article, langId).getFileId());
		assertArrayEquals(data, file.getFile(newFile).getData());
		assertNoFile(oldFile);
	}

	@Test
	public void newIdsAreTheirOwnWhileOthersInsert() throws Exception {
		IBItem item = Fixtures.factory().getItem();
		long langId = Fixtures.addLang(Fixtures.unique());
		long pushUp = Fixtures.addPushUp("push", Fixtures.addItem("item", langId, 1), 1, langId);
		// The article starts with file id 0, and every changeImage below passes 0 as the old file.
		long article = Fixtures.addArticle("article", pushUp, langId, 0);
		byte[] data = { 1 };
		// Fifty rounds, each with a fresh name, must read back their own row by the returned id
		// while the other session keeps adding rows named other.
		Fixtures.whileInserting(() -> {
			String name = "own" + Fixtures.unique();
			assertEquals(name, file.getFile(file.insertFile(name, 1, data, "application/octet-stream", false)).getName());
			long changed = file.changeImage(name, 1, data, "application/octet-stream", false, article, 0);
			assertEquals(name, file.getFile(changed).getName());
			assertEquals(changed, item.getArticle(article, langId).getFileId());
			return null;
		}, "insert into file(name) values('other')");
	}

	@Test
	public void unreadableImageGivesNull() throws Exception {
		byte[] data = { 1, 2, 3 };
		long id = Fixtures.addFile(data);
		// Three bytes that form no image give null both by id and from an item that claims
		// image/png.
		assertNull(file.getSizedImage(id, 10, 10));
		assertNull(file.getSizedImage(new BFileItem(id, "a.bin", data.length, data, "image/png", false), 10, 10));
	}

	@Test
	public void sizedImageIsScaledStoredAndServedFromStore() throws Exception {
		long id = Fixtures.addFile(image(40, 20, "png"));
		// 40x20 into a 10x10 box: the factor is min(10/40, 10/20) = 0.25, giving 10x5.
		BufferedImage scaled = file.getSizedImage(id, 10, 10);
		assertEquals(10, scaled.getWidth());
		assertEquals(5, scaled.getHeight());

		// With the original deleted, the 10x10 request must be served from the stored scaled copy,
		// while 20x20 has no copy and gives null.
		file.deleteFile(id);
		BufferedImage stored = file.getSizedImage(id, 10, 10);
		assertEquals(10, stored.getWidth());
		assertEquals(5, stored.getHeight());
		assertNull(file.getSizedImage(id, 20, 20));

		// Once the stored copies are removed, nothing is left to serve for any size.
		file.deleteSizedImages(id);
		assertNull(file.getSizedImage(id, 10, 10));
	}

	@Test
	public void sizedImageOfAnItem() throws Exception {
		byte[] data = image(20, 40, "jpg");
		long id = Fixtures.addFile(data);
		// 20x40 into 8x8: min(8/20, 8/40) = 0.2, giving 4x8.
		BufferedImage scaled = file.getSizedImage(new BFileItem(id, "tall.jpg", data.length, data, "image/jpeg", false), 8, 8);
		assertEquals(4, scaled.getWidth());
		assertEquals(8, scaled.getHeight());
		// The same id with null data still yields the 8-high image, taken from the copy stored by
		// the previous call.
		BufferedImage stored = file.getSizedImage(new BFileItem(id, "tall.jpg", data.length, null, "image/jpeg", false), 8, 8);
		assertEquals(8, stored.getHeight());
		// Clears the stored copies this test made.
		file.deleteSizedImages(id);
	}
}
