/*
 * Contract for three linked sets of records: property types, properties that refer to a type by
 * id, and available values that refer to a property and a parent value. Each set has its own set,
 * list and delete calls, and every call may throw BPropertyException.
 */
package com.garvirel.commons.beans.property;

import java.util.List;

public interface IBProperty {

	public void deletePropertyType(long id) throws BPropertyException;

	public void setPropertyType(long id, String name, String checkPattern, String example) throws BPropertyException;

	public List<BPropertyTypeItem> getPropertyTypeList() throws BPropertyException;

	public void deleteProperty(long id) throws BPropertyException;

	public List<BPropertyItem> getPropertyList() throws BPropertyException;

	public BPropertyItem getPropertyBySectionPropertyId(long sectionPropertyId) throws BPropertyException;

	public BPropertyItem getProperty(long id) throws BPropertyException;

	public void setProperty(long id, String name, long propertyTypeId) throws BPropertyException;

	public List<BPropertyValueListItem> getAvailablePropertyValueList() throws BPropertyException;

	public List<BPropertyValueListItem> getAvailablePropertyValueList(long propertyId) throws BPropertyException;

	public void setAvailablePropertyValue(long id, String name, long propertyId, long parentId)
			throws BPropertyException;

	public void deleteAvailablePropertyValue(long id) throws BPropertyException;
}
