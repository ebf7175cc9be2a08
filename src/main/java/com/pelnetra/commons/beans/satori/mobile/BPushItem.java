/*
 * Middle record of the mobile content tree: one push with id, text, language string and time
 * string, plus its BArticleItem list. BDayItem.notifications holds these and
 * IBMobile.getDayNotificationList returns them; content is null until set.
 */
package com.pelnetra.commons.beans.satori.mobile;

import java.util.List;

public class BPushItem {

	private long id;
	private String text;
	private String lang;
	private String time;
	private List<BArticleItem> content;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public List<BArticleItem> getContent() {
		return content;
	}

	public void setContent(List<BArticleItem> content) {
		this.content = content;
	}
}
