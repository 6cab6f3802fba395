/*
 * Drives a test run across work lines and turns its progress into events for listeners. A
 * TestScheduler runs the case tree, and each work line passed to onWorkLine becomes a RunWorker.
 * Workers are kept in a static map keyed by the owner's run name, so every runner in the JVM
 * shares it. Start, pause, resume and stop act on the workers of the current run name. Events go
 * into a blocking FIFO, and a single-thread DispatchLoop hands them in order to the registered
 * NodeOperations listeners until a -1 event ends the loop.
 */
package com.ralrivo.tc.param;

import com.ralrivo.tc.tester.TesterLocator;
import com.ralrivo.tc.tester.WorkLine;
import com.ralrivo.tc.tester.WorkLineListener;
import com.ralrivo.tc.testcase.NodeOperations;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.testcase.TestNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.event.EventListenerList;

import org.apache.commons.collections.Buffer;
import org.apache.commons.collections.buffer.BlockingBuffer;
import org.apache.commons.collections.buffer.UnboundedFifoBuffer;
import org.apache.log4j.Logger;

public class TestRunner implements WorkLineListener, RunState2 {

	Logger logger = Logger.getLogger(TestRunner.class);
	
	private TestRunController owner = null;
	
	/**
	 * Runs the RunWorkers submitted by addRecords.
	 */
	private ExecutorService cachedPool = null;
	
	/**
	 * Runs only the DispatchLoop, so listener callbacks happen one at a time in queue order.
	 */
	private ExecutorService singlePool = null;
	
	/**
	 * Starts at 0; STATE_RUNNING and STATE_PAUSED come from RunState2, while resume and setState
	 * treat 3 and 4 as ended.
	 */
	private int state = 0;
	
	/**
	 * Created with this runner and no names; findTestCases registers names on it, and reset and
	 * stop halt its timer.
	 */
	private TesterLocator scheduler = null;
	
	/**
	 * Receives start, stop and finish for the run.
	 */
	private TestScheduler hub = null;
	
	/**
	 * Maps each run name to a Vector of RunWorker. Because the map is static, runners with the
	 * same run name share one list, and getExecutedList sees the workers of every run.
	 */
	private static Map tasksByOwner = Collections.synchronizedMap(new HashMap());
	
	private Buffer eventQueue = BlockingBuffer.decorate(new UnboundedFifoBuffer());
	
	/**
	 * DispatchLoop reads the listeners anew for each event, so a listener added later gets the
	 * next event.
	 */
	private EventListenerList listeners = new EventListenerList();
	
	/**
	 * Last CounterSet from postCaseStatus; onWorkLine skips work lines already in its group map,
	 * and a stop clears it.
	 */
	private CounterSet currentResult = null;
	
	/**
	 * 当前执行的运行树
	 */
	private TestCaseNode currentCase = null;
	
	/**
	 * Not used by postResult, which queues a new event for every result.
	 */
	RunNode resultEvent = new RunNode();
	
	/**
	 * Leaves owner null; the dispatch loop starts before hub and scheduler are built.
	 */
	public TestRunner() throws Exception {
		super();
		cachedPool = Executors.newCachedThreadPool();
		singlePool = Executors.newSingleThreadExecutor();
		singlePool.execute(new DispatchLoop());
		hub = new TestScheduler(this);
		scheduler = new TesterLocator(this, new String[]{});
	}
	
    /**
     * Same setup with owner set; every run-name lookup goes through the owner's context.
     */
    public TestRunner(TestRunController owner) throws Exception{
    	this.owner = owner;
		cachedPool = Executors.newCachedThreadPool();
		singlePool = Executors.newSingleThreadExecutor();
		singlePool.execute(new DispatchLoop());
		hub = new TestScheduler(this);
		scheduler = new TesterLocator(this, new String[]{});
    }

	/**
	 * Only an idle or ended runner can start. The state becomes running before hub.start, and the
	 * status-2 event then calls each listener's execute.
	 */
	public void startTest(String runName, TestCaseNode testCase, Vector workLines,
			String userId, boolean loopTest) throws Exception {
		if (state == STATE_RUNNING || state == STATE_PAUSED){
			throw new Exception("运行状态错误：运行器正处于运行或挂起状态");
		}
		this.currentCase = testCase;
		state = STATE_RUNNING;
		hub.start(runName,currentCase,workLines, userId, loopTest);
		postStart();
	}

	public void onMessage(String user) {}

	/**
	 * 暂停运行
	 */
	public void reset() {
		// Only a running runner pauses: this run's workers are paused and the locator's timer is
		// stopped; in any other state nothing happens.
		if (state == STATE_RUNNING) {
			state = STATE_PAUSED;
			// A missing worker list for this run name is skipped.
			Vector vector = (Vector)this.tasksByOwner.get(this.owner.getContext().getRunName());
			for(int i=0; vector != null && i < vector.size();i++){
				((RunWorker)vector.get(i)).pause();
			}
			scheduler.stopTimer(); // 停止计时器
		} 
	}
	
	/**
	 * Ended runs return quietly and any state other than paused throws; workers are resumed before
	 * the state returns to running.
	 */
	public void resume() throws Exception{
		// 已结束的运行不再继续
		if(state == 3 || state == 4){
			return;
		}
		if(state != STATE_PAUSED){
			throw new Exception("运行状\ufffd态\ufffd错误：只有出于暂停状\ufffd态才能继续运行");
		}
		Vector vector = (Vector)this.tasksByOwner.get(this.owner.getContext().getRunName());
		for(int i=0; vector != null && i < vector.size();i++){
			((RunWorker)vector.get(i)).resume();
		}
		state = STATE_RUNNING;
	}
	
	/**
	 * 停止运行
	 */
	public void setState(int state){
		// Only 3 or 4 take effect; any other value only logs. Workers are stopped before
		// removeAllTasks marks them and drops the list, then the status-4 event makes listeners
		// reset, and hub.stop receives the same state.
		logger.debug("TCRunner执行停止操作");
		// The list is looked up before the state check; a stop with no registered workers
		// skips the worker loop.
		Vector vector = (Vector)this.tasksByOwner.get(this.owner.getContext().getRunName());
		if(state == 4 || state == 3) {
			this.state = state;
			logger.debug("TCRunner 运行结束");
			for(int i=0; vector != null && i < vector.size();i++){
				((RunWorker)vector.get(i)).stop();
			}
			this.removeAllTasks();
			this.postStop();
			currentResult = null;
			hub.stop(state);
		}
	}
	

	
	/**
	 * A work line whose name is already in the current result's group map is skipped. Otherwise a
	 * worker is appended to the run's list, which is created on first use. The status-7 event
	 * carries the worker, but DispatchLoop has no case for 7. Exceptions are printed and
	 * swallowed.
	 */
	public void onWorkLine(WorkLine workLine){
		try {
			boolean in = true ;
			if(this.currentResult != null){
		      Map nameMap = this.currentResult.getGroupMap();
		      if(nameMap.get(workLine.getName()) != null){
		    	  in = false;
		      }			
			}
			if(in){
				RunWorker autoTask = new RunWorker(workLine,this,hub,scheduler);
				Vector workerList = (Vector)this.tasksByOwner.get(this.owner.getContext().getRunName());
				if(workerList == null){
					workerList = new Vector();
					tasksByOwner.put(this.owner.getContext().getRunName(), workerList);
				}
				workerList.add(autoTask);
				RunNode nodeStatus = new RunNode();
				nodeStatus.setStatus(7);
				nodeStatus.setRecord(autoTask);
				eventQueue.add(nodeStatus);
			}
		} catch (Exception e) {
			System.err.println("启动WL处理器失败：" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Every dispatched event goes to each listener registered here; the controller registers
	 * itself.
	 */
	public void addTestCase(NodeOperations e) {
		listeners.add(NodeOperations.class, e);
	}

	public void removeTestCase(NodeOperations e) {
		listeners.remove(NodeOperations.class, e);
	}

	/**
	 * Status 2 reaches listeners as execute.
	 */
	private void postStart() {
		RunNode status = new RunNode();
		status.setStatus(2);
		eventQueue.add(status);
	}

	/**
	 * Status 4 reaches listeners as reset.
	 */
	private void postStop() {
		RunNode status = new RunNode();
		status.setStatus(4);
		eventQueue.add(status);
	}

	/**
	 * Status 3 reaches listeners as finish.
	 */
	private void postFinish() {
	  RunNode status = new RunNode();
	  status.setStatus(3);
	  eventQueue.add(status);
	}

	/**
	 * Status 0 reaches listeners' addNode with the node.
	 */
	public void postResult(TestNode node) {
		RunNode event = new RunNode();
		event.setTestCase(node);
		event.setStatus(0);
		eventQueue.add(event);
	}

	/**
	 * Status 1 reaches listeners' removeNode, where the controller counts results.
	 */
	public void postCaseStart(TestNode node) {
		RunNode event = new RunNode();
		event.setTestCase(node);
		event.setStatus(1);
		eventQueue.add(event);
	}
	
	/**
	 * Needs a list registered for the run name. Example: record name a, base name b, type 2 builds
	 * WL_a_b_2_0, so a worker at index 1 (WL_a_b_2_1) is not submitted; a record listed twice
	 * submits its worker twice.
	 */
	public void addRecords(RunRecord[] runRecord) {
		Vector vector = (Vector)tasksByOwner.get(this.owner.getContext().getRunName());
			for(int i = 0; i< runRecord.length;i++){
				// Workers are matched by the name WL_<name>_<baseName>_<type>_<index> rebuilt from the parts
				// of their work line name; only index 0 of each record is submitted to the pool.
				String name = "WL_" + runRecord[i].getName() + "_" + runRecord[i].getBaseName() + "_" + runRecord[i].getType() + "_0";
				for(int j = 0;j < vector.size();j++){
					RunWorker rw = (RunWorker)vector.get(j);
					if(("WL_" + rw.getName() + "_" + rw.getBaseName() + "_" + rw.getType() + "_" + rw.getIndex()).equals(name)){
						cachedPool.execute(rw);
					}else{
						continue;
					}
			    }
			}
	}
	
	/**
	 * Keeps only workers whose name, base name and type match some record, at any index; the rest
	 * get context state 1 and are removed. An empty array removes them all.
	 */
	public void removeRecords(RunRecord[] runRecord) {
		System.out.println("............释放没有使用的workLine");
		Vector vector = (Vector)tasksByOwner.get(this.owner.getContext().getRunName());
		boolean listed = false;
		for(int i = 0; i < vector.size(); i++){
			listed = false;
			RunWorker rw = (RunWorker)vector.get(i);
			for(int j = 0; j< runRecord.length;j++){
				if (rw.getName().equals(runRecord[j].getName()) && rw.getBaseName().equals(runRecord[j].getBaseName()) && rw.getType()==runRecord[j].getType()) {
					listed = true;
					break;
				}
			}
			if(!(listed)){
				rw.getContext().setState(1);
				// i-- makes the next pass test the element that shifted into slot i; e.g. removing
				// B from [A,B,C] re-tests index 1, now C.
				vector.remove(i--);
			}
		}
	}
	
	/**
	 * Sets each worker's context state to 1, going on past a failure on any one worker, then
	 * empties the Vector, so any holder of it sees it empty, and drops the map entry.
	 */
	private void removeAllTasks(){
		Vector vector = (Vector)tasksByOwner.get(this.owner.getContext().getRunName());
		if(vector == null){
			return;
		}
		Iterator iterator = vector.iterator();
		while(iterator.hasNext()){
			try {
				RunWorker rw = (RunWorker)iterator.next();
				System.out.println(rw.getName());
				rw.getContext().setState(1);
			} catch (Exception e) {
				
			}
		}
		vector.removeAll(vector);
		tasksByOwner.remove(this.owner.getContext().getRunName());
	}
	
	/**
	 * 停止运行
	 */
	public void stopAndNotify(int state){
		// Acts like setState for 3 and 4 but leaves the hub alone and writes a stop banner to the
		// owner's log.
		if(state == 4 || state == 3) {
			this.state = state;
			logger.debug("TCRunner 运行结束");
			Vector vector = (Vector)this.tasksByOwner.get(this.owner.getContext().getRunName());
			if(vector != null){
				for(int i=0; i < vector.size();i++){
					((RunWorker)vector.get(i)).stop();
				}
				this.removeAllTasks();
			}
			this.postStop();
			currentResult = null;
			owner.appendLog("#################");
			owner.appendLog("运行停止！");
			owner.appendLog("#################");
		}
	}
	
	public void stop(){
		// Workers not already at context state 1 are stopped, the hub finishes and tasks are
		// dropped. The -1 event then ends DispatchLoop, and events queued after it are never
		// delivered. Exceptions are logged, not thrown.
		try{
			scheduler.stopTimer();
			logger.debug("TCRunner 运行结束");
			System.out.println("TCRunner 运行结束");
			Vector vector = (Vector)this.tasksByOwner.get(this.owner.getContext().getRunName());
			if(vector != null){
				for(int i=0; i < vector.size();i++){
					RunWorker rw = (RunWorker)vector.get(i);
					if(!(rw.getContext().getState() == 1)){
						((RunWorker)vector.get(i)).stop();
					}
				}
			}
			hub.finish();
			if(vector != null){
				this.removeAllTasks();
			}
			RunNode nodeEvent = new RunNode();
			nodeEvent.setStatus(-1);
			eventQueue.add(nodeEvent);
		} catch (Exception e) {
			logger.error("release Resources", e);
		}
	}
	
	public void setRunMode(int mode){
		try{
			// Sets state 4 and drops the workers without calling their stop or queueing a stop
			// event; mode 2 also stops the hub with state 4.
			state = 4;
			String runName = owner.getContext().getRunName();
			if(runName != null && !"".equals(runName)){
				runName = runName.replace(".", "_");
			}
			removeAllTasks();
			if(mode == 2){
				hub.stop(4);
			}
		} catch (Exception e) {
			logger.error("release Resources", e);
		}
	}
	
	public int countActiveTasks() {
		// Counts workers of this run name whose isActive is true; the count is 0 when none are
		// registered.
		int count = 0;
		Vector vector = (Vector)this.tasksByOwner.get(this.owner.getContext().getRunName());
		if(vector != null){
			Iterator iterator = vector.iterator();
			while(iterator.hasNext()){
			  RunWorker rw = (RunWorker)iterator.next();
			  if(rw.isActive()){
				count++;
			  }
			}
		}else{
			return count;
		}
		return count;
	}

	public int getState() {
		return state;
	}
	
	public void postCaseStatus(CounterSet counter) {
		// Stores the counter for onWorkLine, then queues status 6 with the run count before status
		// 5 with the total, so listeners get setStatus, then setMode.
		currentResult = counter;
		RunNode status = new RunNode();
		status.setStatus(6);
		status.setCount(counter.getRunCount());
		eventQueue.add(status);
		RunNode currentCount = new RunNode();
		currentCount.setStatus(5);
		currentCount.setCount(counter.getTotal());
		eventQueue.add(currentCount);
	}

	/**
	 * 获取TesterLocator
	 */
	public TesterLocator getRunnerResources() {
		return scheduler;
	}
	
	/**
	 * 获取拥有者，TestRunController对象
	 * @return
	 */
	public RunContext getEnvironment(){
		return this.owner.getContext().getOwner();
	}

	public TestRunController getOwner(){
		return this.owner;
	}
	
	public List getExecutedList(){
		Vector ips = scheduler.getAvailableHosts();
		if(ips != null){
		 List snapshot = new ArrayList(ips.size());
		 for(int i = 0; i< ips.size();i++){
		 String wlName = (String)ips.get(i);
		 String[] ipDegree = wlName.split("_");
		 snapshot.add((ipDegree[1]+".").concat(ipDegree[2]).concat(".").concat(ipDegree[3]).concat(".").concat(ipDegree[4]));
		 }
		 ips.removeAllElements();
		 Iterator itor = this.tasksByOwner.values().iterator();
		 while(itor.hasNext()){
			 Vector vector = (Vector)itor.next();
			 Iterator iterator = vector.iterator();
			 while(iterator.hasNext()){
			  RunWorker rw = (RunWorker)iterator.next();
			  System.out.println("ip:" + rw.getName());
			  if(snapshot.contains(rw.getName())){
				  snapshot.remove(rw.getName());
			  }
			}
		 }
		 return snapshot;
		}else{
			return null;
		}
	}
	
	public Vector findTestCases(String[] nameArray){
		// Registers the names, then returns a copy of this run's worker list, so callers can
		// change the result without touching the shared list.
		scheduler.registerWorkLines(nameArray);
		Vector vector = new Vector();
		Vector orgVector = (Vector)this.tasksByOwner.get(this.owner.getContext().getRunName());
		if(orgVector!= null){
		Iterator iterator = orgVector.iterator();
		while(iterator.hasNext()){
		  vector.add(iterator.next());
		}
		}else{
			return vector;
		}
		return vector;
	}
	
	private class DispatchLoop implements Runnable {
		public void run() {
			// Status codes map to listener calls: 2 execute, 3 finish, 4 reset, 1 removeNode, 0
			// addNode, 5 setMode, 6 setStatus. Any other code, including 7 from onWorkLine, is
			// taken off the queue and ignored.
			while (true) {
				// Blocks until an event arrives. An exception thrown by a listener is logged and
				// the loop goes on with the next event.
				RunNodeInfo event = (RunNodeInfo) eventQueue.remove();
				// -1, queued by stop, ends the loop, leaving the single-thread pool with nothing
				// to run.
				if (event.getStatus() == -1) {
					logger.debug("TCRunner Event dispatcher stopped");
					System.out.println("TCRunner Event dispatcher stopped");
					break;
				}

				try {
				switch (event.getStatus()) {
				case 2:
					NodeOperations[] addHandlers = listeners
							.getListeners(NodeOperations.class);
					for (int i = 0; i < addHandlers.length; i++) {
						addHandlers[i].execute();
					}
					break;
				case 3:
					NodeOperations[] endHandlers = listeners
							.getListeners(NodeOperations.class);
					for (int i = 0; i < endHandlers.length; i++) {
						endHandlers[i].finish();
					}
					break;
				case 4:
					NodeOperations[] stopHandlers = listeners
							.getListeners(NodeOperations.class);
					for (int i = 0; i < stopHandlers.length; i++) {
						stopHandlers[i].reset();
					}
					break;
				case 1:
					NodeOperations[] removeHandlers = listeners
							.getListeners(NodeOperations.class);
					for (int i = 0; i < removeHandlers.length; i++) {
						removeHandlers[i].removeNode(event.getTestCase());
					}
					break;
				case 0:
					NodeOperations[] resultHandlers = listeners
							.getListeners(NodeOperations.class);
					for (int i = 0; i < resultHandlers.length; i++) {
						resultHandlers[i].addNode(event.getTestCase());
					}
					break;
				case 5:
					NodeOperations[] mHandlers = listeners
							.getListeners(NodeOperations.class);
					for (int i = 0; i < mHandlers.length; i++) {
						mHandlers[i].setMode(event.getCount());
					}
					break;
				case 6:
					NodeOperations[] sHandlers = listeners
					.getListeners(NodeOperations.class);
					for (int i = 0; i < sHandlers.length; i++) {
						sHandlers[i].setStatus(event.getCount());
					}
					break;
				}
				} catch (RuntimeException e) {
					logger.error("TCRunner event listener failed", e);
				}
			}
		}
	}
}
