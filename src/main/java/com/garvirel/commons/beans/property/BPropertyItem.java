/*
 * Immutable property record returned by IBProperty: id, name and a property type id, fixed at
 * construction with no setters.
 */
package com.garvirel.commons.beans.property;

public class BPropertyItem {

	private long id;
	private String name;
	private long propertyTypeId;

	public BPropertyItem(long id, String name, long propertyTypeId) {
		this.id = id;
		this.name = name;
		this.propertyTypeId = propertyTypeId;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getPropertyTypeId() {
		return propertyTypeId;
	}
}
