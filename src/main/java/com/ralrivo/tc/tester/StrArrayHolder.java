/*
 * Streamable holder for a string array, a mutable box whose value is filled by _read. Reading,
 * writing and the type code are all delegated to StrArrayHelper.
 */
package com.ralrivo.tc.tester;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class StrArrayHolder implements Streamable{
  /**
   * Null until it is set by the constructor or by _read.
   */
  public String[] value = null;

  public StrArrayHolder() {
  }

  public StrArrayHolder(String[] initialValue) {
    value = initialValue;
  }

  public void _read(InputStream in) {
    value = StrArrayHelper.read(in);
  }

  public void _write(OutputStream out) {
    StrArrayHelper.write(out, value);
  }

  public TypeCode _type() {
    return StrArrayHelper.type();
  }

}
