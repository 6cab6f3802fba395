/*
 * Holds a named grid and the ordered item strings DictLoader fills from XML attributes.
 */
package com.norvono.tft;

/**
 * 与数据字典中的Grid对象对应
 */

public class GridDef {

  public String[] items;

  private String name;

  public GridDef() {
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }

  public String getItem(int index) {
    // index must lie within items.
    return items[index];
  }
}
