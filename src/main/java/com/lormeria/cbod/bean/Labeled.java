/*
 * Declares one accessor, getText, through which implementing types expose their text.
 */
package com.lormeria.cbod.bean;

public interface Labeled {
  public String getText();
}
