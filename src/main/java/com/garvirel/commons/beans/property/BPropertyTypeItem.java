/*
 * Immutable property type record listed by IBProperty.getPropertyTypeList, holding id, name, check
 * pattern and example; IBProperty.setPropertyType takes the same four values in the same order.
 */
package com.garvirel.commons.beans.property;

public class BPropertyTypeItem {

	private long id;
	private String name;
	private String checkPattern;
	private String example;

	public BPropertyTypeItem(long id, String name, String checkPattern, String example) {
		this.id = id;
		this.name = name;
		this.checkPattern = checkPattern;
		this.example = example;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCheckPattern() {
		return checkPattern;
	}

	public String getExample() {
		return example;
	}
}
