/*
 * Remote tester object type: TesterOperations combined with CORBA object behaviour.
 */
package com.ralrivo.tc.tester;

public interface ITester extends TesterOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
}
