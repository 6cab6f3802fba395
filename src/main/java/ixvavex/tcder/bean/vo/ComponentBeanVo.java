/*
 * Mutable holder for one component node. It holds integer ids for itself, its project, runner and
 * parent, a type, sub-type and level, and strings for names, group, description, owning script,
 * data source, version, creator, creation date and tier. Every field is a reference type, so each
 * starts null; the setters do no validation or copying.
 */
package ixvavex.tcder.bean.vo;

public class ComponentBeanVo {

    /**
     * Ids are boxed Integers, so an unassigned id is null rather than 0. Compare them with equals,
     * not ==, because == on Integers outside the cached range -128 to 127 compares references.
     */
    private Integer pkId;

    private Integer projectId;
    
    private Integer runnerId;
    
    /**
     * rootName and groupName are plain strings. Nothing here ties them to parentId or to each
     * other.
     */
    private String rootName;

    /**
     * 节点名称.
     */
    private String name;
    
    private String groupName;

    /**
     * 类型.
     */
    private Integer type;

    /**
     * 子类型.
     */
    private Integer extendId;

    /**
     * 父节点PKID.
     */
    private Integer parentId;

    /**
     * 节点描述.
     */
    private String description;

    /**
     * 所属脚本名称.
     */
    private String scriptName;

    /**
     * 所属数据源名称.
     */
    private String dataName;

    /**
     * 组件版本.
     */
    private String version;

    /**
     * 建立者.
     */
    private String createUser;

    /**
     * 建立时间.
     */
    private String createDate;

    /**
     * 所属网元.
     */
    private String tier;

    /**
     * Nothing here derives level, type or extendId from other fields; each holds whatever the
     * caller sets.
     */
    private Integer level;

    public Integer getRunnerId() {
		return runnerId;
	}

	public void setRunnerId(Integer runnerId) {
		this.runnerId = runnerId;
	}

	public String getRootName() {
		return rootName;
	}

	public void setRootName(String rootName) {
		this.rootName = rootName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getExtendId() {
        return extendId;
    }

    public void setExtendId(Integer extendId) {
        this.extendId = extendId;
    }

    /**
     * Per its field comment, parentId refers to another node's pkId. The link is not checked, so a
     * missing or self-referencing parent is stored as given.
     */
    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getScriptName() {
        return scriptName;
    }

    public void setScriptName(String scriptName) {
        this.scriptName = scriptName;
    }

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    /**
     * createDate is a String, so comparisons on it are textual, not chronological, unless the
     * caller's format happens to sort that way.
     */
    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getTier() {
        return tier;
    }

    public void setTier(String tier) {
        this.tier = tier;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getPkId() {
        return pkId;
    }

    public void setPkId(Integer pkId) {
        this.pkId = pkId;
    }

    public Integer getProjectId() {
        return projectId;
    }

    public void setProjectId(Integer projectId) {
        this.projectId = projectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
