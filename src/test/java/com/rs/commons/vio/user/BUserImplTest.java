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
		assertEquals(item.getId(), Fixtures.factory().getLogin().login(identifier, identifier).getId());

		long reportId = user.newToReportTable(item.getId(), "header", "comment");
		BReportItem report = Fixtures.factory().getReport().getReport(reportId);
		assertEquals(item.getId(), report.getUserId());
		assertEquals("header", report.getHeader());
		assertEquals("comment", report.getComment());
	}
}
