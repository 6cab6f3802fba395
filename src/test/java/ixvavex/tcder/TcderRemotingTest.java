package ixvavex.tcder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import flex.messaging.io.amf.client.AMFConnection;
import flex.messaging.io.amf.client.exceptions.ServerStatusException;
import testcenter.harness.AppServer;

/**
 * The test-case designer's BlazeDS destinations (remoting-config.xml, part g8), called as the Flex
 * client calls them: BlazeDS's AMF client against /messagebroker/amf, one Flex session per test.
 */
public class TcderRemotingTest {

	private AMFConnection amf;

	@Before
	public void connect() throws Exception {
		amf = new AMFConnection();
		// typed replies (beans, faults' Java exceptions) come back as ASObject maps
		amf.setInstantiateTypes(false);
		amf.connect(AppServer.start() + "/messagebroker/amf");
	}

	@After
	public void close() {
		amf.close();
	}

	/** Grouping and merging: a null relation list leaves the scene alone and reports success. */
	@Test
	public void nullRelationListsAreAccepted() throws Exception {
		assertEquals("success", amf.call("GroupConfigOperBizImpl.saveGroupConfigAction", (Object) null));
		assertEquals("success", amf.call("MergeComponentOperBizImpl.saveMergeConfigAction", (Object) null));
	}

	/** The grouping canvas reads the scene from the Flex session: before one is designed it faults. */
	@Test
	public void groupCanvasWithoutSceneFaults() throws Exception {
		try {
			amf.call("GroupConfigOperBizImpl.initGroupConfigCanvasAction");
			fail("no scene in the Flex session");
		} catch (ServerStatusException e) {
			// the NullPointerException comes back to the client as a fault
		}
	}
}
