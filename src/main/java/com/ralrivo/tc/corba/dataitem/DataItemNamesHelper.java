/*
 * Marshals a string array to and from CORBA streams and Any values as an alias of an unbounded
 * string sequence. write emits a long count and then each string, read reverses this, and insert
 * and extract are built on these two.
 */
package com.ralrivo.tc.corba.dataitem;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class DataItemNamesHelper
{
  private static String _id = "IDL:tester/ICase/DataItemNames:1.0";

   public static void insert(Any a, String[] that)
    {
      OutputStream out = a.create_output_stream();
      // The Any's type is set before its value so that read_value below receives the alias
      // TypeCode.
      a.type(type());
      write(out,that);
      a.read_value(out.create_input_stream(),type());
    }

   public static String[] extract(Any a)
    {
      return read(a.create_input_stream());
    }

   public static synchronized TypeCode type()
    {
      // Built once and then cached; a bound of 0 means unbounded for both the string and the
      // sequence.
      if (_tc == null)
       {
         _tc = ORB.init().create_string_tc(0);
         _tc = ORB.init().create_sequence_tc(0,_tc);
         _tc = ORB.init().create_alias_tc(id(),"DataItemNames",_tc);
       }
      return _tc;
    }

   public static String id()
    {
      return _id;
    }

   private static TypeCode _tc = null;

   public static String[] read(InputStream istream)
    {
      String[] value = (String[])null;
      {
        // The count read first sets the array size, so a negative count throws.
        int _len0 = istream.read_long();
        value = new String[_len0];
        for (int _o1 = 0;_o1 < value.length; ++_o1)
          value[_o1] = istream.read_string();
      }
      return value;
    }

   public static void write(OutputStream ostream, String[] value)
    {
      ostream.write_long(value.length);
      for (int _i0 = 0;_i0 < value.length; ++_i0)
        ostream.write_string(value[_i0]);
    }

}
