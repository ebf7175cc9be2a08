/*
 * Innermost record of the mobile content tree, held in BPushItem.content and returned by
 * IBMobile.getNotificationArticlesList: id, text, file id and a language string.
 */
package com.pelnetra.commons.beans.satori.mobile;

public class BArticleItem {

	private long id;
	private String text;
	private long fileId;
	private String lang;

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

	public long getFileId() {
		return fileId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}
}
