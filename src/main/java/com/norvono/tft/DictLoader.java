/*
 * Loads a data dictionary from an XML resource, named by the dict-file config property, into two
 * maps: field definitions and grid definitions, each keyed by name. The first getInstance call
 * builds the single instance, and its constructor reads the XML once. After that, getField and
 * getGrid only look up the maps. A load failure is printed rather than thrown, leaving the maps
 * empty or partly filled, so lookups for missing keys return null.
 */
package com.norvono.tft;

import com.lormeria.cbod.bean.ConfigLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 数据字典装载器 <br>
 * 数据字典中存入对象为:<bt>
 * FieldDef ： 简单字段对象 <bt>
 * GridDef : grid对象
 */
public class DictLoader {

  /**
   * Field name to FieldDef, filled by loadXml.
   */
  Map fields = null;

  /**
   * Grid name to GridDef, filled by loadXml.
   */
  Map grids = null;

  private DictLoader() {
    fields = new HashMap();
    grids = new HashMap();
    try {
      loadXml(ConfigLoader.getProperty("dict-file"));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 获取一个字段定义
   */
  public FieldDef getField(String key) {
    return (FieldDef) fields.get(key);
  }

  /**
   * 获取一个grid定义
   */
  public GridDef getGrid(String key) {
    return (GridDef) grids.get(key);
  }

  private static DictLoader instance = null;

  public static DictLoader getInstance() {
    if (instance == null) {
      instance = new DictLoader();
    }
    return instance;
  }

  /**
   * 从xml中装载字典
   */
  public void loadXml(String fname) throws Exception {
    System.out.println("loadbjects from xml...");

    SAXBuilder jb = new SAXBuilder();
    Document doc = null;

    // getResource resolves the name against the classpath, relative to this class's package unless
    // it starts with a slash.
    doc = jb.build(this.getClass().getResource(fname));

    Element root = doc.getRootElement();
    Element fieldsNode = root.getChild("fields");
    Element gridNode = root.getChild("grids");

    if (fieldsNode != null) {
      // Every child of the fields element is read as a field definition, whatever its tag name.
      List fieldNodes = fieldsNode.getChildren();
      for (int i = 0; i < fieldNodes.size(); i++) {
        FieldDef fd = new FieldDef();
        Element fielde = (Element) fieldNodes.get(i);
        fd.setFieldName(fielde.getAttributeValue("fieldname"));
        fd.setType(fielde.getAttributeValue("type")); //整数, 浮点, 字符串

        fd.setLengthText(fielde.getAttributeValue("length")); //长度
        fd.setScaleText(fielde.getAttributeValue("scale")); //小数位数
        fd.setLabel(fielde.getAttributeValue("label")); //标签
        fd.setPattern(fielde.getAttributeValue("pattern")); //显示模式

        //是否回显, 默认为回显
        String echo = fielde.getAttributeValue("echo");
        // Boolean.valueOf gives true only for "true" in any letter case, so a present value such
        // as "yes" or "1" turns echo off.
        if (echo != null) {
          fd.setEcho(Boolean.valueOf(echo).booleanValue());
        } else {
          fd.setEcho(true);
        }
        // A later field with the same fieldname replaces the earlier one in the map.
        fields.put(fd.getFieldName(), fd);
      } //end for
    }

    if (gridNode != null) {
      List gridNodes = gridNode.getChildren();
      for (int i = 0; i < gridNodes.size(); i++) {
        GridDef gd = new GridDef();

        Element gridNodee = (Element) gridNodes.get(i);
        java.util.List ats = gridNodee.getAttributes();
        // The array leaves room for every attribute except gridname, and each other attribute
        // value becomes an item in the order getAttributes returns them. For example,
        // gridname="g1" a="X" b="Y" gives items {"X", "Y"}.
        gd.items = new String[ats.size() - 1];

        gd.setName(gridNodee.getAttributeValue("gridname"));
        int k = 0;
        for (int j = 0; j < ats.size(); j++) {
          Attribute attr = (Attribute) ats.get(j);
          if (attr.getName().equalsIgnoreCase("gridname")) {
            continue;
          }

          gd.items[k++] = attr.getValue();
        }
        // A later grid with the same name replaces the earlier one.
        grids.put(gd.getName(), gd);
      }
    }
  }

  /**
   * 测试
   */
  public static void main(String[] args) {
    DictLoader dl = DictLoader.getInstance();
  }
}
