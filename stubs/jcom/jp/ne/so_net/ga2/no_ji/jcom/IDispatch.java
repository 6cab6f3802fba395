/*
 * Stand-in for JCom's IDispatch (see JComException): there is no COM host here, so creating an
 * automation object (Visio.Application, PDFMakerAPI.PDFMakerApp) fails with JComException, the
 * way JCom reports a server that is not installed. The other members are never reached.
 */
package jp.ne.so_net.ga2.no_ji.jcom;

public class IDispatch {

	/**
	 * Always throws, unlike JCom, which creates the named COM object.
	 */
	public IDispatch(ReleaseManager rm, String progID) throws JComException {
		throw new JComException("COM server " + progID + " is not available: JCom needs Windows and jcom.dll");
	}

	public Object get(String name) throws JComException {
		throw new JComException(name);
	}

	public Object get(String name, Object[] args) throws JComException {
		throw new JComException(name);
	}

	public void put(String name, Object value) throws JComException {
		throw new JComException(name);
	}

	public Object method(String name, Object[] args) throws JComException {
		throw new JComException(name);
	}
}
