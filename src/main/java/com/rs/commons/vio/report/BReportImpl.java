/*
 * Reads reports, the file links attached to them, and the list of report statuses from the
 * database. Each report query joins report with its type and status names. For every report row, a
 * second prepared statement is run again with a new parameter to load that report's report_file
 * rows into a list of BReportFileItem. Both statements share one connection borrowed from the pool
 * injected through setDataSource, which must be called first. Every SQLException becomes a
 * BReportException carrying the driver's error code, and statements and connection are closed in
 * finally blocks.
 */
package com.rs.commons.vio.report;

import com.garvirel.utils.db.CommonOperations;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

public class BReportImpl implements IBReport {

	private static Logger log = Logger.getLogger(BReportImpl.class);

	public BasicDataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(BasicDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Pool that each call borrows its connection from; it stays null until injected.
	 */
	private BasicDataSource dataSource = null;

	/**
	 * Eight columns read by position: id, user id, type id, header, comment, sys_date, then type
	 * name and status name. With no ORDER BY, list order is whatever the database returns.
	 */
	private static final String GET_ALL_REPORT_LIST_STMT = new StringBuffer()
			.append(
					"select r.id, r.user_id, r.report_type_id, r.header, r.comment, r.sys_date, ")
			                .append("rt.name, rs.name ")
                           .append("FROM report r, report_type rt, report_status rs ")
                           .append("where r.report_type_id = rt.id and r.report_status_id = rs.id").toString();
	
	/**
	 * Run once per report with that report's id bound; its three columns fill one BReportFileItem.
	 */
	private static final String GET_FILES_OF_REPORT = new StringBuffer()
	.append(
			"select rf.id, rf.report_id, rf.file_id FROM report_file rf where rf.report_id = ? ").toString();

	/**
	 * Returns every report in any status; an empty table gives an empty list, never null.
	 */
	public List<BReportItem> getReportList()
			throws BReportException {
		long methodId = Calendar.getInstance().getTimeInMillis();
		String logString = new StringBuffer().append("getFileList called,  ").append(
				", GET_ALL_REPORT_LIST_STMT = ").append(GET_ALL_REPORT_LIST_STMT)
				.append(", methodId =").append(methodId).toString();
		log.debug(logString);
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmtGetFilesId = null;
		try {
			log.debug(new StringBuffer().append("trying to get connection").append(
					", methodId = ").append(methodId).toString());
			conn = this.dataSource.getConnection();
			log.debug(new StringBuffer().append("Have got connection").append(
					", methodId = ").append(methodId).toString());
			pstmt = conn.prepareStatement(GET_ALL_REPORT_LIST_STMT);
			// Prepared once before the loop and reused for each report with only its parameter
			// changed, so N reports cost one main query plus N file queries.
			pstmtGetFilesId = conn.prepareStatement(GET_FILES_OF_REPORT);
			
			log.debug(new StringBuffer().append("trying to execute query").append(
					", methodId = ").append(methodId).toString());
			ResultSet rs = pstmt.executeQuery();
			List<BReportItem> result = new ArrayList<BReportItem>();
			while (rs.next()) {
				pstmtGetFilesId.setLong(1, rs.getLong(1));
				// Executing this statement again for the next report closes this result set under
				// JDBC rules, so it is read to the end before the outer loop moves on.
				ResultSet rsGetFiles = pstmtGetFilesId.executeQuery();
				List<BReportFileItem> filesIdList = new ArrayList<BReportFileItem>();
				while (rsGetFiles.next()) {
					BReportFileItem reportFileItem = new BReportFileItem();
					reportFileItem.setId(rsGetFiles.getLong(1));
					reportFileItem.setReportId(rsGetFiles.getLong(2));
					reportFileItem.setFileId(rsGetFiles.getLong(3));
					filesIdList.add(reportFileItem);
				}
				// The status name from column 8 is passed after the file list to match the
				// constructor's order; a row (5, 2, 1, "Title", "Note", t, "Bug", "Open") yields
				// "Open" as the last argument. sys_date must be non-null because getTime is called
				// on it without a check.
				result.add(new BReportItem(rs.getLong(1), rs.getLong(2), rs
						.getLong(3), rs.getString(4), rs.getString(5),
						new Date(rs.getTimestamp(6).getTime()), rs.getString(7), filesIdList, rs.getString(8)));
			}
			log.debug(new StringBuffer().append(result.size()).append(" files found, returning result")
					.append(", methodId = ").append(methodId).toString());
			return result;
		} catch (SQLException e) {
			log.error(new StringBuffer().append("Could not getReport").append(
					", methodId = ").append(methodId).toString(), e);
			CommonOperations.rollbackConnection(conn);
			throw new BReportException("application.internal-subd-error",
					new StringBuffer("application.internal-subd-error").append(
							"-getFile-").append(e.getErrorCode()).toString(), e
							.getMessage());
		} finally {
			CommonOperations.closeStatement(pstmt);
			CommonOperations.closeStatement(pstmtGetFilesId);
			CommonOperations.closeConnection(conn);
		}

	}
	
	/**
	 * Same columns as GET_ALL_REPORT_LIST_STMT, plus a filter on the status id bound as the only
	 * parameter.
	 */
	private static final String GET_ALL_REPORT_LIST_BY_STATUS_STMT = new StringBuffer()
	.append(
			"select r.id, r.user_id, r.report_type_id, r.header, r.comment, r.sys_date, ")
	                .append("rt.name, rs.name ")
                   .append("FROM report r, report_type rt, report_status rs ")
                   .append("where r.report_type_id = rt.id and r.report_status_id = rs.id and rs.id = ?").toString();
	
	/**
	 * Returns the reports whose status id equals statusId, and an empty list for an id with no
	 * reports; file loading and mapping are identical to the no-argument version.
	 */
	public List<BReportItem> getReportList(long statusId)
	throws BReportException {
long methodId = Calendar.getInstance().getTimeInMillis();
String logString = new StringBuffer().append("getFileList called,  ").append(
		", GET_ALL_REPORT_LIST_STMT = ").append(GET_ALL_REPORT_LIST_STMT)
		.append(", methodId =").append(methodId).toString();
log.debug(logString);
Connection conn = null;
PreparedStatement pstmt = null;
PreparedStatement pstmtGetFilesId = null;
try {
	log.debug(new StringBuffer().append("trying to get connection").append(
			", methodId = ").append(methodId).toString());
	conn = this.dataSource.getConnection();
	log.debug(new StringBuffer().append("Have got connection").append(
			", methodId = ").append(methodId).toString());
	pstmt = conn.prepareStatement(GET_ALL_REPORT_LIST_BY_STATUS_STMT);
	// The parameter is bound before the query runs in the loop below.
	pstmt.setLong(1, statusId);
	pstmtGetFilesId = conn.prepareStatement(GET_FILES_OF_REPORT);
	
	log.debug(new StringBuffer().append("trying to execute query").append(
			", methodId = ").append(methodId).toString());
	ResultSet rs = pstmt.executeQuery();
	List<BReportItem> result = new ArrayList<BReportItem>();
	while (rs.next()) {
		pstmtGetFilesId.setLong(1, rs.getLong(1));
		ResultSet rsGetFiles = pstmtGetFilesId.executeQuery();
		List<BReportFileItem> filesIdList = new ArrayList<BReportFileItem>();
		while (rsGetFiles.next()) {
			BReportFileItem reportFileItem = new BReportFileItem();
			reportFileItem.setId(rsGetFiles.getLong(1));
			reportFileItem.setReportId(rsGetFiles.getLong(2));
			reportFileItem.setFileId(rsGetFiles.getLong(3));
			filesIdList.add(reportFileItem);
		}
		result.add(new BReportItem(rs.getLong(1), rs.getLong(2), rs
				.getLong(3), rs.getString(4), rs.getString(5),
				new Date(rs.getTimestamp(6).getTime()), rs.getString(7), filesIdList, rs.getString(8)));
	}
	log.debug(new StringBuffer().append(result.size()).append(" files found, returning result")
			.append(", methodId = ").append(methodId).toString());
	return result;
} catch (SQLException e) {
	log.error(new StringBuffer().append("Could not getReport").append(
			", methodId = ").append(methodId).toString(), e);
	CommonOperations.rollbackConnection(conn);
	throw new BReportException("application.internal-subd-error",
			new StringBuffer("application.internal-subd-error").append(
					"-getFile-").append(e.getErrorCode()).toString(), e
					.getMessage());
} finally {
	CommonOperations.closeStatement(pstmt);
	CommonOperations.closeStatement(pstmtGetFilesId);
	CommonOperations.closeConnection(conn);
}

}
	
	
	/**
	 * Same columns as the list queries, filtered on r.id bound from reportId.
	 */
	private static final String GET_REPORT = new StringBuffer()
	.append(
			"select r.id, r.user_id, r.report_type_id, r.header, r.comment, r.sys_date, ")
	                .append("rt.name, rs.name ")
                   .append("FROM report r, report_type rt, report_status rs ")
                   .append("where r.report_type_id = rt.id and r.report_status_id = rs.id and r.id = ?").toString();
	
	/**
	 * Returns the report with the given id together with its file links, or null when no row
	 * matches.
	 */
	public BReportItem getReport(long reportId)
	throws BReportException {
long methodId = Calendar.getInstance().getTimeInMillis();
String logString = new StringBuffer().append("getFileList called,  ").append(
		", GET_REPORT = ").append(GET_REPORT)
		.append(", methodId =").append(methodId).toString();
log.debug(logString);
Connection conn = null;
PreparedStatement pstmt = null;
PreparedStatement pstmtGetFilesId = null;
BReportItem result = null;
try {
	log.debug(new StringBuffer().append("trying to get connection").append(
			", methodId = ").append(methodId).toString());
	conn = this.dataSource.getConnection();
	log.debug(new StringBuffer().append("Have got connection").append(
			", methodId = ").append(methodId).toString());
	pstmt = conn.prepareStatement(GET_REPORT);
	pstmtGetFilesId = conn.prepareStatement(GET_FILES_OF_REPORT);
	log.debug(new StringBuffer().append("trying to execute query").append(
			", methodId = ").append(methodId).toString());
	pstmt.setLong(1, reportId);	
	ResultSet rs = pstmt.executeQuery();
	
	// Written as a loop, not a single check: if the query yields several rows, each overwrites
	// result and the last one is returned.
	while (rs.next()) {
		pstmtGetFilesId.setLong(1, rs.getLong(1));
		ResultSet rsGetFiles = pstmtGetFilesId.executeQuery();
		List<BReportFileItem> filesIdList = new ArrayList<BReportFileItem>();
		while (rsGetFiles.next()) {
			BReportFileItem reportFileItem = new BReportFileItem();
			reportFileItem.setId(rsGetFiles.getLong(1));
			reportFileItem.setReportId(rsGetFiles.getLong(2));
			reportFileItem.setFileId(rsGetFiles.getLong(3));
			filesIdList.add(reportFileItem);
		}
		result = new BReportItem(rs.getLong(1), rs.getLong(2), rs
				.getLong(3), rs.getString(4), rs.getString(5),
				new Date(rs.getTimestamp(6).getTime()), rs.getString(7), filesIdList, rs.getString(8));
	}
	
	return result;
} catch (SQLException e) {
	log.error(new StringBuffer().append("Could not getReport").append(
			", methodId = ").append(methodId).toString(), e);
	CommonOperations.rollbackConnection(conn);
	throw new BReportException("application.internal-subd-error",
			new StringBuffer("application.internal-subd-error").append(
					"-getFile-").append(e.getErrorCode()).toString(), e
					.getMessage());
} finally {
	CommonOperations.closeStatement(pstmt);
	CommonOperations.closeStatement(pstmtGetFilesId);
	CommonOperations.closeConnection(conn);
}

}
	
	/**
	 * Reads every status row as id and name, with no filter.
	 */
	private static final String GET_REPORT_STATUSES = new StringBuffer()
	.append("select id, name from report_status")
	.toString();
	
	/**
	 * Returns all report statuses; an empty table gives an empty list.
	 */
	public List<BReportStatusItem> getReportStatuses()
	throws BReportException {
long methodId = Calendar.getInstance().getTimeInMillis();
String logString = new StringBuffer().append("Get all report status ").append(GET_REPORT_STATUSES).toString();
log.debug(logString);
Connection conn = null;
PreparedStatement pstmt = null;

List<BReportStatusItem> reportStatusItemList = new ArrayList<BReportStatusItem>();
try {
	log.debug(new StringBuffer().append("trying to get connection").append(
			", methodId = ").append(methodId).toString());
	conn = this.dataSource.getConnection();
	
	pstmt = conn.prepareStatement(GET_REPORT_STATUSES);
	ResultSet rs = pstmt.executeQuery();
	
	while (rs.next()) {
		// The constructor takes the name first and the id second, the reverse of the column order
		// in GET_REPORT_STATUSES.
		BReportStatusItem reportStatusItem = new BReportStatusItem(rs.getString(2), rs.getLong(1));
		reportStatusItemList.add(reportStatusItem);
	}
	
	return reportStatusItemList;
} catch (SQLException e) {
	log.error(new StringBuffer().append("Could not getReport").append(
			", methodId = ").append(methodId).toString(), e);
	// Same rollback and error-code mapping as the report methods, so a status lookup failure
	// carries the same key prefix.
	CommonOperations.rollbackConnection(conn);
	throw new BReportException("application.internal-subd-error",
			new StringBuffer("application.internal-subd-error").append(
					"-getFile-").append(e.getErrorCode()).toString(), e
					.getMessage());
} finally {
	CommonOperations.closeStatement(pstmt);
	CommonOperations.closeConnection(conn);
}

}

}
