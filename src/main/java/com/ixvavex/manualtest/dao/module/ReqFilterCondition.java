package com.ixvavex.manualtest.dao.module;

/**
 * 筛选器条件实体类
 *
 */
public class ReqFilterCondition {
    
    private Integer id; // 主键id
    private Integer rqFilterId; // 筛选器id 关联REQ_FILTER表主键id
    private String columnName; // 列名
    /**
     * Defaults to 0 rather than null, so callers reading it without setting it get the first
     * column.
     */
    private Integer columnIndex = 0; // 列索引
    /**
     * Kept as a String even though the values are digits, so compare it with "1" or "2", not with
     * numbers.
     */
    private String filterType; // 筛选类型 1:完全匹配 2:模糊匹配
    private String filterValue; // 筛选值
    /**
     * Display value 1 or 2 versus a stored value 0 or 1; whoever converts between them must stay
     * consistent with setFilterFlag, which tests the display value 2.
     */
    private Integer filterFlag; // 筛选条件下拉框展示值1或者2,对应的数据库存储值0或者1
    private Integer showFlag; // 筛选器展示字段 0:展示 1:隐藏 默认值0
    /**
     * No setter exists; it only changes inside setFilterFlag and starts true.
     */
    private boolean base = true; // filterFlag为2时置为false
    
    /**
     * 构造函数
     */
    public ReqFilterCondition() {
        
    }

    /**
     * @return the id
     */
    public Integer getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @return the rqFilterId
     */
    public Integer getRqFilterId() {
        return rqFilterId;
    }

    /**
     * @param rqFilterId the rqFilterId to set
     */
    public void setRqFilterId(Integer rqFilterId) {
        this.rqFilterId = rqFilterId;
    }

    /**
     * @return the columnName
     */
    public String getColumnName() {
        return columnName;
    }

    /**
     * @param columnName the columnName to set
     */
    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    /**
     * @return the columnIndex
     */
    public Integer getColumnIndex() {
        return columnIndex;
    }

    /**
     * @param columnIndex the columnIndex to set
     */
    public void setColumnIndex(Integer columnIndex) {
        this.columnIndex = columnIndex;
    }

    /**
     * @return the filterType
     */
    public String getFilterType() {
        return filterType;
    }

    /**
     * @param filterType the filterType to set
     */
    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    /**
     * @return the filterValue
     */
    public String getFilterValue() {
        return filterValue;
    }

    /**
     * @param filterValue the filterValue to set
     */
    public void setFilterValue(String filterValue) {
        this.filterValue = filterValue;
    }

    /**
     * @return the filterFlag
     */
    public Integer getFilterFlag() {
        return filterFlag;
    }

    /**
     * @param filterFlag the filterFlag to set
     */
    public void setFilterFlag(Integer filterFlag) {
        // Passing null throws NullPointerException at the comparison below, because the Integer is
        // unboxed.
        this.filterFlag = filterFlag;
        // One-way switch: base turns false at 2 but never turns back to true when a later call
        // passes 1.
        if(this.filterFlag == 2) {
        	this.base = false;
        }
    }

    /**
     * @return the showFlag
     */
    public Integer getShowFlag() {
        return showFlag;
    }

    /**
     * @param showFlag the showFlag to set
     */
    public void setShowFlag(Integer showFlag) {
        this.showFlag = showFlag;
    }

    /**
     * @return the base
     */
    public boolean isBase() {
        return base;
    }
    
}
