/*
 * Exposes data-dictionary tree and item calls through DWR, each passing client values and the
 * project id to dataDicService. The session attribute "enName" lets setTreeName pick the name that
 * the next loadDataDicTree call uses; it is then cleared so it applies once. TcEnvironmentDwr
 * reads and clears the same "enName" key, so a name set through either class is consumed by
 * whichever tree loads first. The constructor sets the user's data condition on ModuleLocator's
 * machine service.
 */
package com.ixvavex.testcenter.dwr;

import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.service.inter.TcGridService;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.ixvavex.testcenter.util.TcServiceLocator;

import java.util.List;

import uk.ltd.getahead.dwr.WebContextFactory;

public class TcDataDicDwr extends BaseDwr {

	private TcGridService dataDicService = TcServiceLocator.getInstance()
			.dataDicService();

	public TcDataDicDwr() {
		moduleName = "test";
		ModuleLocator.getInstance().getMachineService().setUserDataCondition(getUserSummary().getUction()); // the dictionary's tables in the project's schema
	}

	// 获取数据字典树目录
	public List loadDataDicTree(String name) throws Exception {
		// One-shot override: a stored name replaces the argument and is removed, since setting a
		// session attribute to null removes it.
		String enName = loadEnName();
		if (enName != null) {
			name = enName;
			saveEnName(null);
		}
		return dataDicService.listCaseTypes(name, this.getProjectId());
	}

	// 保存数据字典信息
	public List storeDataDicInfo(String[] values) {
		return dataDicService.listCasesByNames(this.getProjectId(), values);
	}

	// 更新数据字典信息
	public List updateDataDicInfo(String[] values) {
		return dataDicService.listGridBySort(values, this.getProjectId());
	}

	// 存储数据项目信息
	public String storeDataItems(String[] tableHeaderValues,
			String[][] dataAreaValues) {
		UserSummary userSummary = getUserSummary();
		// The project id here comes from UserSummary.getProjectID() as a string rather than from
		// getProjectId().
		return dataDicService.joinRows(tableHeaderValues, dataAreaValues,
				userSummary.getProjectID().toString());
	}

	// 更新数据信息
	public String updateDataItems(String[] tableHeaderValues,
			String[][] dataAreaValues) {
		if (!isOwnEnditRight()) {
			return "对不起，你不具有编辑权限";
		}
		UserSummary userSummary = getUserSummary();
		return dataDicService.joinColumns(tableHeaderValues, dataAreaValues,
				userSummary.getProjectID().toString());
	}

	// 删除数据项目信息
	public String deleteDataItems(String dataTableInfo) {
		return dataDicService.formatCell(dataTableInfo, Integer.valueOf(this
				.getProjectId()));
	}

	// 查询数据字典项目信息
	public List returnDictInfo(String dictInfo) {
		return dataDicService.listGridColumns(dictInfo, this.getProjectId());
	}
	public String delDataDictInfo(String dictId){
		return dataDicService.renderGrid(dictId, this.getProjectId());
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
