package com.ralrivo.tc.tester;

/**
 * Marshals the IDL typedef tester::strarray, a sequence of wide strings.
 */
public abstract class StrArrayHelper {
  private static String  _id = "IDL:tester/strarray:1.0";
  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * Unbounded (0) wide string inside an unbounded sequence, aliased under the strarray repository
   * id; built once.
   */
  synchronized public static org.omg.CORBA.TypeCode type() {
    if (__typeCode == null) {
      __typeCode = org.omg.CORBA.ORB.init().create_wstring_tc(0);
      __typeCode = org.omg.CORBA.ORB.init().create_sequence_tc(0, __typeCode);
      __typeCode = org.omg.CORBA.ORB.init().create_alias_tc(id(), "strarray", __typeCode);
    }
    return __typeCode;
  }
  public static String id() {
    return _id;
  }
  /** The repository id, as D2StrArrayHelper names it when it builds its own type code. */
  public static String getRepoId() {
    return _id;
  }
  public static String[] read(org.omg.CORBA.portable.InputStream istream) {
    // A negative count is rejected with MARSHAL before any array is allocated.
    int _len0 = istream.read_long();
    if (_len0 < 0)
      throw new org.omg.CORBA.MARSHAL();
    String[] value = new String[_len0];
    for (int _o1 = 0; _o1 < _len0; ++_o1)
      value[_o1] = istream.read_wstring();
    return value;
  }
  public static void write(org.omg.CORBA.portable.OutputStream ostream, String[] value) {
    // Wire layout: long count, then each element; read expects exactly this. A null array throws
    // NullPointerException.
    ostream.write_long(value.length);
    for (int _i0 = 0; _i0 < value.length; ++_i0)
      ostream.write_wstring(value[_i0]);
  }
}
