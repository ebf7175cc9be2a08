/*
 * Report record whose nine fields, including its file links and status name, are all fixed by the
 * constructor and exposed only through getters.
 */
package com.rs.commons.vio.report;

import java.util.Date;
import java.util.List;

public class BReportItem {

	private long id;
	private long userId;
	private long reportTypeId;
	private String header;
	private String comment;
	private Date sysDate;
	private String reportTypeName;
	private List<BReportFileItem> files;
	private String statusName;

	/**
	 * Arguments go in declaration order; the first three are all longs, so swapping userId and
	 * reportTypeId still compiles and silently mixes them up.
	 */
	public BReportItem(long id, long userId, long reportTypeId, String header, String comment, Date sysDate, String reportTypeName, List<BReportFileItem> files, String statusName) {
		this.id = id;
		this.userId = userId;
		this.reportTypeId = reportTypeId;
		this.header = header;
		this.comment = comment;
		this.sysDate = sysDate;
		this.reportTypeName = reportTypeName;
		this.files = files;
		this.statusName = statusName;
	}

	public long getId() {
		return id;
	}

	public long getUserId() {
		return userId;
	}

	public long getReportTypeId() {
		return reportTypeId;
	}

	public String getHeader() {
		return header;
	}

	public String getComment() {
		return comment;
	}

	public Date getSysDate() {
		return sysDate;
	}

	public String getReportTypeName() {
		return reportTypeName;
	}

	/**
	 * Returns the list passed to the constructor, not a copy, so it may be null and changes to it
	 * show through; sysDate is shared the same way.
	 */
	public List<BReportFileItem> getFiles() {
		return files;
	}

	public String getStatusName() {
		return statusName;
	}
}
