/*
 * Represents a tree node that holds an id, a name, child nodes, a collapsed flag and three link
 * prefixes, and renders the subtree below it as nested HTML lists. addChild skips any child whose
 * id matches an existing direct child. The lookups by name and by id run a depth-first, pre-order
 * search that starts at the node itself. toHTML wraps the recursive addNodeToTree output in a
 * treeview div, and each node's collapsed flag chooses which link and which symbol are written.
 */
package com.garvirel.commons.beans.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BTreeNodeImpl
    implements IBTreeNode {

  private static final long serialVersionUID = -8361852926432937327L;

  public BTreeNodeImpl() {}

  public BTreeNodeImpl(long id, String name, String expandLink, String collapseLink, String editLink) {
    super();
    this.id = id;
    this.name = name;
    this.expandLink = expandLink;
    this.collapseLink = collapseLink;
    this.editLink = editLink;
  }

  private long id;
  /**
   * getChildList hands out this list itself, so callers can change it; deleteAllChildNodes swaps
   * in a new list, so a list fetched earlier keeps its old children.
   */
  private List<IBTreeNode> childList = new ArrayList<IBTreeNode>();
  private String name;
  /**
   * New nodes start collapsed until expand is called.
   */
  private boolean collapsed = true;
  private String expandLink;
  private String collapseLink;
  private String editLink;

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.garvirel.commons.beans.tree.IBTreeNode#getChildList()
   */
  @Override
  public List<IBTreeNode> getChildList() {
    return this.childList;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.garvirel.commons.beans.tree.IBTreeNode#getId()
   */
  @Override
  public long getId() {
    return this.id;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.garvirel.commons.beans.tree.IBTreeNode#getName()
   */
  @Override
  public String getName() {
    return this.name;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.garvirel.commons.beans.tree.IBTreeNode#addChild(com.garvirel
   * .commons.beans.tree.IBTreeNode)
   */
  @Override
  public void addChild(IBTreeNode newNode) {
    // Only direct children are compared, so an equal id deeper in the subtree does not block the
    // add; with children 3 and 5, adding id 5 changes nothing.
    for (IBTreeNode node : this.childList) {
      if (newNode.getId() == node.getId()) return;
    }
    this.childList.add(newNode);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.garvirel.commons.beans.tree.IBTreeNode#findChild(String)
   */
  @Override
  public IBTreeNode findChild(String name) {
    // The search includes this node, so a name equal to this node's own name returns this node.
    return searchNode(this, name);
  }

  @Override
  public IBTreeNode findChild(long id) {
    return searchNode(this, id);
  }

  @Override
  public IBTreeNode searchNode(IBTreeNode node, String childName) {
    // Every visited node needs a non-null name, since equals is called on it.
    if (node.getName().equals(childName)) {
      return node;
    }
    IBTreeNode foundChild = null;

    // The first match in child order wins; once a child's subtree returns a hit, later siblings
    // are not searched.
    for (IBTreeNode child : node.getChildList()) {
      foundChild = this.searchNode(child, childName);

      if (foundChild != null) {
        break;
      }
    }

    return foundChild;
  }

  @Override
  public IBTreeNode searchNode(IBTreeNode node, long nodeId) {
    // Ids are matched in the same pre-order as names, so with duplicate ids the first one reached
    // is returned.
    if (node.getId() == nodeId) {
      return node;
    }
    IBTreeNode foundAimNode = null;
    for (Iterator<IBTreeNode> iterator = node.getChildList().iterator(); iterator.hasNext();) {
      IBTreeNode nextNode = iterator.next();
      foundAimNode = this.searchNode(nextNode, nodeId);

      if (foundAimNode != null) {
        break;
      }
    }

    return foundAimNode;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.garvirel.commons.beans.tree.IBTreeNode#collapse()
   */
  @Override
  public void collapse() {
    this.collapsed = true;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.garvirel.commons.beans.tree.IBTreeNode#expand()
   */
  @Override
  public void expand() {
    this.collapsed = false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.garvirel.commons.beans.tree.IBTreeNode#getCollapseLink()
   */
  @Override
  public String getCollapseLink() {
    return this.collapseLink;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.garvirel.commons.beans.tree.IBTreeNode#getExpandLink()
   */
  @Override
  public String getExpandLink() {
    return this.expandLink;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.garvirel.commons.beans.tree.IBTreeNode#isCollapsed()
   */
  @Override
  public boolean isCollapsed() {
    return this.collapsed;
  }

  private void addNodeToTree(IBTreeNode node, StringBuffer sb) {
    // A leaf links to editLink followed by its id, so a prefix "edit?id=" with id 7 gives
    // "edit?id=7"; a leaf's collapsed flag is never read.
    if (node.getChildList().size() == 0) {

      sb.append("<li>");
      sb.append("<div>");
      sb.append("<p>");
      sb.append("<a href=\"").append(node.getEditLink()).append(node.getId()).append("\">");
      sb.append(escape(node.getName()));
      sb.append("</a>");
      sb.append("</p>");
      sb.append("</div>");
      sb.append("</li>");

      return;
    }
    // Only collapsed nodes get class "cl"; expanded ones are written as "<li >".
    sb.append("<li ").append(node.isCollapsed() ? "class=\"cl\"" : "").append(">");
    sb.append("<div>");
    sb.append("<p>");
    // A collapsed node targets expandLink plus id and shows the first entity, while an expanded
    // one targets collapseLink plus id and shows the second.
    sb.append("<a href=\"")
      .append(
        node.isCollapsed() ? new StringBuffer(node.getExpandLink()).append(
          node.getId()).toString() : new StringBuffer(node.getCollapseLink()).append(
          node.getId()).toString()).append("\" class=\"sc\">").append(
        node.isCollapsed() ? "&#9658;" : "&#9660;").append("</a>");
    // The name anchor reuses the toggle target, so only leaves ever get the edit link.
    sb.append("<a href=\"")
      .append(
        node.isCollapsed() ? new StringBuffer(node.getExpandLink()).append(
          node.getId()).toString() : new StringBuffer(node.getCollapseLink()).append(
          node.getId()).toString()).append("\">");
    // Names are escaped, but the link prefixes and ids are written as they are.
    sb.append(escape(node.getName()));
    sb.append("</a>");
    sb.append("</p>");
    sb.append("</div>");
    // Children are always written, even for a collapsed node; the collapsed state changes only the
    // class and the links.
    sb.append("<ul>");
    for (IBTreeNode nextNode : node.getChildList()) {
      this.addNodeToTree(nextNode, sb);
    }
    sb.append("</ul>");
    sb.append("</li>");
  }

  private static String escape(String text) {
    // "&" is replaced first so the entities made by later replacements are not escaped again; null
    // comes back as null, which StringBuffer appends as "null".
    return text == null ? null : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
      .replace("\"", "&quot;").replace("'", "&#39;");
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.garvirel.commons.beans.tree.IBTreeNode#toHTML()
   */
  @Override
  public String toHTML() {
    StringBuffer sb = new StringBuffer();
    sb.append("<div class=\"treeview\">");
    sb.append("<ul>");
    // This node becomes the single top-level li inside the outer ul.
    this.addNodeToTree(this, sb);
    sb.append("</ul>");
    sb.append("</div>");

    return sb.toString();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.garvirel.commons.beans.tree.IBTreeNode#deleteAllChildNodes()
   */
  @Override
  public void deleteAllChildNodes() {
    this.childList = new ArrayList<IBTreeNode>();

  }

  /**
   * @return the editLink
   */
  public String getEditLink() {
    return this.editLink;
  }

  /**
   * @param editLink
   *          the editLink to set
   */
  public void setEditLink(String editLink) {
    this.editLink = editLink;
  }

}
