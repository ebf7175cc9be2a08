/*
 * Tests the tree node class on its own: adding children, searching a subtree by name or id, and
 * rendering nested HTML lists whose links and markers depend on whether each node is expanded or
 * collapsed and whether it has children. Each node carries its own expand, collapse and edit URL
 * prefixes, and the node id is appended to them, as in expand?id=2.
 */
package com.garvirel.commons.beans.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BTreeNodeImplTest {

	/**
	 * Gives every node built here the same three link prefixes.
	 */
	private static BTreeNodeImpl node(long id, String name) {
		return new BTreeNodeImpl(id, name, "expand?id=", "collapse?id=", "edit?id=");
	}

	@Test
	public void childrenAreAddedOnceAndFoundAtAnyDepth() {
		BTreeNodeImpl root = node(1, "root");
		BTreeNodeImpl branch = node(2, "branch");
		BTreeNodeImpl leaf = node(3, "leaf");
		root.addChild(branch);
		// A second child with id 2 is ignored, so root keeps one child and the name same id is
		// never found.
		root.addChild(node(2, "same id"));
		branch.addChild(leaf);
		assertEquals(1, root.getChildList().size());
		assertSame(leaf, root.findChild("leaf"));
		assertSame(leaf, root.findChild(3));
		// The search includes the node itself, so id 1 finds root.
		assertSame(root, root.findChild(1));
		assertNull(root.findChild("same id"));
		assertNull(root.findChild(4));
		root.deleteAllChildNodes();
		assertNull(root.findChild(3));
	}

	@Test
	public void htmlLinksByState() {
		BTreeNodeImpl root = node(1, "root");
		BTreeNodeImpl branch = node(2, "branch");
		root.addChild(branch);
		branch.addChild(node(3, "leaf"));
		root.expand();
		String html = root.toHTML();
		// The expanded root gets collapse links and no class on its li; the collapsed branch gets
		// class cl and expand links, with its leaf still written; the childless leaf gets only the
		// edit link.
		assertEquals("<div class=\"treeview\"><ul>"
				+ "<li ><div><p><a href=\"collapse?id=1\" class=\"sc\">&#9660;</a><a href=\"collapse?id=1\">root</a></p></div><ul>"
				+ "<li class=\"cl\"><div><p><a href=\"expand?id=2\" class=\"sc\">&#9658;</a><a href=\"expand?id=2\">branch</a></p></div><ul>"
				+ "<li><div><p><a href=\"edit?id=3\">leaf</a></p></div></li>"
				+ "</ul></li></ul></li></ul></div>", html);
		root.collapse();
		// Collapsing root changes only its own li; the rest of the output stays the same.
		assertEquals(html.replace("<li ><div><p><a href=\"collapse?id=1\" class=\"sc\">&#9660;</a><a href=\"collapse?id=1\">",
				"<li class=\"cl\"><div><p><a href=\"expand?id=1\" class=\"sc\">&#9658;</a><a href=\"expand?id=1\">"), root.toHTML());
	}

	@Test
	public void branchesUseTheirOwnLinksAndNamesAreEscaped() {
		BTreeNodeImpl root = node(1, "a<b>&\"c'");
		// This branch has its own open and close prefixes, and its links must use them instead of
		// the defaults.
		BTreeNodeImpl branch = new BTreeNodeImpl(2, "<script>x</script>", "open?id=", "close?id=", "edit?id=");
		root.addChild(branch);
		branch.addChild(node(3, "<i>leaf</i>"));
		String html = root.toHTML();
		assertTrue(html.contains("<a href=\"open?id=2\" class=\"sc\">&#9658;</a><a href=\"open?id=2\">&lt;script&gt;x&lt;/script&gt;</a>"));
		// Less-than, greater-than, ampersand, double quote and single quote in names are each
		// written as entities.
		assertTrue(html.contains(">a&lt;b&gt;&amp;&quot;c&#39;</a>"));
		assertTrue(html.contains(">&lt;i&gt;leaf&lt;/i&gt;</a>"));
		branch.expand();
		assertTrue(root.toHTML().contains("<a href=\"close?id=2\">"));
	}
}
