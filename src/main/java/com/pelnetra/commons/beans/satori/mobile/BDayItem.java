/*
 * One day in the mobile content tree: BMobileItem.dayContent holds these, each with a number, a
 * name and its BPushItem list; IBMobile.getNotifications returns a list of them.
 */
package com.pelnetra.commons.beans.satori.mobile;

import java.util.List;

public class BDayItem {

	private long dayNumber;
	private String dayName;
	private List<BPushItem> notifications;

	public long getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(long dayNumber) {
		this.dayNumber = dayNumber;
	}

	public String getDayName() {
		return dayName;
	}

	public void setDayName(String dayName) {
		this.dayName = dayName;
	}

	public List<BPushItem> getNotifications() {
		return notifications;
	}

	public void setNotifications(List<BPushItem> notifications) {
		this.notifications = notifications;
	}
}
