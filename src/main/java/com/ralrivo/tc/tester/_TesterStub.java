package com.ralrivo.tc.tester;

/**
 * Client stub of tester::ITester.
 */
public class _TesterStub extends org.omg.CORBA.portable.ObjectImpl implements ITester {

  public WorkLine[] getEmptyWorkLines() {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      $in = _invoke(_request("getEmptyWorkLines", true));
      // Must read the sequence exactly as the servant wrote it, so TesterSkeleton.readWorkLines is
      // the reader.
      return TesterSkeleton.readWorkLines($in);
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      throw new org.omg.CORBA.MARSHAL($ex.getId());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return getEmptyWorkLines();
    } finally {
      _releaseReply($in);
    }
  }

  /**
   * Repository id of the remote interface.
   */
  private static String[] __ids = { "IDL:tester/ITester:1.0" };

  public String[] _ids() {
    return (String[])__ids.clone();
  }
}
