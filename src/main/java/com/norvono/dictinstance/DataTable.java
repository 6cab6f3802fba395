/*
 * Holds a grid of string cells for one dictionary grid, with column names, display labels and a
 * row count. setColumns must run first: it sizes the grid to defaultRows rows and fills type-based
 * zero defaults from the dictionary. The cell accessors then read and write by index or by column
 * name, toHtml renders the grid as an escaped HTML table, and toBytes encodes one cell as a
 * length-prefixed field. TxContext.clear reads the always and reverse flags to decide whether the
 * table survives.
 */
package com.norvono.dictinstance;

import com.norvono.util.ByteCodec;

public class DataTable
{
    // 表名
    public String tableName;
    
    // 字段名
    public String[] columnNames;
    
    // 显示的字段名
    public String[] columnLabels;
    
    // 单元格
    public String[][] cells; 
    
    // 是否永久存储
    public boolean always;
    
    // 是否反向清除
    public boolean reverse;
    
    // 行数
    private int rowCount = 0;
    
    /**
     * Row count that setColumns gives each table; a change affects only tables whose columns are
     * set afterwards.
     */
    public static int defaultRows = 10;
    
    /**
     * Returns an empty string until cells, labels and names are all set. The labels form the
     * header row, then one row follows per cell row; a null cell prints as the word null, because
     * String.valueOf turns null into that text.
     */
    public String toHtml()
    {
        StringBuffer sb = new StringBuffer();
        if(this.cells == null || this.columnLabels == null || this.columnNames == null)
        {
            return sb.toString();
        }
        sb.append("<table border=\"1\">\n");
        sb.append("<tr>\n");
        for(int i=0;i<this.columnLabels.length;i++)
        {
            sb.append("<td>" + escapeHtml(String.valueOf(this.columnLabels[i])) + "</td>\n");
        }
        sb.append("</tr>\n"); 
        for(int i=0;i<this.cells.length;i++)
        {
            sb.append("<tr>\n");
            for(int j=0;j<this.cells[i].length;j++)
            {
                sb.append("<td>" + escapeHtml(String.valueOf(this.cells[i][j])) + "</td>\n");
            }
            sb.append("</tr>\n");
        }
        sb.append("</table>");
        return sb.toString();
    }
    
    /**
     * Replaces the five characters that are special in HTML text and quoted attributes with
     * entities, so a<b becomes a&lt;b.
     */
    private static String escapeHtml(String text)
    {
        StringBuffer out = new StringBuffer(text.length());
        for(int i=0;i<text.length();i++)
        {
            char c = text.charAt(i);
            switch(c)
            {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
    
    /**
     * Replaces the grid with rowCount rows of null cells, dropping the defaults from setColumns;
     * ignored until columns are set.
     */
    public void setRowCount(int rowCount)
    {
        if(this.columnNames == null) return;
        this.rowCount = rowCount;
        this.cells = new String[rowCount][this.columnNames.length];
    }
    
    /**
     * Every name must exist in the dictionary, since its label and type are read without a null
     * check.
     */
    public void setColumns(String[] columnNames)
    {
        this.rowCount = this.defaultRows;
        
        // 设置字段名
        this.columnNames = columnNames;
        this.cells = new String[this.rowCount][columnNames.length];
        this.columnLabels = new String[columnNames.length];
        
        // 设置缺省值和显示名称
        for(int i=0;i<columnNames.length;i++)
        {
            com.norvono.tft.FieldDef field = com.norvono.tft.DictLoader.getInstance().getField(columnNames[i]);
            columnLabels[i] = field.getLabel();
            for(int j=0;j<this.rowCount;j++)
            {
                // INTEGER gets "0", DEC gets zeros to its scale (scale 2 gives "0.00") and leaves
                // the cell null for a scale outside 0 to 4, and any other type starts as an empty
                // string.
                if(field.getType().equals("INTEGER"))
                {
                    cells[j][i] = "0";
                }
                else if(field.getType().equals("DEC"))
                {
                    if(field.getScale() == 0)
                    {
                        cells[j][i] = "0";
                    }
                    else if(field.getScale() == 1)
                    {
                        cells[j][i] = "0.0";
                    }
                    else if(field.getScale() == 2)
                    {
                        cells[j][i] = "0.00";
                    }
                    else if(field.getScale() == 3)
                    {
                        cells[j][i] = "0.000";
                    }
                    else if(field.getScale() == 4)
                    {
                        cells[j][i] = "0.0000";
                    }
                }
                else{
                    cells[j][i] = "";
                }
            }
        }
    }
    
    /**
     * Returns null rather than throwing for a row or column at or past the end, or before a grid
     * exists.
     */
    public String getCell(int row,int column)
    {
        if(this.cells == null) return null;
        
        if(row >= this.rowCount || column >= this.columnNames.length) return null;
        return this.cells[row][column];
    }
    
    /**
     * Matches the name exactly and takes the first match; an unknown name yields null.
     */
    public String getCellByColumn(int row,String columnName)
    {
        if(this.cells == null || this.columnNames == null) return null;
        
        if(row >= this.rowCount) return null;
        
        int columnIndex = -1;
        for(int i=0;i<this.columnNames.length;i++)
        {
            if(columnName.equals(this.columnNames[i]))
            {
                columnIndex = i;
                break;
            }
        }
        if(columnIndex == -1) return null;
        
        return this.cells[row][columnIndex];
    }
    
    public void setCell(String val,int row,int column)
    {
        if(this.cells == null) return;
        
        if(row >= this.rowCount || column >= this.columnNames.length) return;
        
        this.cells[row][column] = val;
    }
    
    /**
     * Uses the same lookup as getCellByColumn; an unknown column name drops the write.
     */
    public void setCellByColumn(String val,int row,String columnName)
    {
        if(this.cells == null || this.columnNames == null) return;
        
        if(row >= this.rowCount) return;
        
        int columnIndex = -1;
        for(int i=0;i<this.columnNames.length;i++)
        {
            if(columnName.equals(this.columnNames[i]))
            {
                columnIndex = i;
                break;
            }
        }
        if(columnIndex == -1) return;
        
        this.cells[row][columnIndex] = val;
    }
    
    /**
     * Produces a two-byte length from ByteCodec.toBytesSized followed by the cell's bytes, the
     * same layout as TField.getBytes. Returns null if the column or its dictionary entry is
     * missing.
     */
    public byte[] toBytes(int row,String columnName)
    {
        int col;
        for(col=0;col < this.columnNames.length;col++)
        {
            if(columnName.equals(this.columnNames[col]))
               break;
        }
        if(col == this.columnNames.length) return null;
        
        com.norvono.tft.FieldDef f = com.norvono.tft.DictLoader.getInstance().getField(columnName);
	    if(f == null) return null; 
		byte buffer[] = null;
	    
		boolean b = false;  
		
	    // A null cell throws; an empty numeric cell is padded to zeros.
	    String cell = cells[row][col].trim();
	    
        // The first decimal point is removed, so the scale is implied by position: "12.50" becomes
        // "1250".
        if(f.getType().equals("DEC"))
        { 
            int index = 0;
            if((index = cell.indexOf('.')) != -1)
            {
                cell = cell.substring(0,index) + cell.substring(index+1);
            }
        }
        
	    // The sign is stripped and the number left-padded with zeros to the dictionary length; a
	    // longer value is kept whole. With length 6, "-1250" becomes "001250" and the sign is
	    // remembered.
	    if (f.getType().equals("INTEGER") || f.getType().equals("DEC"))  
		{ 
			if(cell.startsWith("-"))
			{
				b = true;
				cell = cell.substring(1);
			}
			else if(cell.startsWith("+"))
			{
				cell = cell.substring(1);
			}
			
			while(cell.length() < f.getLength())
			{
				cell = "0"+cell;
			}
		}
	
		buffer = cell.getBytes();
	    
		byte[] len = ByteCodec.toBytesSized(buffer.length, 2);
		byte[] buffer2 = new byte[buffer.length + 2]; 
		buffer2[0] = len[0]; 
		buffer2[1] = len[1];
		
		for (int i = 0; i < buffer.length; i++) 
		{
			buffer2[2 + i] = buffer[i];
		}
		
		// 负数
		if(b == true)
		{  
			// Keeps the last digit's low four bits and sets the high four to 0xD, so a last byte
			// of '0' (0x30) becomes 0xD0; TField.setValue(byte[]) tests for this pattern.
			buffer2[buffer2.length-1] =(byte) ((buffer2[buffer2.length-1]& 0x0f) | 0xffffffd0);
		}
		
	    return buffer2;
    }
}
