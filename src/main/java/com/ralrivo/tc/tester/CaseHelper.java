package com.ralrivo.tc.tester;

/**
 * Converts between CORBA objects and ScriptTask stubs (IDL:tester/Case:1.0).
 */
public abstract class CaseHelper {
  private static String  _id = "IDL:tester/Case:1.0";
  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * Built once on first call and then cached; synchronized so only one instance is stored.
   */
  synchronized public static org.omg.CORBA.TypeCode type() {
    if (__typeCode == null) {
      __typeCode = org.omg.CORBA.ORB.init().create_interface_tc(id(), "Case");
    }
    return __typeCode;
  }
  public static String id() {
    return _id;
  }
  public static ScriptTask read(org.omg.CORBA.portable.InputStream istream) {
    return narrow(istream.read_Object(_CaseStub.class));
  }
  public static void write(org.omg.CORBA.portable.OutputStream ostream, ScriptTask value) {
    ostream.write_Object(value);
  }
  /**
   * null maps to null. A local ScriptTask is returned as is. Anything else is checked with _is_a,
   * which can be a remote call. A non-Case object gives BAD_PARAM, and the rest are wrapped in a
   * new stub sharing the same delegate.
   */
  public static ScriptTask narrow(org.omg.CORBA.Object obj) {
    if (obj == null)
      return null;
    else if (obj instanceof ScriptTask)
      return (ScriptTask)obj;
    else if (!obj._is_a(id()))
      throw new org.omg.CORBA.BAD_PARAM();
    else {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
      _CaseStub stub = new _CaseStub();
      stub._set_delegate(delegate);
      return stub;
    }
  }
}
