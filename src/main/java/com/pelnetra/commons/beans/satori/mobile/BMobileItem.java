/*
 * Top record of the mobile content tree: item, status, type and language fields plus a list of
 * BDayItem, each of which nests pushes and then articles. IBMobile returns it for item listings
 * and also from getNewUserId.
 */
package com.pelnetra.commons.beans.satori.mobile;

import java.util.List;

public class BMobileItem {

	private long id;
	/**
	 * The underscore carries into the accessors getUnique_identifier and setUnique_identifier, so
	 * JavaBeans introspection reports the property as unique_identifier.
	 */
	private String unique_identifier;
	/**
	 * Numeric here, while the IBMobile methods take the language as a String.
	 */
	private long langId;
	private String itemName;
	private long pid;
	private long itemStatusId;
	private String itemStatusName;
	private long itemTypeId;
	private String itemTypeName;
	private String langName;
	private String langCode;
	/**
	 * Null until setDayContent runs; the list is stored, not copied.
	 */
	private List<BDayItem> dayContent;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUnique_identifier() {
		return unique_identifier;
	}

	public void setUnique_identifier(String unique_identifier) {
		this.unique_identifier = unique_identifier;
	}

	public long getLangId() {
		return langId;
	}

	public void setLangId(long langId) {
		this.langId = langId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public long getPid() {
		return pid;
	}

	public void setPid(long pid) {
		this.pid = pid;
	}

	public long getItemStatusId() {
		return itemStatusId;
	}

	public void setItemStatusId(long itemStatusId) {
		this.itemStatusId = itemStatusId;
	}

	public String getItemStatusName() {
		return itemStatusName;
	}

	public void setItemStatusName(String itemStatusName) {
		this.itemStatusName = itemStatusName;
	}

	public long getItemTypeId() {
		return itemTypeId;
	}

	public void setItemTypeId(long itemTypeId) {
		this.itemTypeId = itemTypeId;
	}

	public String getItemTypeName() {
		return itemTypeName;
	}

	public void setItemTypeName(String itemTypeName) {
		this.itemTypeName = itemTypeName;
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

	public List<BDayItem> getDayContent() {
		return dayContent;
	}

	public void setDayContent(List<BDayItem> dayContent) {
		this.dayContent = dayContent;
	}
}
