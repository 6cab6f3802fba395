/*
 * Holds a report grid of string cells with column and row names. It can render the grid as an HTML
 * table or encode one field as a byte record with a length prefix, using field definitions from
 * DictLoader. cells must first be allocated by setRowCount or allocateCells, which also set
 * rowCount; until then the getters return null and the setters do nothing. RowCollector,
 * TableCollector and TableFiller set columnNames and rowNames, call allocateCells and then write
 * into cells directly.
 */
package com.lormeria.cbod.chart;

import com.norvono.util.ByteCodec;
import com.norvono.tft.DictLoader;
import com.norvono.tft.FieldDef;

public class ReportTable
{
	public static int defaultSize = 10;

	 public String title,columnNames[],rowNames[],cells[][];
	 public boolean enabled,dirty;
	 /**
	  * Starts at 0, so before allocation every row index is out of range.
	  */
	 private int rowCount = 0;

	 public String caption;

	 public String toHtml()
	 {
		 StringBuffer sb = new StringBuffer();
		 // Returns "" unless all three arrays are set, even though rowNames is never printed.
		 if(cells == null || rowNames == null || columnNames == null)
			 return sb.toString();
		 sb.append("<table border=\"1\">\n");
		 sb.append("<tr>\n");
		 // The header row lists columnNames.
		 for(int i = 0;i < columnNames.length;i++)
			 sb.append("<td>" + columnNames[i] + "</td>\n");
		 sb.append("</tr>\n");
		 for(int i = 0;i < cells.length;i++)
		 {
			 sb.append("<tr>\n");
			 // Cell text is inserted as it is, and a null cell prints as "null".
			 for(int j = 0;j < cells[i].length;j++)
				 sb.append("<td>" + cells[i][j] + "</td>\n");
			 sb.append("</tr>\n");
		 }

		 sb.append("</table>");
		 return sb.toString();
	 }

	 /**
	  * setRowCount and allocateCells set rowCount, and the getters and setters return nothing for
	  * rows at or past it.
	  */
	 public void setRowCount(int size)
	 {
		 // Without columnNames there is no width to allocate, so the call is ignored and rowCount
		 // stays as it was.
		 if(columnNames == null)
			 return;
		 rowCount = size;
		 // Always creates a new array, so any earlier cell values are discarded.
		 cells = new String[rowCount][columnNames.length];
	 }

	 public void allocateCells()
	 {
		// columnNames must already be set. When rowNames is null a single row is allocated;
		// RowCollector relies on this when it writes to row 0.
		if(rowNames==null)
		{

				cells = new String[1][columnNames.length];
		}
		else
		{
			 cells = new String[rowNames.length][columnNames.length];
		}
		rowCount = cells.length;
	 }

	 public String getCell(int row,int col)
	 {
		 if(cells == null)
			 return null;
		 // Only upper bounds are checked, so row and col must not be negative.
		 if(row >= rowCount || col >= columnNames.length)
			 return null;
		 return cells[row][col];
	 }

	 public String getCellByName(int row,String colName)
	 {
		 if(cells == null || columnNames == null)
			 return null;
		 if(row >= rowCount)
			 return null;
		 // Uses the first column whose name equals colName; colName must not be null.
		 int col=-1;
		 for(int i = 0;i < columnNames.length;i++)
			 if(colName.equals(columnNames[i])){
				 col = i;
				 break;
			 }
		 if(col == -1)
			 return null;
		 return cells[row][col];
	 }

	 public void setCellValue(String value,int row,int col)
	 {
		 if(cells == null)
			 return;
		 if(row >= rowCount || col >= columnNames.length)
			 return;
		 cells[row][col] = value;
	 }

	 public void setCellValueByName(String value,int row,String colName)
	 {
		 if(cells == null || columnNames == null)
			 return;
		 if(row >= rowCount)
			 return;
		 int col = -1;
		 for(int i = 0;i < columnNames.length;i++)
			 if(colName.equals(columnNames[i])){
				 col = i;
				 break;
			 }
		 // A colName that matches no column is silently ignored.
		 if(col != -1)
			 cells[row][col] = value;
	 }

	 /**
	  * Finds the column, fetches its FieldDef, normalises numeric text, then adds a 2-byte length
	  * in front. recNo must be the index of an allocated row, and null is returned for an unknown
	  * column or field.
	  */
	 public byte[] encodeField(int recNo,String colName)
	 {
		 int i;
		 for(i = 0;i < columnNames.length;i++)
			 if(colName.equals(columnNames[i]))
				 break;
		 if(i == columnNames.length)
			 return null;
		 FieldDef fd = DictLoader.getInstance().getField(colName);
		 if(fd == null)
			 return null;
		 String value = cells[recNo][i].trim();
		 boolean neg = false;
     int offset=0;
		 // For DEC the decimal point is removed before the sign is handled, so "-12.5" becomes
		 // "-125".
		 if(fd.getType().equals("DEC") && (offset = value.indexOf('.')) != -1)
			 value = value.substring(0,offset) + value.substring(offset + 1);
		 if(fd.getType().equals("INTEGER") || fd.getType().equals("DEC"))
		 {
			 if(value.startsWith("-"))
			 {
				 neg = true;
				 value = value.substring(1);
			 }
			 else if(value.startsWith("+"))
				 value = value.substring(1);
			 // Pads with leading zeros up to fd.getLength(); longer values are kept whole. With
			 // length 5, "125" becomes "00125".
			 while(value.length() < fd.getLength())
				 value = "0" + value;
		 }
		 byte[] tobj = value.getBytes();
		 // The header counts the bytes of the padded value, 5 here, which gives a 7-byte record.
		 byte[] lenbuf = ByteCodec.toBytesSized(tobj.length,2);//length of value
		 byte[] objbuf = new byte[tobj.length+2];//field length + 2 bytes headlength
		 objbuf[0] = lenbuf[0];
		 objbuf[1] = lenbuf[1];
		 for(int j = 0;j < tobj.length;j++)
			 objbuf[j + 2] = tobj[j];
		 // For a negative number, the low four bits of the last byte are kept and the high four
		 // bits are set to 0xD. With an ASCII-compatible default charset, the final '5' (0x35)
		 // becomes 0xD5.
		 if(neg)
			 objbuf[objbuf.length-1] = (byte)((objbuf[objbuf.length-1] & 0xf) | 0xD0);
		 return objbuf;
	 }
}
