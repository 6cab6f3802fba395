/*
 * Collects column and row titles for a ReportTable in static lists shared by every instance, and
 * writes cell values once the table has been allocated. Titles are placed in the order the calls
 * are made; addColumn and addRow ignore their table and index arguments.
 */
package com.lormeria.cbod.chart;

import java.util.Vector;

/**
 * Like TableFiller: flush copies the collected labels into the table, then empties the shared
 * lists for the next table.
 */
public class TableCollector
{
	 public static Vector titles = new Vector();
	 public static Vector rowLabels = new Vector();
	 public static int limit = 10;

	 public void addColumn(ReportTable table,int columnIndex, String title)
	 {
		 try
		 {
			 titles.add(title);
			 titles.toString();
		 }
		 catch(Exception ex)
		 {
			 ex.printStackTrace();
		 }
	 }

	 public void addRow(ReportTable table,int rowIndex, String title)
	 {
		 try
		 {
			 rowLabels.add(title);
			 rowLabels.toString();
		 }
		 catch(Exception ex)
		 {
			 ex.printStackTrace();
		 }
	 }

	 public void setCell(ReportTable table,int row, int col, String value)
	 {
		 // rowNames and cells exist only after flush, so setCell must come after it; negative
		 // indexes are not checked.
		 if(row < table.rowNames.length && col < table.columnNames.length)
			 table.cells[row][col] = value;
	 }

	 public void flush(ReportTable table)
	 {
		  String[] str = new String[titles.size()];
		  titles.toArray(str);
		  table.columnNames = str;
		  str = new String[rowLabels.size()];
		  rowLabels.toArray(str);
		  table.rowNames = str;
		  table.allocateCells();
		  titles.clear();
		  rowLabels.clear();
	 }
	 public void setCaption(ReportTable table,String caption)
	 {
		 table.caption = caption;
	 }

	 public static void main(String[] args)
	 {
	 }

}
