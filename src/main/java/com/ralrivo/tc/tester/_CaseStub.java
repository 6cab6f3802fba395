package com.ralrivo.tc.tester;

/**
 * Client stub of tester::Case.
 */
public class _CaseStub extends org.omg.CORBA.portable.ObjectImpl implements ScriptTask {

  /**
   * The reply carries one IDL wstring; true in _request asks the ORB to wait for that reply.
   */
  public String getScriptName() {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      $in = _invoke(_request("getScriptName", true));
      return $in.read_wstring();
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      // None of the operations declare a user exception, so any application exception reply is
      // reported as MARSHAL with its repository id.
      throw new org.omg.CORBA.MARSHAL($ex.getId());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // The ORB asks for the request to be sent again, so the same call is repeated.
      return getScriptName();
    } finally {
      // Runs even when no reply arrived and $in is still null.
      _releaseReply($in);
    }
  }

  public String getDataItem(String key) {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request("getDataItem", true);
      $out.write_wstring(key);
      $in = _invoke($out);
      return $in.read_wstring();
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      throw new org.omg.CORBA.MARSHAL($ex.getId());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return getDataItem(key);
    } finally {
      _releaseReply($in);
    }
  }

  public String[] getDataItemNames() {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      $in = _invoke(_request("getDataItemNames", true));
      return DataItemNamesHelper.read($in);
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      throw new org.omg.CORBA.MARSHAL($ex.getId());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return getDataItemNames();
    } finally {
      _releaseReply($in);
    }
  }

  /**
   * Must equal the IDL repository id of the remote interface.
   */
  private static String[] __ids = { "IDL:tester/Case:1.0" };

  public String[] _ids() {
    // A copy, so callers cannot change the shared array.
    return (String[])__ids.clone();
  }
}
