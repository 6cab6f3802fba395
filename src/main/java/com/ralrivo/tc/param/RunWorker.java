/*
 * Runs one execution line on its own thread. It takes run requests from a TestScheduler and binds
 * the line to each request's role and user. It then executes the component nodes queued in the
 * request's buffers, posts each node's progress and returns every result to the scheduler. A state
 * flag checked between nodes makes the loops wait on a shared lock until resume or stop wakes
 * them. When the scheduler has no pending work, or the loop ends, the binding is dropped and the
 * request goes back to the scheduler's user pool.
 */
package com.ralrivo.tc.param;

import com.ralrivo.tc.config.TestCenterState;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TestCaseDao3;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.testcase.TestNode;
import com.ralrivo.tc.tester.TesterLocator;
import com.ralrivo.tc.tester.WorkLine;
import com.lormeria.testcase.ComponentNode;

import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.BufferUnderflowException;
import org.apache.commons.collections.buffer.BlockingBuffer;
import org.apache.log4j.Logger;

/**
 * 用例执行者
 */
public class RunWorker extends RunRecord implements Runnable {
	
	private Logger log = Logger.getLogger(RunWorker.class);

	private String testName;

	private String caseName;

	private Integer sequence;

	private TestScheduler repository;

	private TesterLocator resources;

	/**
	 * Splits an id on underscores and returns its second, third and fourth parts under keys 1, 2
	 * and 3: p_a_b_c_d gives 1→a, 2→b, 3→c. The id needs at least four underscores. With fewer,
	 * indexOf returns -1 and substring throws.
	 */
	public static Map parseIdParts(String id) {
		HashMap parts = new HashMap();

		String rest = id.substring(id.indexOf('_') + 1);
		int pos = rest.indexOf('_');
		String first = rest.substring(0, pos);

		parts.put(new Integer(1), first);

		rest = rest.substring(pos + 1);
		pos = rest.indexOf('_');

		String second = rest.substring(0, pos);

		parts.put(new Integer(2), second);

		rest = rest.substring(pos + 1);
		pos = rest.indexOf('_');

		String third = rest.substring(0, pos);

		parts.put(new Integer(3), third);

		return parts;
	}

	// 状态
	private int state = 0;

	/**
	 * The request this worker serves. It starts as a RunState built from type, role and user, and
	 * execute replaces it when it adopts a request with a different role.
	 */
	private RunState request;

	public static final int STATE_RUNNING = 1;

	public static final int STATE_PAUSED = 2;

	public static final int STATE_STOPPED = 3;

	private final Object lock = new Object();

	// 创建自动化引擎
	private TestRunner tcRunner = null;

	private Thread thread = null;

	private final TestCaseDao3 config = DaoFactoryImpl.getInstance().getTestCaseDao3();

	/**
	 * 构造方法
	 */
	public RunWorker(WorkLine context, TestRunner tcRunner,
			TestScheduler repository, TesterLocator resources) throws Exception {
		// Each failed check sets the context's state to 1 before throwing, so the WorkLine is
		// marked even though no worker is built.
		if (tcRunner == null) {
			context.setState(1);
			throw new Exception("tcRunner can NOT be null");
		}

		if (repository == null) {
			context.setState(1);
			throw new Exception("comRepository can NOT be null");
		}

		if (resources == null) {
			context.setState(1);
			throw new Exception("runnerResource can NOT be null");
		}

		this.state = 0;
		this.context = context;
		this.repository = repository;
		this.resources = resources;
		this.tcRunner = tcRunner;
		this.role = "";
		this.user = "";

		this.fullName = context.getName();

		// The WorkLine name is read as parts separated by underscores: part 1 is the name, the
		// last part is the index, and parts 2 up to the fourth-last form the base name. For
		// example, wl_login_a_b_x_3 gives name login, index 3 and base name a_b. The last part
		// must be an integer, or parseInt throws.
		String[] nameParts = this.fullName.split("_");

		this.name = nameParts[1];
		this.type = context.getType();
		this.index = Integer.parseInt(nameParts[(nameParts.length - 1)]);
		this.baseName = "";

		for (int i = 2; i < nameParts.length - 2; ++i) {
			this.baseName = (this.baseName + nameParts[i]);
			if (i < nameParts.length - 3) {
				this.baseName = (this.baseName + "_");
			}
		}

		// Role and user are still empty here, so the first request carries an empty description
		// and an empty name.
		this.request = new RunState();
		this.request.setIndex(type);
		this.request.setDescription(role);
		this.request.setName(user);
		log.debug("WL准备就绪：type[" + type + "] role[" + role + "] user["
				+ user + "]");
	}

	public void run() {
		this.state = STATE_RUNNING;
		RunState nextRequest = null;

		// Stop sets STATE_STOPPED, which ends the loop at the next check, including just after a
		// paused wait wakes.
		while ((this.state == STATE_RUNNING) || (this.state == STATE_PAUSED)) {
			try {
				if (this.state == STATE_PAUSED) {
					synchronized (this.lock) {
						while (this.state == STATE_PAUSED) {
							this.lock.wait();
						}
					}
				}

				if (this.state != STATE_RUNNING)
					break;

				nextRequest = this.repository
						.takeTaskFromList(this.request);
				if (nextRequest == null) {
					break;
				}
				execute(nextRequest);
			} catch (Exception e) {
				// A timed buffer remove that finds nothing throws BufferUnderflowException, and
				// the loop retries at once. Any other failure waits 10 seconds before the next
				// request.
				if (!(e instanceof BufferUnderflowException)) {
					try {
						Thread.sleep(10000L);
					} catch (Exception sleepException) {
						sleepException.printStackTrace();
					}
				}
			}
			resetState();
		}

		// On exit the user binding is released and the request is handed back to the scheduler; it
		// still has its user, so it goes straight back into its role's pool (not running).
		this.role = "";
		this.user = "";
		this.context.setUser("", "");
		this.repository.enqueueUser(this.request, false);

		clearState();
	}

	private void resetState() {
		// Releases the binding only when the scheduler reports no pending work. The request goes
		// back marked running with an empty description, which matches the emptied role.
		if (!this.repository.hasPending()) {
			this.role = "";
			this.user = "";
			this.context.setUser("", "");
			this.request.setRunning(true);
			this.request.setDescription("");
			this.repository.enqueueUser(this.request, true);
		}
	}

	/**
	 * Executes nodes from the buffer until it yields nothing or a node with an empty name, in
	 * which case it returns true unless some node failed. A stopped worker breaks out and returns
	 * false.
	 */
	private boolean runBuffer(BlockingBuffer buffer)
			throws Exception {
		boolean bool = true;

		Object components = null;
		ComponentNode node = null;

		while (true) {
			node = (ComponentNode) buffer
					.remove(TestCenterState.getIdleTimeout());

			log.debug("获得组件：[" + node.getPath()
					+ "]>>>>>>>>>>>>>>>>>>>>");
			if ((node == null) || (node.getName().equals(""))) {
				return bool;
			}
			if ((this.state != STATE_RUNNING) && (this.state != STATE_PAUSED)) {
				break;
			}
			int result = STATE_PAUSED;
			try {
				if (this.state == STATE_PAUSED) {
					synchronized (this.lock) {
						while (this.state == STATE_PAUSED) {
							this.lock.wait();
						}
					}
				}

				// The components queried for this node, looked up with the run's timeout value
				// through the runner's owner chain, are flushed only when the node's result is 3.
				components = this.repository.queryComponents(node,
						this.tcRunner.getOwner().getContext().getOwner().getTimeout());

				this.repository.resolveParams(node);

				// Queued ancestors are marked running and posted before the node itself.
				resetChildren(node);
				// 1: 运行中
				node.setState(1);
				node.setStartTime(new Date(System.currentTimeMillis()));
				this.tcRunner.postResult(node);

				result = this.context.executeCase(this.resources.getTaskReference(node),
						node.getPropertyPairs());
				this.children.add(node.getPath());
				// A result of 3, the same code the catch branch uses, marks the whole buffer as
				// failed, but the loop keeps taking nodes.
				if (result == 3) {
					if (components != null) {
						this.repository.flushResults((List) components);
					}
					bool = false;
				}

				log.info("组件：[" + node.getPath()
						+ "]运行完毕>>>>>>>>>>>>>>>>>>>>");
				System.out.println("name:" + node.getName() + "\nfullName:"
						+ node.getPath());
				this.repository.collectParams(node);
			} catch (Exception e) {
				e.printStackTrace();
				result = STATE_STOPPED;
				bool = false;
			}
			this.repository.enqueue(node, result);
		}

		return false;
	}

	// 将处于等待状态(5)的上级用例置为运行中并上报
	private void resetChildren(ComponentNode testCase) {
		// Walks every ancestor up to the root, so a queued grandparent is started even when the
		// parent is already running.
		for (TestCaseNode parent = testCase.getSuite(); parent != null; parent = parent.getSuite())
			if (parent.getState() == TestNode.STATE_QUEUED) {
				parent.setState(TestNode.STATE_RUNNING);
				parent.setStartTime(new Date(System.currentTimeMillis()));
				this.tcRunner.postResult(parent);
			}
	}

	/**
	 * Executes exactly one node without the parameter and component steps of runBuffer, and also
	 * stamps the end time. It returns false without enqueueing when the buffer gives nothing, an
	 * empty name, or the worker is stopping.
	 */
	private boolean runSingle(BlockingBuffer buffer)
			throws Exception {
		boolean bool = true;

		Object components = null;
		ComponentNode node = null;

		node = (ComponentNode) buffer
				.remove(TestCenterState.getIdleTimeout());

		log.info("获得组件：[" + node.getPath()
				+ "]>>>>>>>>>>>>>>>>>>>>");
		if ((node == null) || (node.getName().equals("")))
			return false;
		if ((this.state != STATE_RUNNING) && (this.state != STATE_PAUSED)) {
			return false;
		}
		try {
			if (this.state == STATE_PAUSED) {
				synchronized (this.lock) {
					while (this.state == STATE_PAUSED) {
						this.lock.wait();
					}
				}
			}

			int result = STATE_PAUSED;
			for (TestCaseNode parent = node.getSuite(); parent != null; parent = parent.getSuite()) {
				if (parent.getState() == TestNode.STATE_QUEUED) {
					parent.setState(TestNode.STATE_RUNNING);
					parent.setStartTime(new Date(System.currentTimeMillis()));
					this.tcRunner.postResult(parent);
				}
			}

			node.setState(1);
			node.setStartTime(new Date(System.currentTimeMillis()));
			this.tcRunner.postResult(node);

			result = this.context.executeCase(this.resources.getTaskReference(node),
					node.getPropertyPairs());
			node.setEndTime(new Date(System
					.currentTimeMillis()));
			this.children.add(node.getPath());
			if (result == 3) {
				bool = false;
			}
			log.info("组件：[" + node.getPath()
					+ "]运行完毕>>>>>>>>>>>>>>>>>>>>");
			this.repository.enqueue(node, result);
		} catch (Exception e) {
			e.printStackTrace();
			int failed = STATE_STOPPED;
			bool = false;
			this.repository.enqueue(node, failed);
		}

		return bool;
	}

	/**
	 * When the request's role differs from the current one, the worker runs one node from the old
	 * request's out buffer, hands that request back, then runs one node from the new request's in
	 * buffer before taking the role. If that node fails, each node left in the err buffer is
	 * reported stopped and false is returned. Otherwise the current request's err buffer runs
	 * through runBuffer.
	 */
	public boolean execute(RunState request) throws Exception {
		if (!request.getDescription().equals(this.role)) {
			if (!this.role.equals("")) {
				try {
					runSingle(this.request.getOutBuffer());
				} catch (Exception ignored) {
				}

				this.role = "";
				this.user = "";
				this.context.setUser("", "");
				this.request.setRunning(true);
				this.repository.enqueueUser(this.request, true);
			}

			// An empty description skips the in-buffer step, so the request is adopted with no
			// role bound.
			if ((!request.getDescription().equals("")) && (!runSingle(request.getInBuffer()))) {
				BlockingBuffer errBuffer = request.getErrBuffer();
				while ((errBuffer != null) && (errBuffer.size() > 0)) {
					ComponentNode node = (ComponentNode) errBuffer.remove(TestCenterState.getIdleTimeout());

					resetChildren(node);
					this.repository.enqueue(node, STATE_STOPPED);
				}
				return false;
			}
			
			this.role =request.getDescription();
			this.user = request.getName();
			this.context.setUser(request.getDescription(), request.getName());

			this.request = request;
			this.request.setRunning(true);
		}

		BlockingBuffer buffer = this.request.getErrBuffer();

		return runBuffer(buffer);
	}

	/**
	 * Besides setting STATE_STOPPED, empties the current err buffer and adds
	 * TestScheduler.EMPTY_TEXT, so a worker blocked in a timed remove receives an element at once.
	 * A paused worker is woken through the lock.
	 */
	public void stop() {
		int previousState = this.state;
		if ((this.state == STATE_RUNNING) || (this.state == STATE_PAUSED)) {
			this.state = STATE_STOPPED;
			if (this.request.getErrBuffer() != null) {
				this.request.getErrBuffer().removeAll(this.request.getErrBuffer());
				this.request.getErrBuffer().add(TestScheduler.EMPTY_TEXT);
			}
			if (previousState == STATE_PAUSED)
				synchronized (this.lock) {
					this.lock.notifyAll();
				}
		}
	}

	/**
	 * Only sets the flag; the worker blocks at its next pause check, so a node already executing
	 * finishes first.
	 */
	public void pause() {
		if (this.state == STATE_RUNNING)
			this.state = STATE_PAUSED;
	}

	public void resume() {
		if (this.state == STATE_PAUSED) {
			this.state = STATE_RUNNING;
			synchronized (this.lock) {
				this.lock.notifyAll();
			}
		}
	}

	private void clearState() {
		this.context.setUser("", "");
	}

	/**
	 * True once run has started, including after stop; only the initial state 0 counts as
	 * inactive.
	 */
	public boolean isActive() {
		return (this.state == STATE_STOPPED) || (this.state == STATE_RUNNING)
				|| (this.state == STATE_PAUSED);
	}

	public int getRunType() {
		return this.type;
	}

	public int getState() {
		return this.state;
	}
}
