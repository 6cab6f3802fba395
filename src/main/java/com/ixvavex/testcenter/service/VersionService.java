package com.ixvavex.testcenter.service;

import java.util.List;

import com.ralrivo.tc.model.RequestTarget;
import com.ralrivo.tc.model.TaskInfo;

/**
 * 资源分组数据接口 (ResourceGroupDao)
 */
public interface VersionService {

	public List listAllVersions() throws Exception;

	public boolean existsName(String user_name) throws Exception;

	/**
	 * listVersions declares only SQLException, written fully qualified because java.sql is not
	 * imported here.
	 */
	public List listVersions(int pkid) throws java.sql.SQLException;

	/**
	 * saveVersion returns an int and takes hostId, while addVersion returns a boolean.
	 */
	public int saveVersion(TaskInfo taskInfo, String hostId) throws Exception;

	public boolean addVersion(TaskInfo taskInfo) throws Exception;

	public TaskInfo getVersion(int id) throws Exception;

	public List listByName(String tc_case_type_name) throws Exception;

	public boolean grantAccess(RequestTarget requestTarget, int groupId, String owner) throws Exception;

	public List listByGroup(int groupId) throws Exception;

	public boolean deleteVersion(int id) throws Exception;

	public boolean isActive(int id) throws Exception;
}
