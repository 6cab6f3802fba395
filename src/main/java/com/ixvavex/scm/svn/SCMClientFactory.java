/*
 * Hands out a new SVNClientImpl on each call, which loads its settings from the properties file
 * when constructed.
 */
package com.ixvavex.scm.svn;

/**
 * 实现版本管理的工厂，目前使用SVN
 * 
 */
public class SCMClientFactory {	
	public static ISCMClient getSVNClientImpl(){
		return new SVNClientImpl();
	}
}
