package com.ralrivo.tc.tester;

/**
 * Remote work line reference (IDL:tester/WorkLine:1.0).
 */
public interface WorkLine extends WorkLineOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
}
