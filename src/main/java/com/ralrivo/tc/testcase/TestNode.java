/*
 * Base tree node for test cases, sets and components that can also serve as a Swing
 * MutableTreeNode. It carries a node's identity, execution state, tags, data properties and run
 * counters. Two links tie nodes together: parent for the tree, and suite for the owning set. The
 * suite also drives the comma-joined path and receives updateCounts whenever setState changes the
 * state. Root-level attributes and options are stored on the topmost suite, found by walking
 * getSuite upward. Data values and run values share one insertion-ordered properties map, while
 * component outputs, inputs and pending names live in separate maps and a set.
 */
package com.ralrivo.tc.testcase;

import com.ralrivo.tc.tester.CaseSkeleton;
import com.lormeria.testcase.ComponentNode;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.swing.tree.MutableTreeNode;

public abstract class TestNode extends CaseSkeleton implements MutableTreeNode {
    
	/**
	 * Exposed through getWLType and used as the wait-list key; it stays -1 until setPosition runs.
	 */
	protected int position = -1;
	
	public String getLocation() {
		return location;
	}
	
	public void setLocation(String location) {
		this.location = location;
	}
	
	//父节点和顶层节点
    private MutableTreeNode parent = null;
    /**
     * Owning set. setSuite and setName rebuild path from it, and setState reports count changes to
     * it.
     */
    private TestCaseNode suite = null;

    //基本信息 
    private String name = "";
    private String path = "";
    /**
     * Holds the case script name. setCategory and the constructor write it, and getClazz and
     * equals read it.
     */
    private String category = "";
    /**
     * Index into TYPE_NAMES; setState also logs for types 0, 1 and 3.
     */
    private int type = 0;
    /**
     * Read by getDataName. The constructor's summary argument lands here, not in the summary
     * field.
     */
    private String description = "";
    /**
     * Holds the role: getRole reads it, and setComment turns null into an empty string.
     */
    private String comment = "";
    private String remark = "";
    /**
     * Index into RELEASE_OPTIONS, read back by getOptionLabel.
     */
    private int option = 0;
    private String key = null;
    private String note = null;
    
    /**
     * Tag strings; setTagText appends to this list and getTagText joins it.
     */
    private List tags = new ArrayList();      //Tag列表
    private List items = new ArrayList();   //数据项列表

    /**
     * Expected to be one of the STATE_ constants, whose values double as STATE_LABELS indexes.
     */
    private int state = 0;	//执行状态
    private int sequence = 0;	//顺序号
    
    private Date startTime = null;
    private Date endTime = null;
    private String startTimeText = null;
    private String endTimeText = null;
    private String summary = null;
    private String owner;
    /**
     * Returned by getScriptName and written by setResult.
     */
    private String result = null;
    private String code = null;
    private int retryCount = 0;
    private int iterationNumber = 0;
    private String location;

    //自定义属性    
    protected Map properties = new LinkedHashMap();

    //状态常量    
    public static final int STATE_READY = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_PASSED = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_CHECK_FAILED = 4;
    public static final int STATE_QUEUED = 5;

    //状态文本常量    
    public static final String[] STATE_LABELS = {"准备", "运行", "成功", "失败", "校验失败", "队列"};
    
    //状态发生变化原因
    public static final String[] REASON_LABELS = {"初始状态", "被依赖对象修改", "被依赖对象已删除", "数据栏位发生改变"};
    
    //特殊属性
    private Map attributes;
    /**
     * Like attributes, this is filled only on the topmost suite, by putRootOption, and created on
     * first write, so it stays null on other nodes.
     */
    private Map rootOptions;

    //错误消息
    private Vector messages;
    
    //警告消息
    private Vector warnings;

    //其他
    private String detail = "";
    private int timeout = 0;
    private String repeat = "0";

    public static final String[] TYPE_NAMES = {"测试用例", "测试集", "测试组件"};

    public static final String[] RELEASE_OPTIONS = {"释放", "保持"};

    /**
     * Leaves every field at its default; path stays empty until setName or setSuite runs.
     */
    public TestNode() {
    }

    /**
     * Parent is set but suite is not, so updatePath stores the bare name as the path.
     */
    public TestNode(TestNode parent, String name, String category, int type, String role, String summary) {
        this.name = name;
        this.category = category;
        this.type = type;
        this.comment = role;
        this.description = summary;
        this.parent = parent;
        this.updatePath(name);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Path is rebuilt from the new name before the field changes. updatePath reads only its
        // argument and suite, so this order does not change the result.
        this.updatePath(name);
        this.name = name;
    }

    /**
     * 获取Case脚本名称
     *
     */
    public String getClazz() {
        return category;
    }
    
    /**
     * 获取所有属性
     *
     */
    public Map getAttributes() {
    	return attributes;
    }

    /**
     * 添加属性
     *
     * @param name
     * @param value
     */
    public void putAttribute(String name, String value) {
        // The map is created on first put, so getAttributes returns null until then.
        if (attributes == null) {
            attributes = new HashMap();
        }
        attributes.put(name, value);
    }

    /**
     * 获取校验消息
     *
     */
    public Vector getMessages() {
        return messages;
    }

    /**
     * 添加校验消息
     *
     * @param msg
     */
    public void addMessage(String msg) {
        if (messages == null) {
            messages = new Vector();
        }
        messages.add(msg);
    }

    /**
     * 检查消息是否为新消息
     *
     * @param msg
     * @return
     */
    public boolean isMessageNew(String msg) {
        // Compares with equals against the stored strings; with no messages yet, every message
        // counts as new.
        if (messages != null && messages.contains(msg)) {
            return false;
        }
        return true;
    }

    /**
     * 是否有警告消息
     *
     * @return
     */
    public boolean hasWarnings() {
        // True once addWarning has run at least once; nothing in this class removes warnings.
        if (warnings == null) {
            return false;
        }
        return true;
    }

    /**
     * 获得警告消息
     *
     * @return
     */
    public Vector getWarnings() {
        return warnings;
    }

    /**
     * 添加警告消息
     *
     * @param msg
     */
    public void addWarning(String msg) {
        if (warnings == null) {
            warnings = new Vector();
        }
        warnings.add(msg);
    }

    /**
     * 设置Case脚本名称
     *
     * @param category
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * 获取数据方案名称
     *
     * @return
     */
    public String getDataName() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 获得执行状态常量
     *
     * @return
     */
    public int getState() {
        return state;
    }

    /**
     * 获得执行状态常量对应的文本
     *
     * @return
     */
    public String getStateLabel() {
        // Values outside the listed constants keep this ready label.
        String state = STATE_LABELS[STATE_READY];
        switch (this.getState()) {
            case STATE_READY:
                state = STATE_LABELS[STATE_READY];
                break;
            case STATE_RUNNING:
                state = STATE_LABELS[STATE_READY];
                break;
            case STATE_FAILED:
                state = STATE_LABELS[STATE_FAILED];
                break;
            case STATE_CHECK_FAILED:
                state = STATE_LABELS[STATE_CHECK_FAILED];
                break;
            case STATE_QUEUED:
                state = STATE_LABELS[STATE_QUEUED];
                break;
            case STATE_PASSED:
                state = STATE_LABELS[STATE_PASSED];
                break;
        }
        return state;
    }

    /**
     * 设置状态
     *
     * @param status
     */
    public synchronized void setState(int status) {
        // The suite is notified only on a real change, so repeated calls with the same state do
        // not trigger a recount. The log lines below print on every call for types 0, 1 and 3,
        // whether or not the state changed.
        if (this.state != status) {
            this.state = status;

            // A node without a suite keeps its state change local.
            if (suite != null) {
                suite.updateCounts(this);
            }
        }

        if (this.getType() == 1) {
            // status indexes STATE_LABELS here, so it must be 0 to 5 for types 0, 1 and 3.
            System.out.println("Set " + name + " state: " + STATE_LABELS[status]);
        }
        else if (this.getType() == 3) {
            System.out.println("Role " + name + " state: " + STATE_LABELS[status]);
        }
        else if (this.getType() == 0) {
            System.out.println("Case " + name + " state: " + STATE_LABELS[status]);
        }
        else {
            this.getType();
        }
    }


    /**
     * 比较是否相等
     *
     * @param obj
     * @return
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // Equal means the same name, the same script name from getClazz and the identical parent
        // object; other fields such as state or suite are ignored.
        if (obj instanceof TestNode) {
            TestNode node = (TestNode) obj;
            if (!name.equals(node.getName())) {
                return false;
            } else if (!this.category.equals(node.getClazz())) {
                return false;
            } else if (this.parent != node.parent) {
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * 获得角色名称
     *
     * @return
     */
    public String getRole() {
        return comment;
    }

    public void setComment(String comment) {
        if (comment == null) {
            this.comment = "";
        } else {
            this.comment = comment;
        }
    }

    /**
     * 获得父对象
     *
     * @return
     */
    public MutableTreeNode getParent() {
        return parent;
    }

    /**
     * 获得所属测试集对象
     *
     * @return
     */
    public TestCaseNode getSuite() {
        return suite;
    }

    /**
     * 设置父对象
     *
     * @param parent
     */
    public void setParent(MutableTreeNode parent) {
        this.parent = parent;
    }

    /**
     * 设置所属测试集对象
     */
    public void setSuite(TestCaseNode suite) {
        this.suite = suite;

        // Re-derives path so it includes the new suite's path.
        this.updatePath(name);
    }

    /**
     * 获得节点类型
     *
     * @return
     */
    public int getType() {
        return type;
    }

    /**
     * 设置节点类型
     *
     * @param type
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * 获得节点类型名称
     *
     * @return
     */
    public String getTypeName() {
        // type must be 0, 1 or 2 to index TYPE_NAMES.
        return TYPE_NAMES[type];
    }

    /**
     * 根据已知的类型文本信息设置节点类型
     *
     * @param typeName
     */
    public void setTypeByName(String typeName) {
        // A name with no match leaves type unchanged; matching is exact and case-sensitive through
        // equals.
        for (int i = 0; i < TYPE_NAMES.length; i++) {
            if (TYPE_NAMES[i].equals(typeName)) {
                this.type = i;
                break;
            }
        }
    }

    /**
     * 获得选择项
     *
     * @return
     */
    public int getOption() {
        return option;
    }

    /**
     * 获得选择项的文本
     *
     * @return
     */
    public String getOptionLabel() {
        // option must be 0 or 1 to index RELEASE_OPTIONS.
        return RELEASE_OPTIONS[option];
    }

    /**
     * 设置选择项
     *
     * @param option
     */
    public void setOption(int option) {
        this.option = option;
    }

    /**
     * 设置选择项文本
     *
     * @param label
     */
    public void setOptionLabel(String label) {
        // A label with no match leaves option unchanged.
        for (int i = 0; i < RELEASE_OPTIONS.length; i++) {
            if (RELEASE_OPTIONS[i].equals(label)) {
                this.option = i;
                break;
            }
        }
    }

    /**
     * 获得Tag列表
     *
     * @return
     */
    public List getTags() {
        return tags;
    }
    
    /**
     * 获得Tag列表文本
     *
     * @return
     */
    public String getTagText() {
        // Joins tags with commas. While the text built so far is blank, the next tag replaces it
        // instead of being appended, so ["", "a", "b"] gives "a,b".
        String str = "";
        Iterator it = tags.iterator();
        while (it.hasNext()) {
            if (str.trim().equals("")) {
                str = (String) it.next();
            } else {
                str += "," + (String) it.next();
            }
        }
        return str;
    }

    /**
     * 设置Tag列表
     *
     * @param list
     */
    public void setTags(List list) {
        this.tags = list;
    }
    
    /**
     * 设置Tag列表文本
     *
     * @param tagText
     */
    public void setTagText(String tagText) {
        String[] strs = null;
        // Null or blank text adds nothing. Otherwise the pieces are appended to the existing list
        // without trimming, so "a, b" adds "a" and " b", and String.split drops trailing empty
        // pieces.
        if (tagText == null || tagText.trim().equals("")) {
            return;
        } else {
            strs = tagText.split(",");
        }
        for (int i = 0; strs != null && i < strs.length; i++) {
            tags.add(strs[i]);
        }
    }

    /**
     * 获得备注
     *
     * @return
     */
    public String getRemark() {
        return remark;
    }

    /**
     * 设置备注
     *
     * @param remark
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * 获得开始时间
     *
     * @return
     */
    public Date getStartTime() {
        return startTime;
    }

    /**
     * 设置开始时间
     *
     * @param startTime
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * 获得结束时间
     *
     * @return
     */
    public Date getEndTime() {
        return endTime;
    }

    /**
     * 设置结束时间
     *
     * @param endTime
     */
    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * 获得开始时间文本
     *
     * @return
     */
    public String getStartTimeText() {
        return startTimeText;
    }

    /**
     * 设置开始时间文本
     *
     * @param startTimeText
     */
    public void setStartTimeText(String startTimeText) {
        this.startTimeText = startTimeText;
    }

    /**
     * 获得结束时间文本
     *
     * @return
     */
    public String getEndTimeText() {
        return endTimeText;
    }

    /**
     * 设置结束时间文本
     *
     * @param endTimeText
     */
    public void setEndTimeText(String endTimeText) {
        this.endTimeText = endTimeText;
    }

    /**
     * 获得节点名称
     *
     * @return
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * 获得摘要文本
     *
     * @return
     */
    public String getDescription() {
        // Reads summary, which setSummary writes; the description field is read by getDataName
        // instead.
        return summary;
    }

    /**
     * 设置摘要文本
     *
     * @param summary
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * 获得数据项列表
     *
     * @return
     */
    public List getItems() {
        return items;
    }

    /**
     * 设置数据项列表
     *
     * @param items
     */
    public void setItems(List items) {
        // Stores the caller's list itself, so later changes to it show through getItems; setTags
        // works the same way.
        this.items = items;
    }

    /**
     * 获得拥有者
     *
     * @return
     */
    public String getOwner() {
        return owner;
    }

    /**
     * 设置拥有者
     *
     * @param owner
     */
    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * 合并全部属性
     *
     * @param values
     */
    public void putAllProperties(Map values) {
        // Copies every entry into this node's properties, overwriting keys that already exist.
        properties.putAll(values);
    }

    /**
     * 清除所有属性
     *
     */
    public void clearProperties() {
        properties.clear();
    }

    /**
     * 删除属性
     *
     * @param key
     */
    public void removeProperty(String key) {
        properties.remove(key);
    }

    /**
     * 获得属性列表
     *
     * @return
     */
    public Map getProperties() {
        return properties;
    }

    /**
     * 获得属性值
     *
     * @param key
     * @return
     */
    public String getDataItem(String key) {
        // Casts the stored value to String, so a non-String value put through setProperty(String,
        // Object) throws ClassCastException here and in getValue.
        return (String) properties.get(key);
    }

    /**
     * 设置属性
     *
     * @param key
     * @param value
     */
    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    public void setProperty(String key, String value) {
        properties.put(key, value);
    }

    /**
     * 为数据对象赋值
     *
     * @param values
     */
    public void setData(String[][] values) {
        for (int i = 0; i < values.length; i++) {
            // Column 0 of each row is the key and column 1 the value. A later row with the same
            // key overwrites an earlier one, and a row with fewer than two entries throws
            // ArrayIndexOutOfBoundsException.
            properties.put(values[i][0], values[i][1]);
        }
    }

    /**
     * 获得数据项名称列表
     *
     * @return
     */
    public String[] getDataItemNames() {
        // properties is a LinkedHashMap, so names come back in the order their keys were first
        // inserted; putting an existing key again keeps its place.
        Set set = properties.keySet();
        return (String[]) set.toArray(new String[set.size()]);
    }

    /**
     * 获得执行脚本名称
     *
     * @return
     */
    public String getScriptName() {
        return this.result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * 克隆方法
     *
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        TestNode node = null;
        // Type 2 yields a ComponentNode and every other type a TestCaseNode.
        switch (this.type) {
            case 2:
                node = new ComponentNode();
                break;
            default:
                node = new TestCaseNode();
                break;
        }
        // 设置属性
        node.setName(this.getName());
        // Calling setSuite after setName rebuilds path from the copied suite and name.
        node.setSuite(this.getSuite());
        // The parent is copied as the same object, so the clone equals this node whenever the name
        // and script name match too.
        node.setParent(this.getParent());
        node.setCategory(this.getClazz());
        node.setDescription(this.getDataName());
        node.setOwner(this.getOwner());
        // Items and tags are shared list objects, not copies, while properties are copied entry by
        // entry into the clone's own map.
        node.setItems(this.getItems());
        node.setOption(this.getOption());
        node.setTags(this.getTags());
        // getDescription returns summary and getDataName returns description, so each value lands
        // back in the field it came from.
        node.setSummary(this.getDescription());
        node.setComment(this.getRole());
        node.putAllProperties(this.getProperties());
        node.setType(this.getType());
        // Fields not set above, such as state, attributes, messages, warnings, result and the run
        // counters, are not copied.
        node.setPosition(this.getWLType());

        return node;
    }

    /**
     * 获取位置属性
     *
     */
    public int getWLType() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void initialize(String[] paramNames, String[] paramTypes, String[] paramDirs, byte[][] fileContents) {
    }

    /**
     * 设置节点路径
     *
     * @param text
     */
    private void updatePath(String text) {
        if (suite != null) {
            // Takes the text after the last semicolon, or all of it when there is none, and
            // appends it to the suite's path with a comma: suite path "Root" and name "a;b" give
            // "Root,b".
            path = suite.getPath() + "," + text.substring(text.lastIndexOf(";") + 1);
        } else {
            // Without a suite the whole name, semicolons included, becomes the path.
            path = text;
        }
    }

    public String getPath() {
        return path;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * 在根Task上添加属性值
     *
     * @param key
     * @param value
     */
    public void putRootAttribute(String key, String value) {
        // Starts from the suite, not from this node, and climbs getSuite links until one returns
        // null; a node with no suite stores nothing. For case -> set S1 -> set S0, the value goes
        // into S0's attributes.
        TestNode node = this.getSuite();
        if (node != null) {
            while (node != null) {
                if (node.getSuite() == null) {
                    break;
                }
                else {
                    node = node.getSuite();
                }
            }
            // Created on the first write at the root.
            if (node.attributes == null) {
                node.attributes = new HashMap();
            }
            node.attributes.put(key, value);
        }
    }

    /**
     * 获取跟Task上的属性
     */
    public Map getRootAttributes() {
        TestNode node = this.getSuite();
        if (node != null) {
            while (node != null) {
                if (node.getSuite() == null) {
                    break;
                }
                else {
                    node = node.getSuite();
                }
            }
            // Returns the root's live map. It is null until a root attribute is put, and the
            // method also returns null when this node has no suite.
            return node.attributes;
        }
        return null;
    }

    /**
     * 在task上添加属性值
     *
     * @param key
     * @param value
     */
    public void putRootOption(String key, String value) {
        // Same upward walk as putRootAttribute, but it writes into rootOptions.
        TestNode node = this.getSuite();
        if (node != null) {
            while (node != null) {
                if (node.getSuite() == null) {
                    break;
                }
                else {
                    node = node.getSuite();
                }
            }
            if (node.rootOptions == null) {
                node.rootOptions = new HashMap();
            }
            node.rootOptions.put(key, value);
        }
    }

    /**
     * 获取跟Task上的属性
     */
    public Map getRootOptions() {
        TestNode node = this.getSuite();
        if (node != null) {
            while (node != null) {
                if (node.getSuite() == null) {
                    break;
                }
                else {
                    node = node.getSuite();
                }
            }
            // Null when there is no suite or no option has been put yet.
            return node.rootOptions;
        }
        return null;
    }

    /**
     * 获得更改原因文本
     *
     * @param type
     * @return
     */
    public String getReasonLabel(int type) {
        // type must be 0 to 3 to index REASON_LABELS.
        return REASON_LABELS[type];
    }
    
    public String getDetail() {
    	return detail;
    }
    
    public void setDetail(String detail) {
    	this.detail = detail;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getIterationNumber() {
        return iterationNumber;
    }

    public void setIterationNumber(int iterationNumber) {
        this.iterationNumber = iterationNumber;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    //运行信息
    private String runName;
    private String tableName;
    private String folder;
    private String version;
    private String wlCase;
    private int wlAction;
    private int runnerId;
    private int componentId;
    private int requirementId;
    private int sceneId;
    private int flag;
    private String caseName;
    private String defaultData;
    private String setName;
    /**
     * Backs both the assigned and the loaded accessors, so either setter changes what both getters
     * return.
     */
    private boolean loaded;
    private String scriptPath;
    private String caseRbt;
    private int invalidation;
    //运行计数
    private int ready;
    /**
     * Plain counters set from outside; getExecuted and getSkipped derive totals from them. For
     * total 10 with ready 2, success 3, failed 1, checkFailed 1 and running 1, getExecuted gives 5
     * and getSkipped gives 10-2-3-1-1-1 = 2. getSkipped is clamped so it never drops below 0.
     */
    private int success;
    private int failed;
    private int checkFailed;
    private int running;
    private int total;
    private int checkTotal;
    //组件的输出值、待取值及引用
    private final Set pending = new java.util.HashSet();
    /**
     * Holds one input name per output name, so a second addLink for the same output replaces the
     * earlier input.
     */
    private final Map links = new HashMap();
    /**
     * Keyed by input name; calling addMapping again for the same input keeps only the last source.
     */
    private final Map mappings = new HashMap();

    public String getRunName() { return runName; }
    public void setRunName(String runName) { this.runName = runName; }
    public String getTableName() { return tableName; }
    public void setTableName(String tableName) { this.tableName = tableName; }
    /** 用例集所在的表 (allcase_set, allset_set, plan_set) */
    public String getFolder() { return folder; }
    public void setFolder(String folder) { this.folder = folder; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getWlCase() { return wlCase; }
    public void setWlCase(String wlCase) { this.wlCase = wlCase; }
    public int getWlAction() { return wlAction; }
    public void setWlAction(int wlAction) { this.wlAction = wlAction; }
    public int getRunnerId() { return runnerId; }
    public void setRunnerId(int runnerId) { this.runnerId = runnerId; }
    public int getComponentId() { return componentId; }
    public void setComponentId(int componentId) { this.componentId = componentId; }
    public void setRequirementId(int requirementId) { this.requirementId = requirementId; }
    public int getSceneId() { return sceneId; }
    public void setSceneId(int sceneId) { this.sceneId = sceneId; }
    public int getFlag() { return flag; }
    public void setFlag(int flag) { this.flag = flag; }
    public String getCaseName() { return caseName; }
    public void setCaseName(String caseName) { this.caseName = caseName; }
    public void setDefaultData(String defaultData) { this.defaultData = defaultData; }
    public String getSetName() { return setName; }
    public void setSetName(String setName) { this.setName = setName; }
    /** 子节点已复制进运行表并载入 (RunDao 记为 assigned, TestScheduler 读作 loaded) */
    public boolean isAssigned() { return loaded; }
    public void setAssigned(boolean assigned) { this.loaded = assigned; }
    public boolean isLoaded() { return loaded; }
    public void setLoaded(boolean loaded) { this.loaded = loaded; }
    /**
     * Overwrites the derived path directly; a later setName or setSuite rebuilds it.
     */
    public void setPath(String path) { this.path = path; }
    public void setScriptPath(String scriptPath) { this.scriptPath = scriptPath; }
    /** 用例与需求关系的 RBT 值 (allrun_req_scene.case_RBT) */
    public String getCaseRbt() { return caseRbt; }
    public void setCaseRbt(String caseRbt) { this.caseRbt = caseRbt; }
    /** 用例是否失效 (allrun_req_scene.case_is_Invalidation) */
    public int getInvalidation() { return invalidation; }
    public void setInvalidation(int invalidation) { this.invalidation = invalidation; }

    public int getReady() { return ready; }
    public void setReady(int ready) { this.ready = ready; }
    public int getSuccess() { return success; }
    public void setSuccess(int success) { this.success = success; }
    public int getFailed() { return failed; }
    public void setFailed(int failed) { this.failed = failed; }
    public int getCheckFailed() { return checkFailed; }
    public void setCheckFailed(int checkFailed) { this.checkFailed = checkFailed; }
    public int getRunning() { return running; }
    public void setRunning(int running) { this.running = running; }
    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }
    public int getCheckTotal() { return checkTotal; }
    public void setCheckTotal(int checkTotal) { this.checkTotal = checkTotal; }
    /** 已执行数: 成功、失败与校验失败之和 */
    public int getExecuted() { return getSuccess() + getFailed() + getCheckFailed(); }
    /** 未计入准备、成功、失败的用例数 */
    public int getSkipped() { return Math.max(0, total - getReady() - getSuccess() - getFailed() - getCheckFailed() - getRunning()); }

    /**
     * Uses the same properties map as getDataItem and setProperty, so run values and data items
     * share keys.
     */
    public String getValue(String name) { return (String) properties.get(name); }
    public void setValue(String name, String value) { properties.put(name, value); }
    public Map getValueMap() { return properties; }
    public void addPending(String name) { pending.add(name); }
    public void removePending(String name) { pending.remove(name); }
    public boolean isPending(String name) { return pending.contains(name); }
    /** 输出名 -> 引用它的输入名 */
    public void addLink(String assign, String name) { links.put(assign, name); }
    /**
     * Returns the live map, not a copy, unlike getOutputNames, which builds a new Vector of its
     * keys.
     */
    public Map getAliasMap() { return links; }
    /** 本组件输出的全名 */
    public Vector getOutputNames() { return new Vector(links.keySet()); }
    /** 输入名 -> 取值来源 */
    public void addMapping(String name, String assign) { mappings.put(name, assign); }
    /**
     * Live map; getParamNames returns a fresh ArrayList of its keys instead.
     */
    public Map getParamRefs() { return mappings; }
    /** 本组件输入的全名 */
    public List getParamNames() { return new ArrayList(mappings.keySet()); }
    /**
     * Same keys as getDataItemNames, in insertion order.
     */
    public String[] getValueNames() { return (String[]) properties.keySet().toArray(new String[properties.size()]); }
    /** 每个执行机一个等待队列, 以执行机类型 (组件的 RUNNERID, 经 setPosition 设入) 为键 */
    public Integer getWaitListIndex() { return Integer.valueOf(getWLType()); }
    /**
     * Both tolerate a null attributes map: contains reports false and remove does nothing.
     */
    public boolean containsAttribute(String name) { return attributes != null && attributes.containsKey(name); }
    public void removeAttribute(String name) { if (attributes != null) attributes.remove(name); }

    private final EventListenerList listenerList = new EventListenerList();
}
