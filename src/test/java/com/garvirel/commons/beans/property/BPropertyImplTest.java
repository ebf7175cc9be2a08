/*
 * Works the property bean through three kinds of rows: property types, properties with their
 * section links, and available values that form a tree per property. An id of -111 passed to a set
 * method inserts a new row and an existing id updates it, so each test first inserts under a
 * unique name, looks the new id up by that name, then edits or deletes it. One section link row is
 * inserted straight through JDBC and committed, then read back through the bean.
 */
package com.garvirel.commons.beans.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garvirel.commons.beans.Fixtures;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;

public class BPropertyImplTest {

	private IBProperty property;

	@Before
	public void setUp() throws Exception {
		property = (IBProperty) Fixtures.factory().getBean("property");
	}

	/**
	 * Finds the first type with that name; Optional.get throws NoSuchElementException when none
	 * matches, which fails the test.
	 */
	private long typeId(String name) throws Exception {
		return property.getPropertyTypeList().stream().filter(t -> name.equals(t.getName())).findFirst().get().getId();
	}

	private long propertyId(String name) throws Exception {
		return property.getPropertyList().stream().filter(p -> name.equals(p.getName())).findFirst().get().getId();
	}

	private BPropertyValueListItem value(List<BPropertyValueListItem> values, String name) {
		return values.stream().filter(v -> name.equals(v.getName())).findFirst().get();
	}

	@Test
	public void propertyTypesInsertUpdateDelete() throws Exception {
		String name = "type " + Fixtures.unique();
		// Id -111 makes this call an insert.
		property.setPropertyType(-111, name, "\\d+", "42");
		long id = typeId(name);
		int count = property.getPropertyTypeList().size();
		// An existing id updates in place: the list keeps its size while the fields change.
		property.setPropertyType(id, name + "!", "\\w+", "abc");
		assertEquals(count, property.getPropertyTypeList().size());
		BPropertyTypeItem type = property.getPropertyTypeList().stream().filter(t -> t.getId() == id).findFirst().get();
		assertEquals(name + "!", type.getName());
		assertEquals("\\w+", type.getCheckPattern());
		assertEquals("abc", type.getExample());
		property.deletePropertyType(id);
		assertFalse(property.getPropertyTypeList().stream().anyMatch(t -> t.getId() == id));
	}

	@Test
	public void propertiesAndSectionLinks() throws Exception {
		String name = "property " + Fixtures.unique();
		// -111 inserts a property of type 7; the next call updates its name and moves it to type
		// 8.
		property.setProperty(-111, name, 7);
		long id = propertyId(name);
		property.setProperty(id, name + "!", 8);
		BPropertyItem item = property.getProperty(id);
		assertEquals(name + "!", item.getName());
		assertEquals(8, item.getPropertyTypeId());

		DataSource dataSource = (DataSource) Fixtures.factory().getBean("dataSource");
		long linkId;
		// The link row's generated key is read back, and the row is committed before the bean
		// reads it.
		try (Connection conn = dataSource.getConnection();
				PreparedStatement pstmt = conn.prepareStatement("insert into section_property (property_id) values (?)",
						Statement.RETURN_GENERATED_KEYS)) {
			pstmt.setLong(1, id);
			pstmt.executeUpdate();
			ResultSet keys = pstmt.getGeneratedKeys();
			keys.next();
			linkId = keys.getLong(1);
			conn.commit();
		}
		assertEquals(id, property.getPropertyBySectionPropertyId(linkId).getId());
		try {
			// An unknown link id must throw rather than return null.
			property.getPropertyBySectionPropertyId(-5);
			fail("unknown link found");
		} catch (BPropertyException e) {
			assertTrue(e.getErrorCode().endsWith("section_property_link.not-found"));
		}

		// After the delete, both lookups return null instead of throwing.
		property.deleteProperty(id);
		assertNull(property.getProperty(id));
		assertNull(property.getPropertyBySectionPropertyId(linkId));
	}

	@Test
	public void availableValuesAreLinkedToParentAndChildren() throws Exception {
		String name = "property " + Fixtures.unique();
		property.setProperty(-111, name, 1);
		long propertyId = propertyId(name);
		// Parent id 0 makes root a top-level value; child and other are then inserted under root.
		property.setAvailablePropertyValue(-111, "root", propertyId, 0);
		long rootId = value(property.getAvailablePropertyValueList(propertyId), "root").getId();
		property.setAvailablePropertyValue(-111, "child", propertyId, rootId);
		property.setAvailablePropertyValue(-111, "other", propertyId, rootId);
		long otherId = value(property.getAvailablePropertyValueList(propertyId), "other").getId();
		// Updating other by its id renames it to grandchild and moves it under child, so root
		// keeps a single child.
		property.setAvailablePropertyValue(otherId, "grandchild", propertyId,
				value(property.getAvailablePropertyValueList(propertyId), "child").getId());

		List<BPropertyValueListItem> values = property.getAvailablePropertyValueList(propertyId);
		// Three values remain: root, child and grandchild, the last being the renamed other.
		assertEquals(3, values.size());
		BPropertyValueListItem root = value(values, "root");
		BPropertyValueListItem child = value(values, "child");
		BPropertyValueListItem grandchild = value(values, "grandchild");
		// The assertSame checks show that parent and child links point at the very objects in the
		// flat list, not at copies.
		assertNull(root.getParentItem());
		assertEquals(1, root.getChildren().size());
		assertSame(child, root.getChildren().get(0));
		assertSame(root, child.getParentItem());
		assertSame(grandchild, child.getChildren().get(0));
		assertSame(child, grandchild.getParentItem());
		assertTrue(grandchild.getChildren().isEmpty());

		// The list without a property id must also contain the moved value, with its parent named
		// child.
		assertTrue(property.getAvailablePropertyValueList().stream().anyMatch(v -> v.getId() == otherId
				&& v.getParentItem() != null && "child".equals(v.getParentItem().getName())));
		// Deleting it leaves root and child.
		property.deleteAvailablePropertyValue(otherId);
		assertEquals(2, property.getAvailablePropertyValueList(propertyId).size());
	}
}
