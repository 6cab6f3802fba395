/*
 * Finds remote testers through the CORBA naming service and passes their free work lines to a
 * listener. The constructor builds a static ORB and root POA once, using the static serverAddress,
 * which must be set before construction. Without it, nothing is initialised and later lookups
 * print an error and return null. findWorkLines lists the root naming context and keeps bindings
 * whose first name starts with "TA" and contains one of the given addresses. It then asks each of
 * those testers for its empty work lines. registerWorkLines hands each line to the listener, and
 * getTaskReference turns a local case servant into a CORBA reference.
 */
package com.ralrivo.tc.tester;

import java.util.Properties;
import java.util.Timer;
import java.util.Vector;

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

public class TesterLocator {
	public static ServerAddress serverAddress = null;
	
	static Logger logger = Logger.getLogger(TesterLocator.class);
	private static ORB orb = null;
	private static POA rootPoa = null;
	private WorkLineListener registry;
    private Timer timer = null;	

	/**
	 * Any exception is printed and swallowed, so a failed lookup simply registers nothing.
	 */
	public void registerWorkLines(String[] machineNames){
		try {
			Vector v2 = findWorkLines(machineNames);
			if (v2 != null){
				for(int i=0;i<v2.size();i++){
					System.out.println("........fullName:"
							+ ((WorkLine)v2.get(i)).getName());
					registry.onWorkLine((WorkLine)v2.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("FindWorkLinetask.run()");
		} 
	}

	public TesterLocator(WorkLineListener registry,String[] args)
			throws AdapterInactive, InvalidName {
		this.registry = registry;
		// Start server
		// 装配服务信息
	if(serverAddress == null){
			return;
		}
		// orb and rootPoa are static, so the first instance's args and address fix the ORB for
		// every later instance.
		if (orb == null) {
			Properties props = new Properties();
			props.put("org.omg.CORBA.ORBInitialHost", serverAddress.getHost());
			props.put("org.omg.CORBA.ORBInitialPort", serverAddress.getPort());

			orb = ORB.init(args, props);
			rootPoa = POAHelper.narrow(orb
					.resolve_initial_references("RootPOA"));
			// The POA manager must be active before getTaskReference can turn servants into usable
			// references.
			rootPoa.the_POAManager().activate();
		}
	}

	/**
	 * Returns null when nothing matches or when the lookup throws. It is synchronized on the
	 * class, the same lock listAvailableHosts uses.
	 */
	public synchronized static Vector findWorkLines(String[] availableIps) {
		Vector v = null;
		try{
			Thread.sleep(200);
			// 寻找所有有用的workerline 并储存
			NamingContext rootContext = NamingContextHelper.narrow(orb
					.resolve_initial_references("NameService"));
			BindingIteratorHolder bIterator = new BindingIteratorHolder();
			BindingListHolder bList = new BindingListHolder();
			// Asking for Integer.MAX_VALUE bindings requests them all in one list, which is why
			// the iterator is never read.
			rootContext.list(Integer.MAX_VALUE, bList, bIterator);
			Binding[] bindings = bList.value;
			// s has one slot per binding, enough to record every tester that fails. The first null
			// slot ends the logging loop below.
			Binding[] s = new Binding[bindings.length];
			int failedItemsCount = 0;
			for (int i = 0; i < bindings.length; i++ ) {
				NameComponent[] n = bindings[i].binding_name;
				logger.debug(new StringBuilder("测试机名:[").append(n[0].id)
						.append("]").toString());
				if (n[0].id.startsWith("TA")){
					boolean isAvailable = false;
					for (String ip : availableIps) {
						if (n[0].id.contains(ip)){
							isAvailable = true;
							break;
						}
					}
					if(isAvailable){
						WorkLine[] theLines = null;
						try{
							ITester wrkplatform = ITesterHelper.narrow(rootContext
									.resolve(n));
							theLines = wrkplatform.getEmptyWorkLines();
						}catch(Exception e){
							// remember the tester that failed to answer
							s[failedItemsCount] = bindings[i];
							failedItemsCount++;
							// A tester that fails to resolve or answer is only recorded, and the
							// search goes on with the next binding.
							continue;
						}
							for (int j = 0; j < theLines.length; j++ ) {
								// Null entries in a tester's returned array are dropped, and the
								// Vector is created only when the first line is found.
								if (theLines[j] != null){
									if (v == null){
										v = new Vector();
									}
									v.add(theLines[j]);
								}
							}
					}			
				}
			}
			// Logs the name of each tester that failed to answer during this search.
			logger.info(".......................失效的执行器");
			for (int i = 0; i < s.length; i++ ) {
				if(s[i]==null)break;
				NameComponent[] n = s[i].binding_name;
				logger.info(new StringBuilder("测试机名:[").append(n[0].id)
						.append("]").toString());
			}
			return v;
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("FindWorkLinetask.run()");
		}
		return v;
	}
	public Vector getAvailableHosts() {
		return listAvailableHosts();
	}

	/**
	 * Collects the first name component of every "TA" binding without filtering by address or
	 * contacting the testers. Returns null if there are none or if the lookup throws.
	 */
	private static synchronized Vector listAvailableHosts() {
		Vector v = null;
		try {
			// 寻找所有有用的workerline 并储存
			NamingContext rootContext = NamingContextHelper.narrow(orb
					.resolve_initial_references("NameService"));
			BindingIteratorHolder bIterator = new BindingIteratorHolder();
			BindingListHolder bList = new BindingListHolder();
			rootContext.list(Integer.MAX_VALUE, bList, bIterator);
			Binding[] bindings = bList.value;

			for (int i = 0; i < bindings.length; i++ ) {
				NameComponent[] n = bindings[i].binding_name;
				logger.debug(new StringBuilder("测试机名:[").append(n[0].id)
						.append("]").toString());
				System.out.println(new StringBuilder("测试机名:[").append(n[0].id)
						.append("]").toString());
				if (n[0].id.startsWith("TA")) {
					if (v == null)
						v = new Vector();
					v.add(n[0].id);
				}
			}
			return v;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("findAvailableIps()");
		}
		return v;
	}

	public ScriptTask getTaskReference(CaseSkeleton task) throws ServantNotActive, WrongPolicy {	
		// servant_to_reference on the root POA yields a reference for the servant, which
		// CaseHelper narrows to ScriptTask. If the POA cannot produce one, it throws
		// ServantNotActive or WrongPolicy.
		ScriptTask taskRef = CaseHelper.narrow(rootPoa.servant_to_reference(task));
		return taskRef;
	}

	public void stopTimer() {
		// A cancelled Timer cannot be reused, so the field is cleared; a second call then does
		// nothing.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

}
