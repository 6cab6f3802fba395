package com.ixvavex.testcenter.excel;

import com.ixvavex.testcenter.FormBean.ManualCase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/*
 * 用例树结构(内存状态)
 */
public class CaseNode {


	/**
	 * Maps a row index to a case id. It is null until the first putLabel call.
	 */
	private Map labels;
	
	/**
	 * 节点键值
	 */
	private String key;
	/**
	 * 目录名, path = level1/level2/level3
	 */
	private String path;
	/**
	 * 目录树层级参数
	 */
	private int depth;
	/**
	 * 前提条件
	 */
	private String precondition;
	/**
	 * 用例名称
	 */
	private String caseName;
	/**
	 * 覆盖需求
	 */
	private String coverReq;
	/**
	 * 版本号
	 */
	private String version;
	private String description;
	/**
	 * 创建人
	 */
	private String creator;
	/**
	 * 创建日期
	 */
	private String createdDate;
	/**
	 * 排序参数
	 */
	private Integer order;
	private boolean selected;
	private String owner;
	private String title;
	private String note;
	private int caseId; // 用例ID
	// 用例组id
	private Integer groupId = -1;
	private Map attributes; // 属性列表
	private Vector steps; // 用例步骤
	private Vector subCases;
	// children
	private Vector children;
	private Map childMap = new HashMap();
	// tag map
	private Map tagMap;
	private int rowIndex = 0; //行号
	/**
	 * Each entry is a String[3] of {parent segment or "-1", this segment, row index as text},
	 * filled by buildPathSegments.
	 */
	private List pathSegments = new ArrayList(); // 路径分段: {上级, 本级, 行号}
	// parent
	private CaseNode parent;
	// path of group
	private String groupPath = "";
	/**
	 * Holds cumulative paths built by normalizePath. For example, "a/b/c" becomes
	 * {"a","a/b","a/b/c"}.
	 */
	private String[] pathParts;

	/*
	 * 错误校验码:
	 * 0 正常
	 * 1 组路径有空段,如a//a/b
	 * 2 组路径段含非法字符
	 * 3 组路径段长度超过30
	 */
	private int errorCode = 0;

	/**
	 * @return the errorCode
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * @param errorCode the errorCode to set
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * @return the rowIndex
	 */
	public int getRowIndex() {
		return rowIndex;
	}

	/**
	 * @param rowIndex the rowIndex to set
	 */
	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	/**
	 * @return the note
	 */
	public String getNote() {
		return note;
	}

	/**
	 * @param note the note to set
	 */
	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @param key the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @return the depth
	 */
	public int getDepth() {
		return depth;
	}

	/**
	 * @param depth the depth to set
	 */
	public void setDepth(int depth) {
		this.depth = depth;
	}

	/**
	 * 子目录树结构
	 * @return the pathSegments
	 */
	public List getPathSegments() {
		return pathSegments;
	}

	// 按路径各级生成 {上级, 本级, 行号} 分段，遇空段记录行号并中止
	public void buildPathSegments(String[] parts, int rowIndex, StringBuffer sb) {
		// include end part
		int max = parts.length - 1;
		// Setting the path from the last part also runs normalizePath, so errorCode and pathParts
		// come from that last part only.
		this.setPath(parts[max]);
		String[] segment = null;
		// Each non-empty part gives {parent part or "-1" for the first, this part, row}. For
		// example, parts {"a","b",""} at row 7 give {"-1","a","7"} and {"a","b","7"}, then the
		// empty part appends "7、" to sb and the loop stops.
		for (int i = 0; i <= max; i++) {
			segment = new String[3];
			if (parts[i] != null && !parts[i].equals("")) {
				if (i == 0) {
					segment[0] = "-1";
					segment[1] = parts[i];
					segment[2] = rowIndex + "";
				} else {
					segment[0] = parts[i - 1];
					segment[1] = parts[i];
					segment[2] = rowIndex + "";
				}
				this.pathSegments.add(segment);
			} else {
				// The header is written only while sb is empty, so one buffer can be shared across
				// many rows and still gets the header once.
				if (sb.length() == 0) {
					sb.append("用例组结构存在空值,行号:<br/>");
				}
				sb.append(rowIndex).append("、");
				break;
			}
		}
	}

	/**
	 * @return the groupPath
	 */
	public String getGroupPath() {
		return groupPath.toString();
	}

	/**
	 * @param groupPath the groupPath to set
	 */
	public void setGroupPath(String groupPath) {
		this.groupPath = groupPath;
	}

	/**
	 * 追加一层路径在当前路径前
	 * @param group
	 */
	public void prependGroup(String group) {
		// Puts the group in front with a slash. For example, group "x" with groupPath "y/" gives
		// "x/y/".
		this.groupPath = group.concat("/").concat(this.groupPath);
	}

	/**
	 * 追加新的路径
	 * @param group
	 */
	public void appendGroup(String group) {
		// Always leaves a trailing slash. For example, "" then "a" then "b" gives "a/b/".
		this.groupPath = this.groupPath.concat(group).concat("/");
	}

	/**
	 * @return the parent
	 */
	public CaseNode getParent() {
		return parent;
	}

	/**
	 * @param parent the parent to set
	 */
	public void setParent(CaseNode parent) {
		this.parent = parent;
	}

	/**
	 * @return the tagMap
	 */
	public Map getTagMap() {
		return tagMap;
	}

	public void addTag(String tag) {
		// The tag map is created on first use. Only the keys matter; every value is 1.
		if (tagMap == null) {
			tagMap = new HashMap();
		}
		tagMap.put(tag, 1);
	}

	/**
	 * @return the children
	 */
	public Vector getChildren() {
		return children;
	}

	/**
	 * @param childNode
	 */
	public void addChild(CaseNode childNode) {
		if (children == null) {
			children = new Vector();
		}
		children.add(childNode);
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the owner
	 */
	public String getOwner() {
		return owner;
	}

	/**
	 * @param owner the owner to set
	 */
	public void setOwner(String owner) {
		this.owner = owner;
	}

	/**
	 * @return the selected
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * @param selected the selected to set
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * @return the caseName
	 */
	public String getCaseName() {
		return caseName;
	}

	/**
	 * @param caseName the caseName to set
	 */
	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}

	/**
	 * @return the coverReq
	 */
	public String getCoverReq() {
		return coverReq;
	}

	/**
	 * @param coverReq the coverReq to set
	 */
	public void setCoverReq(String coverReq) {
		this.coverReq = coverReq;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * @return the precondition
	 */
	public String getPrecondition() {
		return precondition;
	}

	/**
	 * @param precondition the precondition to set
	 */
	public void setPrecondition(String precondition) {
		this.precondition = precondition;
	}

	/**
	 * @return the steps
	 */
	public Vector getSteps() {
		return steps;
	}

	public void addStep(ManualCase step) {
		if (steps == null) {
			steps = new Vector();
		}
		steps.add(step);
	}

	/**
	 * @return the subCases
	 */
	public Vector getSubCases() {
		return subCases;
	}

	/**
	 * @param subCases the subCases to set
	 */
	public void setSubCases(Vector subCases) {
		this.subCases = subCases;
	}

	/**
	 * @return the attributes
	 */
	public Map getAttributes() {
		return attributes;
	}

	/**
	 * @param attributes the attributes to set
	 */
	public void setAttributes(Map attributes) {
		this.attributes = attributes;
	}

	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @param path the path to set
	 */
	public void setPath(String path) {
		// The path must not be null, because normalizePath calls startsWith on it straight away.
		this.path = path;
		// check path
		normalizePath();
	}

	/**
	 * 路径格式化
	 */
	public void normalizePath() {
		// Leading and trailing slashes are stripped so split yields no empty edge segments. For
		// example, "/a/b/" becomes "a/b". An inner "a//b" still yields an empty segment, which
		// sets errorCode 1.
		while(this.path.startsWith("/")) {
			this.path = path.substring(1);
		}
		while(this.path.endsWith("/")) {
			this.path = path.substring(0, path.length() - 1);
		}
		this.pathParts = this.path.split("/");
		for(int i = 0; i < pathParts.length; i++) {
			if(com.ixvavex.testcenter.util.CommonUtils.isEmpty(pathParts[i])) {
				// errorCode is overwritten by each failing check, so after the loop it holds the
				// code of the last failing segment.
				this.errorCode = 1;
			}
			if(com.ixvavex.testcenter.util.CommonUtils.containsQuoteChars(pathParts[i])) {
				this.errorCode = 2;
				// A segment that fails this check or the length check skips the prefixing below,
				// so its entry keeps only its own text.
				continue;
			}
			if(pathParts[i].length() > 30) {
				this.errorCode = 3;
				continue;
			}
			com.ixvavex.testcenter.util.CommonUtils.escapeLike(pathParts[i]);
			if(i != 0) {
				// Each segment is prefixed with the already-joined previous entry, giving the full
				// path up to this level.
				this.pathParts[i] = this.pathParts[i - 1].concat("/").concat(this.pathParts[i]);
			}
		}
	}

	/**
	 * 各级路径，每段含其上级路径
	 * @return the pathParts
	 */
	public String[] getPathParts() {
		return pathParts;
	}
	
	public Map getChildMap() {
		return childMap;
	}

	/**
	 * 获取子用例数据
	 * @param name
	 * @return
	 */
	public CaseNode getChild(String name) {
		return (CaseNode)childMap.get(name);
	}

	/**
	 * 添加子用例
	 * @param caseNode
	 */
	public void putChild(CaseNode caseNode) {
		// Children are keyed by case name, so adding a second child with the same name replaces
		// the first.
		this.childMap.put(caseNode.getCaseName(), caseNode);
	}

	public String getCreatedDate() {
		// Never returns null; an unset date comes back as "".
		return (createdDate == null ? "" : createdDate);
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	/**
	 * @return the creator
	 */
	public String getCreator() {
		return creator;
	}

	/**
	 * @param creator the creator to set
	 */
	public void setCreator(String creator) {
		this.creator = creator;
	}

	/**
	 * @return the caseId
	 */
	public int getCaseId() {
		return caseId;
	}

	/**
	 * @param caseId the caseId to set
	 */
	public void setCaseId(int caseId) {
		this.caseId = caseId;
	}

	/**
	 * @return the groupId
	 */
	public int getGroupId() {
		// Unboxes the Integer, so a groupId set to null throws here. Use hasGroupId first.
		return groupId;
	}

	/**
	 * @param groupId the groupId to set
	 */
	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}
	
	public boolean hasGroupId() {
		// Both null and the default -1 mean the node has no group.
		if(this.groupId == null || this.groupId == -1) {
			return false;
		}
		return true;
	}

	/**
	 * @return the order
	 */
	public Integer getOrder() {
		return order;
	}

	/**
	 * @param order the order to set
	 */
	public void setOrder(Integer order) {
		this.order = order;
	}

	/**
	 * @return the labels
	 */
	public Map getLabels() {
		return this.labels;
	}

	public void putLabel(Integer rowIndex, String caseId) {
		if (this.labels == null) {
			this.labels = new HashMap();
		}
		this.labels.put(rowIndex, caseId);
	}

	/**
	 * 组名(allcase.group_name)
	 */
	private String label;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
