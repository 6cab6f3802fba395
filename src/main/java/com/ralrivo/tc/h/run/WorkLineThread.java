/*
 * Runs one WorkLine's components on a pool thread and reports each result to TestRunScheduler. The
 * constructor parses the WorkLine's full name into name, base name and index. run repeatedly asks
 * the scheduler to split the current RunState into lines; for each line, switchLine moves the role
 * and user over and executes nodes taken from that line's buffers, queueing start events through
 * RunContext2 and results through enqueueRecord. Once a node fails, later nodes are reported as
 * failed (3) without running. runState is volatile because pause, resume and stop change it from
 * other threads: paused code waits on lock, and resume or a stop from pause notifies it.
 */
package com.ralrivo.tc.h.run;

import com.ralrivo.tc.param.RunRecord;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.testcase.TestNode;
import com.ralrivo.tc.tester.TesterLocator;
import com.ralrivo.tc.tester.WorkLine;
import com.lormeria.testcase.ComponentNode;

import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.BufferUnderflowException;
import org.apache.commons.collections.buffer.BlockingBuffer;
import org.apache.log4j.Logger;

public class WorkLineThread extends RunRecord
		implements Runnable {
	private Logger logger = Logger.getLogger(WorkLineThread.class);
	/**
	 * Keys of the map that parseWorkLineName returns.
	 */
	public static final int KEY_TYPE = 1;
	public static final int KEY_ROLE = 2;
	public static final int KEY_USER = 3;
	private TestRunScheduler repository;
	private TesterLocator resource;
	/**
	 * 0 未启动 1运行 2暂停 3结束
	 */
	private volatile int runState = 0;
  /**
   * The current RunState: replaced by switchLine with each line's data, read by runBuffer through
   * its error buffer, and sent to the scheduler in role requests.
   */
  private com.ralrivo.tc.param.RunState workLine;
	private final Object lock = new Object();
	private RunContext2 runner = null;

	public WorkLineThread(WorkLine context, RunContext2 runner,
                        TestRunScheduler comRepository,
                        TesterLocator configRepository)
			throws Exception {
		// Each null argument marks the WorkLine with state 1 before throwing, so the caller's
		// WorkLine is not left pending.
		if (runner == null) {
			context.setState(1);
			throw new
          Exception("tcRunner can NOT be null");
		}
		if (comRepository == null) {
			context.setState(1);
			throw new
          Exception("comRepository can NOT be null");
		}
    if (configRepository == null) {
			context.setState(1);
			throw new
          Exception("runnerResource can NOT be null");
		}
		runState = 0;
		this.context = context;
		repository = comRepository;
		resource = configRepository;
		this.runner = runner;
		// An empty role means no role is held; switchLine checks this before taking a new one.
		role = "";
		user = "";
		// 名称形如 WL_名称_基础名_类型_序号
		fullName = context.getName();
		// The base name is rejoined from the middle fields, so it can contain underscores:
		// "WL_a_b_c_2_0" gives name a, base name b_c and index 0. The type field is not read,
		// because type comes from getType. A non-numeric last field throws NumberFormatException.
		String fields[] = fullName.split("_");
		name = fields[1];
		type = context.getType();
		index = Integer.parseInt(fields[fields.length - 1]);
		baseName = "";
		for (int i = 2; i < fields.length - 2; i++) {
			baseName += fields[i];
			if (i < fields.length - 3) {
				baseName += "_";
			}
		}
		// The first RunState carries the type as its index and empty role and user, and that is
		// what the first splitRecords call receives.
		workLine = new com.ralrivo.tc.param.RunState();
		workLine.setIndex(type);
		workLine.setDescription(role);
		workLine.setName(user);
		logger.debug((new StringBuilder("WL准备就绪：type["))
				.append(type).append("] role[")
				.append(role).append("] user[")
				.append(user).append("]").toString());

	}

	public void run() {
		// Set on entry, so a stop before run is a no-op and the thread still starts.
		runState = 1;
		do {
			if ((runState != 1 && runState != 2))
				break;
			try {
				synchronized (lock) {
					// Looping on the condition covers spurious wake-ups; after waking, any state
					// but 1 means stop and exits.
					while (runState == 2) {
						lock.wait();
					}
				}
				if (runState != 1)
					break;
				java.util.Vector lines = repository
						.splitRecords(workLine);
				if (lines == null || lines.size() == 0)
					break;
				boolean runFlag = true;
				for (java.util
             .Iterator<com.ralrivo.tc.param.RunState> line = lines.iterator(); line
             .hasNext(); ) {
          com.ralrivo.tc.param.RunState next = line.next();
          try {
						// After the first failing line, runFlag stays false, and each later line
						// only waits 5 s and reports its error-buffer nodes as state 3.
						if (runFlag)
							runFlag = switchLine(
									next);
						else {
							Thread.sleep(5000L);
							BlockingBuffer errors =
									next.getErrBuffer();
							while (errors != null && errors.size() > 0) {
								ComponentNode n = (ComponentNode) errors.remove();
                resetFailedCases(n);
                repository.enqueueRecord(n,
                    3);
              }
						}
					} catch (BufferUnderflowException be) {
						if (be instanceof BufferUnderflowException)
							continue;
						try {
							Thread.sleep(5000L);
						} catch (Exception exception) {
							exception.printStackTrace();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						throw ex;
					}
				}
				// Once every line has run, this WorkLine leaves the run queue and gives up its
				// role.
				repository.removeRunQueue(workLine);
				role = "";
				user = "";
				context.setUser("", "");
				workLine.setRunning(true);
			} catch (java.lang.Exception exception1) {
      }
			resetIfIdle();
		}
	 while (true);
    // After the loop ends, the role is released and requested again before the user is cleared.
    role = "";
    user = "";
    context.setUser("", "");
    workLine.setRunning(true);
		repository.submitRoleRequest(workLine, true);
    finish();
  }

	/**
	 * When the scheduler has nothing pending, drops the role and description and resubmits the
	 * role request so the line can be reassigned.
	 */
	private void resetIfIdle() {
		if (!repository.hasPendingRuns()) {
			role = "";
			user = "";
			context.setUser("", "");
			workLine.setRunning(true);
			workLine.setDescription("");
			repository.submitRoleRequest(workLine, true);
		}
	}

  /**
   * Takes nodes until a null or empty-name node, returning runFlag (false if any node failed), or
   * until stopped, returning false. A timed-out remove throws BufferUnderflowException to the
   * caller.
   */
  private boolean runBuffer(BlockingBuffer buffer)
      throws Exception {
		boolean runFlag = true;
		ComponentNode nextNode = null;
		do {
			// 获取下一个运行步骤
			nextNode = (ComponentNode) buffer.remove(com.ralrivo.tc.config.TestCenterState.getIdleTimeout());
      logger.debug(
          new StringBuilder("\u83b7\u5f97\u7ec4\u4ef6\uff1a[")
        .append(nextNode.getPath())
        .append("]>>>>>>>>>>>>>>>>>>>>")
				.toString());

			if ((nextNode== null) || nextNode.getName().equals("")) {
        return runFlag;
			}

			// stop() appends EMPTY_TEXT to this buffer, so a thread blocked in remove wakes up and
			// leaves through this check.
			if (runState != 1 && runState != 2) {
				break;
			}
			// Default result passed to enqueueRecord; executeCase replaces it, and 3 marks
			// failure.
			int state = 2;
			try {
				if (runState == 2) {
					synchronized (lock) {
						while (runState == 2) {
							lock.wait();
						}
					}
				}

				resetFailedCases(nextNode);

				// After a failure, nodes are not executed: each waits 10 s and is reported as 3,
				// and continue goes on to the next node.
				if (!runFlag) {
					Thread.sleep(10000L);
					repository.enqueueRecord(nextNode, 3);
					continue;
				}
				repository.fillRoleData(nextNode);
				nextNode.setState(1);
				nextNode
            .setStartTime(new Date(System.currentTimeMillis()));
				runner.queueCaseEvent(nextNode);
				// No end time is set here, unlike runSingle.
				state = context.executeCase(resource.getTaskReference(nextNode),
            nextNode.getPropertyPairs());
				children.add(nextNode.getPath());
        if (state == 3)
          runFlag = false;
        logger.info(
            new StringBuilder("\u7ec4\u4ef6\uff1a[")
						.append(nextNode.getPath()).append("]\u8fd0\u884c\u5b8c\u6bd5>>>>>>>>>>>>>>>>>>>>")
						.toString());
				System.out.println(
            (new StringBuilder("name:")).append(nextNode.getName())
            .append("\nfullName:")
						.append(nextNode.getPath()).toString());
        repository.collectValues(nextNode);
				repository.enqueueRecord(nextNode, state);
			}
			catch (java.lang.Exception ex) {
				ex.printStackTrace();
				// Any exception counts as a failure, so later nodes in this buffer are not
				// executed.
				state = 3;
				runFlag = false;
				repository.enqueueRecord(nextNode, state);
			}

		} while (true);
		runFlag = false;
		return runFlag;
	}

  /**
   * Walks from the node's suite up through each enclosing suite, marking queued ones as running
   * with a start time and queueing an event for each; suites already past queued are left alone.
   */
  private void resetFailedCases(ComponentNode startNode) {
		TestCaseNode currentNode = startNode.getSuite();
    while (currentNode != null) {
			if (currentNode.getState() == TestNode.STATE_QUEUED) {
				currentNode.setState(TestNode.STATE_RUNNING);
				currentNode.setStartTime(
            new Date(System.currentTimeMillis()));
				runner.queueCaseEvent(currentNode);
			}
			currentNode = currentNode.getSuite();
		}
	}

  /**
   * 运行一个组件
	 *
     * @param buffer  组件所在的缓冲区
     * @return 组件未失败时为 true
     * @throws Exception
	 */
	private boolean runSingle(BlockingBuffer buffer)
			throws Exception {
		// Takes exactly one node, returning false for null, an empty name or a stopped thread, and
		// otherwise true unless execution returns 3 or throws.
		boolean runFlag = true;
		ComponentNode nextNode = null;
		nextNode = (ComponentNode) buffer.remove(com.ralrivo.tc.config.TestCenterState.getIdleTimeout());
		logger.info((new
        StringBuilder("获得组件：[")).append(nextNode.getPath())
				.append("]>>>>>>>>>>>>>>>>>>>>")
				.toString());

		if (nextNode == null || nextNode.getName().equals("")) {
			return false;
		}

		if (runState != 1 && runState != 2) {
			return false;
		}
		// This local shadows the field and holds the execution result; the pause checks use
		// this.runState.
		int runState = 2;
		try {
			if (this.runState == 2) {
				synchronized (lock) {
					while (this.runState == 2) {
						lock.wait();
					}
				}
			}

			TestCaseNode currentNode = nextNode.getSuite();
			while (currentNode != null) {
				if (currentNode.getState() == TestNode.STATE_QUEUED) {
					currentNode.setState(TestNode.STATE_RUNNING);
					currentNode.setStartTime(
              new Date(System.currentTimeMillis()));
					runner.queueCaseEvent(currentNode);
				}
				currentNode = currentNode.getSuite();
			}

			nextNode.setState(1);
			nextNode
          .setStartTime(new Date(System.currentTimeMillis()));
			runner.queueCaseEvent(nextNode);
			runState = context.executeCase(resource.getTaskReference(nextNode),
          nextNode.getPropertyPairs());
			nextNode.setEndTime(
          new Date(System.currentTimeMillis()));
			// 在所有子项目中增加此项目
			children.add(nextNode.getPath());
			if (runState == 3)
				runFlag = false;
			logger.info((new StringBuilder( "组件：[")).append(nextNode.getPath())
					.append("]运行完毕>>>>>>>>>>>>>>>>>>>>")
					.toString());
			repository.enqueueRecord(nextNode, runState);

		} catch (java.lang.Exception ex) {
      ex.printStackTrace();
      runState = 3;
      runFlag = false;
      repository.enqueueRecord(nextNode, runState);
		}

		return runFlag;
	}

	public boolean switchLine(com.ralrivo.tc.param.RunState data)
			throws Exception {

		// When a role is held, one node from the current out buffer runs first; if it throws,
		// false is returned and the role is kept.
		if (!role.equals("")) {
			try {
				runSingle(workLine.getOutBuffer());
			} catch (Exception exception1) {
				return false;
			}
			role = "";
			user = "";
			context.setUser("", "");
			workLine.setRunning(true);
			repository.submitRoleRequest(workLine, true);
		}
		// A line that names a role first runs one node from its in buffer; if that fails, the
		// line's error buffer is drained as failures and false is returned.
		if (!data.getDescription().equals("")) {
			if (!runSingle(data.getInBuffer())) {
				BlockingBuffer errors =
						data.getErrBuffer();
				while (errors != null && errors.size() > 0) {
          ComponentNode n =
              (ComponentNode) errors.remove();
          resetFailedCases(n);
					repository.enqueueRecord(n, 3);
				}
				return false;
			}
		}
		role = data.getDescription();
		user = data.getName();
		context.setUser(data.getDescription(),
        data.getName());
		// The line's data becomes the current workLine, so stop and later role requests act on it.
		workLine = data;
		workLine.setRunning(true);
		return runBuffer(workLine.getErrBuffer());
	}

  public void stop() {
		int oldState = runState;
		// Only running or paused threads stop; 3 is final, since pause and resume accept only 1
		// and 2.
		if (runState == 1 || runState == 2) {
			runState = 3;
			// Clearing the buffer first makes EMPTY_TEXT the next node taken.
			if (workLine.getErrBuffer() != null) {
				workLine.getErrBuffer().removeAll(workLine
            .getErrBuffer());
				workLine.getErrBuffer().add(TestRunScheduler.EMPTY_TEXT);
			}
			// A paused thread waits on lock, so it must be woken to see state 3 and exit.
			if (oldState == 2)
				synchronized (lock) {
					lock.notifyAll();
				}
		}
	}

	public void pause() {
		// Only sets the flag; the thread blocks at its next check, at the top of run or before its
		// next node.
		if (runState == 1) {
			runState = 2;
		}
	}

  public void resume() {
		if (runState == 2) {
			runState = 1;
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}

	private void finish() {
		context.setUser("", "");
	}

	public boolean isAlive() {
		// True for running, paused and ended threads; false only before run has started.
		if (runState == 3 || runState == 1 ||
				runState == 2)
			return true;
		else
			return false;
	}

  /**
   * Drops everything up to the first '_' and takes the next three '_'-separated fields:
   * "WL_a_b_c_0" gives type a, role b, user c. With fewer underscores, substring throws
   * StringIndexOutOfBoundsException.
   */
  public static Map parseWorkLineName(String name) {
		Map m = new HashMap();
		name = name.substring(name.indexOf('_') + 1);
		int end = name.indexOf('_');
		m.put(new Integer(KEY_TYPE), name.substring(0, end));
		name = name.substring(end + 1);
		end = name.indexOf('_');
		m.put(new Integer(KEY_ROLE), name.substring(0, end));
		name = name.substring(end + 1);
		end = name.indexOf('_');
		m.put(new Integer(KEY_USER), name.substring(0, end));
		return m;
	}

	 public int getLineKind() {
	  return type;
  }

	public int getRunState() {
		return runState;
	}

}
