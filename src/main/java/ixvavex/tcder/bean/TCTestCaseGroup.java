/*
 * Describes a test-case group by display name, group name, key id, parent id, level and table
 * name. Only the two names are set at construction. toString returns the name, so UI lists show
 * it.
 */
package ixvavex.tcder.bean;

/**
 * TestCase分组
 */
public class TCTestCaseGroup {

	private String groupName;
	private String name;
	private int pkId;
	private String tableName;
	private int parentId;
	private int level;
	
	

	public int getPkId() {
		return pkId;
	}

	public void setPkId(int pkId) {
		this.pkId = pkId;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * pkId, parentId and level start at 0 and tableName at null until their setters run.
	 */
	public TCTestCaseGroup(String groupName,String name){
		this.groupName = groupName;
		this.name = name;
	}
	
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public String toString(){
		return this.name;
	}
	
}
