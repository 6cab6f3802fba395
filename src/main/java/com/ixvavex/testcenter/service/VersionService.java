package com.ixvavex.testcenter.service;

import java.util.List;

/**
 * 资源分组数据接口 (ResourceGroupDao)
 */
public interface VersionService {

	public List listAllVersions() throws Exception;

	public boolean existsName(String user_name) throws Exception;

}
