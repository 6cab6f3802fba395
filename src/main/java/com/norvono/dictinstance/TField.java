/*
 * Holds one field's value with its dictionary definition and the display and clearing flags used
 * by TxContext.clear. The value is usually a string but may be an Integer or an array, and the
 * typed getters fall back to null or empty arrays. getBytes and setValue(byte[]) convert between
 * the string and a length-prefixed byte form with an implied decimal point and a negative marker
 * in the last byte. type must be set before those methods or clean are called.
 */
package com.norvono.dictinstance;

import com.norvono.util.ByteCodec;

public class TField
{
    public String name;
    public String pattern;
    /**
     * getValue casts to String and throws ClassCastException after an Integer or array setter.
     */
    public Object value;
    /**
     * When set, getBytes returns these bytes unchanged; clean resets it to null.
     */
    public byte[] bytevalue = null;
    /**
     * Not set by the constructor; TxContext.getField copies it from the dictionary.
     */
    public String type;
    public String label;
    public boolean input;
    public boolean entry;
    /**
     * TxContext.clear keeps a reverse field through one clear and then resets the flag, and keeps
     * an always field through every clear.
     */
    public boolean reverse = false;
    public boolean always = false;
    public boolean readonly = false;
    
    public TxContext paras = null;
    
    private com.norvono.tft.FieldDef dictField = null;
    public boolean echo;
    
    public String defaultValue = null; // 缺省数值
    
    /**
     * A null definition leaves every member at its default. DEC starts with zeros to its scale
     * (scale 3 gives "0.000", or null outside 0 to 4), type "INT" starts at "0", and any other
     * type starts empty.
     */
    public TField(com.norvono.tft.FieldDef f)
    {
        dictField = f;
        if (f == null)
            return;
        
        echo = f.isEcho();
        label = f.getLabel();
        name = f.getFieldName();
        if (f.getType().equals("DEC"))
        {
            if (f.getScale() == 0)
            {
                value = "0";
            }
            else if (f.getScale() == 1)
            {
                value = "0.0";
            }
            else if (f.getScale() == 2)
            {
                value = "0.00";
            }
            else if (f.getScale() == 3)
            {
                value = "0.000";
            }
            else if (f.getScale() == 4)
            {
                value = "0.0000";
            }
        }
        else if (f.getType().equals("INT"))
        {
            value = "0";
        }
        else
        {
            value = "";
        }
    }
    
    public com.norvono.tft.FieldDef getDictField()
    {
        return dictField;
    }
    
    public void setReverse(boolean value)
    {
        reverse = value;
    }
    
    public void setAlways(boolean value)
    {
        always = value;
    }
    
    public int getLength()
    {
        return dictField.getLength();
    }
    
    public int getScale()
    {
        return dictField.getScale();
    }
    
    public String getValue()
    {
        return (String) value;
    }
    
    public void setIntegerValue(Integer val)
    {
        value = val;
    }
    
    public Integer getIntegerValue()
    {
        if (value instanceof Integer)
            return (Integer) value;
        return null;
    }
    
    public void setArrayValue(String[] value)
    {
        this.value = value;
    }
    
    public void setIntArrayValue(Integer[] value)
    {
        this.value = value;
    }
    
    /**
     * A single String is wrapped in a one-element array, and anything else gives an empty array.
     */
    public String[] getArrayValue()
    {
        if (value instanceof String[])
        {
            return (String[]) value;
        }
        else if (value instanceof String)
        {
            String[] arr = { (String) value };
            return arr;
        }
        return new String[0];
    }
    
    public Integer[] getIntArrayValue()
    {
        if (value instanceof Integer[])
        {
            return (Integer[]) value;
        }
        return new Integer[0];
    }
    
    public Object getObjectValue()
    {
        return value;
    }
    
    public void setValue(String value)
    {
        this.value = value;
    }
    
    public void setValue(Object value)
    {
        this.value = value;
    }
    
    public void setValue(int value)
    {
        this.value = Integer.toString(value);
    }
    
    /**
     * Changes the caller's buffer in place. For DEC and INTEGER a last byte with all 0xD0 bits set
     * is left alone; otherwise its high four bits become 0x3, so 0xC5 becomes 0x35, the digit 5. A
     * nonzero scale then inserts a point for any type: "01250" with scale 2 gives "012.50".
     */
    public void setValue(byte[] buffer)
    {
        boolean decFlag = false;
        
        if ((type.equals("DEC") || type.equals("INTEGER")))
        {
            if ((buffer[buffer.length - 1] & 0xd0) == 0xd0)
            {
                // 如果负数，不处理
            }
            else
            {
                // 最后一字节加0x30
                buffer[buffer.length - 1] = (byte) ((buffer[buffer.length - 1] & 0x0f) | 0x30);
                decFlag = true;
                
            }
        }
        
        value = new String(buffer);
        if (dictField.getScale() != 0)
        {
            {
                value = ((String) value).substring(0, (((String) value).length() - dictField.getScale()))
                        + "."
                        + ((String) value).substring((((String) value).length() - dictField.getScale()));
            }
        }
        
    }
    
    /**
     * Copies the buffer, so later changes by the caller do not reach getBytes.
     */
    public void setByteValue(byte[] buffer)
    {
        bytevalue = new byte[buffer.length];
        for (int i = 0; i < bytevalue.length; i++)
        {
            bytevalue[i] = buffer[i];
        }
    }
    
    /**
     * Type strings are compared exactly, so only "INTEGER" and "DEC" get numeric zeros; every
     * other type resets to a single space.
     */
    public void clean()
    {
        if (type.equals("INTEGER"))
        {
            value = "0";
        }
        else if (type.equals("DEC"))
        {
            if (dictField.getScale() == 0)
            {
                value = "0";
            }
            else if (dictField.getScale() == 1)
            {
                value = "0.0";
            }
            else if (dictField.getScale() == 2)
            {
                value = "0.00";
            }
            else if (dictField.getScale() == 3)
            {
                value = "0.000";
            }
            else if (dictField.getScale() == 4)
            {
                value = "0.0000";
            }
        }
        else
        {
            value = " ";
        }
        // Dropping the raw bytes makes the next getBytes encode the reset value.
        bytevalue = null;
    }
    
    /**
     * Stores the inverse: setNoEntry(true) makes entry false.
     */
    public void setNoEntry(boolean value)
    {
        entry = !value;
    }
    
    public void setEcho(boolean value)
    {
        echo = value;
    }
    
    public boolean getEcho()
    {
        return echo;
    }
    
    /**
     * For DEC with length 5, "-12.5" loses its point ("-125") and its sign ("125"), is padded to
     * "00125", gets its two-byte length, and has its last byte marked negative.
     */
    public byte[] getBytes()
    {
        if (bytevalue != null)
            return bytevalue;
        
        // 去掉空格
        String val = ((String) value).trim();
        
        if (type.equals("DEC"))
        {
            int index = 0;
            if ((index = val.indexOf('.')) != -1)
            {
                val = val.substring(0, index) + val.substring(index + 1);
            }
        }
        
        if (type.equals("DATE"))
        {
            int index = -1;
            // Removes every dash, so "A-B-C" becomes "ABC".
            while ((index = val.indexOf('-')) != -1)
            {
                val = val.substring(0, index) + val.substring(index + 1);
            }
        }
        
        // 补齐-+0,并负数处理
        boolean b = false;
        if (type.equals("INTEGER") || type.equals("DEC"))
        {
            // An empty value has no sign and is padded to zeros below.
            if (val.startsWith("-"))
            {
                b = true;
                val = val.substring(1);
            }
            else if (val.startsWith("+"))
            {
                val = val.substring(1);
            }
            
            // Padding only lengthens; a value longer than the dictionary length is sent whole.
            while (val.length() < getDictField().getLength())
            {
                val = "0" + val;
            }
        }
        
        byte[] buffer = val.getBytes();
        // 添加length
        byte[] len = ByteCodec.toBytesSized(buffer.length, 2);
        byte[] buffer2 = new byte[buffer.length + 2];
        buffer2[0] = len[0];
        buffer2[1] = len[1];
        for (int i = 0; i < buffer.length; i++)
        {
            buffer2[2 + i] = buffer[i];
        }
        
        if (b)
        { // 负数处理
            buffer2[buffer2.length - 1] = (byte) ((buffer2[buffer2.length - 1] & 0x0f) | 0xffffffd0);
        }
        
        return buffer2;
    }
    
    /**
     * Never returns null; an unset default reads as an empty string.
     */
    public String getDefaultValue()
    {
        if (defaultValue == null)
        {
            return "";
        }
        return defaultValue;
    }
    
    public void setDefaultValue(String value)
    {
        defaultValue = value;
    }
}
