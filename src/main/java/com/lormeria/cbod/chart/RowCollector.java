/*
 * Builds a ReportTable with a single row. addColumn adds titles to a static list shared by every
 * instance, flush turns that list into the table's columns and allocates cells, and setCell fills
 * row 0.
 */
package com.lormeria.cbod.chart;

import java.util.Vector;

public class RowCollector
{
	 public static Vector values = new Vector();
	 public static int limit = 10;

	 public void addColumn(ReportTable table, String title)
	 {
		 try
		 {
			 values.add(title);
			 values.toString();
		 }
		 catch(Exception ex)
		 {
			 ex.printStackTrace();
		 }
	 }


	 public void setCaption(ReportTable table,String caption)
	 {
		 table.caption = caption;
	 }

	 public static void flush(ReportTable table)
	 {
		  String[] str = new String[values.size()];
		  values.toArray(str);
		  table.columnNames = str;
		  // allocateCells gives one row only when table.rowNames is null; otherwise it gives one
		  // row per existing row name.
		  table.allocateCells();
		  values.clear();
	 }

	 public void setCell(ReportTable table,int col, String value)
	 {
		 // Works only after flush has allocated cells, and col must not be negative.
		 if(col < table.columnNames.length)
			 table.cells[0][col] = value;
	 }

	 public static void main(String[] args)
	 {
	 }

}
