/*
 * Builds a catalog tree: each node holds a list of child nodes of the same type, so one root can
 * carry a whole table of contents. The class is Serializable, so a full tree can be passed around
 * as one object. It stores values only and does not load, validate or link nodes itself. The
 * hasChildren flag is a separate field and is not derived from the children list, so whoever
 * builds the tree must keep the two in step.
 */
package com.lanvelor.model;

import java.io.Serializable;
import java.util.List;

public class CatalogTreeNode implements Serializable {
  private String title;// 图书目录名称
  private Integer pdfnum;
  private String link;// 章节字符串 0/84、1/30 等
  /**
   * Stored and returned as given; nothing here derives it from link.
   */
  private String completeLink;
  private String fragmentId;// 诸如 zy-704-cjxts
  private String sequence;
  private boolean hasChildren;//是否有孩子节点
  /**
   * Plain flag set by callers; no code in this class reads or enforces it.
   */
  private boolean lock;
  /**
   * May be null or empty for a leaf; setHasChildren is not updated when this list changes.
   */
  private List<CatalogTreeNode> children;

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public Integer getPdfnum() {
    return pdfnum;
  }

  public void setPdfnum(Integer pdfnum) {
    this.pdfnum = pdfnum;
  }

  public String getLink() {
    return link;
  }

  public void setLink(String link) {
    this.link = link;
  }

  public String getCompleteLink() {
    return completeLink;
  }

  public void setCompleteLink(String completeLink) {
    this.completeLink = completeLink;
  }

  public String getFragmentId() {
    return fragmentId;
  }

  public void setFragmentId(String fragmentId) {
    this.fragmentId = fragmentId;
  }

  public String getSequence() {
    return sequence;
  }

  public void setSequence(String sequence) {
    this.sequence = sequence;
  }

  public boolean isHasChildren() {
    return hasChildren;
  }

  public void setHasChildren(boolean hasChildren) {
    this.hasChildren = hasChildren;
  }

  public boolean isLock() {
    return lock;
  }

  public void setLock(boolean lock) {
    this.lock = lock;
  }

  public List<CatalogTreeNode> getChildren() {
    return children;
  }

  public void setChildren(List<CatalogTreeNode> children) {
    this.children = children;
  }

  @Override
  public String toString() {
    // Concatenating children calls each child's toString in turn, so printing one node prints its
    // whole subtree.
    return "CatalogTreeNode{" +
            "title='" + title + '\'' +
            ", pdfnum=" + pdfnum +
            ", link='" + link + '\'' +
            ", completeLink='" + completeLink + '\'' +
            ", fragmentId='" + fragmentId + '\'' +
            ", sequence='" + sequence + '\'' +
            ", hasChildren=" + hasChildren +
            ", lock=" + lock +
            ", children=" + children +
            '}';
  }
}
