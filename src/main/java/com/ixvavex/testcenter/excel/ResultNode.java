package com.ixvavex.testcenter.excel;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A node in a result tree. The ordered children list and the casesByKey map are kept separately;
 * putChild fills only the map.
 */
public class ResultNode {

	// key used in casesByKey
	private String uniqueKey;
	// sheet id
	private String sheetId;
	private String resultStatus;
	// text buffer
	private StringBuffer buffer = new StringBuffer();
	// parent node
	private ResultNode parent;
	// child node list
	protected List children = null;
	private int index;
	private int durationMs;
	private int successCount = 0;
	private int totalCount;
	private int failCount;
	private String fileName;

	private int errorCount = 0;

	private Integer pageNo;
	private String name;
	private String message;
	private boolean success = true;
	private Date createdAt;
	private String content;
	private String title;
	private int caseNo = 0;
	private int count = 0;
	// child nodes keyed by uniqueKey
	private Map casesByKey = new HashMap();
	private Map stepsById;
	private Integer rowNo;

	private Integer startRow;

	private Integer endRow;

	private String sheetName;

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the stepsById
	 */
	public Map getStepsById() {
		return stepsById;
	}

	/**
	 * @param pageNo
	 * @param value
	 */
	public void putStep(Integer pageNo, String value) {
		// The map is created on first use, so getStepsById returns null until a step has been put.
		if(stepsById == null) {
			stepsById = new HashMap();
		}
		stepsById.put(pageNo, value);
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @return the sheetName
	 */
	public String getSheetName() {
		return sheetName;
	}

	/**
	 * @param sheetName the sheetName to set
	 */
	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * @param count the count to set
	 */
	public void setCount(int count) {
		this.count = count;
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
	 * @return the uniqueKey
	 */
	public String getUniqueKey() {
		return uniqueKey;
	}

	/**
	 * @param uniqueKey the uniqueKey to set
	 */
	public void setUniqueKey(String uniqueKey) {
		this.uniqueKey = uniqueKey;
	}

	/**
	 * @return the startRow
	 */
	public Integer getStartRow() {
		return startRow;
	}

	/**
	 * @param startRow the startRow to set
	 */
	public void setStartRow(Integer startRow) {
		this.startRow = startRow;
	}

	/**
	 * @return the endRow
	 */
	public Integer getEndRow() {
		return endRow;
	}

	/**
	 * @param endRow the endRow to set
	 */
	public void setEndRow(Integer endRow) {
		this.endRow = endRow;
	}

	/**
	 * @return the errorCount
	 */
	public int getErrorCount() {
		return errorCount;
	}

	/**
	 * @param errorCount the errorCount to add
	 */
	public void addError(int errorCount) {
		// Adds to the running total rather than replacing it, so a negative argument lowers the
		// count.
		this.errorCount += errorCount;
	}

	/**
	 * @return the buffer
	 */
	public String getBufferedText() {
		return buffer.toString();
	}

	/**
	 * @param text the text to add into buffer
	 */
	public void appendText(String text) {
		if(text != null) {
			this.buffer.append(text);
		}
	}

	/**
	 * @return the parent
	 */
	public ResultNode getParent() {
		return parent;
	}

	/**
	 * @param parent the parent to set
	 */
	public void setParent(ResultNode parent) {
		this.parent = parent;
	}

	/**
	 * @return the children
	 */
	public List getChildren() {
		return children;
	}

	/**
	 * @param children the children to set
	 */
	public void setChildren(List children) {
		this.children = children;
	}

	/**
	 * @param child
	 */
	public void addChild(ResultNode child) {
		if(children == null) {
			children = new ArrayList();
		}
		this.children.add(child);
	}

	/**
	 * @return the sheetId
	 */
	public String getSheetId() {
		return sheetId;
	}

	/**
	 * @param sheetId the sheetId to set
	 */
	public void setSheetId(String sheetId) {
		this.sheetId = sheetId;
	}

	/**
	 * @return the successCount
	 */
	public int getSuccessCount() {
		return successCount;
	}

	/**
	 * @param successCount the successCount to add
	 */
	public void addSuccess(int successCount) {
		// Accumulates the same way as addError.
		this.successCount += successCount;
	}

	/**
	 * @return the resultStatus
	 */
	public String getResultStatus() {
		return resultStatus;
	}

	/**
	 * @param resultStatus the resultStatus to set
	 */
	public void setResultStatus(String resultStatus) {
		this.resultStatus = resultStatus;
	}

	/**
	 * @return the failCount
	 */
	public int getFailCount() {
		return failCount;
	}

	/**
	 * @param failCount the failCount to set
	 */
	public void setFailCount(int failCount) {
		this.failCount = failCount;
	}

	/**
	 * @return the totalCount
	 */
	public int getTotalCount() {
		return totalCount;
	}

	/**
	 * @param totalCount the totalCount to set
	 */
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * @return the duration
	 */
	public int getDuration() {
		return durationMs;
	}

	/**
	 * @param durationMs the duration to set
	 */
	public void setDuration(int durationMs) {
		this.durationMs = durationMs;
	}

	/**
	 * @return the caseNo
	 */
	public int getCaseNo() {
		return caseNo;
	}

	/**
	 * @param caseNo the caseNo to set
	 */
	public void setCaseNo(int caseNo) {
		this.caseNo = caseNo;
	}

	/**
	 * @return the rowNo
	 */
	public Integer getRowNo() {
		return rowNo;
	}

	/**
	 * @param rowNo the rowNo to set
	 */
	public void setRowNo(Integer rowNo) {
		this.rowNo = rowNo;
	}

	/**
	 * @return the createdAt
	 */
	public Date getCreatedAt() {
		return createdAt;
	}

	/**
	 * @param createdAt the createdAt to set
	 */
	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return the success
	 */
	public boolean isSuccess() {
		return success;
	}

	/**
	 * @param success the success to set
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}

	/**
	 * @return the pageNo
	 */
	public Integer getPageNo() {
		return pageNo;
	}

	/**
	 * @param pageNo the pageNo to set
	 */
	public void setPageNo(Integer pageNo) {
		this.pageNo = pageNo;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the casesByKey
	 */
	public Map getCasesByKey() {
		return casesByKey;
	}

	/**
	 * Returns the entry stored under the key, or a new default one (which is not stored),
	 * with its row index set.
	 * @param key
	 * @param rowIndex
	 * @return
	 */
	public NodeTextBuilder getOrAddCase(String key, int rowIndex) {
		// A missing key gets a fresh entry with status 2, count 0 and message "". That entry is
		// not stored, so hasCase stays false for the key afterwards.
		Object stored = this.casesByKey.get(key);
		NodeTextBuilder stepBean = stored instanceof NodeTextBuilder ? (NodeTextBuilder)stored : null;
		if(stepBean == null) {
			stepBean = new NodeTextBuilder();
			stepBean.setName(key);
			stepBean.setStatus(2);
			stepBean.setCount(0);
			stepBean.setMessage("");
		}
		// The row index is overwritten on stored entries as well as new ones.
		stepBean.setRowIndex(rowIndex);
		return stepBean;
	}

	/**
	 * @param key
	 * @return
	 */
	public NodeTextBuilder getCase(String key) {
		Object stored = this.casesByKey.get(key);
		return stored instanceof NodeTextBuilder ? (NodeTextBuilder)stored : null;
	}

	public boolean hasCase(String key) {
		return (this.casesByKey.get(key) instanceof NodeTextBuilder);
	}

	/**
	 * @param testCase the testCase to add into casesByKey
	 */
	public void putChild(ResultNode testCase) {
		// Does not set the child's parent or add it to the children list.
		this.casesByKey.put(testCase.getUniqueKey(), testCase);
	}

	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @param index the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Copies only sheetId, uniqueKey, index and successCount. All other fields start at their
	 * defaults: success true, counts 0 and a new empty casesByKey.
	 */
	public ResultNode(ResultNode node) {
		this.sheetId = node.getSheetId();
		this.uniqueKey = node.getUniqueKey();
		this.index = node.getIndex();
		this.successCount = node.getSuccessCount();
	}

	public ResultNode() {

	}

	private int lineNo;
	/**
	 * @return the lineNo
	 */
	public int getLineNo() {
		return lineNo;
	}

	/**
	 * @param lineNo the lineNo to set
	 */
	public void setLineNo(int lineNo) {
		this.lineNo = lineNo;
	}
}
