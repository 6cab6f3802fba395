package com.ralrivo.tc.tester;

import java.io.FileInputStream;
import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * The tester of this machine: its BeanShell work lines on tc.bsh, bound as TA_<address> in the
 * naming service that tester.properties names (started by the engine's
 * TestCenterState.startNameServer). Started by scripts/tester.sh.
 */
public class BeanShellTester extends TesterSkeleton {
	private WorkLine[] lines;

	public BeanShellTester(WorkLine[] lines) {
		this.lines = lines;
	}

	public WorkLine[] getEmptyWorkLines() {
		return lines;
	}

	/**
	 * args: tester.properties, tc.bsh, this machine's address, the runner's user, its type. The
	 * work line is named WL_<address>_<user>_<type>_0, as the run engine reads its runners; the
	 * tester is bound under the address with '_' for '.'.
	 */
	public static void main(String[] args) throws Exception {
		// A missing file or argument throws here, before anything is bound.
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(args[0]);
		p.load(in);
		in.close();
		Properties props = new Properties();
		// Properties refuses null values, so a missing tnameserv_ip or tnameserv_port throws
		// NullPointerException.
		props.put("org.omg.CORBA.ORBInitialHost", p.getProperty("tnameserv_ip"));
		props.put("org.omg.CORBA.ORBInitialPort", p.getProperty("tnameserv_port"));
		ORB orb = ORB.init(new String[0], props);
		POA poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
		// Must come before requests can reach the work line or tester.
		poa.the_POAManager().activate();
		BeanShellWorkLine line = new BeanShellWorkLine("WL_" + args[2] + "_" + args[3] + "_" + args[4] + "_0", args[1]);
		// A non-numeric type throws NumberFormatException here, so the tester is never bound.
		line.setPriority(Integer.parseInt(args[4]));
		BeanShellTester tester = new BeanShellTester(new WorkLine[] { WorkLineHelper.narrow(poa.servant_to_reference(line)) });
		NamingContext nc = NamingContextHelper.narrow(orb.resolve_initial_references("NameService"));
		// rebind replaces any earlier binding of the same name, so a restarted tester takes it
		// over. The work line name keeps the dots of the address.
		nc.rebind(new NameComponent[] { new NameComponent("TA_" + args[2].replace('.', '_'), "") }, poa.servant_to_reference(tester));
		System.out.println("tester TA_" + args[2].replace('.', '_') + " bound");
		// Blocks and serves requests until the ORB shuts down.
		orb.run();
	}
}
