/*
 * Joins a CORBA ORB and every ten seconds asks its naming service for the registered testers,
 * passing each idle work line to a WorkLineListener. The constructor initialises the ORB from the
 * given arguments and activates the root POA. toReference then turns local case servants into
 * ScriptTask references through that POA. start and stop own a single Timer that runs
 * NamingPollTask. Errors inside a poll reach the listener through onMessage.
 */
package com.ralrivo.tc.dao2;

import com.ralrivo.tc.dao.ServantRegistry;
import com.ralrivo.tc.tester.CaseHelper;
import com.ralrivo.tc.tester.CaseSkeleton;
import com.ralrivo.tc.tester.ITesterHelper;
import com.ralrivo.tc.tester.ScriptTask;
import com.ralrivo.tc.tester.WorkLine;
import com.ralrivo.tc.tester.WorkLineListener;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.POAManagerPackage.AdapterInactive;
import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;

public class NamingServiceMonitor implements ServantRegistry {
	private ORB orb = null;
	private POA rootPoa = null;
	private WorkLineListener taskHandler = null;
	private Timer timer = null;

	static Logger logger = Logger.getLogger(NamingServiceMonitor.class);

	public NamingServiceMonitor(WorkLineListener handler, String[] args) throws AdapterInactive, InvalidName {
		taskHandler = handler;
		orb = ORB.init(args, null);
		rootPoa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
		// The POA manager starts out holding requests; activating it lets the root POA dispatch
		// calls to servants it references.
		rootPoa.the_POAManager().activate();
	}

	public ScriptTask toReference(CaseSkeleton ref) throws ServantNotActive, WrongPolicy {

		// servant_to_reference depends on the root POA's policies, which is why ServantNotActive
		// and WrongPolicy can surface here. The result is narrowed with CaseHelper to the
		// ScriptTask type.
		return CaseHelper.narrow(rootPoa.servant_to_reference(ref));
	}

	public void start() {
		// Calling start twice keeps the existing timer instead of scheduling a second poller.
		if (timer == null) {
			timer = new Timer();
			// The first poll runs immediately, then every 10000 ms.
			timer.schedule(new NamingPollTask(), 0, 10000);
		}
	}

	public void stop() {
		if (timer != null) {
			timer.cancel();
			// A cancelled Timer cannot be scheduled again, so clearing the field lets a later
			// start build a new one.
			timer = null;
		}
	}

	// Polls the naming service and hands every idle work line of the "TA" testers to the listener.
	public class NamingPollTask extends TimerTask {
		public NamingPollTask() {
			super();
		}

		@Override
		public void run() {
			try {
				org.omg.CORBA.Object objRef = orb.resolve_initial_references("NameService");
				NamingContext ncRef = NamingContextHelper.narrow(objRef);
				BindingIteratorHolder bindings_iterator = new BindingIteratorHolder();
				BindingListHolder binding_list_holder = new BindingListHolder();
				// Asking for up to Integer.MAX_VALUE bindings returns them all in the list holder,
				// so the binding iterator is never walked.
				ncRef.list(Integer.MAX_VALUE, binding_list_holder, bindings_iterator);
				Binding[] bindings = binding_list_holder.value;
				for (int i = 0; i < bindings.length; i++) {
					NameComponent[] nc = bindings[i].binding_name;
					logger.debug("测试机名:[" + nc[0].id + "]");
					// Only the first component of each binding name is checked for the "TA"
					// prefix.
					if (nc[0].id.startsWith("TA")) {
						WorkLine[] emptyWorkLines = ITesterHelper.narrow(ncRef.resolve(nc)).getEmptyWorkLines();
						logger.debug("Empty WL数量:" + emptyWorkLines.length);
						for (int ii = 0; ii < emptyWorkLines.length; ii++) {
							WorkLine workLine = emptyWorkLines[ii];
							// Null slots in the returned array are logged and skipped, so the
							// listener only ever receives real work lines.
							if (workLine == null) {
								logger.debug("测试机名:" + nc[0].id + "没有空闲的WL: WL ID＄1\ufffd7" + ii);
							} else {
								taskHandler.onWorkLine(workLine);
							}
						}
						logger.debug("测试机名:[" + nc[0].id + "] WL处理完毕");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				taskHandler.onMessage(e.getLocalizedMessage());
			}
		}
	}

}
