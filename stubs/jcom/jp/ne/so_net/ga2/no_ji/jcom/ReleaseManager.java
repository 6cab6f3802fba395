/*
 * Stand-in for JCom's ReleaseManager (see JComException): keeps nothing, as no COM object is made.
 */
package jp.ne.so_net.ga2.no_ji.jcom;

public class ReleaseManager {

	/**
	 * Empty here, unlike JCom, which releases its registered COM objects.
	 */
	public void release() {
	}
}
