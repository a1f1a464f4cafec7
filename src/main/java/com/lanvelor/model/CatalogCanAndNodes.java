/*
 * Serializable holder that pairs the catalog tree with the trial page allowance; it only stores
 * and returns those two values through plain getters and setters.
 */
package com.lanvelor.model;

import java.io.Serializable;
import java.util.List;

public class CatalogCanAndNodes implements Serializable {
  private Integer canPages;// pages readable in the free trial, -1 for no limit
  private List<CatalogTreeNode> catalogs;
  public Integer getCanPages() {
    return canPages;
  }

  public void setCanPages(Integer canPages) {
    this.canPages = canPages;
  }

  public List<CatalogTreeNode> getCatalogs() {
    return catalogs;
  }

  public void setCatalogs(List<CatalogTreeNode> catalogs) {
    this.catalogs = catalogs;
  }
}
