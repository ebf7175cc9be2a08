/*
 * Read-only access to all reports, reports filtered by status id, a single report by id, and the
 * report statuses.
 */
package com.rs.commons.vio.report;

import java.util.List;

public interface IBReport {

    public List<BReportItem> getReportList() throws BReportException;
    
    public List<BReportItem> getReportList(long statusId) throws BReportException;
	
	public BReportItem getReport(long reportId) throws BReportException;
	
	public List<BReportStatusItem> getReportStatuses() throws BReportException;
	
	
}
