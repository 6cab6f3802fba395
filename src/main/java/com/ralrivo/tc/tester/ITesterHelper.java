/*
 * Converts CORBA object references to ITester and moves them through streams and Any values. read
 * takes a reference from a stream and narrows it. narrow and unchecked_narrow return the object as
 * it is when it already implements ITester. Otherwise they wrap the object's delegate in a new
 * _TesterStub.
 */
package com.ralrivo.tc.tester;

public abstract class ITesterHelper{
  private static String  _id = "IDL:tester/ITester:1.0";
  public static void insert(org.omg.CORBA.Any a, ITester that) {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
    a.type(type());
    write(out, that);
    a.read_value(out.create_input_stream(), type());
  }
  public static ITester extract(org.omg.CORBA.Any a) {
    return read(a.create_input_stream());
  }
  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type() {
    if (__typeCode == null) {
      __typeCode = org.omg.CORBA.ORB.init().create_interface_tc(id(),"ITester");
      }
    return __typeCode;
  }
  public static String id() {
		return _id;
  }
  public static ITester read(org.omg.CORBA.portable.InputStream istream) {
    // The stub class is passed to read_Object so the ORB can build a typed stub, and narrow still
    // runs on the result.
    return narrow(istream.read_Object(com.ralrivo.tc.tester._TesterStub.class));
  }
  public static void write(org.omg.CORBA.portable.OutputStream ostream, ITester value) {
    ostream.write_Object(value);
  }
  public static ITester narrow(org.omg.CORBA.Object obj) {
    if (obj == null)
      return null;
    else if (obj instanceof ITester)
      return(ITester)obj;
    else if (!obj._is_a(id()))
      throw new org.omg.CORBA.BAD_PARAM();
    else {
      // The cast requires an ObjectImpl. The new stub shares the delegate, so its calls reach the
      // same remote object.
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
      com.ralrivo.tc.tester._TesterStub stub = new com.ralrivo.tc.tester._TesterStub();
      stub._set_delegate(delegate);
      return stub;
      }
  }
  public static ITester unchecked_narrow(org.omg.CORBA.Object obj) {
    if (obj == null) {
      return null;
      }
    else if (obj instanceof ITester) {
      return(ITester)obj;
      }
    else {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
      com.ralrivo.tc.tester._TesterStub stub = new com.ralrivo.tc.tester._TesterStub();
      stub._set_delegate(delegate);
      return stub;
      }
  }
}
