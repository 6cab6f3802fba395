package com.ixvavex.manualtest.dao.module;

/**
 * 筛选器实体类
 *
 */
public class ReqFilter {
    
    /**
     * Plain holder for a saved filter; every field starts null because the constructor sets
     * nothing.
     */
    private Integer id; // 主键id
    private Integer projectId; // 所属项目id
    /**
     * Owner of the filter, kept together with projectId, so the same filter name may appear under
     * different users or projects.
     */
    private Integer userId; // 用户id
    private String filterName; // 筛选器名
    private String remark; // 筛选器说明
    
    /**
     * 构造函数
     */
    public ReqFilter() {
        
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
     * @return the projectId
     */
    public Integer getProjectId() {
        return projectId;
    }

    /**
     * @param projectId the projectId to set
     */
    public void setProjectId(Integer projectId) {
        this.projectId = projectId;
    }

    /**
     * @return the userId
     */
    public Integer getUserId() {
        return userId;
    }

    /**
     * @param userId the userId to set
     */
    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    /**
     * @return the filterName
     */
    public String getFilterName() {
        return filterName;
    }

    /**
     * @param filterName the filterName to set
     */
    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    /**
     * @return the remark
     */
    public String getRemark() {
        return remark;
    }

    /**
     * @param remark the remark to set
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }
    
}
