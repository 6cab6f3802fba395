/*
 * Holds one directory in a tree: its row fields plus a list of child nodes. The DAO links nodes
 * through addChild while it reads rows, so a node with no children keeps a null list. parentId and
 * tier are kept as strings, and callers parse parentId when they need a number.
 */
package com.lormeria.cbod.flex.dm.model;

import flex.messaging.io.ArrayList;

import java.util.List;

public class DirectoryNode
{
  private int id;
  private String name;
  private String created;
  private String createDate;
  private String description;
  private String parentId;
  private String disk;
  private String service;
  /**
   * Stays null until the first addChild, or until setChildren is called; leaf nodes return null
   * from getChildren, not an empty list.
   */
  private List children;
  private String tier;

  
  public String getDisk() {
	return disk;
}

public void setDisk(String disk) {
	this.disk = disk;
}

public String getService() {
	return service;
}

public void setService(String service) {
	this.service = service;
}

public List getChildren()
{
    return this.children;
  }

  public void setChildren(List children) {
    this.children = children;
  }

  /**
   * Creates the list on first use and then appends. No check is made against duplicates or the
   * node's own id.
   */
  public void addChild(Object tmp) {
    if (this.children == null) {
      this.children = new ArrayList();
    }
    this.children.add(tmp);
  }

  public int getId() {
    return this.id;
  }
  public void setId(int id) {
    this.id = id;
  }

  public String getTier() {
	    return this.tier;
	  }
  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }
  public void setDescription(String description) {
    this.description = description;
  }

  public String getDescription() {
    return this.description;
  }
  public void setCreated(String created) {
    this.created = created;
  }

  public String getCreated() {
    return this.created;
}
  public void setCreateDate(String createDate) {
    this.createDate = createDate;
  }

  public String getParentId() {
    return this.parentId;
  }
  public void setParentId(String parentId) {
    this.parentId = parentId;
  }
  public void setTier(String tier) {
	  this.tier = tier;
 }
  public String getCreateDate() {
    return this.createDate;
}

}
