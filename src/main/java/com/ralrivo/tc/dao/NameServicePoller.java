/*
 * Polls a CORBA naming service every 10 seconds for tester objects and passes their free work
 * lines to a listener. It also turns case servants into object references through the root POA.
 * The constructor initialises the ORB from the given arguments and activates the root POA manager;
 * start schedules a PollTask on a Timer and stop cancels it. Each poll lists the root naming
 * context, narrows each binding whose first name component starts with "TA" to a tester, and hands
 * every non-null work line it reports to the controller's onWorkLine.
 */
package com.ralrivo.tc.dao;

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

import com.ralrivo.tc.tester.CaseHelper;
import com.ralrivo.tc.tester.CaseSkeleton;
import com.ralrivo.tc.tester.ITesterHelper;
import com.ralrivo.tc.tester.ScriptTask;
import com.ralrivo.tc.tester.WorkLine;
import com.ralrivo.tc.tester.WorkLineListener;

public class NameServicePoller implements ServantRegistry{
	private  ORB orb=null;
	private  POA rootPoa=null;
	private Timer timer=null;
	private WorkLineListener controller;
	static Logger logger = Logger.getLogger(NameServicePoller.class);
	/**
	 * Runs on the Timer's thread, so controller callbacks happen off the caller's thread.
	 */
	public class PollTask extends TimerTask {
		public void run() {
			
			
			try {
				NamingContext root_context = NamingContextHelper.narrow(orb
						.resolve_initial_references("NameService"));
				BindingIteratorHolder bi = new BindingIteratorHolder();
				BindingListHolder bl = new BindingListHolder();
				// Asking for Integer.MAX_VALUE bindings puts them all in the list holder, so the
				// iterator holder is not read.
				root_context.list(Integer.MAX_VALUE, bl, bi);
				Binding[] b_list = bl.value;
				
				for (int i = 0; i < b_list.length; i++) {
					Binding b = b_list[i];
					NameComponent[] nc = b.binding_name;
					
					logger.debug("测试机名:["+ nc[0].id+"]");
					if (nc[0].id.startsWith("TA")){
						WorkLine[] autoWorkLines = ITesterHelper
								.narrow(root_context.resolve(nc)).getEmptyWorkLines();
						logger.debug("Empty WL数量:" +autoWorkLines.length);
						for (int j = 0; j < autoWorkLines.length; j++) {
							WorkLine autoWorkLine =autoWorkLines[j];
							// Null slots are logged and skipped.
							if (autoWorkLine == null) {
								logger.debug("测试机名:" + nc[0].id
										+ "没有空闲的WL: WL ID\uff041\ufffd7" + j);
								continue;
							}
							controller.onWorkLine(autoWorkLine);
						}
						logger.debug("测试机名:[" + nc[0].id + "] WL处理完毕");
					}
				}
				
			} catch (Exception e) {
				// Catching here keeps the Timer thread alive; a failure skips the rest of this
				// poll and sends its localized message to the controller.
				e.printStackTrace();
				controller.onMessage(e.getLocalizedMessage());
			}
		}
	}
	
	
    public NameServicePoller(WorkLineListener controller,String[] params) throws AdapterInactive, InvalidName {
    	
    	this.controller = controller;
        orb = ORB.init(params, null);

        rootPoa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        // The POA manager must be active before servants exposed through rootPoa can accept
        // requests.
        rootPoa.the_POAManager().activate();
        
	}
    
	public ScriptTask toReference(CaseSkeleton h) throws ServantNotActive,
	WrongPolicy {
	// Under the root POA's default policies, servant_to_reference implicitly activates a servant
	// that is not yet active.
	return CaseHelper.narrow(rootPoa.servant_to_reference(h));
	}
	
	public void start() {
		// Repeated start calls while polling do not create a second timer.
		if (timer==null){
			timer = new Timer();
			// The first poll runs immediately, then every 10 000 ms.
			timer.schedule(new PollTask(), 0, 10*1000);
		}
	}
	public void stop() {
		if (timer!=null){
			// A cancelled Timer cannot be rescheduled, so it is nulled to let start create a new
			// one.
			timer.cancel();
			timer = null;
		}
	}
    
	
}
