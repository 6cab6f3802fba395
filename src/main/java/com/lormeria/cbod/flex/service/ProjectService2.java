package com.lormeria.cbod.flex.service;

import com.hibernate.mapping.ProjectTable;
import com.ralrivo.tc.dao.UserDataHolder;

import net.sf.json.JSONObject;

/**
 * Implementers must also satisfy the inherited UserDataHolder contract, not only the project
 * methods below. Most calls take and return a JSONObject, but saveProjectTable and copyProject
 * work on a ProjectTable entity, and loadProject and removeProject take the id directly.
 * newProject is the only method that takes no input, so anything it needs cannot come from a
 * caller. Apart from the inherited contract, nothing here is typed beyond JSON, so field names are
 * shared only by convention.
 */
public interface ProjectService2 extends UserDataHolder {

    /**
     * 获取项目树
     */
    public JSONObject getProjectTree(JSONObject param);

    /**
     * 获取项目信息
     */
    public JSONObject getProjectInfo(JSONObject param);

    /**
     * 保存项目
     */
    public JSONObject saveProject(JSONObject param);

    /**
     * 更新项目
     */
    public JSONObject updateProject(JSONObject param);

    /**
     * 查询项目列表
     */
    public JSONObject queryProjects(JSONObject param, String filter);

    /**
     * 获取项目成员列表
     */
    public JSONObject getProjectMembers(JSONObject param);

    /**
     * 添加项目成员
     */
    public JSONObject addProjectMember(JSONObject param);

    /**
     * 移除项目成员
     */
    public JSONObject removeProjectMember(JSONObject param);

    /**
     * 获取项目统计信息
     */
    public JSONObject getProjectStats(JSONObject param);

    /**
     * 获取项目设置
     */
    public JSONObject getProjectSettings(JSONObject param);

    /**
     * 更新项目设置
     */
    public JSONObject updateProjectSettings(JSONObject param);

    /**
     * 列出所有项目
     */
    public JSONObject listProjects(JSONObject param);

    /**
     * 获取项目数量
     */
    public JSONObject countProjects(JSONObject param);

    /**
     * 获取项目（按ID）
     */
    public JSONObject getProjectById(JSONObject param);

    /**
     * 创建新项目
     */
    public JSONObject newProject();

    /**
     * 保存项目表
     */
    public JSONObject saveProjectTable(ProjectTable projectTable, boolean isNew, JSONObject json, String content, String name);

    /**
     * 拷贝项目
     */
    public JSONObject copyProject(ProjectTable projectTable, Integer isValid, JSONObject json);

    /**
     * 加载项目
     */
    public JSONObject loadProject(Integer projectId, String projectCode);

    /**
     * 移除项目
     */
    public JSONObject removeProject(Integer projectId, String sessionId);

    /**
     * 导出项目
     */
    public JSONObject exportProject(JSONObject param);

    /**
     * 导入项目
     */
    public JSONObject importProject(JSONObject param);

}
