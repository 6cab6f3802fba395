package com.ralrivo.tc.tester;

/**
 * Servant base (POA skeleton) of tester::ITester, for a tester that serves its work lines from
 * this machine. The work line sequence goes on the wire as a long count and the references.
 */
public abstract class TesterSkeleton extends org.omg.PortableServer.Servant
    implements TesterOperations, org.omg.CORBA.portable.InvokeHandler {

  public org.omg.CORBA.portable.OutputStream _invoke(String $method,
      org.omg.CORBA.portable.InputStream in, org.omg.CORBA.portable.ResponseHandler $rh) {
    // tester::ITester has one operation, so any other name raises BAD_OPERATION.
    if (!"getEmptyWorkLines".equals($method))
      throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    WorkLine[] $result = this.getEmptyWorkLines();
    org.omg.CORBA.portable.OutputStream out = $rh.createReply();
    // Wire layout is a long count followed by each reference. readWorkLines expects exactly this.
    out.write_long($result.length);
    for (int i = 0; i < $result.length; ++i)
      WorkLineHelper.write(out, $result[i]);
    return out;
  }

  static WorkLine[] readWorkLines(org.omg.CORBA.portable.InputStream istream) {
    int len = istream.read_long();
    // A negative count is rejected with MARSHAL before allocation.
    if (len < 0)
      throw new org.omg.CORBA.MARSHAL();
    WorkLine[] value = new WorkLine[len];
    for (int i = 0; i < len; ++i)
      value[i] = WorkLineHelper.read(istream);
    return value;
  }

  private static String[] __ids = { "IDL:tester/ITester:1.0" };

  public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId) {
    // Cloned so that callers cannot change the shared id array.
    return (String[])__ids.clone();
  }

  public ITester _this() {
    return ITesterHelper.narrow(super._this_object());
  }
}
