/*
 * Marshals a two-dimensional string array as a CORBA sequence of the strarray alias, which is
 * itself an unbounded sequence of wide strings. Each row is handed to StrArrayHelper. The type
 * code is built once and cached.
 */
package com.ralrivo.tc.tester;

public abstract class D2StrArrayHelper {

  private static String  _id = "IDL:tester/d2strarray:1.0";

	public static void insert(org.omg.CORBA.Any a, String[][] that) {
	    org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
    	// insert writes the value into a fresh stream, then loads it back into the Any together
    	// with this type code.
    	a.type(type());
	    write(out, that);
    	a.read_value(out.create_input_stream(), type());
  	}

  	public static String[][] extract(org.omg.CORBA.Any a) {
    	return read(a.create_input_stream());
  	}

  	private static org.omg.CORBA.TypeCode __typeCode = null;
  	/**
  	 * Built lazily under the class lock, from the inside out: a wstring, an unbounded sequence of
  	 * it aliased as strarray, and another sequence aliased with this id. A bound of 0 means
  	 * unbounded.
  	 */
  	synchronized public static org.omg.CORBA.TypeCode type() {
    	if (__typeCode == null) {
      		__typeCode = org.omg.CORBA.ORB.init().create_wstring_tc(0);
      		__typeCode = org.omg.CORBA.ORB.init().create_sequence_tc(0, __typeCode);
      		__typeCode = org.omg.CORBA.ORB.init().create_alias_tc(com.ralrivo.tc.tester.StrArrayHelper.getRepoId(),"strarray", __typeCode);
      		__typeCode = org.omg.CORBA.ORB.init().create_sequence_tc(0, __typeCode);
      		__typeCode = org.omg.CORBA.ORB.init().create_alias_tc(id(),"d2strarray", __typeCode);
      	}
      	return __typeCode;
  	}

  	public static String id() {
    	return _id;
  	}

  	public static String[][] read(org.omg.CORBA.portable.InputStream istream) {
   		String[][] value = null;
    	// The row count comes first, and a negative count is rejected with MARSHAL. For example, a
    	// stream holding 2 followed by two string sequences yields a 2-row array.
    	int _len0 = istream.read_long();
    	if (_len0 < 0)
    		throw new org.omg.CORBA.MARSHAL();
    	java.util.List<String[]> _list = new java.util.ArrayList<String[]>();
    	for (int _o1 = 0;_o1 < _len0; ++_o1)
    		_list.add(StrArrayHelper.read(istream));
    	value = _list.toArray(new String[_list.size()][]);
    	return value;
  	}

  	public static void write(org.omg.CORBA.portable.OutputStream ostream, String[][] value) {
    	ostream.write_long(value.length);
    	for (int _i0 = 0;_i0 < value.length; ++_i0)
      		StrArrayHelper.write(ostream,value[_i0]);
  	}
}
