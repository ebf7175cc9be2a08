/*
 * Contract for a serializable tree node with id, name and child list, child lookup by name or id,
 * collapse and expand state, link strings and HTML rendering.
 */
package com.garvirel.commons.beans.tree;

import java.io.Serializable;
import java.util.List;

/**
 * Extends Serializable, so the fields of an implementing class must themselves serialize for a
 * node to be written out.
 */
public interface IBTreeNode extends Serializable {

  public List<IBTreeNode> getChildList();

  public long getId();

  public String getName();

  public void addChild(IBTreeNode newNode);

  public IBTreeNode findChild(String name);

  public IBTreeNode findChild(long id);

  public IBTreeNode searchNode(IBTreeNode node, String childName);

  public IBTreeNode searchNode(IBTreeNode node, long nodeId);

  public void collapse();

  public void expand();

  public String getCollapseLink();

  public String getExpandLink();

  public String getEditLink();

  public boolean isCollapsed();

  public String toHTML();

  public void deleteAllChildNodes();
}
