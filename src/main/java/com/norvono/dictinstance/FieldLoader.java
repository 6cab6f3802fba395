/*
 * Decodes a fixed-layout byte record into named string values and copies them into a user's
 * TxContext. loadData must run first: it finds the form by its eight-character name, copies the
 * form's length of bytes from the offset, and parseFields cuts these into the form's fields in
 * order. getValue then reads a field's text, and fillFields writes plain fields into TFields and
 * grid fields into DataTable cells.
 */
package com.norvono.dictinstance;

import java.util.Hashtable;

public class FieldLoader {
    
    // 数据
    private byte[] data = null;
    
    // 所有域
    private Hashtable values = null;
    
    // 模板
    private com.norvono.tft.field.FormDef format = null;
    
    /**
     * Each field takes exactly field.length bytes, but its text stops at the first zero byte, so a
     * four-byte field holding A, B, 0, 0 yields "AB". Grid fields are keyed by name plus row
     * index, e.g. AMT with row 2 under AMT2.
     */
    private void parseFields(byte[] data) {
        // 解析每一个域
        values = new Hashtable();
        
        int offset = 0;
        for (int i = 0; i < format.getFieldCount(); i++) {
            
            com.norvono.tft.field.TftField field = format.getField(i);
            byte buffer[] = new byte[field.length];
            
            int real_len = 0;
            
            for (int j = offset; j < offset + field.length; j++) {
                if (j >= data.length)
                    break;
                if (data[j] == 0X00) {
                    break;
                }
                else {
                    buffer[j - offset] = data[j];
                    real_len++;
                }
            }
            
            // debug
            System.out.println("offset:" + offset + "formatname:" + field.fieldName + " len:" + field.length + "["
                    + new String(buffer) + "]");
            
            if (real_len != field.length) {
                byte buff2[] = new byte[real_len];
                for (int k = 0; k < buff2.length; k++) {
                    buff2[k] = buffer[k];
                }
                buffer = buff2;
            }
            
            // Advances by the full declared length even when the text ended early, which keeps
            // later fields aligned.
            offset += field.length;
            
            if (field.type == com.norvono.tft.field.TftField.GRID_TYPE) {
                values.put(field.fieldName + field.rowIndex, new String(buffer));
            }
            else {
                values.put(field.fieldName, new String(buffer));
            }
        }
    }
    
    public String getFormatName() {
        return format.getFormId();
    }
    
    /**
     * A null, wrong-length or unknown name returns silently and leaves the earlier form and values
     * in place. Input shorter than the form leaves zero bytes, which parse as empty text.
     */
    public void loadData(String name, byte[] data, int offset) throws Exception {
        if (name == null || name.length() != 8) {
            return;
        }
        format = com.norvono.tft.field.FormRegistry.getInstance().getForm(name);
        if (format == null) {
            return;
        }
        
        // 分配数据空间
        this.data = new byte[format.getFormLength()];
        
        // 拷贝数据
        for (int i = offset; i < data.length && i - offset < format.getFormLength(); i++) {
            this.data[i - offset] = data[i];
        }
        
        parseFields(this.data);
    }
    
    // 取域
    public String getValue(String name) {
        return (String) values.get(name);
    }
    
    public com.norvono.tft.field.FormDef getFormat() {
        return format;
    }
    
    public void fillFields(com.norvono.webteller.form.TxContext ctx) {
        TxContext tlctx = ContextRegistry.getInstance().getContext(ctx.getUserID());
        
        DataTable table = null;
        for (int i = 0; i < format.getFieldCount(); i++) {
            com.norvono.tft.field.TftField field = format.getField(i);
            if (field.type == com.norvono.tft.field.TftField.FIELD_TYPE) {
                // 取名称中第一个“-”之后的部分，其余“-”换成“_”
                TField f = tlctx.getField(field.fieldName.substring(field.fieldName.indexOf("-") + 1)
                        .replace('-', '_'));
                // The alias is tried, converted the same way, only when the name finds no field.
                if (f == null && field.alias != null) {
                    f = tlctx.getField(field.alias.substring(field.alias.indexOf("-") + 1).replace('-', '_'));
                }
                
                if (f != null) {
                    f.setValue(getValue(field.fieldName));
                }
            }
            else if (field.type == com.norvono.tft.field.TftField.GRID_TYPE) {
                // The picture names the table, and rowIndex and column give the cell.
                table = tlctx.getTable(field.picture);
                table.setCellByColumn(getValue(field.fieldName + field.rowIndex), field.rowIndex, field.column);
            }
        }
        
    }
}
