/*
 * Exposes environment tree, detail and delete calls through DWR, each passing a parent id or
 * environment id to environmentService. setTreeName stores a name under the session key "enName",
 * which the next loadEnvironmentTree uses once and clears. TcDataDicDwr uses the same key, so both
 * trees consume the same stored name.
 */
package com.ixvavex.testcenter.dwr;

import com.ixvavex.testcenter.service.inter.EnvironmentService;
import com.ixvavex.testcenter.util.TcServiceLocator;

import java.util.List;

import uk.ltd.getahead.dwr.WebContextFactory;

public class TcEnvironmentDwr extends BaseDwr {

	private EnvironmentService environmentService = TcServiceLocator
			.getInstance().environmentService();

	public TcEnvironmentDwr() {
		moduleName = "test";
	}

	// 查询选定的环境描述信息
	public List loadSelectedEnDesc(String parentID) {
		return environmentService.listFiltered(parentID);
	}

	// 获取全部环境信息
	public List loadEnvironmentTree(String parentID) {
		// A stored enName overrides parentID once and is then removed by saving null.
		String enName = loadEnName();
		if (enName != null) {
			parentID = enName;
			saveEnName(null);
		}
		return environmentService.listByKey(parentID);
	}
	
	//查询当前环境详细信息
	public List returnEnvironmentInfo(int enID) {
		return environmentService.listByIndex(enID);
	}

	//删除环境信息
	public String deleteEnvironInfo(int enID) {
		return environmentService.describeIndex(enID);
	}

	public String setTreeName(String enName) {
		saveEnName(enName);
		return "success";
	}

	private void saveEnName(String treeName) {
		WebContextFactory.get().getHttpServletRequest().getSession()
				.setAttribute("enName", treeName);
	}

	private String loadEnName() {
		return (String) WebContextFactory.get().getHttpServletRequest()
				.getSession().getAttribute("enName");
	}
}
