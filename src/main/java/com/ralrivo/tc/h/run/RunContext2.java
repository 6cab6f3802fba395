/*
 * Drives one test run. It keeps an integer run state: 1 running, 2 paused, 3 and 4 ended. It hands
 * the start and end of a run to TestRunScheduler, turns each WorkLine reported through onWorkLine
 * into a WorkLineThread, and pauses, resumes, starts or stops those threads in groups. Threads are
 * held in a static map, shared by every instance and keyed by the name of config's controller, so
 * every lookup needs a non-null config. UI notifications are queued as RunNode objects on
 * eventQueue and delivered in order by one dispatcher thread. That thread maps each status code to
 * a NodeOperations callback and ends on status -1, which begin queues.
 */
package com.ralrivo.tc.h.run;

import com.ralrivo.tc.param.RunNode;
import com.ralrivo.tc.param.RunNodeInfo;
import com.ralrivo.tc.param.RunRecord;
import com.ralrivo.tc.testcase.NodeOperations;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.testcase.TestNode;
import com.ralrivo.tc.tester.TesterLocator;
import com.ralrivo.tc.tester.WorkLine;
import com.ralrivo.tc.tester.WorkLineListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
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

public class RunContext2 implements WorkLineListener, RunState {
	Logger logger = Logger.getLogger(RunContext2.class);

	private RunExecutor config = null;

	private ExecutorService cachedPool = null;
	private ExecutorService dispatcherPool = null;

/**
 	* 运行状态
 	*/
	private int state = 0;
	/**
   * 资源定位
   */
	private TesterLocator resource = null;
	/**
	 * 运行队列
	 */
  private TestRunScheduler repository = null;

  /**
	 * 所有正在运行的WorkLine，按控制器名称检索
	 */
	private static Map workLines = Collections.synchronizedMap(new HashMap());
	/**
	 * Unbounded, so producers never block on add; remove blocks until an event arrives, which is
	 * where the dispatcher thread waits.
	 */
	private Buffer eventQueue = BlockingBuffer.decorate(new UnboundedFifoBuffer());
	private EventListenerList listenerList = new EventListenerList();
  /**
   * Set by setCurrentLine and cleared to null when a run ends; while set, onWorkLine ignores any
   * WorkLine whose type is already a key in its group map.
   */
  private com.ralrivo.tc.param.CounterSet currentLine = null;
  private TestCaseNode currentCase = null;
   RunNode caseEvent = new RunNode();
	/**
	 * Runs on dispatcherPool's single thread, so listeners see events in exactly the order they
	 * were queued.
	 */
	private class EventDispatcher
			implements Runnable {
		public void run() {
			do {
				RunNodeInfo minfo =
            (RunNodeInfo) eventQueue.remove();
				// Status -1 is the shutdown sentinel queued by begin; after it, no thread takes
				// events from this queue.
				if (minfo.getStatus() == -1) {
					logger.debug("TCRunner Event dispatcher stopped");
					System.out.println("TCRunner Event dispatcher stopped");
					break;
				}
				// getListeners returns an array snapshot, so a listener added or removed
				// mid-dispatch takes effect from the next event.
				NodeOperations listeners[] = listenerList
						.getListeners(NodeOperations.class);
				// A listener's RuntimeException is logged and the loop goes on, so the dispatcher
				// survives; the remaining listeners for that one event are skipped.
				try {
				// Codes: 2 execute (fireStarted), 3 finish, 4 reset (fireStopped), 5 setMode and 6
				// setStatus with getCount, 0 addNode (queueCaseEvent), 1 removeNode
				// (fireCaseStarted); any other code, such as the 7 queued by onWorkLine, matches
				// no case and is dropped.
				switch (minfo.getStatus()) {
					case 2:
						for (int i = 0; i < listeners.length; i++)
							listeners[i].execute();

						break;

					case 3:
						for (int i = 0; i < listeners.length; i++)
							listeners[i].finish();

						break;

					case 4:
						for (int i = 0; i < listeners.length; i++)
							listeners[i].reset();

						break;

					case 5:
						for (int i = 0; i < listeners.length; i++)
							listeners[i].setMode(minfo.getCount());

						break;

					case 6:
						for (int i = 0; i < listeners.length; i++)
							listeners[i].setStatus(minfo.getCount());

						break;

					case 0:
						for (int i = 0; i < listeners.length; i++)
							listeners[i].addNode(minfo.getTestCase());

						break;

					case 1:
						for (int i = 0; i < listeners.length; i++)
							listeners[i].removeNode(minfo.getTestCase());

						break;
				}
				} catch (RuntimeException exception) {
					logger.error("TCRunner event listener failed", exception);
				}
			} while (true);
		}
	}

	/**
	 * Leaves config null; every method that looks up threads by controller name then throws
	 * NullPointerException.
	 */
	public RunContext2()
			throws Exception {
		cachedPool = Executors.newCachedThreadPool();
		dispatcherPool = Executors.newSingleThreadExecutor();
		dispatcherPool.execute(new EventDispatcher());
		// The scheduler and locator receive this instance as their callback; the dispatcher is
		// already running, so events they queue are delivered.
		repository = new TestRunScheduler(this);
		resource = new TesterLocator(this, new String[0]);
	}

	public RunContext2(RunExecutor tcrc)
			throws Exception {
		config = tcrc;
		cachedPool = Executors.newCachedThreadPool();
		dispatcherPool = Executors.newSingleThreadExecutor();
		dispatcherPool.execute(new EventDispatcher());
		repository = new TestRunScheduler(this);
		resource = new TesterLocator(this, new String[0]);
	}

	public void run(String target, TestCaseNode testCase,
                  java.util.Vector params, String option, boolean flag)
			throws Exception {
		// Only a run in state 1 or 2 is refused; a fresh or ended runner (0, 3, 4) may start.
		if (state == 1 || state == 2) throw new
          Exception("运行状态错误：运行器正处于运行或挂起状态");
		currentCase = testCase;
		// If startRun throws, state returns to its previous value and no start event is queued.
		int previous = state;
		state = 1;
		try {
			repository.startRun(target, currentCase, params, option, flag);
		} catch (Exception exception) {
			state = previous;
			throw exception;
		}
    // Queued only after startRun returns, so listeners get execute only once the scheduler has
    // accepted the run.
    fireStarted();
	}

	public void onMessage(String s) {
	}

	public void stop() {
		// Only a running runner can pause; pause only sets a flag, so each thread blocks at its
		// next pause check, not at once.
		if (state != 1)
			return;
    state = 2;
		java.util.Vector v = (java.util.Vector)workLines.get(config
        .getController().getName());
		if (v != null)
		for (int r = 0; r < v.size(); r++)
			((WorkLineThread) v.get(r)).pause();

		resource.stopTimer();
		return;
	}

	public void proceed()
			throws Exception {
		// Proceeding after the run has ended is a silent no-op; any other state except 2 throws.
		if (state == 3 || state == 4) return;
		if (state != 2) throw new
          Exception("运行状\ufffd态\ufffd错误：只有出于暂停状\ufffd态才能继续运行");
		java.util.Vector v = (java.util.Vector)workLines.get(config
        .getController().getName());
		if (v != null)
		for (int r = 0; r < v.size(); r++)
			((WorkLineThread) v.get(r)).resume();

		state = 1;
	}

	public void setPhase(int i) {
		logger.debug("TCRunner执行停止操作");
		java.util.Vector v = (java.util.Vector)workLines.get(config
        .getController().getName());
		// Other codes do nothing beyond the log line. The order is stop threads, release them
		// (which removes the map entry), queue reset, clear currentLine, then tell the scheduler
		// the end code.
		if (i == 4 || i == 3) {
			state = i;
			logger.debug("TCRunner 运行结束");
			if (v != null)
			for (int r = 0; r < v.size(); r++)
				((WorkLineThread) v.get(r)).stop();

			releaseAll();
			fireStopped();
			currentLine = null;
			repository.endRun(i);
		}
	}

  /**
   * 创建一个WorkLine处理线程，并缓存在内部列表中
	 *
	 * @param workLine 需要进行事务处理的WorkLine对象
	 */
	public void onWorkLine(WorkLine workLine) {
		// Exceptions, including one from the WorkLineThread constructor, are printed and not
		// rethrown, so the scheduler callback never fails.
		try {
			boolean flag = true;
			if (currentLine != null && currentLine
          .getGroupMap().get(workLine.getType()) != null) {
				flag = false;
			}
			if (flag) {
				WorkLineThread thread = new WorkLineThread(workLine, this, repository,
						resource);
				java.util.Vector v = (java.util.Vector)workLines.get(
            config.getController().getName());
				if (v == null) {
					v = new java.util.Vector();
					// The vector is created on first use per controller name and removed again by
					// releaseAll.
					workLines.put(config.getController().getName(), v);
				}
				v.add(thread);
				RunNode nodeInfo = new RunNode();
				nodeInfo.setStatus(7);
				nodeInfo.setRecord(thread);
				// Status 7 carries the new thread as its record.
				eventQueue.add(nodeInfo);
			}
		} catch (Exception exception) {
			System.err.println((new StringBuilder(
          "启动WL处理器失败："))
					.append(exception.getMessage()).toString());
			exception.printStackTrace();
		}
	}

	/**
	 * 添加一个界面回调句柄
	 *
	 * @param listener 实现NodeOperations接口的对象，由界面提供，用于接收事件
	 */
	public void setListener(NodeOperations listener) {
		// EventListenerList keeps duplicates, so a listener added twice is called twice per event.
		listenerList.add(NodeOperations.class, listener);
	}

	/**
	 * 移除一个回调句柄
	 *
	 * @param logger 实现NodeOperations接口的对象，由界面提供，用于接收事件
	 */
	public void addListener(NodeOperations logger) {
		// Removes one registration of the given listener from listenerList.
		listenerList.remove(NodeOperations.class, logger);
	}

	private void fireStarted() {
		RunNode nodeInfo = new RunNode();
		nodeInfo.setStatus(2);
		eventQueue.add(nodeInfo);
	}

	private void fireStopped() {
		RunNode nodeInfo = new RunNode();
		nodeInfo.setStatus(4);
		eventQueue.add(nodeInfo);
	}

	private void fireFinished() {
		RunNode nodeInfo = new RunNode();
		nodeInfo.setStatus(3);
		eventQueue.add(nodeInfo);
	}
  /**
   * Called by WorkLineThread each time a node or a queued enclosing suite starts running;
   * listeners receive it through addNode.
   */
  public void queueCaseEvent(TestNode testCase) {
		RunNode caseEvent = new RunNode();
		caseEvent.setTestCase(testCase);
    caseEvent.setStatus(0);
		eventQueue.add(caseEvent);
  }

  public void fireCaseStarted(TestNode testCase) {
		RunNode nodeInfo = new RunNode();
		nodeInfo.setTestCase(testCase);
		nodeInfo.setStatus(1);
		eventQueue.add(nodeInfo);
	}

	public void stopRun(int i) {
		if (i == 4 || i == 3) {
			state = i;
			logger.debug("TCRunner 运行结束");
			java.util.Vector v = (java.util.Vector)workLines.get(config
          .getController().getName());
      // Like setPhase, this tolerates a controller with no threads, but it never calls endRun.
      if (v != null)
      {
				for (int j = 0; j < v.size(); j++)
        {
					((WorkLineThread) v.get(j)).stop();
        }
        releaseAll();
      }
			// Queued even when the controller has no threads; unlike setPhase, the scheduler is
			// not told the run ended.
			fireStopped();
			currentLine = null;
		}
	}

	/**
	 * Shutdown sequence: stop the timer, stop threads whose WorkLine is not already in state 1,
	 * stop the scheduler's workers, release threads, then queue -1 so the dispatcher ends after
	 * every earlier event.
	 */
	public void begin() {
		try {
			resource.stopTimer();
			logger.debug("TCRunner 运行结束");
			System.out.println("TCRunner 运行结束");
			java.util.Vector v = (java.util.Vector)workLines.get(config
          .getController().getName());
      if (v != null)
      {
  			for (int i = 0; i < v.size(); i++) {
	  			WorkLineThread thread = (WorkLineThread) v.get(i);
		  		if (thread.getContext().getState() != 1)
			  		((WorkLineThread) v.get(i)).stop();
        }
			}
			repository.stopWorkers();
      if (v != null)
      {
  			releaseAll();
		  }
		  RunNode minfo = new RunNode();
      minfo.setStatus(-1);
			eventQueue.add(minfo);
		} catch (Exception exception) {
			logger.error("release Resources", exception);
		}
	}

	public void setState(int i) {
		try {
			// The runner always ends in state 4 whatever i is; i only decides whether the
			// scheduler is told, with endRun(4) when i is 2.
			state = 4;
			String name = config.getController().getName();
			if (name != null && !"".equals(name))
				name.replace(".", "_");
			releaseAll();
			if (i == 2)
				repository.endRun(4);
		} catch (Exception exception) {
			logger.error("release Resources", exception);
		}
	}

	/**
	 * isAlive is true for thread states 1, 2 and 3, so only never-started threads are left out:
	 * threads in states 0, 1 and 3 count 2.
	 */
	public int countRunning() {
		int i = 0;
		java.util.Vector v = (java.util.Vector)workLines.get(config
        .getController().getName());
		if (v != null) {
			WorkLineThread thread;
			for (java.util
             .Iterator<WorkLineThread> workLineThreadIterator = v.iterator();
           workLineThreadIterator.hasNext(); ) {
        thread = workLineThreadIterator.next();
            if (thread.isAlive()) {
              i++;
            }
      }
			return i;
		} else {
			return i;
		}
	}

	public int getState() {
		return state;
	}

  /**
   * Status 6 (run count) is queued before 5 (total), so listeners get setStatus before setMode.
   */
  public void setCurrentLine(com.ralrivo.tc.param.CounterSet wl) {
		currentLine = wl;
		RunNode minfo = new RunNode();
		minfo.setStatus(6);
		minfo.setCount(wl.getRunCount());
		eventQueue.add(minfo);
		minfo = new RunNode();
		minfo.setStatus(5);
		minfo.setCount(wl.getTotal());
		eventQueue.add(minfo);
	}

	public TesterLocator getReport() {
		return resource;
	}

	public RunExecutor getConfig() {
		return config;
	}

	/**
	 * 运行设置：TestRunScheduler 经 getSettings().getController().getOwner() 读取运行参数。
	 */
	public RunContext getSettings() {
		return config.getController().getOwner();
	}

	/**
	 * Each host string is split on '_' and fields 1 to 4 are joined with dots: "x_a_b_c_d" gives
	 * "a.b.c.d". A host with fewer than five fields throws ArrayIndexOutOfBoundsException.
	 */
	public List getStepList() {
		java.util.Vector v = resource.getAvailableHosts();
		if (v != null) {
			List list = new ArrayList(v.size());
			for (int i = 0; i < v.size(); i++) {
				String as[] = ((String) v.get(i)).split("_");
				StringBuilder stringBuilder = new
            StringBuilder(as[1]);
				stringBuilder.append(".").append(as[2]);
				stringBuilder.append(".").append(as[3]);
				stringBuilder.append(".").append(as[4]);
				list.add(stringBuilder.toString());
			}

			// Clears the vector the locator returned, then removes any address already used as a
			// thread name under any controller, since workLines is static.
			v.removeAllElements();
			java.util.Iterator<Vector> iterator = workLines.values().iterator();
			Vector vector;
			while(iterator.hasNext()) {
				vector = iterator.next();
				WorkLineThread workLineThread;
				for (java.util
             .Iterator<WorkLineThread> workLineThreadIterator = vector.iterator();
           workLineThreadIterator.hasNext(); ) {
          workLineThread = workLineThreadIterator
              .next();
          System.out.println((new StringBuilder(
              "ip:"))
								.append(workLineThread.getName()).toString());
					if (list.contains(workLineThread.getName()))
						list.remove(workLineThread.getName());
				}
			}
			return list;
		} else {
			return null;
		}
	}

	public java.util.Vector runSelected(String as[])
			throws Exception {
		// Registration may call back into onWorkLine; the returned vector is a new one holding
		// this controller's threads at that moment, or empty when it has none.
		resource.registerWorkLines(as);
		java.util.Vector vector = new java.util.Vector();
		java.util.Vector vector1 = (java.util.Vector)
        workLines.get(config.getController().getName());
		if (vector1 != null) {
			WorkLineThread workLineThread;
			for (java.util
             .Iterator<WorkLineThread> workLineThreadIterator = vector1.iterator();
           workLineThreadIterator.hasNext(); ) {
        workLineThread = workLineThreadIterator
																			.next();
        vector.add(workLineThread);
			}

			return vector;
		} else {
			return vector;
		}
	}

	public void setSteps(RunRecord records[]) {
		java.util.Vector vector = (java.util.Vector)
        workLines.get(config.getController().getName());
		// Each record is matched as "WL_" + name + "_" + base name + "_" + type + "_0", so only
		// threads with index 0 are started. The thread list must exist, or vector.size throws.
		for (int i = 0; i < records.length; i++) {
			StringBuilder stringBuilder = new
          StringBuilder("WL_");
			stringBuilder.append(records[i].getName());
			stringBuilder.append("_" + records[i].getBaseName());
			stringBuilder.append("_" + records[i].getType());
			stringBuilder.append("_0");
			String s = stringBuilder.toString();
			for (int j = 0; j < vector.size(); j++) {
				WorkLineThread workLineThread = (WorkLineThread) vector.get(j);
				if (workLineThread.getFullName().equals(s))
					cachedPool.execute(workLineThread);
			}
		}
	}

	/**
	 * Keeps a thread only if some record has the same name, base name and type; the rest get
	 * context state 1 and are removed from the list.
	 */
	public void prepareSteps(RunRecord records[]) {
		System.out.println("............释放没有使用的workLine");
		java.util.Vector v = (java.util.Vector)workLines.get(config
        .getController().getName());
		for (int i = 0; i < v.size(); i++) {
			boolean flag = false;
			WorkLineThread workLineThread = (WorkLineThread) v.get(i);
			for (int j = 0; j < records.length; j++) {
				if (!workLineThread.getName()
            .equals(records[j].getName()) ||
						!workLineThread.getBaseName().equals(records[j]
                .getBaseName()) ||
						workLineThread.getType() != records[j].getType())
					continue;
				flag = true;
				break;
			}

			if (!flag) {
				workLineThread.getContext().setState(1);
				// i-- keeps the index on the element that shifted into the removed slot.
				v.remove(i--);
			}
		}

	}

	/**
	 * Sets every thread's WorkLine to state 1, ignoring per-thread failures, then drops the map
	 * entry so later lookups for this controller find null.
	 */
	private void releaseAll() {
		java.util.Vector v = (java.util.Vector)workLines.get(
        config.getController().getName());
		if (v == null)
			return;
		WorkLineThread workLineThread;
  	for (java.util
               .Iterator<WorkLineThread> workLineThreadIterator = v.iterator();
             workLineThreadIterator.hasNext(); ) {
        workLineThread = workLineThreadIterator
            .next();
				try {
					System.out.println(workLineThread.getFullName());
					workLineThread.getContext().setState(1);
				} catch (Exception ignored) {
				}
			}

		v.removeAll(v);
		workLines.remove(config.getController().getName());
	}

}
