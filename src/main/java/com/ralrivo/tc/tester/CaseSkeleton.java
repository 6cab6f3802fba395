package com.ralrivo.tc.tester;

/**
 * Servant base (POA skeleton) of tester::Case; test nodes extend it so a work line can read their
 * script and data.
 */
public abstract class CaseSkeleton extends org.omg.PortableServer.Servant
    implements CaseOperations, org.omg.CORBA.portable.InvokeHandler {

  /**
   * Dispatches on the operation name. Unknown names raise BAD_OPERATION with COMPLETED_MAYBE.
   */
  public org.omg.CORBA.portable.OutputStream _invoke(String $method,
      org.omg.CORBA.portable.InputStream in, org.omg.CORBA.portable.ResponseHandler $rh) {
    org.omg.CORBA.portable.OutputStream out = null;
    if ("getScriptName".equals($method)) {
      String $result = this.getScriptName();
      out = $rh.createReply();
      out.write_wstring($result);
    } else if ("getDataItem".equals($method)) {
      // Arguments are read in the order the caller wrote them, before the operation runs.
      String key = in.read_wstring();
      String $result = this.getDataItem(key);
      out = $rh.createReply();
      out.write_wstring($result);
    } else if ("getDataItemNames".equals($method)) {
      String[] $result = this.getDataItemNames();
      out = $rh.createReply();
      // A null array from getDataItemNames fails while writing the reply.
      DataItemNamesHelper.write(out, $result);
    } else {
      throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    }
    return out;
  }

  private static String[] __ids = { "IDL:tester/Case:1.0" };

  public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId) {
    // Cloned so that callers cannot change the shared id array.
    return (String[])__ids.clone();
  }
}
