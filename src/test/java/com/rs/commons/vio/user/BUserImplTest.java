/*
 * Tests that the user bean creates an account that can log in and files a report that the report
 * bean reads back. It also checks that while other rows are inserted into account_usr, report and
 * report_file, every id the beans return still belongs to the row they created.
 */
package com.rs.commons.vio.user;

import static org.junit.Assert.assertEquals;

import com.garvirel.commons.beans.Fixtures;
import com.rs.commons.vio.report.BReportItem;

import org.junit.Test;

public class BUserImplTest {

	@Test
	public void newUserAndItsReport() throws Exception {
		IBUser user = Fixtures.factory().getUser();
		BUserItem item = user.getNewUserId();
		String identifier = item.getPhone_identifier();
		// The phone identifier serves as both login and password for the new account.
		assertEquals(item.getId(), Fixtures.factory().getLogin().login(identifier, identifier).getId());

		long reportId = user.newToReportTable(item.getId(), "header", "comment");
		BReportItem report = Fixtures.factory().getReport().getReport(reportId);
		assertEquals(item.getId(), report.getUserId());
		assertEquals("header", report.getHeader());
		assertEquals("comment", report.getComment());
	}

	@Test
	public void newIdsAreTheirOwnWhileOthersInsert() throws Exception {
		IBUser user = Fixtures.factory().getUser();
		long fileId = Fixtures.addFile(new byte[] { 1 });
		// Each foreign insert targets a table the beans write to. The assertions show that the
		// user id, report id and link id returned are the new rows' own: the login, the report's
		// user and the file link must all match.
		Fixtures.whileInserting(() -> {
			Thread.sleep(2); // identifiers are taken from the clock in milliseconds
			BUserItem item = user.getNewUserId();
			String identifier = item.getPhone_identifier();
			assertEquals(item.getId(), Fixtures.factory().getLogin().login(identifier, identifier).getId());
			long reportId = user.newToReportTable(item.getId(), "header", "comment");
			long linkId = Fixtures.factory().getFile().addFileToReport(fileId, reportId);
			BReportItem report = Fixtures.factory().getReport().getReport(reportId);
			assertEquals(item.getId(), report.getUserId());
			assertEquals(linkId, report.getFiles().get(0).getId());
			return null;
		}, "insert into account_usr(login, password, account_type_id) values('other', '', 2)",
				"insert into report(user_id) values(0)", "insert into report_file(file_id, report_id) values(0, 0)");
	}
}
