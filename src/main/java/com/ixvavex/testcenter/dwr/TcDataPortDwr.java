/*
 * Exposes data pool, database connection and parameter-binding calls through DWR, each a single
 * delegation to dataPortService. Some calls pass getProjectId() and, for bindings, getUserName().
 * Others pass only the client's values, and two wrap the ids in a JSONObject handed over with the
 * array. The session attribute "dpName" lets setTreeName choose the name that the next
 * loadDataPort call uses, after which it is cleared. The constructor sets the user's data
 * condition on ModuleLocator's model service.
 */
package com.ixvavex.testcenter.dwr;

import com.ixvavex.testcenter.service.inter.TcValueHelper;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.ixvavex.testcenter.util.TcServiceLocator;

import java.util.List;

import net.sf.json.JSONObject;

import uk.ltd.getahead.dwr.WebContextFactory;

public class TcDataPortDwr extends BaseDwr {

	private TcValueHelper dataPortService = TcServiceLocator
			.getInstance().dataPortService();

	public TcDataPortDwr() {
		moduleName = "test";
		ModuleLocator.getInstance().getModelService().setUserDataCondition(getUserSummary().getUction()); // the data ports' tables in the project's schema
	}

	// 添加数据池信息
	public List addDataPort(String[] values) {
		return dataPortService.filterList(values,this.getProjectId());
	}
	// 是否删除数据池
	public String isDeleteDataPort(int isDel){
		return dataPortService.formatIndex(isDel, this.getProjectId());
	}

	//修改数据池内容
	public String updateDataPort(String[] values){
		return dataPortService.joinStrings(values);
	}
	
	// 查询全部数据池树信息
	public List loadDataPort(String name) {
		// A stored dpName overrides the argument once. Saving null then removes the attribute, so
		// later loads use the caller's name again.
		String dpName = loadDpName();
		if (dpName != null) {
			name = dpName;
			saveDpName(null);
		}
		return dataPortService.listMatches(name,this.getProjectId());
	}

	//查询指定的数据池信息
	public List returnDataPortByName(String dpId){
		return dataPortService.listPairs(dpId, this.getProjectId());
	}

	//添加列值信息
	public String addColumnsValue(String[][] addDemand,String[] addDpValue){
		return dataPortService.buildMatrixKey(addDemand, addDpValue, this.getProjectId());
	}

	//配置数据库连接
	public String configDBConn(String[] savePar){
		return dataPortService.escapeString(savePar, this.getProjectId());
	}

	//更新数据库连接信息
	public String updateDBConnInfo(String[] joinStr){
		return dataPortService.joinWithComma(joinStr);
	}

	//删除数据库连接信息
	public String deleteDBConnInfo(String delDps){
		return dataPortService.trimValue(delDps);
	}

	//绑定参数字段
	public String paramsBindingCols(String[] paramsBindingCols){
		return dataPortService.buildDelimited(paramsBindingCols, this.getProjectId(), this.getUserName());
	}
	//更新绑定字段
	public String updateParamsBindingCols(String[] updateParamsBinding){
		// projectId and username travel as JSON keys next to the raw values, not as separate
		// arguments.
		JSONObject baseJson = new JSONObject();
		baseJson.put("projectId", this.getProjectId());
		baseJson.put("username", this.getUserName());
		return dataPortService.formatJsonWithKeys(updateParamsBinding, baseJson);
	}
	//删除具体的参数信息
	public String deleteParamsBindingCols(String paramsBindingCols){
		return dataPortService.encodeValue(paramsBindingCols);
	}
	//按条件删除数据
	public String delDataByCondition(String[] arrs) {
		// Only projectId is supplied here; the conditions themselves stay in arrs.
		JSONObject baseJson = new JSONObject();
		baseJson.put("projectId", this.getProjectId());
		return dataPortService.formatJsonTemplate(arrs, baseJson);
	}
	//更新数据池状态
	public String updateDataState(int portState){
		return dataPortService.formatIndexedValue(portState, this.getProjectId());
	}
	

	public String setTreeName(String nodeName) {
		saveDpName(nodeName);
		return "success";
	}

	private void saveDpName(String treeName) {
		WebContextFactory.get().getHttpServletRequest().getSession()
				.setAttribute("dpName", treeName);
	}

	private String loadDpName() {
		return (String) WebContextFactory.get().getHttpServletRequest()
				.getSession().getAttribute("dpName");
	}
}
