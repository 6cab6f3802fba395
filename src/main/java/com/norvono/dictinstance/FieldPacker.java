/*
 * Serializes a transaction's fields into one byte array from the caller's per-user TxContext.
 * Plain fields use TField.getBytes and grid cells use DataTable.toBytes, each with a two-byte
 * length prefix. The pieces are joined in the transaction's field order, and fields of other types
 * are skipped.
 */
package com.norvono.dictinstance;

import java.util.Vector;

public class FieldPacker
{
    public static byte[] pack(String formatName,com.norvono.webteller.form.TxContext webtx) throws Exception
    {
        int totalLen = 0;
        Vector list = new Vector();
        
        com.norvono.tft.loader.TftTransaction transaction = com.norvono.tft.loader.TftCache.getInstance().getTransaction(formatName);
        TxContext ctx = ContextRegistry.getInstance().getContext(webtx.getUserID());
        for(int i=0;i<transaction.getFieldCount();i++)
        {
            com.norvono.tft.field.TftField f = transaction.getField(i);
            if(f.type == com.norvono.tft.field.TftField.FIELD_TYPE)
            {
                
                byte[] buffer = ctx.getField(f.fieldName).getBytes();
                
                list.add(buffer);
                totalLen += buffer.length;
            }
            else if(f.type == com.norvono.tft.field.TftField.GRID_TYPE)
            {
                
                byte[] buffer = ctx.getTable(f.fieldName).toBytes(f.rowIndex,f.column);
                list.add(buffer);
                totalLen += buffer.length;
            }
        }
        
        // The total is summed in the first pass, so the result is allocated once at its exact
        // size.
        byte[] data = new byte[totalLen];
        int index = 0;
        for(int i=0;i<list.size();i++)
        {
            byte[] buffer = (byte[])list.get(i);
            for(int j=0;j<buffer.length;j++)
                data[index++] = buffer[j];
        }
        return data;
    }
}
