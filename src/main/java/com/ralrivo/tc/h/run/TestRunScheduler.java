/*
 * Drives one test run on a cached thread pool. startRun counts components and role users inside
 * one connection, picks the run tag, seeds loadingComponents with the root and creates one user
 * pool per role, then starts RoleQueueTask, LoaderTask and a set of RecycleTask threads.
 * LoaderTask expands suites into readyRecords and publishes them one suite at a time into
 * runQueues, while outside workers wait on stateLock in splitRecords or takeReadyRecord until
 * their index has work. Finished components come back through enqueueRecord to the recycle
 * threads, which release them and their completed suites. The shared state field, the stopped flag
 * and the entries pushed by stopWorkers and endRun stop these loops.
 */
package com.ralrivo.tc.h.run;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.config.TestCenterState;
import com.ralrivo.tc.dao.CaseMapLoader;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.dao.TestCaseDao3;
import com.ralrivo.tc.param.CounterSet;
import com.ralrivo.tc.param.RunState;
import com.ralrivo.tc.param.SuiteNode;
import com.ralrivo.tc.param.TestCaseStatusHelper;
import com.ralrivo.tc.tester.TestRecord;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.testcase.TestNode;
import com.lormeria.testcase.ComponentNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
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

public class TestRunScheduler extends TestCaseStatusHelper {

	Logger logger = Logger.getLogger(TestRunScheduler.class);
	
	/**
	 * Upper bound read once at construction; loadComponents throws when componentCount exceeds it,
	 * which ends LoaderTask with an error.
	 */
	private final int maxComponentCount = TestCenterState.getMaxComsInQueue();
	
	/**
	 * Holds the queue of the suite currently being dispatched, keyed by the WL type of that
	 * suite's first component; splitRecords reads it by worker index, and loadComponents publishes
	 * the next suite only after this map is empty again or the run stopped.
	 */
	private final Map runQueues = Collections.synchronizedMap(new HashMap());
	
	/**
	 * Looked up by worker index in takeReadyRecord, which treats each value as a map from role
	 * name to a BlockingBuffer of components.
	 */
	private final Map roleMaps = Collections.synchronizedMap(new HashMap());
	
	/**
	 * Either the owner of an existing job record in create mode or "RUN_" plus the run sequence;
	 * every createTask and createJob call for role users passes it.
	 */
	private String runTag;
	
	/**
	 * Finished components handed over by enqueueRecord; remove waits at most 1000 ms and then
	 * throws, which lets each RecycleTask recheck stopped.
	 */
	private final Buffer pendingComponents = BlockingBuffer.decorate(
			new UnboundedFifoBuffer(), 1000L);
	
	/**
	 * LoaderTask waits on it for up to 10 seconds between loadComponents passes; endRun notifies
	 * it so the loop sees stopped sooner.
	 */
	private final Object loopLock = new Object();
	
	/**
	 * Monitor for workers waiting in splitRecords and takeReadyRecord; it is notified whenever a
	 * suite queue is published, when stopping and at the end of the run.
	 */
	private final Object stateLock = new Object();
	
	private final Object finishLock = new Object();
	
	/**
	 * Suites still to expand: startRun seeds it with the root, processComponent adds child suites
	 * and removes a suite once it has no ready children, and endRun sets it to null, which makes
	 * loadComponents return.
	 */
	private List loadingComponents;
	
	/**
	 * Every child suite that processComponent newly queues is also appended here.
	 */
	private List pendingChildren = new ArrayList();
	
	/**
	 * Components collected by processComponent in load order, created on first use; loadComponents
	 * dispatches them grouped by suite once loading is done.
	 */
	private List readyRecords;
	
	/**
	 * Maps each role user's test case and job case to the buffer filled with its children.
	 */
	private final Map componentBuffers = Collections.synchronizedMap(new HashMap());

	/**
	 * Pool of idle users (RunState) per role name, filled from startRun, queueForRun and
	 * RoleQueueTask; these buffers have no timeout, so remove blocks until a user is available.
	 */
	private final Map roleQueues = Collections.synchronizedMap(new HashMap());
		
	/**
	 * Reset and filled in startRun; supplies the component total and the role names that later
	 * code iterates.
	 */
	private final CounterSet statistics = new CounterSet();
	
	/**
	 * Requests for role users; RoleQueueTask blocks on it without a timeout.
	 */
	private final Buffer roleRequests = 
		BlockingBuffer.decorate(new UnboundedFifoBuffer());
	
	/**
	 * Starts at the component total and is lowered by one for each recycled component through
	 * adjustComponentCount.
	 */
	private int componentCount;
	
	ExecutorService executor = null;
	
	/**
	 * Set to 1 by LoaderTask, which loadComponents requires, to 4 by stopWorkers and to the final
	 * state by endRun; waiting workers return null when it is 3 or 4.
	 */
	private int state = 0;
	
	private RunContext2 runContext = null;
	
	private String runName;
	
	private TestCaseNode rootComponent;
	
	/**
	 * Earlier results as returned by mapByKeyInTx in startRun; result and kind are copied from its
	 * entries onto components and children before they are queued.
	 */
	private Map resultMap = new HashMap();
		
	/**
	 * Set only by endRun; ends the LoaderTask, RoleQueueTask and RecycleTask loops.
	 */
	private boolean stopped = false;
	
	/**
	 * RecycleTask instances; its size decides how many extra entries stopWorkers and endRun push
	 * into pendingComponents.
	 */
	private Vector workers  = new Vector();
	
	private final TestCaseDao3 testCaseDao = 
		DaoFactoryImpl.getInstance().getTestCaseDao3();
	
	private final TableNames sequenceService = 
		DaoFactoryImpl.getInstance().getTableNames();
	
	private final CaseMapLoader resultDao = 
		DaoFactoryImpl.getInstance().getCaseMapLoader();
	
	// 用于存放父结点的值
	private Map dataValues;
	
	/**
	 * Set when takeReadyRecord removes the last role entry of a worker's map together with its run
	 * queue; cleared at the start of takeReadyRecord and splitRecords and read by hasPendingRuns.
	 */
	private boolean pendingRemoved = false;
	
	/**
	 * Case map loaded in startRun and handed to the DAO through storeMap.
	 */
	private Map componentInfo = null; 
	
	
	
	public void fillRoleData(ComponentNode node){
		
		// Nothing to do until collectValues has created dataValues.
		if(dataValues==null){
			return ;
		}
		// Attributes and options always come from the node's root, also while walking the
		// ancestors below.
		Map var = node.getRootAttributes();
		Map option = node.getRootOptions();
		Object value = null;
		// First pass over the node's own warning names; the property name is the part after the
		// last ';', so "Login;Form;user" sets "user", and a name without ';' is used whole.
		List varNames = node.getWarnings();
		//下面的信息用于当前节点
		if(varNames!=null){
			Iterator it = varNames.iterator();
			while(it.hasNext()){
				String varName = (String)it.next();
				value = var.get(varName);
				if(value == null)
					continue;
				// The attribute value, not varName, is the dataValues key, so a property is set
				// only when that value equals a key stored by collectValues.
				Object hash_data = dataValues.get(value);
				
				if(hash_data!=null){
					node.setProperty(varName.substring(
							varName.lastIndexOf(";")+1), hash_data.toString());
				}
	        }
		}
		// Second pass walks every ancestor suite up to the root with the same lookup, using each
		// ancestor's warning names.
		TestCaseNode ctn = node.getSuite();

		// Errors during the ancestor walk are printed and swallowed; properties already set stay
		// on the node.
		try{
		while(ctn!=null){	
				varNames = ctn.getWarnings();
				if(varNames!=null){
					Iterator it = varNames.iterator();
					while(it.hasNext()){
						String varName = (String)it.next();
						logger.info("............getData............Name:"+ctn.getName());
						value = var.get(varName);	
						if(value == null)
							continue;
						Object hash_data = dataValues.get(value);
						// 递归取值
						while(option.get(varName)!=null){
							// Only the property name follows the option chain; hash_data was
							// already fetched for the unresolved name. If "A;x" maps to "B;y" and
							// nothing maps "B;y", the property set is "y".
							varName = ((String)option.get(varName)).toString();
						}
						if(hash_data!=null){
							node.setProperty(varName.substring(varName.lastIndexOf(";")+1), hash_data.toString());
						}
			        }
				}
			ctn = ctn.getSuite();
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		}
	
	public void collectValues(ComponentNode node){
		// Created on the first call; later calls add to or overwrite the same map, so values from
		// earlier nodes stay available to fillRoleData.
		if(dataValues==null){
			dataValues = null;
			dataValues = new HashMap();
		}
		// A message of the node itself is stored only when it begins with the node's name; the key
		// is the whole message and the value is the node's data item named by the text after the
		// last ';'.
		Vector messages = node.getMessages();
		if(messages!=null){
			Iterator it = messages.iterator();
			while(it.hasNext()){
				String value = (String)it.next();
				if(value.startsWith(node.getName())){
					dataValues.put(value,node.getDataItem(value.substring(
							value.lastIndexOf(";")+1)));
				}
			}	
		}
		
		try{
			TestCaseNode ctn = node.getSuite();
			Map option = node.getRootOptions();
		// Ancestor messages are resolved through the root options; the prefix test and the item
		// name use the resolved name, but the entry is stored under the unresolved one. Example:
		// ancestor message "Login;user" with option "Login;user" to "StepA;uid" on node "StepA"
		// stores dataValues["Login;user"] = node.getDataItem("uid").
		while(ctn!=null){
			messages = ctn.getMessages();
			if(messages!=null){
				Iterator it = messages.iterator();
				while(it.hasNext() ){					
					String value = (String)it.next();
					String value_f = value;
					// 递归取值
					while(option.get(value)!=null){
						value = ((String)option.get(value)).toString();
					}
					System.out.println(".......value:"+value+"...........ctn.getName:"+ctn.getName()+"");
					if(value.startsWith(node.getName())){
						
						dataValues.put(value_f,node.getDataItem(value.substring(
								value.lastIndexOf(";")+1)));
					}
				}	
			}	
			ctn =ctn.getSuite();
		}
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	
	// 添加运行结果截屏
	public void attachResultImage(ComponentNode node){
	
		// Works only in mode 1; in any other mode the node's test data is left as is.
		if(runContext.getSettings().getMode().intValue()!=1){
			return;
		}
		// When the image file is missing, nothing changes.
		String name = runContext.getSettings().getResultDir()+"/resultImage.gif";
		node.getTestData();	
		byte[] b_mp3 = null;
		File resultFile = null;
		FileInputStream input = null;
		resultFile = new File(name);
		if(resultFile.exists()){
		try{
			input = new FileInputStream(resultFile);
			// The byte array is sized by available() and filled with one read call.
			b_mp3 = new byte[input.available()];

			input.read(b_mp3,0,b_mp3.length);

			// The image and its label replace the last slot of the existing blob and label arrays,
			// e.g. with three blobs slot 2 is overwritten, so both arrays must already have at
			// least one slot.
			byte[][] bin_temp = node.getTestData().getBlobs();
			
			bin_temp[bin_temp.length-1] = b_mp3;
			
			node.getTestData().setBlobs(bin_temp);
			String[] label_temp = node.getTestData().getValues();
			label_temp[label_temp.length-1] = "运行结果屏幕";
			node.getTestData().setValues(label_temp);
		}catch(FileNotFoundException fe){
			fe.printStackTrace();
		}catch(IOException ie){
			ie.printStackTrace();
		}finally{	
			// The stream is closed in finally whether or not reading failed; I/O errors are only
			// printed.
			try{
				if(input!=null){
					input.close();
				}
			}catch(IOException ie){
				ie.printStackTrace();
			}
		}	
		}
	}
	
	/**
	 * 创建TestRunScheduler类的对象
	 * 
	 * @param rc
	 *            运行上下文对象
	 */
	public TestRunScheduler(RunContext2 rc) {
		// The cached pool gives one thread to RoleQueueTask, one to LoaderTask and one to each
		// RecycleTask, all started by startRun.
		executor = Executors.newCachedThreadPool();
		runContext = rc;
	}

	/**
	 * 统计运行组件
	 * 
	 * @param node
	 *            TestCaseNode
	 * @param map
	 *            任务表数据
	 * @throws Exception
	 */
	private void calculateComponents(TestCaseNode node, Map map)
			throws Exception {
		// Binds a fresh session to the shared DAO first, since applyParams works on the DAO's
		// current session.
		Session session = openSession();
		testCaseDao.setSession(session);
		this.testCaseDao.applyParams(node, map, statistics, this
				.runContext.getSettings().getController().getOwner()
				.getRunId());
		closeSession(session);
	}
	
	private void calculateWithConnection(TestCaseNode node, Map map, Connection con) throws Exception{
		// Same count as calculateComponents but inside the caller's connection; opening and
		// closing it is left to the caller.
		this.testCaseDao.applyParamsInTx(node, map, statistics, this
				.runContext.getSettings().getController().getOwner()
				.getRunId(),con);
	}

	/**
	 * 开始运行测试项目
	 * 
	 * @param name
	 *            测试项目名称
	 * @param node
	 *            根组件
	 * @param enableProperties
	 * @param owner
	 *            用户名
	 * @param createMode
	 * @throws Exception
	 */
	public void startRun(String name, TestCaseNode node, 
			Vector enableProperties, String owner, 
			boolean createMode)  throws Exception {
		
		this.runName = name;
		rootComponent = node;
		// Synchronized list; processComponent adds and removes entries on the loader thread.
		this.loadingComponents = Collections.synchronizedList(new ArrayList());
		
		Integer runId = runContext.getSettings().getController()
								.getOwner().getRunId();
		int sequence = 0;
		Session session = null;
		Connection con = null;
		
		try{
			// The per-run sequence number becomes part of the default run tag.
			sequence = sequenceService.findRow("run",runId.intValue());
		
			// One session connection serves every in-transaction DAO call of this setup and is
			// closed in finally, also when setup fails.
			session = openSession();
			con = session.connection();
		
			// Counters are reset so the totals describe only this calculation.
			statistics.reset();
			resultMap = testCaseDao.mapByKeyInTx(runId,con);
			calculateWithConnection(rootComponent, resultMap,con);
			runContext.setCurrentLine(statistics);
			logger.info("统计分析结束: 总用例数："+this.statistics.getRunCount()+" 总组件数："+
					this.statistics.getTotal()+" 总角色数："+this.statistics.getNameCountMap());
		
			// A run with no components fails before any thread is started.
			if (statistics.getTotal() == 0) {
				throw new Exception("没有运行组件！");
			}

			componentCount = statistics.getTotal();
		
			TestRecord record = null;
		
			// An existing job is reused only in create mode, its owner becoming the tag; otherwise
			// a sequence of 42 gives "RUN_42".
			record = this.testCaseDao.findJobInTx(name,con,runId);
			if (record != null && createMode) {
				runTag = record.getOwner();
			} else {
				runTag = "RUN_" + sequence;
			}
		
			testCaseDao.checkPermissionInTx("",runTag,name,node,owner,createMode,runId,
			runContext.getSettings().getController().getOwner().getUserName(),con);
		
			// The root is the only entry when loading starts; loadComponents expands it.
			node.setState(TestNode.STATE_QUEUED);
			loadingComponents.add(node);
			
			componentInfo = resultDao.loadCaseMap(rootComponent,runId,con);
			testCaseDao.storeMap(componentInfo);
		
			// One empty user pool per role counted in statistics; runRoleUsers later fills each.
			String[] componentNames = statistics.getNames();
			for (int i = 0; i < componentNames.length; i++) {
				roleQueues.put(componentNames[i], BlockingBuffer
					.decorate(new UnboundedFifoBuffer()));
			}
		}finally{
			if(con!=null){
				con.close();
			}
			if(session!=null){
				session.close();
			}
		}	
		
		// Threads start only after setup succeeded; LoaderTask sets state to 1 itself before
		// loading.
		executor.execute(new RoleQueueTask());
		// 通知队列加载组件
		executor.execute(new LoaderTask());
		
		// getFinishedComProcessorCount decides how many recycle threads consume pendingComponents.
		workers = new Vector();
		// 创建回收组件的线程
		for (int i = 0; i < TestCenterState.getFinishedComProcessorCount(); i++) {
			RecycleTask rt = new RecycleTask();
			workers.add(rt);
			executor.execute(rt);
		}
	}

	/**
	 * 有效的运行组件
	 *  
	 * @param rs
	 * @return
	 * @throws Exception
	 */
	public RunState takeReadyRecord(RunState rs) throws Exception {
		// Picks the next user and component buffer for the worker at rs's index, or returns null
		// when the run is stopping.
		pendingRemoved = false;
		Map map = (Map) roleMaps.get(rs.getIndex());
		// Waits on stateLock without timeout until roleMaps has a map for this index; any
		// notifyAll on stateLock wakes it, and state 3 or 4 ends the wait with null.
		while (map == null) {
			synchronized (stateLock) {
				if (state == 3 || state == 4) {
					return null;
				}
				stateLock.wait();
				if (state == 3 || state == 4) 
					return null;
				map = (Map) roleMaps.get(rs.getIndex());
			}
		}
		if (state == 3 || state == 4) {
			return null;
		}
		RunState next = null;
		// A worker holding a role but no user takes one from that role's pool, blocking until one
		// exists, and copies its fields into rs; with no pool a user is provisioned directly by
		// prepareRoleUser.
		if (!rs.getDescription().equals("") && rs.getTestCase() == null) {
			Buffer queue = (Buffer) roleQueues.get(rs.getDescription());
			if (queue == null) {
				prepareRoleUser(rs);
			} else {
				next = (RunState) queue.remove();
				rs.setDescription(next.getDescription());
				rs.setName(next.getName());
				rs.setTestCase(next.getTestCase());
				rs.setReferenceCase(next.getReferenceCase());
				rs.setInBuffer(next.getInBuffer());
				rs.setOutBuffer(next.getOutBuffer());
			}
		}
		Buffer queue = null;
		// Choice order: the worker's own role buffer if not empty; then, for a worker with a role,
		// the role-less "" buffer through a new RunState with the same index; then the first other
		// role with a non-empty buffer. E.g. an empty "admin" buffer and "" holding 2 components
		// give a fresh RunState carrying the "" buffer.
		BlockingBuffer buffer = (BlockingBuffer) map.get(rs.getDescription());
		if (buffer != null && buffer.size() != 0) {
			next = rs;
		} else {
			if (!rs.getDescription().equals("")) {
				buffer = (BlockingBuffer) map.get("");
				if (buffer != null && buffer.size() > 0) {
					next = new RunState();
					next.setIndex(rs.getIndex());
				}
			}
			if (next == null) {
				String[] roles = statistics.getNames();
				for (int i = 0; i < roles.length; i++) {
					if (roles[i].equals(rs.getDescription())) {
						continue;
					}
					buffer = (BlockingBuffer) map.get(roles[i]);
					if (buffer == null || buffer.size() <= 0) {
						continue;
					}
					queue = (Buffer) roleQueues.get(roles[i]);
					// Taking a user for another role blocks until that role's pool has one; the
					// role's entry is then dropped from the worker's map.
					next = (RunState) queue.remove();
					next.setIndex(rs.getIndex());
					map.remove(roles[i]);
					// When the worker's map runs empty its run queue is removed and pendingRemoved
					// set, so hasPendingRuns reports false.
					if (map.size() == 0) {
						runQueues.remove(new Integer(rs.getIndex()));
						pendingRemoved = true;
					}
					break;
				}
			}
		}
		if (next != null) {
			// The chosen buffer travels with the result as its error buffer; null comes back when
			// no buffer had work.
			next.setErrBuffer(buffer);
		}
		return next;
	}

	/**
	 * 分割加工记录
	 * 
	 * @param rs
	 *            运行状态
	 * @return 加工记录
	 * @throws Exception
	 */
	public Vector splitRecords(RunState rs) throws Exception {
		// Drains the run queue of the worker's index into one RunState per run of consecutive
		// components sharing a role.
		pendingRemoved = false;
		Buffer queue = (Buffer) runQueues.get(rs.getIndex());
		// Same wait as in takeReadyRecord, on runQueues instead of roleMaps.
		while (queue == null) {
			synchronized (stateLock) {
				if (state == 3 || state == 4) {
					return null;
				}
				stateLock.wait();
				if (state == 3 || state == 4) {
					return null;
				}
				queue = (Buffer) runQueues.get(rs.getIndex());
			}
		}
		if (state == 3 || state == 4) {
			return null;
		}
		String lastRole = null;
		RunState prs = null;
		BlockingBuffer buffer = null;
		Vector list = new Vector(queue.size());
		while (queue != null && queue.size() > 0) {
			ComponentNode ctn = (ComponentNode) queue.remove();
			// A new group starts whenever the role changes, so roles A, A, "", A give three
			// RunStates holding 2, 1 and 1 components, and the second A group takes a second user
			// from the pool.
			if (lastRole == null || !lastRole.equals(ctn.getRole())) {
				if (!ctn.getRole().equals("")) {
					Buffer roleQueue = (Buffer) roleQueues.get(ctn.getRole());
					// A role with no pool gets a user provisioned on the spot; otherwise remove
					// blocks until the pool has one.
					if (roleQueue == null) {
						prs = new RunState();
						prs.setIndex(rs.getIndex());
						prs.setDescription(ctn.getRole());
						prepareRoleUser(prs);
					} else {
						prs = (RunState)roleQueue.remove();
						prs.setIndex(rs.getIndex());
					}
				} else {
					// Components without a role get a bare RunState with no user.
					prs = new RunState();
					prs.setDescription(ctn.getRole());
					prs.setIndex(rs.getIndex());
				}
				lastRole = ctn.getRole();
				// Each group gets its own fresh buffer, attached as the RunState's error buffer.
				buffer = (BlockingBuffer) BlockingBuffer.decorate(
						new UnboundedFifoBuffer());
				prs.setErrBuffer(buffer);
				list.add(prs);
			}
			buffer.add(ctn);
		}
		// The emptied queue stays in runQueues until removeRunQueue drops it, which loadComponents
		// waits for before publishing the next suite.
		return list;
	}

	public boolean hasPendingRuns() {
		// False once takeReadyRecord removed the worker's last role entry, or when no suite queue
		// is published.
		if (pendingRemoved || runQueues.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * 加入组件进入pending
	 * 
	 * @param ctn
	 *            ComponentNode
	 * @param state
	 *            int
	 */
	public void enqueueRecord(ComponentNode ctn, int state) {
		// The state is set before the component becomes visible to the recycle threads.
		ctn.setState(state);
		pendingComponents.add(ctn);
	}
	
	private void appendPath(TestCaseNode node, StringBuffer sb){
		
		// Appends "_" and the name of the node and of every ancestor, innermost first: suite S
		// under P under R adds "_S_P_R".
		sb.append("_").append(node.getName());
		if(node.getSuite()!=null){
			appendPath(node.getSuite(),sb);
		}
	}
	
	private void loadComponents() throws Exception {
		logger.info("加载组件开始");
		// Runs only while state is 1, i.e. after LoaderTask started it.
		if (this.state != 1) {
			return;
		}

		if (componentCount > maxComponentCount) {
			throw new Exception("运行组件个数大于系统默认最大组件个数!");
		}

		// Null after endRun, so later calls return at once.
		if (this.loadingComponents == null) {
			return;
		}
		
		boolean allLoaded = false;
		Connection con = null;
		Session session = openSession();
		try {
			
			con = session.connection();
			// Autocommit is off so the DAO work of all loading passes is committed together when
			// loading completes, and rolled back on error.
			con.setAutoCommit(false);
			
			while (this.loadingComponents != null
					&& this.loadingComponents.size() > 0) {
				// After dispatch the loop only sleeps 10 seconds per pass until endRun clears the
				// list or it empties.
				if (allLoaded) {
					logger.info(runContext.getSettings().getController()
							.getName()
							+ "执行中,每10秒刷新一次");
					Thread.sleep(10000);
					continue;
				}
				Vector fileChain = new Vector();
				Vector components = new Vector();
				boolean updatePacket = true;
				// Entries are partitioned before any is processed, since processComponent adds to
				// and removes from this list. Type 1 entries are processed before type 0; other
				// types are not processed but still keep the pass from counting as all failed.
				for (int i = 0; i < this.loadingComponents.size(); i++) {
					TestCaseNode ctn = (TestCaseNode) this.loadingComponents
							.get(i);
					if (ctn.isFailed()) {
						continue;
					}
					// updatePacket stays true only when every entry at the start of the pass
					// reports isFailed; that pass commits and dispatches readyRecords.
					updatePacket = false;
					if (ctn.getType() == 0) {
						fileChain.add(ctn);
					} else if (ctn.getType() == 1) {
						components.add(ctn);
					}
				}
				for (TestCaseNode node : (Vector<TestCaseNode>) components) {
					processComponent(node,con);
				}
				for (TestCaseNode node : (Vector<TestCaseNode>) fileChain) {
					processComponent(node,con);
				}
				if (updatePacket && !allLoaded) {
					allLoaded = true;
					con.commit();
			
					if (this.readyRecords != null && readyRecords.size() > 0) {
						logger.info("...................所有运行组件加载完毕,数量为："
								+ readyRecords.size());
						String lastSuiteName = "";
						Buffer queue = null;
						
						SuiteNode resultNode;
						
						for (ComponentNode ctn : (List<ComponentNode>) readyRecords) {
							
							// Result and kind from earlier results are copied onto the component
							// by its iteration number before queuing.
							resultNode = (SuiteNode)resultMap.get(ctn.getIterationNumber());
							
							if(resultNode!=null){
								ctn.setResult(resultNode.getResult());
								ctn.setPosition(resultNode.getKind());
							}
							
							// Consecutive components of the same suite share one queue; "" serves
							// as "no suite yet".
							if (!("".equals(lastSuiteName))
									&& lastSuiteName.equals(ctn.getSuite()
											.getName())) {
								queueForRun(ctn, lastSuiteName, queue);
								continue;
							}
							// Before a new suite starts, workers are woken for the previous one
							// and the loader polls every 5 seconds until every run queue is
							// removed or the run stopped, so one suite's queue is published at a
							// time.
							if (!("".equals(lastSuiteName))) {
								synchronized (stateLock) {
									stateLock.notifyAll();

								}
								while (!stopped && runQueues.size() != 0) {
									logger.info(runContext.getSettings()
											.getController()
											.getName()
											+ " "
											+ lastSuiteName
											+ " 等待用例执行中");
									Thread.sleep(5000);
								}
							}
							// The new queue is registered under the first component's WL type;
							// suites S1, S1, S2 put two components in one queue, wait for it to
							// go, then put one in a second queue.
							queue = BlockingBuffer
									.decorate(new UnboundedFifoBuffer());
							runQueues.put(ctn.getWLType(), queue);
							lastSuiteName = ctn.getSuite().getName();
							
							queueForRun(ctn, lastSuiteName, queue);
						}
						// Wakes workers for the last suite.
						synchronized (stateLock) {
							stateLock.notifyAll();
						}
					}
				}
			}
			if(rootComponent.getState() == TestNode.STATE_PASSED || rootComponent.getState() == TestNode.STATE_FAILED)
				System.out.println("_运行结束");
			
		} catch (Exception ex) {
			// On any error the transaction is rolled back and only the message is rethrown, which
			// LoaderTask records as the run's error.
			con.rollback();
			throw new Exception(ex.getMessage());
		} finally {
			closeResources(con, session);
		}
	}

	private void queueForRun(ComponentNode ctn, String suiteName, Buffer queue)
			throws InterruptedException {
		Integer wlType = ctn.getWLType();
		logger.debug("增加组件[" + ctn.getName() + "]到待运行列表：" + "WL：["
				+ wlType + "] Role: [" + ctn.getRole() + "]");
		// The first component of a role without a pool creates an empty pool and posts a request
		// with running set, so RoleQueueTask provisions a user for it.
		if (!ctn.getRole().equals("")
				&& (Buffer) roleQueues.get(ctn.getRole()) == null) {
			Buffer userQueue = BlockingBuffer
					.decorate(new UnboundedFifoBuffer());
			roleQueues.put(ctn.getRole(), userQueue);
			RunState cq = new RunState();
			cq.setDescription(ctn.getRole());
			cq.setRunning(true);
			roleRequests.add(cq);
		}
		queue.add(ctn);
		// State 5 is set after the component is in the queue.
		ctn.setState(5);
	}

	public void notifyFinished() {
		synchronized (finishLock) {
			finishLock.notifyAll();
		}
	}

	private int processComponent(TestCaseNode node, Connection con) throws Exception {
		ComponentNode ctn = null;
		int count = 0;
		
		TestCaseNode runNode = null;
		Vector children;
		
		// Failed nodes skip the assignment check and go straight to listing their children.
		if (!node.isFailed()) {
			// isAssigned runs in the loading connection before getReadyChildCount is read.
			testCaseDao.isAssigned(con,node, this.runContext.getSettings()
					.getController().getOwner().getRunId());
			logger.debug("Number of Ready Child :"
					+ node.getReadyChildCount()
					+ " of" + node.getName());
			// A suite with no ready children leaves the loading list and is marked running and
			// announced instead of being expanded.
			if (node.getReadyChildCount() == 0) {
				this.loadingComponents.remove(node);
				node.setState(TestNode.STATE_RUNNING);
				markRunStatus(node);
				runContext.fireCaseStarted(node);
				return 0;
			}
		}

		// Otherwise every assigned child is read: components go to readyRecords, and child suites
		// join the loading list once, thanks to the contains check, marked queued. The node itself
		// stays listed and is reconsidered next pass.
		children = this.testCaseDao.listAssigned(con,node, null, this.runContext.getSettings()
				.getController().getOwner().getRunId());
		
		for (TestNode record: (Vector<TestNode>)children) {
			if (record instanceof ComponentNode) {
				//在循环中加载组件
				ctn = (ComponentNode) record;
				if (this.readyRecords == null) {
					this.readyRecords = new ArrayList();
				}
				this.readyRecords.add(ctn);									
			} else {
				runNode = (TestCaseNode) record;
				if (!this.loadingComponents.contains(runNode)) {
					this.loadingComponents
							.add(runNode);
					runNode.setState(TestNode.STATE_QUEUED);
					this.pendingChildren.add(runNode);
					}
				}
			}
			
		return count;
	}

	
	private boolean runRoleUsers() throws Exception {
		
		// Tops up every role pool within one connection; called when LoaderTask starts and after
		// each role request.
		Iterator iterator = roleQueues.entrySet().iterator();
		
		logger.info("***************************************************运行角色用户");
		
		Map.Entry entry = null;
		Session session =null;
		Connection connection = null;
		 
		try{
			session = openSession();
			connection = session.connection();

			while (iterator.hasNext()) {
				entry = (Map.Entry) iterator.next();
				logger.info("*****************************user_entry:"+((Buffer) entry.getValue()).size());
				// Each role pool is topped up until it holds getMaxUsesPerRole users, or
				// until no further user can be created.
				while (((Buffer) entry.getValue()).size() < TestCenterState
						.getMaxUsesPerRole()) {
					RunState user = new RunState();
					user.setDescription((String) entry.getKey());
					logger.info(".........user_entry.getKey():"+(String) entry.getKey());
					// createTaskInTx yields a test case for the role, or null when no further user
					// can be had; null on an empty pool is an error, otherwise the role keeps what
					// it has. E.g. a limit of 3 with one pooled user creates up to two more.
					TestCaseNode testCase = testCaseDao.createTaskInTx(
							(String) entry.getKey(), 
							null, 
							runTag, 
							runContext.getSettings().getController()
										.getOwner().getRunId(),connection);

					if (testCase == null) {
						logger.info("*****************************user_entry.getKey():"+(String) entry.getKey()+"_____________runid:"+runContext.getSettings().getController()
								.getOwner().getRunId());
						if (((Buffer) entry.getValue()).size() == 0) {
							throw new Exception("运行错误: 角色["
									+ (String) entry.getKey() + "] 没有用户");
						}
						break;	
					}

					// The user name comes from the test case's remark and is then used to create
					// the matching job case.
					user.setName(testCase.getRemark());
					user.setTestCase(testCase);
					testCase.setState(TestNode.STATE_RUNNING);
					TestCaseNode jobCase = testCaseDao.createJobInTx(
							(String) entry.getKey(), 
							user.getName(),
							runTag, 
							runContext.getSettings().getController()
										.getOwner().getRunId(),connection);
					user.setReferenceCase(jobCase);
					jobCase.setState(TestNode.STATE_RUNNING);
					user.setRunning(false);
					Buffer pending = BlockingBuffer
							.decorate(new UnboundedFifoBuffer());
					Buffer failed = BlockingBuffer
							.decorate(new UnboundedFifoBuffer());
					// Both cases are expanded into their own buffers in the same connection and
					// registered in componentBuffers before the user joins the pool.
					prepareComponentWith(testCase, pending,connection);
					prepareComponentWith(jobCase, failed,connection);
					user.setInBuffer((BlockingBuffer) pending);
					user.setOutBuffer((BlockingBuffer) failed);
					componentBuffers.put(testCase, pending);
					componentBuffers.put(jobCase, failed);
					((Buffer) entry.getValue()).add(user);

					// This check fires only if the pool has grown past the limit.
					if (((Buffer) entry.getValue()).size() > TestCenterState
							.getMaxUsesPerRole()) {
						throw new Exception("角色用户数设置过小，目前为："
								+ TestCenterState.getMaxUsesPerRole()
								+ "<br/>请重新设置！");
					}
				}
			}
		}finally{
			logger.info("***************************************************session close");
			closeResources(connection, session);
		}
		// The result is always false.
		return false;
	}

	private boolean prepareRoleUser(RunState rs) throws Exception {
		Integer runId = this.runContext.getSettings().getController()
				.getOwner().getRunId();
		// A user already named on rs gets its counter set to 0 before a user is requested again.
		if (!rs.getName().equals("")) {
			Session session_c = openSession();
			testCaseDao.setSession(session_c);
			testCaseDao.setCounter(rs.getDescription(), rs.getName(), 0, runId);
			closeSession(session_c);
		}

		// Each DAO call gets its own session bound through setSession, because the DAO works on
		// one current session.
		Session session = openSession();
		testCaseDao.setSession(session);
		// 角色、名称、实例
		TestCaseNode testCase = testCaseDao.createTask(rs.getDescription(), rs
				.getName(), runId, runTag);

		closeSession(session);

		// With no user, rs keeps its previous test case and buffers and false is returned.
		if (testCase == null) {
			logger.warn("运行错误: 角色[" + rs.getDescription() + "] 没有用户");
			return false;
		}
		testCase.setState(TestNode.STATE_RUNNING);
		rs.setTestCase(testCase);
		Buffer pending = BlockingBuffer.decorate(new UnboundedFifoBuffer());
		// The name is replaced by the new test case's remark before createJob, so the job is
		// created for the user just assigned.
		rs.setName(testCase.getRemark());
		Session session1 = openSession();
		testCaseDao.setSession(session1);
		TestCaseNode jobCase = testCaseDao.createJob(rs.getDescription(), rs
				.getName(), this.runContext.getSettings().getController()
				.getOwner().getRunId(), runTag);
		closeSession(session1);

		jobCase.setState(TestNode.STATE_RUNNING);
		rs.setReferenceCase(jobCase);
		Buffer failed = BlockingBuffer.decorate(new UnboundedFifoBuffer());
		// Buffers are filled through separate sessions opened by prepareComponent, unlike
		// runRoleUsers, which shares one connection.
		prepareComponent(testCase, pending);
		prepareComponent(jobCase, failed);
		rs.setInBuffer((BlockingBuffer) pending);
		rs.setOutBuffer((BlockingBuffer) failed);
		componentBuffers.put(testCase, pending);
		componentBuffers.put(jobCase, failed);

		rs.setRunning(false);
		return true;
	}

	public void stopWorkers() throws Exception {
		// Setting state 4 before notifying makes every waiting worker return null.
		state = 4;
		synchronized (stateLock) {
			stateLock.notifyAll();
		}
		logger.info("等待WL运行结束");
		int counter = runContext.countRunning();
		int cycleFlag = 0;
		int waitTime = 0;
		// Polls the running WL count each second; after every 11 polls waiters are notified again,
		// and after the third such round, about 33 seconds, it stops waiting even if some are
		// still running.
		while (counter > 0) {
			logger.info("还有[" + counter + "]个WL在运行1\ufffd7");
			Thread.sleep(1000);
			counter = runContext.countRunning();
			cycleFlag++;
			if (cycleFlag > 10) {
				synchronized (stateLock) {
					stateLock.notifyAll();
					waitTime++;
					cycleFlag = 0;
				}
			}
			if (waitTime == 3) {
				break;
			}
		}
		logger.info("终止线程");
		// One entry per recycle thread plus one, and a fresh RunState for RoleQueueTask, so
		// blocked removals return; RoleQueueTask exits on a request whose description is null or
		// empty.
		pendingComponents.add(EMPTY_TEXT);
		for (int i = 0; i < workers.size(); i++) {
			pendingComponents.add(EMPTY_TEXT);
		}
		roleRequests.add(new RunState());
	}

	public void endRun(int lastState) {
		try {
			// stopped is set first and the loader woken so no new loading pass starts.
			this.stopped = true;
			synchronized (loopLock) {
				loopLock.notifyAll();
			}
			this.runContext.fireCaseStarted(this.rootComponent);
			for (int i = 0; i < this.workers.size(); i++) {
				pendingComponents.add(EMPTY_TEXT);
			}

			// The final state is stored before the last notify, so woken workers see it; state 3
			// or 4 makes them return null.
			state = lastState;

			// Touching and syncing the root with the elapsed text is best effort: failures are
			// only logged.
			Session session = openSession();
			testCaseDao.setSession(session);
			testCaseDao.touchTestCase(this.rootComponent, this.runContext
					.getSettings().getController().getOwner().getRunId());
			testCaseDao.syncWithSession(this.rootComponent, this.runContext
					.getSettings().getElapsedText(), session,
					this.runContext.getSettings().getController()
							.getOwner().getRunId());
			closeSession(session);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
		}
		// The task state update runs outside that try, so its failure reaches the caller.
		Session session = openSession();
		this.testCaseDao.setSession(session);
		this.testCaseDao.updateTaskState(this.runName, lastState,
				runContext.getSettings().getController().getOwner()
						.getRunId());
		closeSession(session);
		// Clearing the list makes any later loadComponents call return at once.
		this.loadingComponents = null;
		runContext.stopRun(lastState);
		synchronized (stateLock) {
			stateLock.notifyAll();
		}
	}

	public void submitRoleRequest(RunState rs, boolean running) {
		// running true asks RoleQueueTask to provision a new user through prepareRoleUser before
		// pooling rs; false returns rs to its role's pool as is.
		rs.setRunning(running);
		roleRequests.add(rs);
	}

	public void removeRunQueue(RunState rs) {
		// Removing the last queue lets loadComponents publish the next suite.
		runQueues.remove(new Integer(rs.getIndex()));
	}

	private void clearRoleQueues() {
		// Empties every pool, taking its size first, and sets each user's counter back to 0 in its
		// own session.
		if (roleQueues.size() > 0) {
			Collection cs = roleQueues.values();
			Iterator iterator = cs.iterator();
			Buffer queue = null;
			while (iterator.hasNext()) {
				queue = (Buffer) iterator.next();
				int count = queue.size();
				for (int i = 0; i < count; i++) {
					RunState rs = (RunState) queue.remove();
					Session session = openSession();
					testCaseDao.setSession(session);
					testCaseDao.setCounter(rs.getDescription(), rs.getName(),
							0, runContext.getSettings().getController()
									.getOwner().getRunId());
					closeSession(session);
				}
			}
		}
	}

	public boolean prepareComponent(TestCaseNode node, Buffer queue)
			throws Exception {
		boolean completed = false;

		// A node that markRunStatus reports as done gets only EMPTY_TEXT in its buffer and true is
		// returned; every other path returns false.
		if (markRunStatus(node)) {
			queue.add(EMPTY_TEXT);
			completed = true;
			return completed;
		}
		Session session = openSession();
		testCaseDao.setSession(session);

		// Children are listed in a separate session and get result and kind from resultMap by
		// getClazz before all are queued and marked queued.
		Vector children = testCaseDao.listByIds(node, null, runContext
				.getSettings().getController().getOwner().getRunId());

		closeSession(session);
		SuiteNode rs;
		for (int i = 0; i < children.size(); i++) {
			rs = (SuiteNode) resultMap.get(((TestNode) children.get(i))
					.getClazz());
			if(rs!=null){
				((TestNode) children.get(i)).setResult(rs.getResult());
				((TestNode) children.get(i)).setPosition(rs.getKind());
			}else
				continue;
		}

		if (children.size() > 0) {
			queue.addAll(children);
			for (int i = 0; i < children.size(); i++) {
				((TestNode) children.get(i)).setState(TestNode.STATE_QUEUED);
			}
		} else {
			completed = false;
		}

		return completed;
	}
	
	public boolean prepareComponentWith(TestCaseNode node, Buffer queue,Connection connection)
		throws Exception {
	
	boolean completed = false;

	// Same steps as prepareComponent but in the caller's connection, matching earlier results by
	// iteration number.
	if (markRunStatus(node)) {
		queue.add(EMPTY_TEXT);
		completed = true;
		return completed;
	}
	
	Vector children = testCaseDao.listByIdsInTx(node, null, runContext
				.getSettings().getController().getOwner().getRunId(),connection);

	SuiteNode rs;
	for (int i = 0; i < children.size(); i++) {
			
		rs = (SuiteNode) resultMap.get(((TestNode) children.get(i)).getIterationNumber());
		if(rs!=null){
			((TestNode) children.get(i)).setResult(rs.getResult());
			((TestNode) children.get(i)).setPosition(rs.getKind());
		}else{
			continue;
		}
	}

	if (children.size() > 0) {
		queue.addAll(children);
		for (int i = 0; i < children.size(); i++) {
			((TestNode) children.get(i)).setState(TestNode.STATE_QUEUED);
			}
		} else {
		completed = false;
		}

	return completed;
}
	
	/**
	 * Synchronized because several RecycleTask threads decrement the count concurrently.
	 */
	private synchronized void adjustComponentCount(int delta) {
		componentCount = componentCount + delta;
	}

	// Private Classes

	private class LoaderTask implements Runnable {

		public void run() {
			// State 1 lets loadComponents run; users are pooled before loading starts.
			state = 1;
			try {
				runRoleUsers();
				// Repeats loading every 10 seconds, or sooner when endRun notifies loopLock.
				while (!stopped) {
					loadComponents();
					synchronized (loopLock) {
						loopLock.wait(10000);
					}
				}
			} catch (Exception ex) {
				// Any failure ends the loader, records the message on the controller and sets the
				// run state to 2.
				runContext.getSettings().getController().setErrorMessage(
						ex.getMessage());
				runContext.setState(2);
				logger.error(ex.getMessage());
			}
		}
	}
	
	private class StatisticsTask implements Runnable{
		public void run(){
			try{
				// Recounts in its own session and republishes the counters to the run context.
				calculateComponents(rootComponent, resultMap);
				runContext.setCurrentLine(statistics);
			}catch(Exception ex){
					logger.error("Calculate com failed:",ex);
			}
		}
	}

	private class RoleQueueTask implements Runnable {

		public void run() {
			try {
				while (!stopped) {

					// Blocks until a request arrives; a request with null or empty description
					// ends the thread.
					RunState cq = (RunState) roleRequests.remove();

					// 角色为空时结束线程
					if (cq.getDescription() == null
							|| cq.getDescription().equals("")) {
						logger.info("********************************cq.getRole():null");
						break;
					}
					// 获得更多用户给某个角色
					if (cq.isRunning()) {

						// Requests flagged running get a new user first; if none is available the
						// request is dropped.
						if (!prepareRoleUser(cq)) {
							continue;
						}
					}
					// The user goes back to its role's pool, creating the pool if needed, and then
					// all pools are topped up.
					Buffer queue = (Buffer) roleQueues.get(cq.getDescription());
					if (queue == null) {
						queue = BlockingBuffer
								.decorate(new UnboundedFifoBuffer());
						roleQueues.put(cq.getDescription(), queue);
					}
					queue.add(cq);
					runRoleUsers();
				}
			} catch (Exception ex) {
				// Any exception ends this thread and marks the run with state 2.
				runContext.getSettings().getController().setErrorMessage(
						ex.getMessage());
				runContext.setState(2);
				logger.error("recycle user failed", ex);
			}
		}
	}

	private class RecycleTask implements Runnable {


		/**
		 * One releaser per suite path, so each suite is released at most once by this thread; the
		 * map belongs to each RecycleTask, not to the scheduler.
		 */
		private HashMap pathMap = new HashMap();
		
		private boolean isFinished(TestCaseNode root) {
			// Sets sequence 2, or 3 once a failed or check-failed child is seen, and returns false
			// at the first child still ready, queued or running. Children PASSED, FAILED, RUNNING
			// give sequence 3 and false; no children give 2 and true.
			boolean compeleted = true;

			root.setSequence(2);
			
			Enumeration enumeration = root.children();
			
			while (enumeration.hasMoreElements()) {
				TestNode node = (TestNode) enumeration.nextElement();
				if (node.getState() == TestNode.STATE_READY
						|| node.getState() == TestNode.STATE_QUEUED
						|| node.getState() == TestNode.STATE_RUNNING) {
					compeleted = false;
					break;
				}
				if (node.getState() == TestNode.STATE_FAILED
						|| node.getState() == TestNode.STATE_CHECK_FAILED) {
					root.setSequence(3);
				}
			}
			return compeleted;
		}

		public void run() {
			
			System.out.println("********************************\n*********回收组件**********\n*************");
			
			ComponentReleaser releaser = null;
			
			StringBuffer sb = new StringBuffer();
			
			// remove waits at most 1000 ms and throws when nothing came, which the catch logs, so
			// stopped is rechecked about every second.
			while (!stopped) {
				try {
					ComponentNode ctn = (ComponentNode) pendingComponents.remove();
					// Null entries and entries with an empty name are skipped without changing
					// componentCount.
					if (ctn == null || ctn.getName().equals("")) {
						continue;
					}
					adjustComponentCount(-1);
					System.out.println(".....ctn.getName():"+ctn.getName());
					// The component itself always gets a fresh releaser.
					new ComponentReleaser().releaseComponent(ctn);
					
					sb.delete(0,sb.length());
					TestCaseNode suite = ctn.getSuite();
					// Walks up while each ancestor suite is finished; its key is the suite's value
					// plus appendPath, e.g. value "V" for S under R gives "V_S_R".
					while(suite!=null&&isFinished(suite)){
						sb.delete(0,sb.length());
						sb.append(suite.getValue());
						appendPath(suite,sb);
						releaser = (ComponentReleaser)pathMap.get(sb.toString());
						
						if(releaser == null){
							releaser = new ComponentReleaser();
							pathMap.put(sb.toString(),releaser);
						}
						
						releaser.releaseComponent(suite);
						suite = suite.getSuite();
					}
					// When markRunStatus reports the root done, the run ends with state 3 and the
					// root is announced.
					if(markRunStatus(rootComponent)){
						logger.info(".......................运行结束");
						endRun(3);
						runContext.fireCaseStarted(rootComponent);
					}
				} catch (Exception ex) {
					logger.error("release component failed", ex);
				}
			}
		}
	}	
	
	private class ComponentReleaser{
	
		/**
		 * Set after the first release; later calls on the same releaser do nothing.
		 */
		public boolean done = false;
	
		private void releaseComponent(TestNode node) {
			Session session = null;
			
			if(done)
				return;

			// Types 0 and 1 detach a test case and type 2 a file, each in its own session; any
			// other type is only announced and marked done.
			switch (node.getType()) {
				case 0:
					session = openSession();
					testCaseDao.setSession(session);
					testCaseDao.detachTestCase(
							(TestCaseNode) node, runContext.getSettings()
									.getController().getOwner().getRunId());
					closeSession(session);
					break;
				case 1:
					session = openSession();
					testCaseDao.setSession(session);
					testCaseDao.detachTestCase(
							(TestCaseNode) node, runContext.getSettings()
									.getController().getOwner().getRunId());
					closeSession(session);
					break;
				case 2:
					session = openSession();
					testCaseDao.setSession(session);
					testCaseDao
							.detachFile(
									(ComponentNode) node,
									runContext.getSettings().getController()
											.getOwner().getRunId());
								
					closeSession(session);
					break;
				default:
					break;
			}
		
			runContext.fireCaseStarted(node);
			done = true;
		}
	}

	public Session openSession(){
		
		// Each call takes its session from HibernateSessionFactory; callers close it.
		return HibernateSessionFactory.getSession();
	
	}
	
	public void closeSession(Session session){
		
		if(session!=null){
			session.close();
		}
		
	}
	
	public void closeResources(Connection con,Session session){
		
		// Closes the connection first, printing SQL errors, then the session.
		if(con!=null){
			try{
				con.close();
			}catch(SQLException ex){
				ex.printStackTrace();
			}
		}
		if(session!=null){
			session.close();
		}
	}
	
	public void wakeupIdleWorkers() {
		// Wakes every worker waiting on stateLock so it re-checks its queue and the state.
		synchronized (stateLock) {
			logger.info("#######################wakeupUselesswl notify");
			stateLock.notifyAll();
		}
	}
}
