/*
 * Defines a component that turns a case servant into a remote ScriptTask reference and can be
 * started and stopped; NameServicePoller implements it with the root POA and a polling timer.
 */
package com.ralrivo.tc.dao;

import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;

import com.ralrivo.tc.tester.CaseSkeleton;
import com.ralrivo.tc.tester.ScriptTask;

public interface ServantRegistry {
	public ScriptTask toReference(CaseSkeleton h) throws ServantNotActive,
	WrongPolicy ;
	public void start() ;
	public  void stop() ;

}
