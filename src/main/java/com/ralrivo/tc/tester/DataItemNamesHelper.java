/*
 * Marshals a string array as the DataItemNames CORBA type, which is an alias for an unbounded
 * sequence of wide strings. read and write use a length prefix followed by each string. insert and
 * extract go through an Any using the cached type code.
 */
package com.ralrivo.tc.tester;

public abstract class DataItemNamesHelper{
  private static String  _id = "IDL:tester/DataItemNames:1.0";
  public static void insert(org.omg.CORBA.Any a, String[] that) {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
    a.type(type());
    write(out, that);
    a.read_value(out.create_input_stream(), type());
  }
  public static String[] extract(org.omg.CORBA.Any a) {
    return read(a.create_input_stream());
  }
  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type() {
    if (__typeCode == null) {
      __typeCode = org.omg.CORBA.ORB.init().create_wstring_tc(0);
      __typeCode = org.omg.CORBA.ORB.init().create_sequence_tc(0, __typeCode);
      __typeCode = org.omg.CORBA.ORB.init().create_alias_tc(id(),"DataItemNames", __typeCode);
      }
    return __typeCode;
  }
  public static String id() {
		return _id;
  }
  public static String[] read(org.omg.CORBA.portable.InputStream istream) {
    String[] value = null;
    // A negative length raises MARSHAL. A length of 0 gives an empty array, not null.
    int _len0 = istream.read_long();
    if (_len0 < 0)
      throw new org.omg.CORBA.MARSHAL();
    java.util.List<String> _list = new java.util.ArrayList<String>();
    for (int _o1 = 0;_o1 < _len0; ++_o1)
      _list.add(istream.read_wstring());
    value = _list.toArray(new String[_list.size()]);
    return value;
  }
  public static void write(org.omg.CORBA.portable.OutputStream ostream, String[] value) {
    // The length is written before any element, so a null array fails at once with a
    // NullPointerException.
    ostream.write_long(value.length);
    for (int _i0 = 0;_i0 < value.length; ++_i0)
      ostream.write_wstring(value[_i0]);
  }
}
