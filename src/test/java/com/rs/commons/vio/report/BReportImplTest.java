/*
 * Creates a user, a report and an attached file, then reads them back through the report bean. It
 * checks the single report with its status, type and files, the full list, the lists for status 1
 * and for the unmatched status -5, the status table, and null for an unknown id.
 */
package com.rs.commons.vio.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garvirel.commons.beans.Fixtures;

import java.util.List;

import org.junit.Test;

public class BReportImplTest {

	@Test
	public void reportsWithTheirFilesAndStatus() throws Exception {
		long userId = Fixtures.factory().getUser().getNewUserId().getId();
		long reportId = Fixtures.factory().getUser().newToReportTable(userId, "header", "comment");
		long fileId = Fixtures.addFile(new byte[] { 1, 2 });
		// The returned id is that of the link row, distinct from fileId, and the files list
		// exposes both.
		long linkId = Fixtures.factory().getFile().addFileToReport(fileId, reportId);
		IBReport report = Fixtures.factory().getReport();

		BReportItem item = report.getReport(reportId);
		assertEquals("new", item.getStatusName());
		assertEquals("report", item.getReportTypeName());
		assertEquals(1, item.getFiles().size());
		assertEquals(linkId, item.getFiles().get(0).getId());
		assertEquals(fileId, item.getFiles().get(0).getFileId());

		List<BReportItem> all = report.getReportList();
		assertTrue(all.stream().anyMatch(r -> r.getId() == reportId && r.getFiles().size() == 1));
		// A new report has status 1, "new", so it appears in the list for that status.
		assertTrue(report.getReportList(1).stream().anyMatch(r -> r.getId() == reportId));
		assertTrue(report.getReportList(-5).isEmpty());
		assertTrue(report.getReportStatuses().stream().anyMatch(s -> s.getId() == 1 && "new".equals(s.getName())));
		assertNull(report.getReport(-5));
	}
}
