/*
 * Describes one requirement as a tree-table node, with its label as display text and integer codes
 * for status, priority, type and review state. Static arrays turn those codes into display
 * strings. statusNames and reviewStatusNames are fixed once at class load in the default language,
 * while typeOptions, priorityOptions and statusOptions are rebuilt per call for a given language.
 * The index helpers go the other way, mapping a displayed string back to its position, so the
 * order of each option array is what the stored codes mean.
 */
package com.lormeria.requirement;

import java.sql.Date;

import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;

import com.ralrivo.tc.lang.LanguageBundle;

public class Requirement2 extends DefaultMutableTreeTableNode {

	private static final long serialVersionUID = 1565476898824370400L;
	private String label;
	private int status;
	private String creator;
	private int reviewStatus; // 0 - 待评审; 1 - 评审中; 2 - 已评审
	private int requirementId;
	private int priority;
	private Date createDate;
	private int type;
	private int orderIndex;
	private int level;
	private String description;
	private String typeName;
	private String remark;
	static int counter;
	private String assignee;
	/** 显示需求优先级时的名称 */
	private String priorityName;
	/** 查看覆盖率时展示的覆盖率 */
	private String coverageStatus;
	
	/**
	 * Indexed by a status of 0 for not covered or 1 for covered.
	 */
	public static final String[] statusNames = {LanguageBundle.translateDefault("未覆盖"), LanguageBundle.translateDefault("已覆盖")};
	/**
	 * Order matches the reviewStatus codes 0 to 2, so reviewStatusNames[1] is the in-review label.
	 */
	public static final String[] reviewStatusNames = {LanguageBundle.translateDefault("待评审"), LanguageBundle.translateDefault("评审中"), LanguageBundle.translateDefault("已评审")};
	
	/** 需求类型选项 */
	public static String[] typeOptions(String language) {
		// Positions 0 to 3 are the stored type codes; type 2 reads the translated
		// "requirement.type.system" entry.
		return new String[] { LanguageBundle.translate("requirement.type.function", language),
							  LanguageBundle.translate("requirement.type.standard", language),
							  LanguageBundle.translate("requirement.type.system", language),
							  LanguageBundle.translate("requirement.type.qualite", language)};
	}
	/** 需求优先级选项*/
	public static String[] priorityOptions(String language) {
		// Positions run from low priority (0) to most high (3); priorityIndex falls back to 2, the
		// high entry.
		return new String[] { LanguageBundle.translate("requirement.priority.low", language),
							  LanguageBundle.translate("requirement.priority.middle", language),
							  LanguageBundle.translate("requirement.priority.high", language),
							  LanguageBundle.translate("requirement.priority.mosthigh", language)};
	}
	/** 追踪需求组件的状态 */
	public static String[] statusOptions(String language) {
		// Four codes for the tracking view: 0 failed, 1 passed, 2 not run, 3 not covered.
		return new String[] { LanguageBundle.translate("requirement.status.failed", language),
							  LanguageBundle.translate("requirement.status.passed", language),
							  LanguageBundle.translate("requirement.status.notrun", language),
							  LanguageBundle.translate("requirement.status.notcovered", language)};
	}

	public Requirement2(String l) {
		this.label = l;
	}

	public Requirement2() {
	}

	@Override
	public String toString() {
		// The label doubles as the node's text wherever toString is used; a node built with the
		// no-argument constructor returns null here until setLabel.
		return getLabel();
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public int getReviewStatus() {
		return reviewStatus;
	}

	public void setReviewStatus(int reviewStatus) {
		this.reviewStatus = reviewStatus;
	}

	public int getRequirementId() {
		return requirementId;
	}

	public void setRequirementId(int requirementId) {
		this.requirementId = requirementId;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public int getOrderIndex() {
		return orderIndex;
	}

	public void setOrderIndex(int orderIndex) {
		this.orderIndex = orderIndex;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public static int indexOfValue(String value, String[] values) {
		// index starts at 0 and never changes, so an unmatched value returns 0, the same as a
		// match on the first entry; indexOfValue("b", {"a","b"}) gives 1 and "z" gives 0, while a
		// null value throws NullPointerException once values is non-empty.
		int index = 0;
		for (int i=0; i<values.length; i++) {
			if (value.equals(values[i])) {
				return i;
			}
		}
		return index;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getRemark() {
		return remark;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getAssignee() {
		return assignee;
	}
	public void setAssignee(String assignee) {
		this.assignee = assignee;
	}
	public String getPriorityName() {
		return priorityName;
	}
	public void setPriorityName(String priorityName) {
		this.priorityName = priorityName;
	}
	public String getCoverageStatus() {
		return coverageStatus;
	}
	public void setCoverageStatus(String coverageStatus2) {
		this.coverageStatus = coverageStatus2;
	}
	
	public static int priorityIndex(String value, String language) {
		// The four labels are rebuilt and translated on each check, and value is compared only
		// against the given language, so a label shown in another language does not match.
		for (int i=0; i<priorityOptions(language).length; i++) {
			if (value.equals(priorityOptions(language)[i])) {
				return i;
			}
		}
		// Unknown labels map to 2, the high priority.
		return 2;
	}
	public static int typeIndex(String value, String language) {
		for (int i=0; i<typeOptions(language).length; i++) {
			if (value.equals(typeOptions(language)[i])) {
				return i;
			}
		}
		// Unknown labels map to 0, the function type.
		return 0;
	} 
	
	
}
