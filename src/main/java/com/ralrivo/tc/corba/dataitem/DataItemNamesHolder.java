/*
 * Streamable wrapper holding a string array in names, handing all marshalling and the TypeCode to
 * DataItemNamesHelper.
 */
package com.ralrivo.tc.corba.dataitem;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class DataItemNamesHolder implements Streamable
{
   public String names[] = null;

   public DataItemNamesHolder()
    {
    }

   public DataItemNamesHolder(String[] initialValue)
    {
      names = initialValue;
    }

   public void _read(InputStream i)
    {
      // Replaces names with a new array rather than filling the old one.
      names = DataItemNamesHelper.read(i);
    }

   public void _write(OutputStream o)
    {
      DataItemNamesHelper.write(o,names);
    }

   public TypeCode _type()
    {
      return DataItemNamesHelper.type();
    }

}
