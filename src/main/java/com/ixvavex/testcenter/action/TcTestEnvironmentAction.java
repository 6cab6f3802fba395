/*
 * Serves Ajax requests for machines, resource groups, environments and test requirements. Each
 * method reads request parameters, passes them to one of four services from TcServiceLocator, and
 * writes the outcome straight to the response as JSON. The load methods wrap a service result
 * under a single key such as machineList or objList. The add and update methods pack the
 * parameters into a JSONObject and pass it, with the current user's project ID as a string, to a
 * service that returns a JSONObject. Every method returns null, which in Struts means no forward
 * follows because the response body has already been written.
 */
package com.ixvavex.testcenter.action;

import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.service.inter.EnvironmentService;
import com.ixvavex.testcenter.service.inter.MachineService;
import com.ixvavex.testcenter.service.inter.ResourceGroupService;
import com.ixvavex.testcenter.service.inter.TcTreeService;
import com.ixvavex.testcenter.util.TcServiceLocator;
import com.norvono.dbi.PickListDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 测试环境设置和管理
 *
 */
public class TcTestEnvironmentAction extends BaseAction {

	/**
	 * The four service fields are fetched once per action instance from the TcServiceLocator
	 * singleton. Every request this instance serves shares them.
	 */
	protected MachineService machineInfoService = TcServiceLocator.getInstance().getMachineService();
	protected ResourceGroupService resourceGroupService = TcServiceLocator.getInstance()
			.getResourceGroupService();
	protected EnvironmentService environmentService = TcServiceLocator.getInstance()
			.getEnvironmentService();
	protected TcTreeService requestService = TcServiceLocator.getInstance()
			.getTcTreeService();

	/**
	 * 添加机器信息--机器信息Sheet
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward addMachineInfo(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// 标准Ajax返回
		JSONObject result = null;
		// result is still null here, so ajaxRet starts as the text of an empty JSONObject, {}.
		// That is what the client receives when the service returns null.
		String ajaxRet = result != null ? result.toString()
				: new JSONObject().toString();
		// 获取参数
		String machineInfo = request.getParameter("machineInfo");
		String remoteConn = request.getParameter("remoteConn");
		String hardWareInfo = request.getParameter("hardWareInfo");
		String l2Info = request.getParameter("l2Info");
		String ipInfo = request.getParameter("ipInfo");
		String osInfo = request.getParameter("osInfo");
		String osPatchInfo = request.getParameter("osPatchInfo");
		String softInfo = request.getParameter("softInfo");
		String spInfo = request.getParameter("spInfo");
		try {
			JSONObject paramObject = new JSONObject();
			paramObject.put("machineInfo", machineInfo);
			paramObject.put("remoteConn", remoteConn);
			// Two keys differ from their request names: hardWareInfo is stored as hardWare and
			// spInfo as softPatchInfo. The service sees only the JSON key names.
			paramObject.put("hardWare", hardWareInfo);
			paramObject.put("l2Info", l2Info);
			paramObject.put("ipInfo", ipInfo);
			paramObject.put("osInfo", osInfo);
			paramObject.put("osPatchInfo", osPatchInfo);
			paramObject.put("softInfo", softInfo);
			paramObject.put("softPatchInfo", spInfo);
			try {
				// 获得用户信息
				UserSummary userSummary = this.getUserSummary(request);
				// The project ID comes from the session user and is passed as a string. If the
				// user has no project ID, toString throws NullPointerException, and the catch
				// blocks rethrow it.
				result = machineInfoService.parseObject(paramObject, userSummary
						.getProjectID().toString());
				if (result != null) {
					ajaxRet = result.toString();
				}
			} catch (Exception e) {
				// Both catch blocks rethrow unchanged, so any failure skips writeJsonResponse and
				// leaves handling to the caller of this action.
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, ajaxRet);
		return null;
	}

	/**
	 * 加载用户项目信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadUserProject(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		JSONObject retValue = new JSONObject();
		// Projects are looked up by the numeric user ID from the session summary, not by project
		// ID. The list is sent under dataList.
		UserSummary summary = getUserSummary(request);
		int userId = summary.getUserID();
		List projectList = resourceGroupService.listByPosition(userId);
		retValue.put("dataList", projectList);
		response.getWriter().write(retValue.toString());
		return null;
	}
	
	public ActionForward loadAllUserList(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject retValue = new JSONObject();
		// Unlike the other methods, this reads the Summary session attribute directly. A session
		// without it, or a project ID whose text is not an integer, makes this line throw before
		// anything is written.
		Integer projectId = Integer
				.valueOf(((UserSummary)request.getSession().getAttribute("Summary")).getProjectID().toString());
		List users = PickListDAO.getUserInfoListByProjectId(projectId);
		Map map = new HashMap();
		map.put("userid", "未分配");
		map.put("username", "未分配");
		// A placeholder entry whose userid and username are both 未分配 is appended after the
		// project's users, so it is the last entry of the list the client receives.
		users.add(map);
		retValue.put("userlist", users);
		response.getWriter().write(retValue.toString());
		return null;
	}
	
	/**
	 * 加载所有的机器信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadMachineList(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject retValue = new JSONObject();
		// The resource group ID arrives in the parameter named object and is passed on as a
		// string, unparsed.
		String rgId = request.getParameter("object");
		retValue.put("machineList", resourceGroupService.listBySection(rgId));
		response.getWriter().write(retValue.toString());
		return null;
	}
	
	
	/**
	 * 加载某一区域所有机器信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadAllMachByRgID(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject retValue = new JSONObject();
		String rgId = request.getParameter("rgId");
		// Here rgId must parse as an integer; a missing or non-numeric rgId makes Integer.valueOf
		// throw NumberFormatException before any output is written.
		retValue.put("objList", resourceGroupService.listForRow(Integer.valueOf(rgId)));
		response.getWriter().write(retValue.toString());
		return null;
	}
	
	/**
	 * 加载具体环境信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadEnvironList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		JSONObject retValue = new JSONObject();
		// No parameters are read, and listAll is called with no project or user filter.
		retValue.put("environmentList", environmentService.listAll());
		response.getWriter().write(retValue.toString());
		return null;
	}
	
	/**
	 * 加载具体测试需求资源信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadRequestResList(
			ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		JSONObject retValue = new JSONObject();
		String reqId = request.getParameter("reqId");
		// reqId is passed unchanged to listTreesByName. The result goes under objList, the same
		// key loadAllMachByRgID and loadAllEnDesc use.
		retValue.put("objList", requestService.listTreesByName(reqId));
		response.getWriter().write(retValue.toString());
		return null;
	}
	
	
	/**
	 * 加载所有环境描述信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadAllEnDesc(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		JSONObject retValue = new JSONObject();
		String enId = request.getParameter("enId");
		// enId is forwarded as a raw string and is null when the parameter is absent.
		retValue.put("objList", environmentService.listFiltered(enId));
		response.getWriter().write(retValue.toString());
		return null;
	}
	
	/**
	 * 通过机器名查询机器历史信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadMachHistory(
			ActionMapping mapping, 
			ActionForm form, 
			HttpServletRequest request, 
			HttpServletResponse response) throws Exception {
		JSONObject retValue = new JSONObject();
		String machine = request.getParameter("machName");
		// machName is forwarded to listByTag, and the result is sent under machHistoryList.
		retValue.put("machHistoryList", environmentService.listByTag(machine));
		response.getWriter().write(retValue.toString());
		return null;
	}
	
	/**
	 * 添加资源分组信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward addResourceGroupInfo(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// 标准Ajax返回
		JSONObject result = null;
		String ajaxRet = result != null ? result.toString()
				: new JSONObject().toString();
		// 获取参数
		String rgInfo = request.getParameter("rgInfo");
		String machine = request.getParameter("machine");
		try {
			JSONObject paramObject = new JSONObject();
			paramObject.put("rgInfo", rgInfo);
			paramObject.put("machine", machine);
			try {
				// 获得用户信息
				UserSummary userSummary = this.getUserSummary(request);
				// rgInfo and machine are forwarded as raw strings without parsing. A non-null
				// JSONObject from transformObject becomes the response; otherwise {} is sent.
				result = resourceGroupService.transformObject(paramObject,
						userSummary.getProjectID().toString());
				if (result != null) {
					ajaxRet = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, ajaxRet);
		return null;
	}
	
	/**
	 * 更新资源分组信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward updateResourceGroupInfo(
			ActionMapping mapping,
			ActionForm form, 
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// 标准Ajax返回
		JSONObject result = null;
		String ajaxRet = result != null ? result.toString()
				: new JSONObject().toString();
		// 获取参数
		String rgInfo = request.getParameter("rgInfo");
		String machine = request.getParameter("machine");
		try {
			JSONObject paramObject = new JSONObject();
			paramObject.put("rgInfo", rgInfo);
			paramObject.put("machine", machine);
			try {
				// 获得用户信息
				UserSummary userSummary = this.getUserSummary(request);
				// This differs from addResourceGroupInfo only in calling readObject instead of
				// transformObject; the parameters and response handling are the same.
				result = resourceGroupService.readObject(paramObject,
						userSummary.getProjectID().toString());
				if (result != null) {
					ajaxRet = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, ajaxRet);
		return null;
	}
	
	/**
	 * 添加环境描述信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward addEnvironmentInfo(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// 标准Ajax返回
		JSONObject result = null;
		String ajaxRet = result != null ? result.toString()
				: new JSONObject().toString();
		// 获取参数
		String enInfo = request.getParameter("enInfo");
		String resource = request.getParameter("resource");
		try {
			JSONObject paramObject = new JSONObject();
			paramObject.put("enInfo", enInfo);
			paramObject.put("resource", resource);
			try {
				// 获得用户信息
				UserSummary userSummary = this.getUserSummary(request);
				// enInfo and resource are forwarded unparsed with the project ID. A non-null
				// result from applyPayload becomes the body, otherwise {} is sent.
				result = environmentService.applyPayload(paramObject,
						userSummary.getProjectID().toString());
				if (result != null) {
					ajaxRet = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, ajaxRet);
		return null;
	}
	
	
	/**
	 * 更新环境描述信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward updateEnvironmentInfo(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// 标准Ajax返回
		JSONObject result = null;
		String ajaxRet = result != null ? result.toString()
				: new JSONObject().toString();
		// 获取参数
		String enInfo = request.getParameter("enInfo");
		String resource = request.getParameter("resource");
		try {
			JSONObject paramObject = new JSONObject();
			paramObject.put("enInfo", enInfo);
			paramObject.put("resource", resource);
			try {
				// 获得用户信息
				UserSummary userSummary = this.getUserSummary(request);
				// Uses the same parameters as addEnvironmentInfo; only the service call differs,
				// wrapPayload instead of applyPayload.
				result = environmentService.wrapPayload(paramObject,
						userSummary.getProjectID().toString());
				if (result != null) {
					ajaxRet = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, ajaxRet);
		return null;
	}
	
	/**
	 * 添加测试需求信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward addRequestInfo(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// 标准Ajax返回
		JSONObject result = null;
		String ajaxRet = result != null ? result.toString()
				: new JSONObject().toString();
		// 获取参数
		String reqInfo = request.getParameter("reqInfo");
		String resource = request.getParameter("resource");
		try {
			JSONObject paramObject = new JSONObject();
			paramObject.put("reqInfo", reqInfo);
			paramObject.put("resource", resource);
			try {
				// 获得用户信息
				UserSummary userSummary = this.getUserSummary(request);
				// reqInfo and resource go to loadTreeNode on the TcTreeService held in the
				// requestService field.
				result = requestService.loadTreeNode(paramObject,
						userSummary.getProjectID().toString());
				if (result != null) {
					ajaxRet = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, ajaxRet);
		return null;
	}
	
	/**
	 * 更新测试需求信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward updateRequestInfo(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// 标准Ajax返回
		JSONObject result = null;
		String ajaxRet = result != null ? result.toString()
				: new JSONObject().toString();
		// 获取参数
		String reqInfo = request.getParameter("reqInfo");
		String resource = request.getParameter("resource");
		try {
			JSONObject paramObject = new JSONObject();
			paramObject.put("reqInfo", reqInfo);
			paramObject.put("resource", resource);
			try {
				// 获得用户信息
				UserSummary userSummary = this.getUserSummary(request);
				// Identical to addRequestInfo except that saveTreeNode is called.
				result = requestService.saveTreeNode(paramObject,
						userSummary.getProjectID().toString());
				if (result != null) {
					ajaxRet = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, ajaxRet);
		return null;
	}
	
	/**
	 * 加载项目所有可用人员
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadProjUsersAvaliable(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject retValue = new JSONObject();
		// No project or user filter is passed. The result of listTreeRoots is sent under userlist,
		// the same key loadAllUserList uses.
		retValue.put("userlist", requestService.listTreeRoots());
		response.getWriter().write(retValue.toString());
		return null;
	}
	
}
