package com.ralrivo.tc.tester;

/**
 * Converts between CORBA objects and WorkLine stubs.
 */
public abstract class WorkLineHelper {
  private static String  _id = "IDL:tester/WorkLine:1.0";
  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * Built once on first call and cached under the lock.
   */
  synchronized public static org.omg.CORBA.TypeCode type() {
    if (__typeCode == null) {
      __typeCode = org.omg.CORBA.ORB.init().create_interface_tc(id(), "WorkLine");
    }
    return __typeCode;
  }
  public static String id() {
    return _id;
  }
  public static WorkLine read(org.omg.CORBA.portable.InputStream istream) {
    return narrow(istream.read_Object(_WorkLineStub.class));
  }
  public static void write(org.omg.CORBA.portable.OutputStream ostream, WorkLine value) {
    ostream.write_Object(value);
  }
  /**
   * null maps to null. A local WorkLine is returned as is. Other objects are checked with _is_a,
   * which may go remote, and get BAD_PARAM if they are not a WorkLine. The rest are wrapped in a
   * new stub over the same delegate.
   */
  public static WorkLine narrow(org.omg.CORBA.Object obj) {
    if (obj == null)
      return null;
    else if (obj instanceof WorkLine)
      return (WorkLine)obj;
    else if (!obj._is_a(id()))
      throw new org.omg.CORBA.BAD_PARAM();
    else {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
      _WorkLineStub stub = new _WorkLineStub();
      stub._set_delegate(delegate);
      return stub;
    }
  }
}
