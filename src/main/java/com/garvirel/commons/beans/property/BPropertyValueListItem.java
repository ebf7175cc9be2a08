/*
 * Value tree node returned by IBProperty's available-value lists: id, name, property id and parent
 * id are fixed at construction, while the parent reference and child list are filled in
 * afterwards.
 */
package com.garvirel.commons.beans.property;

import java.util.ArrayList;
import java.util.List;

public class BPropertyValueListItem {

	private long id;
	private String name;
	private long propertyId;
	private long parentId;
	/**
	 * Null until setParentItem is called; addChild does not set it on the child, so linking both
	 * ways takes both calls.
	 */
	private BPropertyValueListItem parentItem;
	private List<BPropertyValueListItem> children = new ArrayList<BPropertyValueListItem>();

	public BPropertyValueListItem(long id, String name, long propertyId, long parentId) {
		this.id = id;
		this.name = name;
		this.propertyId = propertyId;
		this.parentId = parentId;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getPropertyId() {
		return propertyId;
	}

	public long getParentId() {
		return parentId;
	}

	public BPropertyValueListItem getParentItem() {
		return parentItem;
	}

	public void setParentItem(BPropertyValueListItem parentItem) {
		this.parentItem = parentItem;
	}

	/**
	 * Returns the live list, never null since it is created with the object, so callers can also
	 * add to it directly.
	 */
	public List<BPropertyValueListItem> getChildren() {
		return children;
	}

	public void addChild(BPropertyValueListItem child) {
		children.add(child);
	}
}
