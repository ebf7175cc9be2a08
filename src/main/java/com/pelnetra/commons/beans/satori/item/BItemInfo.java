/*
 * Mutable record that IBItem returns alike for items, languages, statuses, item types,
 * notifications and articles. Having no constructor, each field keeps its Java default until its
 * setter runs, so fields a call leaves unset read as 0 or null.
 */
package com.pelnetra.commons.beans.satori.item;

import java.util.Date;

public class BItemInfo {

	/**
	 * Own id of whatever record this instance stands for; itemId below is a separate field, so
	 * both can be set at once.
	 */
	private long id;
	private String name;
	private String languages;
	/**
	 * Counts are longs and start at 0, so an unset count cannot be told apart from a real zero.
	 */
	private long pushUpsCount;
	/**
	 * Date is mutable and getInsertDate returns this same object, so changes made through it alter
	 * this record.
	 */
	private Date insertDate;
	private long pid;
	private long contentCount;
	private long filesCount;
	/**
	 * Language id, name and code are three separate fields; nothing here keeps them consistent.
	 */
	private long langId;
	/**
	 * statusId pairs with statusName, as typeId with typeName and dayId with dayName; each id and
	 * name is set on its own.
	 */
	private long statusId;
	private String statusName;
	private long typeId;
	private String langName;
	private String langCode;
	private long dayId;
	private String dayName;
	private String typeName;
	private String text;
	private long itemId;
	/**
	 * Time is kept as free text, not a Date; its format is whatever the setter receives.
	 */
	private String time;
	private long fileId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLanguages() {
		return languages;
	}

	public void setLanguages(String languages) {
		this.languages = languages;
	}

	public long getPushUpsCount() {
		return pushUpsCount;
	}

	public void setPushUpsCount(long pushUpsCount) {
		this.pushUpsCount = pushUpsCount;
	}

	public Date getInsertDate() {
		return insertDate;
	}

	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}

	public long getPid() {
		return pid;
	}

	public void setPid(long pid) {
		this.pid = pid;
	}

	public long getContentCount() {
		return contentCount;
	}

	public void setContentCount(long contentCount) {
		this.contentCount = contentCount;
	}

	public long getFilesCount() {
		return filesCount;
	}

	public void setFilesCount(long filesCount) {
		this.filesCount = filesCount;
	}

	public long getLangId() {
		return langId;
	}

	public void setLangId(long langId) {
		this.langId = langId;
	}

	public long getStatusId() {
		return statusId;
	}

	public void setStatusId(long statusId) {
		this.statusId = statusId;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public long getTypeId() {
		return typeId;
	}

	public void setTypeId(long typeId) {
		this.typeId = typeId;
	}

	public String getLangName() {
		return langName;
	}

	public void setLangName(String langName) {
		this.langName = langName;
	}

	public String getLangCode() {
		return langCode;
	}

	public void setLangCode(String langCode) {
		this.langCode = langCode;
	}

	public long getDayId() {
		return dayId;
	}

	public void setDayId(long dayId) {
		this.dayId = dayId;
	}

	public String getDayName() {
		return dayName;
	}

	public void setDayName(String dayName) {
		this.dayName = dayName;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public long getFileId() {
		return fileId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}
}
