/*
 * Runs one test run in the background: start computes run statistics and loads the case map over
 * one JDBC connection, then starts a user-recycling task, a loading task and a set of component
 * recyclers on a thread pool. The loader expands suite nodes until every leaf component is known,
 * then groups the leaves by parent and role into waiting lists of blocking buffers. Workers pull
 * role groups from those lists with takeTaskFromList or takeRoleTask, sleeping on stateLock until
 * a list for their index appears. Finished components come back through enqueue into runQueue,
 * where recyclers save each one and every parent that has no busy child left. Role users move
 * between recycleQueue and roleBuffers, and finish or stop set the shared state and push end
 * markers so blocked threads can return.
 */
package com.ralrivo.tc.param;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.config.TestCenterState;
import com.ralrivo.tc.dao.CaseMapLoader;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.dao.TestCaseDao3;
import com.ralrivo.tc.tester.TestRecord;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.testcase.TestNode;
import com.lormeria.testcase.ComponentNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.collections.Buffer;
import org.apache.commons.collections.buffer.BlockingBuffer;
import org.apache.commons.collections.buffer.UnboundedFifoBuffer;
import org.apache.log4j.Logger;
import org.hibernate.Session;

public class TestScheduler extends TestCaseStatusHelper {

	Logger log = Logger.getLogger(TestScheduler.class);

	/**
	 * Read once at construction; loadComponents throws rather than loading when componentCount is
	 * larger than this.
	 */
	private final int maxComponents = TestCenterState.getMaxComsInQueue();

	/**
	 * Wait-list index to a synchronized list of maps, each map holding one role name and the
	 * buffer of components for that role. loadComponents adds entries and takers remove them once
	 * drained; the loader waits for this map to become empty before it publishes the next parent.
	 */
	private final Map waitingLists = Collections.synchronizedMap(new HashMap());
	/**
	 * takeRoleTask waits on stateLock until an entry for the caller's index appears here, then
	 * reads role buffers from it.
	 */
	private final Map roleMaps = Collections.synchronizedMap(new HashMap());

	/**
	 * Either "RUN_" plus the row id found by runDao, or the owner of an earlier record when
	 * reuseLast is set; passed to every task and job creation call.
	 */
	private String runName;

	/**
	 * Built with a 1000 ms timeout, so remove gives up after a second instead of blocking forever;
	 * ComponentRecycler catches the resulting exception and loops back to re-check stopped.
	 */
	private final Buffer runQueue = BlockingBuffer.decorate(
			new UnboundedFifoBuffer(), 1000);
	/**
	 * The loader waits on this for up to 10 seconds between passes; stop notifies it.
	 */
	private final Object waitLock = new Object();
	/**
	 * Takers wait on this until a waiting list appears or state becomes 3 or 4; the loader,
	 * finish, stop and wakeUp notify it.
	 */
	private final Object stateLock = new Object();
	private final Object finishLock = new Object();
	/**
	 * Suite nodes still to be expanded: start seeds it with the root case, prepareComponent adds
	 * children and removes nodes with no ready child, and stop sets it to null, which ends the
	 * loader's loop.
	 */
	private List pendingComponents;

	/**
	 * Every suite node that prepareComponent queued, in the order found.
	 */
	private List addedComponents = new ArrayList();

	/**
	 * Leaf components in discovery order, created on first use; loadComponents relies on siblings
	 * of one parent arriving next to each other to group them into one waiting list.
	 */
	private List rootSteps;
	/**
	 * Each task or job node created for a user mapped to the buffer filled with its child
	 * components.
	 */
	private final Map userRoleBuffers = Collections.synchronizedMap(new HashMap());
	
	/**
	 * Role name to a blocking buffer of RunState users ready for that role; seeded in start from
	 * the statistics names, topped up by runUsers and refilled by RecycleUserTask.
	 */
	private final Map roleBuffers = Collections.synchronizedMap(new HashMap());
	
	/**
	 * Reset and filled in start; its total becomes componentCount and its names drive role buffer
	 * creation and the takers' fallback search.
	 */
	private final CounterSet statistics = new CounterSet();

	/**
	 * Unbounded and without timeout, so RecycleUserTask blocks until an entry arrives; a RunState
	 * with null or empty description ends that task.
	 */
	private final Buffer recycleQueue = BlockingBuffer
			.decorate(new UnboundedFifoBuffer());

	/**
	 * Starts at the statistics total and is decremented once per component taken by a recycler.
	 */
	private int componentCount;

	ExecutorService executor = null;

	/**
	 * Set to 1 by UserRunTask, 4 by finish and the given status by stop; takers return null on 3
	 * or 4, and loadComponents works only while it is 1.
	 */
	private int state = 0;

	private TestRunner context = null;

	private String suiteName;

	private TestCaseNode currentCase;

	/**
	 * Result flag to an earlier SuiteNode, whose result and kind are copied onto matching
	 * components.
	 */
	private Map caseMap = new HashMap();

	/**
	 * Ends the loops of the loader, the user recycler, the component recyclers and the loader's
	 * drain wait.
	 */
	private boolean stopped = false;

	/**
	 * The ComponentRecycler instances; their count sets how many end markers finish and stop push
	 * into runQueue.
	 */
	private Vector workers = new Vector();

	private final TestCaseDao3 componentDao = DaoFactoryImpl.getInstance()
			.getTestCaseDao3();

	private final TableNames runDao = DaoFactoryImpl.getInstance().getTableNames();

	private final CaseMapLoader userDao = DaoFactoryImpl.getInstance().getCaseMapLoader();
	/**
	 * Created by the first collectParams call; until then resolveParams returns at once.
	 */
	private Map paramMap;
	
	private boolean hasMore=false;

	/**
	 * Loaded in start; queryComponents returns null while it is still null.
	 */
	private Map resultMap = null;

	/**
	 * Copies earlier outputs into the component's inputs: each parameter name is mapped through
	 * getParamRefs to an output key, and a value found in paramMap is set under the part of the
	 * name after the last ";". For example "s;c;user" with a stored value sets "user". Then each
	 * enclosing suite's parameter names are handled the same way, after following the alias chain.
	 */
	public void resolveParams(ComponentNode testCase){
		if (paramMap == null) {
			return;
		}
		Map iMap = testCase.getParamRefs();
		Map fMap=testCase.getAliasMap();
		List list = testCase.getParamNames();
		String resolvedName;
		if(list != null){
			for (Iterator it = list.iterator(); it.hasNext();) {
				String name = (String) it.next();
				Object value = iMap.get(name);			
				if (value == null) {
					continue;
				}
				Object paramVal = paramMap.get(value);
				if (paramVal != null) {
					// With no ";" in the name, lastIndexOf returns -1 and the whole name is used.
					testCase.setValue(name.substring(name.lastIndexOf(";") + 1),
							paramVal.toString());

				}
			}
		}
		TestCaseNode ctn = testCase.getSuite();
		try {
			while (ctn != null) {
				List suiteParamNames = ctn.getParamNames();
				if (suiteParamNames != null) {
					for (Iterator it = suiteParamNames.iterator(); it.hasNext();) {
						String name=(String) it.next();
						log.info("............getData............Name:"
								+ ctn.getName());
						// Suite parameter names are still looked up in the component's own
						// reference map, not the suite's.
						Object value = iMap.get(name);
						if (value == null) {
							continue;
						}
						Object paramVal = paramMap.get(value);
						resolvedName=name;
						// Follows aliases to the last name in the chain, so x to y to z ends at z.
						while(fMap.get(resolvedName)!=null){
							resolvedName=fMap.get(resolvedName).toString();
						}
						if (paramVal != null) {
							testCase.setValue(resolvedName.substring(resolvedName.lastIndexOf(";") + 1),
									paramVal.toString());

						}

					}
				}
				ctn = ctn.getSuite();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Stores the component's outputs into paramMap for later resolveParams calls. Its own output
	 * names count only when they begin with the component's name, and the value is read by the
	 * part after the last ";". For each enclosing suite, an output name is resolved through the
	 * alias chain and stored under the suite's name when the resolved name begins with the
	 * component's name.
	 */
	public void collectParams(ComponentNode testCase){

		if (paramMap == null) {
			paramMap = null;
			paramMap = new HashMap();
		}
		Vector allData = testCase.getOutputNames();
		if (allData != null) {
			for (Iterator it = allData.iterator(); it.hasNext();) {
				String name = (String) it.next();
				if (name.startsWith(testCase.getName())) {
					paramMap.put(name, testCase.getValue(name
							.substring(name.lastIndexOf(";") + 1)));
				}
			}
		}
		TestCaseNode ctn = testCase.getSuite();
		try {
			Map cMap=testCase.getAliasMap();
			// Errors while walking the suites are printed and the outputs stored so far are kept.
			while (ctn != null) {
				Vector vData = ctn.getOutputNames();
				if (vData != null) {
					for (Iterator it = vData.iterator(); it.hasNext();) {
						String outputName = (String) it.next();
						String value=outputName;
						while(cMap.get(value)!=null){
							value=cMap.get(value).toString();
						}
						System.out.println(".......value:"+value+"...........ctn.getName:"+ctn.getName());
						if (value.startsWith(testCase.getName())) {
							paramMap.put(outputName, testCase.getValue(value
									.substring(value.lastIndexOf(";") + 1)));

						}

					}
				}
				ctn = ctn.getSuite();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns null until start has loaded resultMap. Any DAO failure records its message on the
	 * task, sets run mode 2 and returns null instead of throwing.
	 */
	public List queryComponents(ComponentNode testCase, Integer runID)
	throws Exception {
		try {
			if(resultMap==null){
				return null;
			}
			return componentDao.listFiles(testCase, runID);
		} catch (Exception e) {
			context.getEnvironment().getTask().setErrorMessage(
					e.getMessage());
			context.setRunMode(2);
			log.error(e.getMessage());
			return null;
		}
	}

	/**
	 * Does nothing unless persistence is enabled and the list has entries; then removes the listed
	 * entries for the current run id.
	 */
	public void flushResults(List list) throws Exception {
		
		if (context.getEnvironment().getTask().getRunConfig().isPersistEnabled()) {
			if(list==null||list.size()<=0){
				return;
			}
			int runId=context.getEnvironment().getTask().getRunConfig().getRunId();
			componentDao.removeAll(list,runId);
		}
	}

	/**
	 * Only when the screenshot flag is 1 and resultImage.gif exists in the work directory: the
	 * file's bytes replace the last blob and a fixed label replaces the last value in the
	 * component's test data, so both arrays must have at least one slot. Read errors are printed
	 * and the data is left as it was.
	 */
	public void saveResultImage(ComponentNode testCase) {
		if (context.getEnvironment().getScreenshotFlag().intValue() != 1) {
			return;
		}
		String imageFile = context.getEnvironment().getWorkDir()
				+ "/resultImage.gif";
		testCase.getTestData();
		FileInputStream fis = null;
		File file = new File(imageFile);
		if (file.exists()) {
			try {
				fis = new FileInputStream(file);
				byte[] buf = new byte[fis.available()];
				fis.read(buf, 0, buf.length);
				byte[][] byteArrs = testCase.getTestData()
						.getBlobs();
				byteArrs[byteArrs.length - 1] = buf;
				testCase.getTestData()
						.setBlobs(byteArrs);
				String[] values = testCase.getTestData()
						.getValues();
				values[values.length - 1] = "运行结果屏幕";
				testCase.getTestData().setValues(values);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * A cached pool creates threads on demand, so the long-running recycler, loader and component
	 * tasks each get their own thread.
	 */
	public TestScheduler(TestRunner context) {
		executor = Executors.newCachedThreadPool();
		this.context = context;
	}

	/**
	 * Opens a session only for this call and gives it to the DAO, which fills statistics from the
	 * case and map.
	 */
	private void runCase(TestCaseNode testCase, Map map) throws Exception {
		Session session = openSession();
		componentDao.setSession(session);
		componentDao.applyParams(testCase, map, statistics, context.getEnvironment()
				.getTask().getRunConfig().getRunId());
		closeSession(session);
	}

	/**
	 * Same work as runCase, but on the caller's connection so it shares start's session.
	 */
	private void runCaseWithConnection(TestCaseNode testCase, Map map,
			Connection conn) throws Exception {
		componentDao.applyParamsInTx(testCase, map, statistics,
				context.getEnvironment().getTask().getRunConfig().getRunId(), conn);
	}

	/**
	 * Steps run in order on one connection: reset statistics, run rows and the case map, load
	 * caseMap, compute statistics, pick runName, check permissions, queue the root case, load
	 * resultMap and create one role buffer per statistics name. The connection and session close
	 * before any thread starts, so the background tasks open their own sessions. Any exception
	 * here propagates and no task is started.
	 */
	public void start(String name, TestCaseNode testCase, Vector suiteCases,
			String role, boolean reuseLast) throws Exception {
		this.suiteName = name;
		currentCase = testCase;
		pendingComponents = Collections
				.synchronizedList(new ArrayList());
		Integer runId = context.getEnvironment().getTask().getRunConfig().getRunId();
		String tester = context.getEnvironment().getTask().getRunConfig().getTester();
		Session session = null;
		Connection conn = null;
      try { 		
		int id = runDao.findRow("run", runId.intValue());
		session = openSession();
		conn = session.connection();
		statistics.reset();
		componentDao.resetRun(runId);
		userDao.resetCaseMap(runId);
		caseMap = componentDao.mapByKeyInTx(runId, conn);
		runCaseWithConnection(testCase, caseMap, conn);
		context.postCaseStatus(statistics);
		log.info("统计分析结束: 总用例数：" + statistics.getRunCount()
				+ " 总组件数：" + statistics.getTotal() + " 总角色数："
				+ statistics.getNameCountMap());
		// A run with no components fails before any thread starts.
		if (statistics.getTotal() == 0) {
			throw new Exception("没有运行组件！");
		}
		componentCount = statistics.getTotal();
		TestRecord aRecord = componentDao
				.loadRecordInTx(name, runId, conn);
		// A new name is used when there is no earlier record or reuse is off; a row id of 42 gives
		// "RUN_42".
		if (aRecord == null || !reuseLast) {
			this.runName = new StringBuilder().append("RUN_").append(id)
					.toString();
		} else {
			this.runName = aRecord.getOwner();
		}
		componentDao.checkPermissionInTx(tester, this.runName, name,
				testCase, role, reuseLast, runId, context.getEnvironment()
						.getTask().getRunConfig().getExecuteType(), conn);
		testCase.setState(TestNode.STATE_QUEUED);
		pendingComponents.add(testCase);
		resultMap = userDao.loadCaseMap(testCase, runId, conn);
		componentDao.storeMap(resultMap);
		String[] names = statistics.getNames();
		// Each counted role gets a buffer up front so runUsers tops it up and takers find it.
		for (int i = 0; i < names.length; i++) {
			roleBuffers.put(names[i], BlockingBuffer
					.decorate(new UnboundedFifoBuffer()));
		}
      }finally{
    	  if(conn!=null){
    		  conn.close();
    	  }
    	  if(session!=null){
    		  session.close();
    	  }
      }
		executor.execute(new RecycleUserTask());
		executor.execute(new UserRunTask());
		// Replaced before the recyclers start, so finish and stop count only this run's workers.
		this.workers = new Vector();
		for (int i = 0; i < TestCenterState
				.getFinishedComProcessorCount(); i++) {
			ComponentRecycler recycler = new ComponentRecycler();
			workers.add(recycler);
			executor.execute(recycler);
		}
	}

	/**
	 * Waits for a roleMaps entry at the caller's index. A caller with a role but no test case
	 * first gets a user, from that role's buffer or freshly created. Then it picks a buffer: the
	 * caller's own role if non-empty, else the no-role "" buffer with a new RunState, else the
	 * first other role with work, taking a user from that role's buffer and dropping the role from
	 * the map. The chosen buffer is set as the result's error buffer.
	 */
	public RunState takeRoleTask(RunState info) throws Exception {
		hasMore = false;
		RunState currentResult = null;
		Map aMap = (Map) roleMaps.get(info.getIndex());

		// The map is read again after each wake, since notifyAll fires for any change, not only
		// for this index.
		while (aMap == null) {
			synchronized (stateLock) {
				if (state == 3
						|| state == 4) {
					return null;
				}
				stateLock.wait();
				if (state == 3
						|| state == 4) {
					return null;
				}
			}

			aMap = (Map) roleMaps.get(info.getIndex());
		}
		if (state == 3
				|| state == 4) { 
			return null;
		}
		if (!info.getDescription().equals("")
				&& info.getTestCase() == null) {
			Buffer buffer = (Buffer) roleBuffers
					.get(info.getDescription());
			if (buffer == null) {
				loadUserForRole(info);

			} else {
				// Blocks until a user for the role is available.
				currentResult = (RunState) buffer.remove();
				info.setDescription(currentResult
						.getDescription());
				info.setName(currentResult.getName());
				info.setTestCase(currentResult.getTestCase());
				info.setReferenceCase(currentResult
						.getReferenceCase());
				info.setInBuffer(currentResult.getInBuffer());
				info.setOutBuffer(currentResult.getOutBuffer());
			}
		}
		BlockingBuffer errorBuffer = null;
		errorBuffer = (BlockingBuffer) aMap.get(info.getDescription());
		if (errorBuffer != null && errorBuffer.size() != 0) {
			currentResult = info;
		} else if (!info.getDescription().equals("")) {
			errorBuffer = (BlockingBuffer) aMap.get("");
			if (errorBuffer != null && errorBuffer.size() > 0) {
				currentResult = new RunState();
				currentResult.setIndex(info.getIndex());
			}
		}

		if (currentResult == null) {

			// Fallback search runs in statistics name order and skips the caller's own role.
			String[] names = statistics.getNames();
			for (int i = 0; i < names.length; i++) {
				if (!names[i].equals(info.getDescription())) {
					errorBuffer = (BlockingBuffer) aMap.get(names[i]);
					if (errorBuffer != null && errorBuffer.size() > 0) {
						currentResult = (RunState) ((Buffer) roleBuffers
								.get(names[i])).remove();
						currentResult.setIndex(info.getIndex());
						aMap.remove(names[i]);
						if (aMap.size() == 0) {
							waitingLists.remove(info.getIndex());
							hasMore = true;
						}
						break;
					}
				}
			}
		}
		if (currentResult != null) {
			currentResult.setErrBuffer(errorBuffer);
		}
		return currentResult;
	}

	/**
	 * Same choice as takeRoleTask, but from the head map of the waiting list, which is removed so
	 * each role group is handed out once. With a list [{admin: B1}, {"": B2}] and a caller bound
	 * to admin, the first call returns the caller with B1, and the second finds no admin entry,
	 * uses B2 and returns a new RunState with the caller's index.
	 */
	public RunState takeTaskFromList(RunState info) throws Exception {
		hasMore = false;
		RunState currentResult = null;
		List wl = (List) waitingLists.get(info.getIndex());
		
		// Waits until the loader publishes a list for this index or the run ends.
		while (wl == null) {
			synchronized (stateLock) {
				if (state == 3
						|| state == 4) {
					return null;
				}
				stateLock.wait();
				if (state == 3
						|| state == 4) {
					return null;
				}
			}
			wl = (List) waitingLists.get(info.getIndex());
		}
		if (state == 3
				|| state == 4) { 
			return null;
		}
		if (!info.getDescription().equals("")
				&& info.getTestCase() == null) {
			Buffer buffer = (Buffer) roleBuffers
					.get(info.getDescription());
			if (buffer == null) {
				loadUserForRole(info);
	
			} else {
				currentResult = (RunState) buffer.remove();
				info.setDescription(currentResult
						.getDescription());
				info.setName(currentResult.getName());
				info.setTestCase(currentResult.getTestCase());
				info.setReferenceCase(currentResult
						.getReferenceCase());
				info.setInBuffer(currentResult.getInBuffer());
				info.setOutBuffer(currentResult.getOutBuffer());
			}
		}
		BlockingBuffer errorBuffer = null;
		Map aMap = (Map) wl.get(0);
		wl.remove(0);
		errorBuffer = (BlockingBuffer) aMap.get(info.getDescription());
		if (errorBuffer != null && errorBuffer.size() != 0) {
			currentResult = info;
		} else if (!info.getDescription().equals("")) {
			errorBuffer = (BlockingBuffer) aMap.get("");
			if (errorBuffer != null && errorBuffer.size() > 0) {
				currentResult = new RunState();
				currentResult.setIndex(info.getIndex());
			}
		}

		if (currentResult == null) {

			String[] names = statistics.getNames();
			for (int i = 0; i < names.length; i++) {
				if (!names[i].equals(info.getDescription())) {
					errorBuffer = (BlockingBuffer) aMap.get(names[i]);
					if (errorBuffer != null && errorBuffer.size() > 0) {
						currentResult = (RunState) ((Buffer) roleBuffers
								.get(names[i])).remove();
						currentResult.setIndex(info.getIndex());
						aMap.remove(names[i]);
						// When the fallback empties the list, the entry is removed and hasMore
						// signals that the loader may publish more.
						if (wl.size() == 0) {
							waitingLists.remove(info.getIndex());
							hasMore = true;
						}
						break;
					}
				}
			}
		}
		if (currentResult != null) {
			currentResult.setErrBuffer(errorBuffer);
		}
		// Removing the list once emptied sets hasMore: the loader, waiting for the lists to drain,
		// then publishes the next case's list, so hasPending() reports true until the next take resets it.
		if (wl.size() == 0 && waitingLists.size() > 0) {
			waitingLists.remove(info.getIndex());
			hasMore = true;
		}
		return currentResult;
	}
	/**
	 * Reports false when no waiting lists are left and the last take did not just empty one.
	 */
	public boolean hasPending() {
		// hasMore is a plain field written by every take, so this reflects the most recent take by
		// any thread.
		if (!hasMore && waitingLists.size() == 0) {
			return false;
		}
		return true;
	}
	/**
	 * Sets the result state and hands the node to the recyclers through runQueue.
	 */
	public void enqueue(ComponentNode tc, int result) {
		tc.setState(result);
		runQueue.add(tc);
	}

	/**
	 * Appends "_" and the node's name, then each ancestor's up to the root: node c under suite S
	 * gives "_c_S".
	 */
	private void appendPath(TestCaseNode c, StringBuffer p) {
		p.append(new StringBuilder().append("_").append(c.getName()).toString());
		if (c.getSuite() != null) {
			appendPath(c.getSuite(), p);
		}
	}

	/**
	 * Works only while state is 1. Each pass expands the unloaded suite nodes, type 1 before type
	 * 0, on one transaction. The first pass that finds every node loaded commits and hands all
	 * rootSteps to waiting lists; flag then stays 1 and later passes only sleep until
	 * pendingComponents empties or stop sets it to null. Any failure rolls back and is rethrown
	 * with only its message.
	 */
	private void loadComponents() throws Exception {
		log.info("加载组件开始");
		if (state != 1) { 
			return;
		}
		if (componentCount > maxComponents) {
			throw new Exception("运行组件个数大于系统默认最大组件个数!");
		}
		if (pendingComponents == null) {
			return;
		}
		int flag = 0;
		Connection conn = null;
		Session session = openSession();
		try {
			conn=session.connection();
			conn.setAutoCommit(false);
			while (pendingComponents != null && pendingComponents.size() > 0) {
				if (flag != 0) {
					log.info(context.getEnvironment().getTask().getRunName() + "执行中,每30秒刷新一次");
					Thread.sleep(5000);
					continue;
				}
				Vector bnode = new Vector();
				Vector cnode = new Vector();
				int complete = 1;
				// complete drops to 0 as soon as any node is still unloaded.
				for (int i = 0; i < pendingComponents.size(); i++) {
					TestCaseNode tc = (TestCaseNode) pendingComponents.get(i);
					if (tc.isLoaded()) { 
						continue;
					}
					complete = 0;
				
					
					// Only types 0 and 1 are expanded; other types stay pending unloaded.
					if (tc.getType() == 0) {
						bnode.add(tc);
					} else if (tc.getType() == 1) {
						cnode.add(tc);
					}
				}
				for (Iterator it = cnode.iterator(); it.hasNext();) {
					TestCaseNode aNode = (TestCaseNode) it.next();
					prepareComponent(aNode, conn);
				}
				for (Iterator it = bnode.iterator(); it.hasNext();) {
					TestCaseNode aNode = (TestCaseNode) it.next();
					prepareComponent(aNode, conn);
				}
				if (complete == 1) {
					if (flag == 0) {
						flag = 1;
					} else {
						continue;
					}

					conn.commit();
					String parent = "";
					int counter = 0;
					String test = null;
					Map nodes = null;
					List filled = new ArrayList();
					// Components are grouped by order: consecutive ones with the same parent share
					// one waiting list, and each change of role within a parent starts a new map.
					// Roles a, a, b, a under one parent give [{a:[1,2]}, {b:[3]}, {a:[4]}].
					if (rootSteps != null && rootSteps.size() > 0) {
						log.info("...................所有运行组件加载完毕,数量为："
										+ rootSteps.size());
						for (Iterator it = rootSteps.iterator(); it.hasNext();) {
							int cycles = 0;
							ComponentNode aNode = (ComponentNode) it.next();
							// Earlier results are matched by the component's flag.
							SuiteNode testResult = (SuiteNode) caseMap
									.get(aNode.getFlag());
							if (testResult != null){
								aNode.setResult(testResult.getResult());
								aNode.setPosition(testResult.getKind());
							}
							Integer index = aNode.getWaitListIndex();
							List wl = (List) waitingLists.get(index);
							// Same parent as the previous component: reuse the list at this index,
							// creating it only if no list exists there.
							if (!"".equals(parent)
									&& parent.equals(aNode.getSuite()
											.getName())) {
								
								if (wl == null) {
									wl = Collections
											.synchronizedList(new ArrayList());
									waitingLists.put(index, wl);
								}
							} else {
								// Before switching to a new parent, it ends the previous parent's buffers, wakes the takers and polls
								// every 2 seconds until all waiting lists drain, giving up after
								// 120 polls (about 4 minutes) or on stop.
								if (!"".equals(parent)) {
									endBuffers(filled);
									synchronized (stateLock) {
										stateLock.notifyAll();
									}
									// wait for the previous parent's lists to drain, at most 120 polls
									while (!stopped) {
										if (waitingLists.size() == 0) {
											break;
										}

										log.info(context.getEnvironment()
														.getTask().getRunName()
														+ "等待用例执行中");
										cycles++;
										if (cycles % 120 == 0) {
											break;
										}
										Thread.sleep(2000);
									}
								}
								wl = Collections
										.synchronizedList(new ArrayList());
								waitingLists.put(index, wl);
								parent = aNode.getSuite().getName();
								test = null;
							}
							// test holds the role of the previous component in this parent.
							if (test == null
									|| !test.equals(aNode.getRole())) {
								nodes = new HashMap();
								wl.add(nodes);
								test = aNode.getRole();
							}
							String role = aNode.getRole();
							Buffer buffer = (Buffer) nodes.get(role);
							if (buffer == null) {
								buffer = BlockingBuffer
										.decorate(new UnboundedFifoBuffer());
								nodes.put(role, buffer);
								filled.add(buffer);
							}
							log.debug("增加组件[" + aNode.getName()
									+ "]到待运行列表：WL：[" + index + "] Role: ["
									+ aNode.getRole() + "]");
							// The first time a role is met without a buffer, one is created and a
							// running RunState is queued so RecycleUserTask creates a user for
							// that role.
							if (!role.equals("")
									&& (Buffer) roleBuffers
											.get(role) == null) {
								Buffer roleBuffer = BlockingBuffer
										.decorate(new UnboundedFifoBuffer());
								roleBuffers.put(role, roleBuffer);
								RunState cq = new RunState();
								cq.setDescription(role);
								cq.setRunning(true);
								recycleQueue.add(cq); 
							}
							buffer.add(aNode);
							aNode.setState(5);
						}
						// The last parent's buffers are ended here, after the loop, and the takers
						// are woken.
						endBuffers(filled);

						synchronized (stateLock) {
							stateLock.notifyAll();
						}
					} else {

						continue;
					}
				}
			}
			if (currentCase.getState() == TestNode.STATE_PASSED
					|| currentCase.getState() == TestNode.STATE_FAILED) {
				System.out.println("_运行结束");
			}
		} catch (Exception ex) {
			conn.rollback();
			// Only the message is carried over; the original exception is not attached.
			throw new Exception(ex.getMessage());
		} finally {
			closeConnectionAndSession(conn,session);
		}
	}

	/**
	 * A parent's buffers are complete once the next parent (or the end) is reached: each gets the
	 * marker at which RunWorker.runBuffer hands its work line on to the next list.
	 */
	private void endBuffers(List filled) {
		for (Iterator it = filled.iterator(); it.hasNext();) {
			((Buffer) it.next()).add(EMPTY_TEXT);
		}
		// Cleared so the next parent's buffers are collected separately.
		filled.clear();
	}

	/**
	 * Wakes every thread waiting on finishLock.
	 */
	public void wakeWaiters() {
		synchronized (finishLock) {
			finishLock.notifyAll();
		}
	}

	/**
	 * For an unloaded node, asks the DAO about its assignments; with no ready child the node
	 * leaves pending, becomes running, has its status marked and its start posted. Otherwise the
	 * assigned children are listed: components go to rootSteps and suite nodes not yet pending are
	 * queued. It returns 0 on every path.
	 */
	private int prepareComponent(TestCaseNode tc, Connection conn)
			throws Exception {
		int depth = 0;
		if (!tc.isLoaded()) {
			componentDao.isAssigned(conn,  tc, context
				    .getEnvironment().getTask().getRunConfig().getRunId());
			log.debug("Number of Ready Child :" + tc.getReadyChildCount()
					+ " of" + tc.getName());
			if (tc.getReadyChildCount() == 0) {
				pendingComponents.remove(tc);
				tc.setState(TestNode.STATE_RUNNING);
				markRunStatus(tc);
				context.postCaseStart(tc);
				return 0;
			}
		}
		Vector nList = componentDao.listAssigned(conn, tc,
				null, context.getEnvironment().getTask().getRunConfig().getRunId());
		for (Iterator it = nList.iterator(); it.hasNext();) {
			TestNode aNode = (TestNode) it.next();
			if (aNode instanceof ComponentNode) {
				ComponentNode user=(ComponentNode)aNode;
				
				if (rootSteps == null) {
					rootSteps = new ArrayList();
				}

				rootSteps.add(user);
			} else {
				TestCaseNode cp = (TestCaseNode) aNode;			
				// The contains check keeps a suite node from being queued twice when it is listed
				// again.
				if (!pendingComponents.contains(cp)) {
					pendingComponents.add(cp);
					cp.setState(TestNode.STATE_QUEUED);
					addedComponents.add(cp);
				}
			}
		}
		return depth;
	}

	/**
	 * Tops up every role buffer to the per-role maximum. Each new user gets a task node, a job
	 * node and two buffers filled with their child components, on one connection. Running out of
	 * users is fatal only when the role has none at all; otherwise topping up stops. Any exception
	 * is replaced by one fixed message, and it returns false on every path that returns.
	 */
	private boolean runUsers() throws Exception {

		Iterator iter = roleBuffers.entrySet().iterator();
		log.info("***************************************************运行角色用户");
		  Session session = null;
		  Connection conn = null;
		  try{
			session = openSession();
			conn = session.connection();
	

		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			log.info(new StringBuilder().append("*****************************user_entry:").append(((Buffer) entry.getValue()).size()).toString());
			// roles that already hold more users than allowed are skipped
			if (((Buffer) entry.getValue()).size() > TestCenterState
					.getMaxUsesPerRole()) {
				continue;
			}
		
			// With a maximum of 3 and one user already buffered, up to two users are created.
			while (((Buffer) entry.getValue()).size() < TestCenterState
					.getMaxUsesPerRole()) {
				RunState cq = new RunState();
				cq.setDescription((String) entry.getKey());
				log.info(new StringBuilder().append(".........user_entry.getKey():").append((String)entry.getKey()).toString());
				
				TestCaseNode tn = componentDao
						.createTaskInTx((String) entry.getKey(),
								null, runName,
								context.getEnvironment().getTask().getRunConfig().getRunId(), conn);
				if (tn == null) {
					log.info(new StringBuilder().append("*****************************user_entry.getKey():").append((String)entry.getKey()).append("_____________runid:").append(context.getEnvironment().getTask().getRunConfig().getRunId()).toString());
			
					if (((Buffer) entry.getValue()).size() == 0) {
						throw new Exception("运行错误: 角色[" + (String) entry.getKey()
								+ "] 没有用户");
					} else {
						break;
					}
				}
				cq.setName(tn.getRemark());
				cq.setTestCase(tn);
				tn.setState(TestNode.STATE_RUNNING);
				TestCaseNode pc = componentDao
						.createJobInTx((String) entry.getKey(), cq
								.getName(), runName,
								context.getEnvironment().getTask().getRunConfig().getRunId(), conn);
				cq.setReferenceCase(pc);
				pc.setState(TestNode.STATE_RUNNING);
				cq.setRunning(false);
				Buffer aBuffer = BlockingBuffer
						.decorate(new UnboundedFifoBuffer());
				Buffer oBuffer = BlockingBuffer
						.decorate(new UnboundedFifoBuffer());
				collectComponentsWithConnection(tn, aBuffer, conn);
				collectComponentsWithConnection(pc, oBuffer, conn);
				cq.setInBuffer((BlockingBuffer) aBuffer);
				cq.setOutBuffer((BlockingBuffer) oBuffer);
				userRoleBuffers.put(tn, aBuffer);
				userRoleBuffers.put(pc, oBuffer);
				((Buffer) entry.getValue()).add(cq);
			}
			// Checked again after filling, since RecycleUserTask can add users to the buffer while
			// this runs.
			if (((Buffer) entry.getValue()).size() > TestCenterState
					.getMaxUsesPerRole()) {
				throw new Exception("角色用户数设置过小，目前为："
						+ TestCenterState.getMaxUsesPerRole() + "\n请重新设置！");
			}
		}
		  }catch(Exception e)
		  {
			  throw new Exception("用户角色有问题！\n用户角色的进入和退出用例不支持嵌套其他用户角色");
		  }finally{
			  log.info("***************************************************session close");
				if (conn != null) {
					conn.close();
				}
				if (session != null) {
					closeSession(session);
				}
		  }
			return false;	
	}

	/**
	 * Releases the caller's previous user by resetting its counter when a name is set, then
	 * creates a task for the role. A null task logs a warning and returns false. Otherwise it
	 * binds the task and a job, each with a buffer of its child components, and returns true. Each
	 * DAO call gets its own short session.
	 */
	private boolean loadUserForRole(RunState cust) throws Exception {
		boolean done = false;

		Integer intID = context.getEnvironment().getTask().getRunConfig().getRunId();
		if (!cust.getName().equals("")) {
			Session session = openSession();
			componentDao.setSession(session);
			componentDao.setCounter(cust.getDescription(),
					cust.getName(), 0,
					intID);
			closeSession(session);
		}
		Session session = openSession();
		componentDao.setSession(session);
		TestCaseNode tn = componentDao.createTask(cust
				.getDescription(), cust.getName(), intID,
				runName);
		closeSession(session);
		if (tn == null) {
			log.warn("运行错误: 角色[" + cust.getDescription()
					+ "] 没有用户");
			return done;
		}
		tn.setState(TestNode.STATE_RUNNING);
		cust.setTestCase(tn);
		Buffer custBuffer = BlockingBuffer
				.decorate(new UnboundedFifoBuffer());
		// The name comes from the new task's remark, and createJob below is called with it.
		cust.setName(tn.getRemark());
		session = openSession();
		componentDao.setSession(session);
		TestCaseNode pc = componentDao.createJob(cust
				.getDescription(), cust.getName(), context.getEnvironment()
				.getTask().getRunConfig().getRunId(), runName);
		closeSession(session);
		pc.setState(TestNode.STATE_RUNNING);
		cust.setReferenceCase(pc);
		Buffer procBuffer = BlockingBuffer
				.decorate(new UnboundedFifoBuffer());
		collectComponents(tn, custBuffer);
		collectComponents(pc, procBuffer);
		cust.setInBuffer((BlockingBuffer) custBuffer);
		cust.setOutBuffer((BlockingBuffer) procBuffer);
		userRoleBuffers.put(tn, custBuffer);
		userRoleBuffers.put(pc, procBuffer);
		cust.setRunning(false);
		done = true;
		return done;
	}

	/**
	 * Sets state 4 and wakes the takers, then polls active tasks each second, notifying again
	 * every 11 polls and giving up after the third renotify, about 33 seconds. Then it pushes end
	 * markers for the recyclers and an empty RunState that ends RecycleUserTask.
	 */
	public void finish() throws Exception {
		state = 4;
		synchronized (stateLock) {
			stateLock.notifyAll();
		}

		log.info("等待WL运行结束");
		int count = context.countActiveTasks();
		int waits = 0;
		int retries = 0;
		while (count > 0) {
			log.info("还有[" + count + "]\u4e2aWL\u5728\u8fd0\u88441\ufffd7");
			Thread.sleep(1000);
			count = context.countActiveTasks();
			waits++;
			if (waits > 10) {
				retries++;
				waits = 0;
				synchronized (stateLock) {
					stateLock.notifyAll();
				}
			}
			if (retries == 3) {
				break;
			}

		}
		log.info("终止线程");
		// One marker more than the number of workers.
		runQueue.add(EMPTY_TEXT);
		for (int i = 0; i < workers.size(); i++) {
			runQueue.add(EMPTY_TEXT);
		}
		recycleQueue.add(new RunState());
	}

	/**
	 * Sets stopped first so every loop ends, wakes the loader, posts the current case, pushes one
	 * marker per recycler, sets state, and touches and syncs the current case; failures in that
	 * part are only logged. Then it records the stop status, clears pendingComponents, notifies
	 * the context and wakes the takers. ComponentRecycler calls it with 3 when the current case is
	 * finished.
	 */
	public void stop(int stoppedStatus) {
		try {
			stopped = true;

			synchronized (waitLock) {
				waitLock.notifyAll();
			}

			context.postCaseStart(currentCase);
			for (int i = 0; i < workers.size(); i++) {
				runQueue.add(EMPTY_TEXT);
			}

			state = stoppedStatus;
			Session session = openSession();
			componentDao.setSession(session);
			componentDao.touchTestCase(currentCase, context
					.getEnvironment().getTask().getRunConfig().getRunId());
			componentDao.syncWithSession(currentCase, context
					.getEnvironment().getSyncKey(), session, context.getEnvironment()
					.getTask().getRunConfig().getRunId());
			closeSession(session);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		Session session = openSession();
		componentDao.setSession(session);
		componentDao.updateTaskState(suiteName, stoppedStatus,
				context.getEnvironment().getTask().getRunConfig().getRunId());
		closeSession(session);
		pendingComponents = null;
		context.stopAndNotify(stoppedStatus);
		synchronized (stateLock) {
			stateLock.notifyAll();
		}
	}

	/**
	 * Passing running as true makes RecycleUserTask create a fresh user for the role before
	 * buffering it.
	 */
	public void enqueueUser(RunState cq, boolean running) {
		cq.setRunning(running);
		recycleQueue.add(cq);
	}

	/**
	 * Empties every role buffer, resetting each removed user's counter to 0 in its own session.
	 */
	private void drainBuffers() {
		if (roleBuffers.size() > 0) {
			Iterator values = roleBuffers.values().iterator();
			while (values.hasNext()) {
				Buffer aBuffer = (Buffer) values.next();
				int len = aBuffer.size();
				for (int i = 0; i < len; i++) {
					RunState cq = (RunState) aBuffer.remove();
					Session session = openSession();
					componentDao.setSession(session);
					componentDao.setCounter(cq.getDescription(),
							cq.getName(), 0,
							context.getEnvironment().getTask().getRunConfig().getRunId());
					closeSession(session);
				}
			}
		}
	}

	/**
	 * If markRunStatus reports the node done, only an end marker is queued and true is returned.
	 * Otherwise its children are listed, given earlier results from caseMap, added to the queue
	 * and marked queued; both of these paths return false and add no end marker.
	 */
	public boolean collectComponents(TestCaseNode tn, Buffer queue)
			throws Exception {
		if (markRunStatus(tn)) {
			queue.add(EMPTY_TEXT);
			return true;
		}
		List nList = null;
		Session session = openSession();
		componentDao.setSession(session);
		nList = componentDao.listByIds(tn, null, context
				.getEnvironment().getTask().getRunConfig().getRunId());
		closeSession(session);
		for (int i = 0; i < nList.size(); i++) {
			SuiteNode aNode = (SuiteNode) caseMap.get(((TestNode) nList
					.get(i)).getFlag());
			if (aNode != null) {
				((TestNode) nList.get(i)).setResult(aNode.getResult());
				((TestNode) nList.get(i)).setPosition(aNode.getKind());
			}
		}
		if (nList.size() > 0) {
			queue.addAll(nList);
			for (int i = 0; i < nList.size(); i++) {
				((TestNode) nList.get(i)).setState(TestNode.STATE_QUEUED);
			}
			return false;
		} else {
			return false;
		}

	}
	/**
	 * Same as collectComponents, but lists the children on the caller's connection.
	 */
	public boolean collectComponentsWithConnection(TestCaseNode tn, Buffer queue,Connection conn)
			throws Exception {
		if (markRunStatus(tn)) {
			queue.add(EMPTY_TEXT);
			return true;
		}
		List nList = null;
		nList = componentDao.listByIdsInTx(tn, null, context
				.getEnvironment().getTask().getRunConfig().getRunId(), conn);
		for (int i = 0; i < nList.size(); i++) {
			SuiteNode aNode = (SuiteNode) caseMap.get(((TestNode) nList
					.get(i)).getFlag());
			if (aNode != null) {
				((TestNode) nList.get(i)).setResult(aNode.getResult());
				((TestNode) nList.get(i)).setPosition(aNode.getKind());
			}
		}
		if (nList.size() > 0) {
			queue.addAll(nList);
			for (int i = 0; i < nList.size(); i++) {
				((TestNode) nList.get(i)).setState(TestNode.STATE_QUEUED);
			}
			return false;
		} else {
			return false;
		}

	}
	/**
	 * Synchronized on the scheduler because several recyclers decrement the count at once.
	 */
	private synchronized void addComponentCount(int offset) {
		componentCount = componentCount + offset;
	}

	/**
	 * Wakes takers waiting on stateLock, making them re-check their index and the state.
	 */
	public void wakeUp() {
		synchronized (stateLock) {
			log.info("#######################wakeupUselesswl notify");
			stateLock.notifyAll();
		}
	}

	public Session openSession() {
		return HibernateSessionFactory.getSession();
	}

	public void closeSession(Session session) {
		if (session != null) {
			session.close();
		}
	}

	/**
	 * Closes the connection before the session; a failure closing the connection is printed and
	 * the session is still closed.
	 */
	public void closeConnectionAndSession(Connection conn, Session session) {
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (session != null) {
			session.close();
		}
	}

	/**
	 * Takes users from recycleQueue, blocking until one arrives; an empty or null role ends the
	 * task. Running entries first get a fresh user and are dropped when none is left. The user is
	 * then added to its role buffer, created if missing, and runUsers tops up all roles. Any
	 * exception ends the task and sets run mode 2.
	 */
	private class RecycleUserTask implements Runnable {

		public void run() {
			try {
				while (!stopped) {
					RunState info = (RunState) recycleQueue.remove();
					if (info.getDescription() == null
							|| info.getDescription().equals("")) {
						log.info("********************************cq.getRole():null");
						return;
					}

					if (info.isRunning()) {
						if (!loadUserForRole(info)) {
							continue;
						}
					}
					Buffer buffer = (Buffer) roleBuffers.get(info
							.getDescription());
					if (buffer == null) {

						buffer = BlockingBuffer
								.decorate(new UnboundedFifoBuffer());
						roleBuffers.put(info.getDescription(),
								buffer);
					}
					buffer.add(info);
					runUsers();
				}
			} catch (Exception e) {
				context.getEnvironment().getTask().setErrorMessage(
						e.getMessage());
				context.setRunMode(2);
				log.error("recycle user failed", e);
			}
		}
	}

	/**
	 * Each instance has its own visited map from run name plus path to a ResultSaver, so it saves
	 * a given parent at most once.
	 */
	private class ComponentRecycler implements Runnable {

		private HashMap visited = new HashMap();

		/**
		 * Returns false as soon as a child is ready, queued or running. Sequence becomes 2, or 3
		 * when a child scanned before that point failed or failed its check; it is set even when
		 * false is returned.
		 */
		private boolean canRecycle(TestCaseNode child) {
			boolean ready = true;

			child.setSequence(2);
			for (Enumeration childrenEnum = child.children(); childrenEnum
					.hasMoreElements();) {
				TestNode tc = (TestNode) childrenEnum.nextElement();
				if (tc.getState() == TestNode.STATE_READY
						|| tc.getState() == TestNode.STATE_QUEUED
						|| tc.getState() == TestNode.STATE_RUNNING) {
					ready = false;
					break;
				}
				if (tc.getState() == TestNode.STATE_FAILED
						|| tc.getState() == TestNode.STATE_CHECK_FAILED) {
					child.setSequence(3);
				}
			}
			return ready;
		}

		/**
		 * Takes finished components, counts them down and saves each, then walks up through
		 * parents that have no busy child, saving each once. When the current case is reported
		 * finished it stops the run with status 3 and posts the case.
		 */
		public void run() {
			System.out.println("********************************\n"+
							   "*********回收组件**********\n"+
							   "*************");
			while (!stopped) {
				try {
					ComponentNode child = (ComponentNode) runQueue
							.remove();
					// Null entries and nodes with an empty name are skipped and not counted.
					if (child == null || child.getName().equals("")) {
						continue;
					}
					addComponentCount(-1);
					ResultSaver cur = new ResultSaver();
					cur.saveNode(child);

					StringBuffer path = new StringBuffer();
					// The walk stops at the first parent with busy children: a last component of
					// suite S under R saves S, then R if R's other children are done.
					for (TestCaseNode cp = child.getSuite(); cp != null
							&& canRecycle(cp); cp = cp.getSuite()) {
						path.delete(0, path.length());
						path.append(cp.getRunName());
						appendPath(cp, path);
						ResultSaver track = (ResultSaver) visited
								.get(path.toString());
						if (track == null) {
							track = new ResultSaver();
							visited.put(path.toString(), track);
						}
						track.saveNode(cp);
					}
					if (TestScheduler.markRunStatus(currentCase)) {
						log.info(".......................运行结束");
						stop(3);
						context.postCaseStart(currentCase);
						
					}
				} catch (Exception e) {
					// Any failure, including saving, is logged and the loop takes the next node.
					log.error("release component failed", e);
					continue;
				}
			}
		}
	}

	/**
	 * done makes a saver act once: types 0 and 1 detach the case, type 2 writes its files and
	 * attaches it, and any other type is only posted.
	 */
	private class ResultSaver {

		public boolean done = false;

		private void saveNode(TestNode child) {
			Map map = null;
			if (!done) {
				switch (child.getType()) {
				case 0:
					Session session = openSession();
					componentDao.setSession(session);
					componentDao.detachTestCase((TestCaseNode) child,
							context.getEnvironment().getTask().getRunConfig().getRunId());
					closeSession(session);
					break;
				case 1:
					session = openSession();
					componentDao.setSession(session);
					componentDao.detachTestCase((TestCaseNode) child,
							context.getEnvironment().getTask().getRunConfig().getRunId());
					closeSession(session);
					break;
				case 2:
					saveFiles((ComponentNode) child);
					session = openSession();
					componentDao.setSession(session);
					componentDao.attachTestCase((ComponentNode) child,
							context.getEnvironment().getTask().getRunConfig().getRunId());
					closeSession(session);
					break;
				}
				context.postCaseStart(child);
				done = true;
			}

		}

		/**
		 * Writes nothing unless the test data has data or extra. Files go to
		 * reportDir/runId/endTimeText, so run 7 under /r gives /r/7/<endTime>/; mkdir creates one
		 * level only, so the report directory must already exist. Data entry 0 becomes name.xml
		 * and entry 1 name.xls, and extra entries are written as name.rar.
		 */
		public void saveFiles(ComponentNode child) {
			if (child.getTestData()
					.getData() == null
					&& child.getTestData()
							.getExtra() == null) {
				return;
			}
			String reportDir = context.getEnvironment().getTask().getRunConfig()
					.getReportDir();
			Integer intId = context.getEnvironment().getTask().getRunConfig().getRunId();
			String runDirectory = reportDir + File.separator + intId;
			File runFile = new File(runDirectory);
			if(!runFile.exists()){
				runFile.mkdir();			
			}
			String tempDirectory = runDirectory + File.separator
			+ child.getEndTimeText();
			File file = new File(tempDirectory);
			if (!file.exists()) {
				file.mkdir();
			}
			if (child.getTestData()
					.getData() != null) {
				byte[][] xFiles = child.getTestData()
						.getData();
				String xmlFileName = null;
				OutputStream os = null;
				try {
					for (int i = 0; i < xFiles.length; i++) {
						if (i == 0) {
							xmlFileName = tempDirectory + File.separator
								+ child.getName() + ".xml";
						} else if (i == 1) {
							xmlFileName = tempDirectory + File.separator
								+ child.getName() + ".xls";
						}
						File xmlFile = new File(xmlFileName);
						os = new FileOutputStream(xmlFile);
						os.write(xFiles[i]);
						os.close();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			
			if (child.getTestData()
					.getExtra() != null) {
				byte[][] xFiles = child.getTestData()
						.getExtra();
				String rarFileName = null;
				OutputStream os = null;
				try {
					for (int i = 0; i < xFiles.length; i++) {
						rarFileName = tempDirectory + File.separator
								+ child.getName() + ".rar";
						File rarFile = new File(rarFileName);
						os = new FileOutputStream(rarFile);
						os.write(xFiles[i]);
						os.close();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
				
		}
	}
	/**
	 * Sets state 1, which loadComponents requires, fills the role buffers, then loads components
	 * in passes, waiting up to 10 seconds on waitLock between them. Any exception records its
	 * message, sets run mode 2 and ends the task.
	 */
	private class UserRunTask implements Runnable {

		public void run() {
			state = 1;
			try {
				runUsers();
				while(!stopped){
					loadComponents();
				
					synchronized (waitLock) { 
						waitLock.wait(10000);
					}		
				}
			} catch (Exception e) {
			
					context.getEnvironment().getTask()
							.setErrorMessage(e.getMessage());
					context.setRunMode(2);
					log.error(e.getMessage());
			}
		}

	}
   /**
    * Recomputes statistics for the current case in its own session and posts them; failures are
    * only logged.
    */
   private class CalcTask implements Runnable {
		
		public void run(){ 
			try {
				runCase(currentCase, caseMap);
				
				context.postCaseStatus(statistics);
			} catch (Exception e) {
				log.error("Calculate com failed:", e);
			}
		}

	}
}
