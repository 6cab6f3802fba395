/*
 * Holds the naming service host and port as strings; TesterLocator passes them to the ORB as its
 * initial host and port.
 */
package com.ralrivo.tc.tester;

public class ServerAddress {
	private String host;
	private String port;
	public ServerAddress(String host,String port){
		this.host = host;
		this.port = port ;
	}
	public String getHost() {
		return host;
	}
	public String getPort() {
		return port;
	}
}
