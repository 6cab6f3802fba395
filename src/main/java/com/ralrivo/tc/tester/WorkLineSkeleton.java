package com.ralrivo.tc.tester;

/**
 * Servant base (POA skeleton) of tester::WorkLine; decodes each request and calls the operation.
 */
public abstract class WorkLineSkeleton extends org.omg.PortableServer.Servant
    implements WorkLineOperations, org.omg.CORBA.portable.InvokeHandler {

  /**
   * Maps operation names to switch cases; each number must match its case below.
   */
  private static java.util.Hashtable _methods = new java.util.Hashtable();
  static {
    _methods.put("getName", new java.lang.Integer(0));
    _methods.put("getType", new java.lang.Integer(1));
    _methods.put("getState", new java.lang.Integer(2));
    _methods.put("setState", new java.lang.Integer(3));
    _methods.put("setUser", new java.lang.Integer(4));
    _methods.put("executeCase", new java.lang.Integer(5));
  }

  public org.omg.CORBA.portable.OutputStream _invoke(String $method,
      org.omg.CORBA.portable.InputStream in, org.omg.CORBA.portable.ResponseHandler $rh) {
    org.omg.CORBA.portable.OutputStream out = null;
    // Unknown operation names miss the table and raise BAD_OPERATION before any argument is read.
    java.lang.Integer __method = (java.lang.Integer)_methods.get($method);
    if (__method == null)
      throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

    switch (__method.intValue()) {
      case 0: {
        String $result = this.getName();
        out = $rh.createReply();
        out.write_wstring($result);
        break;
      }
      case 1: {
        int $result = this.getType();
        out = $rh.createReply();
        out.write_long($result);
        break;
      }
      case 2: {
        int $result = this.getState();
        out = $rh.createReply();
        out.write_long($result);
        break;
      }
      case 3: {
        // Void operations still create a reply, but with an empty body.
        int state = in.read_long();
        this.setState(state);
        out = $rh.createReply();
        break;
      }
      case 4: {
        // userName is read before userDesp, the order callers marshal them in.
        String userName = in.read_wstring();
        String userDesp = in.read_wstring();
        this.setUser(userName, userDesp);
        out = $rh.createReply();
        break;
      }
      case 5: {
        // The Case reference is read before the property array, matching the caller's write order.
        // A nil reference arrives as null.
        ScriptTask scripttask = CaseHelper.read(in);
        String[][] propertyNames = D2StrArrayHelper.read(in);
        int $result = this.executeCase(scripttask, propertyNames);
        out = $rh.createReply();
        out.write_long($result);
        break;
      }
      // Reached only if the table holds a number with no case here.
      default:
        throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    }
    return out;
  }

  private static String[] __ids = { "IDL:tester/WorkLine:1.0" };

  public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId) {
    return (String[])__ids.clone();
  }

  public WorkLine _this() {
    return WorkLineHelper.narrow(super._this_object());
  }

  /**
   * Same as _this() but on the given ORB.
   */
  public WorkLine _this(org.omg.CORBA.ORB orb) {
    return WorkLineHelper.narrow(super._this_object(orb));
  }
}
