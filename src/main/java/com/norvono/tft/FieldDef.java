/*
 * Holds one dictionary field definition: name, label, type, length, scale, display pattern and
 * echo flag, all set through setters. The text setters parse numbers and fall back to zero when
 * the text cannot be parsed.
 */
package com.norvono.tft;

/**
 * 字典中, 字段的表达方式.<br>
 * 与数据字典中的字段方法名称相对应, 一个字段的方发包括: <br>
 * FieldName, FieldType, FieldLength, FieldScale
 */

public class FieldDef {
  /**
   * 字段类型定义
   */
  public static final String TYPE_CHAR = "CHAR";
  public static final String TYPE_DEC = "DEC";
  public static final String TYPE_DATE = "DATE";
  public static final String TYPE_INTEGER = "INTEGER";

  /**
   * DictLoader stores each definition in its map under this name.
   */
  private String fieldName;
  private String label; //标签
  private String type;
  private int length;
  private int scale;
  private String pattern;
  /**
   * Defaults to false here; DictLoader sets it to true when the echo attribute is absent.
   */
  private boolean echo;  //是否回现

  public FieldDef() {
  }

  public void setFieldName(String fname) {
    this.fieldName = fname;
  }

  public String getFieldName() {
    return fieldName;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getType() {
    return type;
  }

  public void setLength(int len) {
    this.length = len;
  }

  public void setLengthText(String lens) {
    try {
      // Null, blank or non-numeric text such as "10a" sets length to 0 instead of throwing.
      this.length = Integer.parseInt(lens);
    } catch (Exception ex) {
      this.length = 0;
    }
  }

  public int getLength() {
    return this.length;
  }

  public void setScale(int s) {
    this.scale = s;
  }

  public void setScaleText(String s) {
    try {
      // Unparsable or missing scale text, for example null, sets scale to 0.
      this.scale = Integer.parseInt(s);
    } catch (Exception ex) {
      this.scale = 0;
    }
  }

  public int getScale() {
    return this.scale;
  }

  public void setPattern(String p) {
    this.pattern = p;
  }

  public String getPattern() {
    return pattern;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }

    public boolean isEcho() {
        return echo;
    }

    public void setEcho(boolean echo) {
        this.echo = echo;
    }
}
