/*
 * Suite node in a Swing tree. It keeps its children in a Vector and answers TreeNode and
 * MutableTreeNode queries from that list, finds children by name and builds the path from the root
 * down to itself. It also holds per-suite counters that updateCounts changes from one child's
 * state at a time. The ready/running/success/failed/checkFailed accessors and the adjust methods
 * read or overwrite those same counter fields, but only updateCounts is synchronized. addChild and
 * insert both set the child's parent; only addChild also sets its suite.
 */
package com.ralrivo.tc.testcase;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * <p/>
 * 测试用例集节点
 * </p>
 */
public class TestCaseNode extends TestNode {

	private boolean enabled = true;
	private String nodeName = null;
	private boolean flag;
	/**
	 * Backing list for every child accessor; its order is the index order used by getIndex,
	 * getChildAt and insert.
	 */
	private final Vector children = new Vector();
	private int level=0;
	private int exchangeCount = 0;
	private int checkpointCount = 0;
	private int inputCount = 0;
	private int outputCount = 0;
	private int handDataCount = 0;
	private int dataCount = 0;
	private int order=0;
	private int index=-1;
	private String value=null;
	private String datasource=null;
	private boolean active = true;
	private String setName;
	private int state2=0;
	private boolean failed=false;
	private String expression=null;
	private int position2=0;

	/**
	 * Default constructor.
	 */
	public TestCaseNode() {
		super();
	}
	
	/**
	 * A non-null nodeName makes isLeaf report true for this node.
	 */
	public TestCaseNode(String nodeName ,String name ,String value) {
		super();
		this.setNodeName(nodeName);
		this.setName(name);
		this.setValue(value);
	}

	/**
	 * Alternate constructor.
	 * @param suite TestCase parent
	 * @param key id
	 * @param name TestSuite name
	 */
	public TestCaseNode(TestCaseNode suite, String key, String name,String value,String set) {
		// Passes 1 to TestNode where LeafNode passes 0.
		super(suite, key, name, 1,value,set);
	}	

	/**
	 * <p/>
	 * Get the enabled state.
	 * </p>
	 * @return
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * <p/>
	 * Set the enabled state.
	 * </p>
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean getEnabled() {
		return this.enabled;
	}

	public void addChild(TestNode child) {
		children.add(child);
		child.setSuite(this);
		child.setParent(this);
	}

	public TestNode findChild(String key) {
		for (Iterator i = children.iterator(); i.hasNext();) {
			TestNode node = (TestNode) i.next();
			// Matching is exact and case-sensitive, and the first match wins; a child whose
			// getName returns null causes a NullPointerException.
			if (node.getName().equals(key))
				return node;
		}
		return null;
	}

	public TestNode getChild(int index) {
		// An index outside 0..size-1 throws ArrayIndexOutOfBoundsException, whereas getChildAt
		// returns null.
		return (TestNode) children.elementAt(index);
	}

	public void removeChild(String key) {
		for (Enumeration e = children.elements(); e.hasMoreElements();) {
			TestNode node = (TestNode) e.nextElement();
			if (node.getName().equals(key)) {
				children.remove(node);
				// Stops at the first match, so at most one child with that name is removed.
				break;
			}
		}
	}

	public void removeAllChildren() {
		children.clear();
	}
	/**
	 * 更新计数器
	 * @param node
	 */
	public synchronized void updateCounts(TestNode node) {
		// States 2, 3 and 4 add one to checkpointCount, exchangeCount and dataCount and take one
		// from outputCount when it is positive. State 1 adds to outputCount and takes from
		// handDataCount, state 0 adds to inputCount, and state 5 moves one from inputCount to
		// handDataCount. For example, with outputCount 2, a child in state 3 raises exchangeCount
		// by one and leaves outputCount at 1. Any other state changes no counter, but active is
		// still set.
		int childType = node.getState();
		if (childType == 3
				|| childType == 4
				|| childType == 2) {
			//枝节点上的接口数加1
			if (childType == 3) {
				exchangeCount++;
			} else if (childType == 2) {
				checkpointCount++;
			}else if (childType == 4) {
				dataCount++;
			}
			//枝节点上的接口数（统计时少统计一个）
			if(outputCount>0){
				outputCount--;
			}
		}else if (childType == 1) {
			//接口数
			outputCount++;
			//输入数
			handDataCount--;
		}else if (childType == 0) {
			inputCount++;
		}else if (childType == 5) {
			handDataCount++;
			// Neither this decrement nor the handDataCount decrement for state 1 has a floor, so
			// both counters can go below zero.
			inputCount--;
		}
		setActive(true);
	}
		

	public int getOutputCount() {
		return outputCount;
	}

	public int getHandDataCount() {
		return handDataCount;
	}

	public int getInputCount() {
		return inputCount;
	}

	public int getExchangeCount() {
		return exchangeCount;
	}

	public int getCheckpointCount() {
		return checkpointCount;
	}
	
	public int getDataCount() {
		return dataCount;
	}

	public void setOutputCount(int outputCount) {
		this.outputCount=outputCount;

	}
	
	public void setInputCount(int inputCount) {
		this.inputCount=inputCount;

	}
	public void setExchangeCount(int exchangeCount) {
		this.exchangeCount=exchangeCount;
	}
	public void setCheckpointCount(int checkpointCount) {
		this.checkpointCount=checkpointCount;

	}
	public void setDataCount(int dataCount) {
		this.dataCount=dataCount;

	}
	/**
	 * 运行计数即 updateCounts 所记的计数器: 准备 inputCount, 运行 outputCount, 成功 checkpointCount,
	 * 失败 exchangeCount, 校验失败 dataCount.
	 */
	public int getReady() { return inputCount; }
	public void setReady(int ready) { this.inputCount = ready; }
	public int getRunning() { return outputCount; }
	public void setRunning(int running) { this.outputCount = running; }
	public int getSuccess() { return checkpointCount; }
	public void setSuccess(int success) { this.checkpointCount = success; }
	public int getFailed() { return exchangeCount; }
	public void setFailed(int failed) { this.exchangeCount = failed; }
	public int getCheckFailed() { return dataCount; }
	public void setCheckFailed(int checkFailed) { this.dataCount = checkFailed; }

	/**
	 * 状态为准备 (0) 的子节点数.
	 */
	public int getReadyChildCount() {
		// Counts children by their current state, independent of the inputCount counter.
		int count = 0;
		for (Iterator it = children.iterator(); it.hasNext();) {
			if (((TestNode) it.next()).getState() == STATE_READY) {
				count++;
			}
		}
		return count;
	}

	public boolean isLeaf() {
		// Depends only on nodeName, so a node with a nodeName reports leaf even when it has
		// children.
		if(getNodeName()!=null){
			return true;
		}else{
			return false;
		}
	}

	public int getChildCount() {
		return children.size();
	}

	public boolean getAllowsChildren() {
		return true;
	}
	
	public Enumeration children(){
		return Collections.enumeration(children);
	}
	
	public int getIndex(TreeNode node) {
		// Compares with equals and returns the first matching position, or -1 when the node is not
		// a child.
		int i=0;
		for (Iterator iterator = children.iterator(); iterator.hasNext();) {
			TestNode mtn = (TestNode) iterator.next();
			if(mtn.equals(node)){				
				return i;
			}
			i++;
		}		
		return -1;
	}
	
	public TestNode findChildIgnoreCase(String key) {
		for (Iterator i = children.iterator(); i.hasNext();) {
			TestNode node = (TestNode) i.next();
			// Like findChild but case-insensitive; a null key matches nothing.
			if (node.getName().equalsIgnoreCase(key))
				return node;
		}
		return null;
	}
	
	public TreeNode getChildAt(int index) {
		// Walks the list instead of indexing, so a negative or too-large index returns null rather
		// than throwing.
		int i=0;
		for (Iterator iterator = children.iterator(); iterator.hasNext();) {
			TestNode mtn = (TestNode) iterator.next();
			if(i == index){				
				return mtn;
			}
			i++;
		}			
		
		return null;
	}
	
	public void insert(MutableTreeNode node, int i){		
		// Inserting at the current child count appends, a larger index throws
		// ArrayIndexOutOfBoundsException, and a non-TestNode throws ClassCastException.
		children.insertElementAt((TestNode)node, i);
		node.setParent(this);
	}
	public void remove(int index){
		// The removed node's parent is not reset.
		children.remove(index);	
	}
	public void remove(MutableTreeNode node){
		children.remove(node);			
	}
	
	public void setUserObject(Object object){		

	}
	
	public void removeFromParent(){
		getParent().remove(this);		
	}
	
	
	/**
	 * Simple test case
	 */
	public static void runDemo(String[] args) {
		// Builds a root with two child suites that share the same key, name, value and set name.
		String key = "test1";
		String name = "test1";
		String value = "test1";	
		String set = "test1";	
		
		TestCaseNode r1=new TestCaseNode(null,key,name,value,set);
		
		TestCaseNode s1=new TestCaseNode(null,key,name,value,set);	
		TestCaseNode s2=new TestCaseNode(null,key,name,value,set);
		
		r1.addChild(s1);
		r1.addChild(s2);
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	
	public String toString(){
		return this.getName();
	}
	
	/** 
	 * 获取从根节点开始到此节点的所有节点的路径
	 * 
	 * @return the path of all the nodes in the tree appended together
	 */
	public TreeNode[] getPathNodes() {
		// The array runs from the root first to this node last.
		return buildPath(this, 0);
	}

	protected TreeNode[] buildPath(TreeNode child, int level) {
		// Recursion climbs through getParent while level counts the depth. The null above the root
		// allocates the array, and each frame on the way back fills slot length-level. For
		// example, with a root and child c, the calls buildPath(c,0), buildPath(root,1) and
		// buildPath(null,2) give length 2, with root at index 0 and c at index 1.
		TreeNode[] path = null;
		if(child==null){
			if(level==0) return null;
			path=new TreeNode[level];
		}else{
			path=buildPath(child.getParent(),++level);
			path[path.length-level]=child;
		}
		return path;
	}

	public int getIndexValue() {
		return index;
	}

	public void setIndexValue(int index) {
		this.index=index;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value=value;
	}

	public void resetInputCount(int count) {
		this.inputCount=count;
	}

	public Object clone() {
		Object object=null;
		try {
			// After TestNode's clone, the setters copy enabled, index, value, key, set name and
			// flag onto the copy.
			object= super.clone();
			TestCaseNode tc=((TestCaseNode)object);
			tc.setEnabled(this.getEnabled());
			tc.setIndexValue(this.getIndexValue());
			tc.setValue(this.getValue());
			tc.setKey(this.getKey());
			tc.setSetName(this.getSetName());
			tc.setFlag(this.isFlag());
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception is printed, and null is returned instead of a copy.
			return null;
		}
		return object;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order=order;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active=active;
	}

	public boolean isFailed() {
		return failed;
	}

	public void setFailed(boolean failed) {
		this.failed=failed;
	}

	public String getSetName() {
		return setName;
	}

	public void setSetName(String setName) {
		this.setName=setName;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource=datasource;
	}

	public String getTypeName() {
		// Types 0, 1 and 2 map to the matching TYPE_NAMES entry; any other type gives null.
		if(getType()==0){
			return TYPE_NAMES[0];
		}else if(getType()==1){
			return TYPE_NAMES[1];
		}else if(getType()==2){
			return TYPE_NAMES[2];
		}else{
			return null;
		}
	}

	public void logResult(String[] name, String[] state, String[] pid,byte[][] recvTime, byte[][] rtTime, byte[][] exeTime) {
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression=expression;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag=flag;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level=level;
	}

	/**
	 * Like the other adjust methods, this assigns the counter outright rather than adding to it.
	 */
	public void adjustExchangeCount(int i) {
		this.exchangeCount=i;
	}

	public void adjustCheckpointCount(int i) {
		this.checkpointCount=i;
	}

	public void adjustInputCount(int i) {
		this.inputCount=i;
	}

	public void adjustOutputCount(int i) {
		this.outputCount=i;
	}

	public void adjustHandDataCount(int i) {
		this.handDataCount=i;		
	}

	public void adjustDataCount(int i) {
		this.dataCount=i;
	}

	public int getState2() {
		return state2;
	}

	public void setState2(int state2) {
		this.state2=state2;
	}

	public int getPosition() {
		return position2;
	}

	public void setPosition2(int i) {
		this.position2=i;
	}
	
}
