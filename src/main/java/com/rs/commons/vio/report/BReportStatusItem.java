/*
 * Holds a report status name and its numeric id, both fixed at construction since no setters
 * exist.
 */
package com.rs.commons.vio.report;

public class BReportStatusItem {

	private String name;
	private long id;

	public BReportStatusItem(String name, long id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public long getId() {
		return id;
	}
}
