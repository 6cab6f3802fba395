/*
 * Stand-in for JCom (jp.ne.so_net.ga2.no_ji.jcom), the Java-COM bridge over jcom.dll on Windows,
 * which is not served by Maven Central and cannot run here. Only the members the project calls.
 */
package jp.ne.so_net.ga2.no_ji.jcom;

public class JComException extends Exception {
	private static final long serialVersionUID = 1L;

	public JComException(String message) {
		super(message);
	}
}
