package com.ralrivo.tc.tester;

/**
 * Client stub of tester::WorkLine.
 */
public class _WorkLineStub extends org.omg.CORBA.portable.ObjectImpl implements WorkLine {

  public String getName() {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      $in = _invoke(_request("getName", true));
      return $in.read_wstring();
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      throw new org.omg.CORBA.MARSHAL($ex.getId());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return getName();
    } finally {
      _releaseReply($in);
    }
  }

  /**
   * An IDL long maps to a Java int; getType and getState differ only in the operation name.
   */
  public int getType() {
    return readLong("getType");
  }

  public int getState() {
    return readLong("getState");
  }

  /**
   * op must be an IDL operation that takes no arguments and returns a long.
   */
  private int readLong(String op) {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      $in = _invoke(_request(op, true));
      return $in.read_long();
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      throw new org.omg.CORBA.MARSHAL($ex.getId());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // A remarshal repeats the same operation.
      return readLong(op);
    } finally {
      _releaseReply($in);
    }
  }

  /**
   * The reply has no body, but it is still released in finally.
   */
  public void setState(int state) {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request("setState", true);
      $out.write_long(state);
      $in = _invoke($out);
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      throw new org.omg.CORBA.MARSHAL($ex.getId());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      setState(state);
    } finally {
      _releaseReply($in);
    }
  }

  /**
   * Both strings are written as wstrings in this order; the servant reads them in the same order.
   */
  public void setUser(String userName, String userDesp) {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request("setUser", true);
      $out.write_wstring(userName);
      $out.write_wstring(userDesp);
      $in = _invoke($out);
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      throw new org.omg.CORBA.MARSHAL($ex.getId());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      setUser(userName, userDesp);
    } finally {
      _releaseReply($in);
    }
  }

  /**
   * Arguments are marshalled in IDL order: the case object through CaseHelper, then the two-level
   * string array. Swapping them breaks the servant's read.
   */
  public int executeCase(ScriptTask scripttask, String[][] propertyNames) {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request("executeCase", true);
      CaseHelper.write($out, scripttask);
      D2StrArrayHelper.write($out, propertyNames);
      $in = _invoke($out);
      return $in.read_long();
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      throw new org.omg.CORBA.MARSHAL($ex.getId());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // The retry sends both arguments again from the start.
      return executeCase(scripttask, propertyNames);
    } finally {
      _releaseReply($in);
    }
  }

  private static String[] __ids = { "IDL:tester/WorkLine:1.0" };

  public String[] _ids() {
    return (String[])__ids.clone();
  }
}
