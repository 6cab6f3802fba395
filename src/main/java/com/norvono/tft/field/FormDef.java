/*
 * Builds a flat field layout for a form from a copybook-style text file, using level numbers and
 * PIC, COMP VALUE, ALIAS, OCCURS and GRID clauses. It then reads the form's output target from the
 * formid table. load runs both steps and succeeds only if each does. Parsing joins lines into
 * period-terminated records, extracts each record's clauses, then flattens group headers by
 * repeating their member fields once per occurrence row. The result is an ordered field vector and
 * a total length, read through getFieldCount, getField and getFormLength.
 */
package com.norvono.tft.field;

import com.lormeria.cbod.bean.ConfigLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * 表单的定义.FormDef通过表单文本文件构造<br>
 * 由FormRegistry负责构造<br>
 * 本FormDef负责将格式正规化,成为一个table代表的形式.<br>
 *
 */
public class FormDef {

  private String formId; //formid

  /**
   * One of 'P', 'L', 'F', 'D' or 'S', derived from target in queryFormRecord.
   */
  private char formType; //表单、打印、传文件、传数据库

  private Vector fields; //格式化以后的字段列表

  /**
   * Sum of the lengths of all emitted fields, counting each repeated grid row; reset to 0 at the
   * start of each parse.
   */
  private int formLength = 0; //格式化以后的表单总长度

  /**
   * The scrid column of the form's formid row; it also decides formType.
   */
  private String target; //输出目标(scrid)

  private String splitProc; //分析规则

  /**
   * 创建新的表单对象
   */
  public FormDef() {
    formId = null;
    fields = new Vector();
  }

  /**
   * getFormId
   */
  public String getFormId() {
    return formId;
  }

  /**
   * getFormType
   *
   * @return char
   */
  public char getFormType() {
    return formType;
  }

  /**
   * getTarget
   */
  public String getTarget() {
    return target;
  }

  /**
   * getSplitProc
   */
  public String getSplitProc() {
    return splitProc;
  }

  /**
   * 从表单文件中获取Form格式化以后的结果
   *
   * @param formId String
   * @return boolean
   */
  public boolean load(String formId) throws Exception {
    // Parsing must run first because it sets formId, which the database query uses.
    if (!parseFormFile(formId)) {
      return false;
    }
    if (!queryFormRecord()) {
      return false;
    }
    return true;
  }

  /**
   * 效验表单，并填充相关属性
   *
   * @return boolean
   */
  private boolean queryFormRecord() throws Exception {
    //查FormRecord
    Connection connection = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      Context ctx = new InitialContext();
      javax.sql.DataSource ds = (DataSource) ctx.lookup(ConfigLoader.
          dataSourceName);
      connection = ds.getConnection();
      String sql;
      // Returning here still runs the finally block, so the connection opened above is closed.
      if (formId == null) {
        return false;
      }

      sql =
          "SELECT formidname, scrid, splitproc FROM formid WHERE formid=?;";
      stmt = connection.prepareStatement(sql);
      stmt.setString(1, formId);
      rs = stmt.executeQuery();
      // With no row for the id the form is unknown, and load fails.
      if (!rs.next()) {
        return false;
      }

      target = rs.getString("scrid");
      splitProc = rs.getString("splitproc");

    } finally {
      // Each close has its own try, so a failure closing one resource does not skip the others.
      try {
        if (connection != null) {
          connection.close();
        }
      } catch (Exception e) {}

      try {
        if (stmt != null) {
          stmt.close();
        }
      } catch (Exception e) {}

      try {
        if (rs != null) {
          rs.close();
        }
      } catch (Exception e) {}

    }
    // The known targets map to one-letter types, and any other scrid value, such as a screen id,
    // gives 'S'.
    if (target.equals("PRN")) { //打印表单
      formType = 'P';
    } else if (target.equals("LP")) { //连接打印
      formType = 'L';
    } else if (target.equals("FILE")) { //表单到文件
      formType = 'F';
    } else if (target.equals("DB")) { //表单到数据库
      formType = 'D';
    } else { //屏幕表单
      formType = 'S';
    }
    return true;
  }

  /**
   * 关键函数，解析一个文本文件表单
   *
   * @param formId String
   * @return boolean
   */
  public boolean parseFormFile(String formId) {
    this.formId = formId;

    Vector scripts = new Vector();

    BufferedReader reader = null;
    // Reset so that repeated parses do not add to an earlier total.
    formLength = 0;

    try {
      String formDir = ConfigLoader.getProperty("sysrealpath") +
          ConfigLoader.getProperty("form-path") + java.io.File.separator;
      File formFile = new File(formDir + formId + ".txt");
      // Canonical paths are compared, so an id whose path resolves outside the form directory, for
      // example one containing "..", makes parsing fail.
      if (!isInsideDir(new File(formDir), formFile)) {
        return false;
      }
      reader = new BufferedReader(new FileReader(formFile));

      TftField field;
      String src;
      String line = null;
      String record = "";

      // Lines starting with * are skipped. Other trimmed lines are joined with a space until one
      // contains a period, which ends the record. For example, "05 CUST-NAME" followed by "PIC
      // X(20)." becomes "05 CUST-NAME PIC X(20). ".
      while ( (line = reader.readLine()) != null) {
        line = line.trim();
        if (line.startsWith("*")) {
          continue;
        }

        record = record + line + " ";
        if (line.indexOf(".") >= 0) { //record finish

          //add field object

          field = new TftField();

          //get indent
          record = record.trim();
          // The level number is the text before the first space, e.g. "05"; it is parsed as an
          // integer later.
          int pos = record.indexOf(" ");
          field.setAttribute("INDENT", record.substring(0, pos));

          //get field name

          src = record.substring(pos + 1);
          src = src.trim();
          pos = src.indexOf(" ");

          String fieldName = null;

          if (pos >= 0) {
            fieldName = src.substring(0, pos);
          } else {
            fieldName = src;
          }
          // Strips a trailing period from a bare name, as in "05 CUST-GRP.".
          if (fieldName.charAt(fieldName.length() - 1) == '.') {
            fieldName = fieldName.substring(0, fieldName.length() - 1);
          }

          field.fieldName = fieldName;

          // If the name was the last token, pos is -1, so src keeps the whole remainder and the
          // clause searches below scan just the name.
          src = src.substring(pos + 1).trim();


          //get PIC
          pos = src.indexOf("PIC");

          if (pos >= 0) {
            String pic = src.substring(pos + 3).trim();
            pos = pic.indexOf(" ");
            String picValue = null;
            if (pos >= 0) {
              picValue = pic.substring(0, pos);
            } else {
              picValue = pic;
            }

            if (picValue.charAt(picValue.length() - 1) == '.') {
              picValue = picValue.substring(0, picValue.length() - 1);
            }
            field.setAttribute("PIC", picValue);
          }

          //get COMP value
          pos = src.indexOf("COMP");

          if (pos >= 0) {
            // The COMP value is taken from after the keyword VALUE, not after COMP.
            int start = src.indexOf("VALUE") + 5;
            String value = src.substring(start).trim();
            pos = value.indexOf(" ");
            String compValue = null;
            if (pos >= 0) {
              compValue = value.substring(0, pos);
            } else {
              compValue = value;
            }

            if (compValue.charAt(compValue.length() - 1) == '.') {
              compValue = compValue.substring(0, compValue.length() - 1);
            }

            field.setAttribute("COMPVALUE", compValue);
          }

          //get Alias
          int aliasI = src.indexOf("ALIAS");
          if (aliasI >= 0) {
            int start = aliasI + 5;
            String alias = src.substring(start).trim();

            pos = alias.indexOf(" ");
            String aliasValue = null;
            if (pos >= 0) {
              aliasValue = alias.substring(0, pos);
            } else {
              aliasValue = alias;
            }

            if (aliasValue.charAt(aliasValue.length() - 1) == '.') {
              aliasValue = aliasValue.substring(0, aliasValue.length() - 1);
            }

            field.setAttribute("ALIAS", aliasValue);
          }

          //get occurs
          pos = src.indexOf("OCCURS");

          if (pos >= 0) {
            int start = pos + 6;
            String value = src.substring(start).trim();

            pos = value.indexOf(" ");
            String occValue = null;
            if (pos >= 0) {
              occValue = value.substring(0, pos);
            } else {
              occValue = value;
            }

            if (occValue.charAt(occValue.length() - 1) == '.') {
              occValue = occValue.substring(0, occValue.length() - 1);
            }

            field.setAttribute("OCCURS", occValue);

          }

          //get grid
          pos = src.indexOf("GRID");
          if (pos >= 0) {
            int start = pos + 4;
            String grid = src.substring(start).trim();
            pos = grid.indexOf(" ");
            String gridValue = null;
            if (pos >= 0) {
              gridValue = grid.substring(0, pos);
            } else {
              gridValue = grid;
            }

            if (gridValue.charAt(gridValue.length() - 1) == '.') {
              gridValue = gridValue.substring(0, gridValue.length() - 1);
            }

            field.setAttribute("GRID", gridValue);
          }

          //insert into the array
          scripts.add(field);
          record = "";
        } //end <if

      } //end while

      //生成Form Definition 部分
      //去掉GRP, 但对于GRID部分，要进行直角化
      int prevIndent = 10;
      int prevOcc = 1;
      String prevGrid = null;
      // True while no group is open. A header sets it to false so that its members are buffered
      // until the next header, a field at or above the header's level, or the end of the file
      // flushes them.
      boolean gridFlag = true;
      Vector gridArray = new Vector();

      for (Iterator i = scripts.iterator(); i.hasNext(); ) {
        TftField me = (TftField) i.next();
        String fieldName = me.fieldName;

        //===
        int indent = Integer.parseInt(me.getAttribute("INDENT"));
        //处理occs的简化
        int occs = 1;
        String occ = me.getAttribute("OCCURS");
        if (occ != null) {
          occs = Integer.parseInt(occ);
        }

        String pic = me.getAttribute("PIC");
        me.getAttribute("COMPVALUE");
        String grid = me.getAttribute("GRID");

        int length = 0;

        int scale = 0;
        String s;
        // Length is the count in the first parentheses, or the PIC text's length if there are
        // none. A second parenthesized count becomes scale and is added to length. For example,
        // 9(7)V9(2) gives length 9 and scale 2, X(20) gives 20 and 0, and XXX gives 3 and 0.
        if (pic != null) {
          int start = pic.indexOf("(");
          int end = pic.indexOf(")");
          int length0;
          if (start >= 0 && end > start) {
            s = pic.substring(start + 1, end);
            length0 = Integer.parseInt(s);
          } else {
            length0 = pic.length();
          }
          length += length0;

          s = pic.substring(end + 1);
          start = s.indexOf("(");
          end = s.indexOf(")");
          if (start >= 0 && end >= 0) {
            s = s.substring(start + 1, end);
            scale = Integer.parseInt(s);
            int length1 = Integer.parseInt(s);
            length += length1;
          }
        }

        // Names ending in GRP or ARRAY are headers, not fields. A header flushes the previous
        // group's buffered members and opens a new group; the first header flushes nothing because
        // gridFlag starts true.
        if (fieldName.endsWith("GRP") ||
            fieldName.endsWith("ARRAY")) {
          //第一条理解为也是group和array,不作为field来处理
          if (!gridFlag) {
            //push多次
            for (int j = 0; j < prevOcc; j++) {
              // Each row adds a copy with rowIndex set to that row, so the buffered member can be
              // reused for the next row. For example, two members under OCCURS 3 add six fields,
              // with rows 0, 1 and 2.
              for (int k = 0; k < gridArray.size(); k++) {
                TftField one = (TftField) gridArray.get(k);
                one.rowIndex = j; //third
                fields.add(one.copy());
                formLength += one.length;
              }
            }
            //开始新的一组
            gridArray.clear();
          }
          gridFlag = false;

        } else {
          // A field deeper than the open header's level is buffered as a group member. It becomes
          // a plain field when the header had no GRID clause, otherwise a grid column.
          if (indent > prevIndent) {
            //小于9, 进入第一组
            TftField one = new TftField();
            one.fieldName = fieldName;
            one.length = length;
            one.scale = scale;
            one.alias = me.getAttribute("ALIAS");

            if (prevGrid == null) {
              one.type = TftField.FIELD_TYPE; //first-class field
            } else {
              one.type = TftField.GRID_TYPE; //grid field.
              // Derives the column name: hyphens become underscores and a leading SA_ is dropped,
              // so SA-CUST-NO gives CUST_NO.
              String ss = fieldName.replace('-', '_');
              if (ss.startsWith("SA_")) {
                ss = ss.substring(3);
              }
              one.column = ss;
              one.picture = prevGrid;
            }

            gridArray.add(one);
            continue;
          }

          // A field at or above the header's level closes the group, so the group is flushed
          // before this field is emitted.
          if (!gridFlag) {
            //push多次
            for (int j = 0; j < prevOcc; j++) {
              for (int k = 0; k < gridArray.size(); k++) {
                TftField one = (TftField) gridArray.get(k);
                one.rowIndex = j; //third
                fields.add(one.copy());
                formLength += one.length;
              }
            }
            //开始新的一组
            gridArray.clear();
            gridFlag = true;
          }

          //occs = 1, 或者=0
          for (int j = 0; j < occs; j++) {
            TftField one = new TftField();
            one.fieldName = fieldName;
            one.length = length;
            one.scale = scale;
            one.alias = me.getAttribute("ALIAS");

            if (grid == null) {
              one.type = TftField.FIELD_TYPE; //first-class field
            } else {
              one.type = TftField.GRID_TYPE; //grid field.
              String ss = fieldName.replace('-', '_');
              if (ss.startsWith("SA_")) {
                ss = ss.substring(3);
              }
              one.column = ss;
              one.picture = grid;
              one.rowIndex = j;
            }

            fields.add(one);
            formLength += length;
          }
          gridFlag = true;
          //普通字段不改变上一组的信息
          continue;
        }

        // Only headers reach this point, so these values always describe the latest header.
        prevOcc = occs;
        prevIndent = indent;
        prevGrid = grid;
      }

      // Members of a group still open at the end of the file are flushed here.
      if (!gridFlag) {
        //push多次
        for (int j = 0; j < prevOcc; j++) {
          for (int k = 0; k < gridArray.size(); k++) {
            TftField one = (TftField) gridArray.get(k);
            one.rowIndex = j; //third
            fields.add(one.copy());
            formLength += one.length;
          }
        }
        gridArray.clear();
      }

      // Prints the resulting layout and total length for inspection.
      for (Iterator i = fields.iterator(); i.hasNext(); ) {
        TftField one = (TftField) i.next();
        System.out.println(one.fieldName + "\t"
                           + one.length + "\t"
                           + one.scale + "\t"
                           + one.type + "\t" +
                           (one.picture == null ? "不是grid" : (one.picture + "\t" + one.column + "\t" + one.rowIndex)));
      }

      //显示信息
      System.out.println("formlen = " + formLength + "bytes.");

      // true only after the whole file is read; I/O errors are printed and fall through to false.
      return true;
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (reader != null) {
          reader.close();
        }
      } catch (IOException e1) {
        e1.printStackTrace();
      }

    }

    return false;
  }

  /**
   * 测试函数
   *
   * @param arg String[]
   */
  public static void main(String[] arg) {
    FormDef fd = new FormDef();

    fd.parseFormFile("e:\\SSA10290.txt");

  }

  /**
   * 判断文件是否位于指定目录之下
   */
  private static boolean isInsideDir(File dir, File file) throws IOException {
    // Adding the separator stops a sibling directory such as "forms2" from matching the prefix
    // "forms".
    String dirPath = dir.getCanonicalPath();
    if (!dirPath.endsWith(File.separator)) {
      dirPath = dirPath + File.separator;
    }
    return file.getCanonicalPath().startsWith(dirPath);
  }

  /**
   * 创建一个TftField对象
   */
  private TftField createField(String gridId) {
    TftField gridField = new TftField();

    return gridField;
  }

  // == 下面是若干存取函数

  /**
   * 得到<<表单格式化后的整体长度>>
   *
   * @return int
   */
  public int getFormLength() {
    return formLength;
  }

  public int getFieldCount() {
    // Returns 0 if fields is null.
    if (fields == null) {
      return 0;
    }
    return fields.size();
  }

  public TftField getField(int i) {
    return (TftField) fields.get(i);
  }

}
