/*
 * Checks that the dictionary and item beans of one factory work on the same data: a language added
 * through the dictionary bean must appear exactly once, with matching code and name, in the item
 * bean's language list.
 */
package com.garvirel.commons.beans;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ComponentFactoryTest {

	@Test
	public void languageAddedThroughDictIsListedByItem() throws Exception {
		String code = Fixtures.unique();
		IComponentFactory factory = ComponentFactoryImpl.getInstance("beans.xml", "test");
		factory.getDict().addLang("Lang " + code, code);
		assertEquals(1, factory.getItem().getLanguageList().stream()
				.filter(lang -> code.equals(lang.getLangCode()) && ("Lang " + code).equals(lang.getLangName())).count());
	}
}
