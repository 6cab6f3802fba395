/*
 * Gathers column and row titles into static lists in the order of the calls. The static flush then
 * turns them into the ReportTable's columnNames and rowNames and allocates a cell grid of matching
 * size. These lists are separate from TableCollector's, and each flush empties them for the next
 * table.
 */
package com.lormeria.cbod.chart;

import java.util.Vector;

public class TableFiller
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
		 // Needs flush to have run first. With 2 row titles and 3 column titles, a write to row 2
		 // or column 3 is skipped.
		 if(row < table.rowNames.length && col < table.columnNames.length) {
			 table.cells[row][col] = value;
		 }
	 }

	 public void setCaption(ReportTable table,String caption)
	 {
		 table.caption = caption;
	 }

	 public static void flush(ReportTable table)
	 {
		  String[] str = new String[titles.size()];
		  titles.toArray(str);
		  table.columnNames = str;
		  str = new String[rowLabels.size()];
		  rowLabels.toArray(str);
		  table.rowNames = str;
		  // Cells are allocated before the lists are cleared, so the grid's size matches the
		  // titles just copied.
		  table.allocateCells();
		  titles.clear();
		  rowLabels.clear();
	 }
	 public static void main(String[] args)
	 {
	 }

}
