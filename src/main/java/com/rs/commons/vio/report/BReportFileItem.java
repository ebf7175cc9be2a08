/*
 * Mutable link record with its own id, a report id and a file id; BReportItem.files holds a list
 * of these.
 */
package com.rs.commons.vio.report;

public class BReportFileItem {

	private long id;
	private long reportId;
	private long fileId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getReportId() {
		return reportId;
	}

	public void setReportId(long reportId) {
		this.reportId = reportId;
	}

	public long getFileId() {
		return fileId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}
}
