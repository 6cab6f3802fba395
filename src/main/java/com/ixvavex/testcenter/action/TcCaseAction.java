/*
 * Handles case-management requests for Struts action methods. Each public handler reads request
 * parameters and session attributes, packs them into a JSONObject, and passes that with the
 * current project id to the shared TcCaseService. It then writes the service's JSON back and
 * returns a null forward. Before most service calls, loadCaseSession copies the session's current
 * case id, group name and case name into that service, so the service works on the case the
 * session has selected. Several write handlers first check isApplicationEnabled, and most of those
 * also check whether the case is audited, replying with info "right" or "audited" instead.
 * Attachment handlers store, list, delete and stream files under uploadfile/case_manage or
 * uploadfile/scene_manage, and setUploadFilePath leaves a folder name in the session that
 * upLoadDataFile later reuses.
 */
package com.ixvavex.testcenter.action;

import com.upload.multipart.UploadRequest;
import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.FormBean.CaseBean;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.TcServiceLocator;
import com.ixvavex.testcenter.casehelper.CaseHelper;
import com.ixvavex.testcenter.service.inter.TcCaseService;
import com.norvono.dbi.PickListDAO;
import com.lormeria.util.DateFormatUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p>案例管理Action
 */

public class TcCaseAction extends BaseAction {
	/**
	 * Obtained once per action instance from the locator and shared by every handler.
	 * loadCaseSession overwrites its current id, group name and case name from the session, so any
	 * new handler whose service call depends on those values must call loadCaseSession first.
	 */
	protected TcCaseService caseService = TcServiceLocator.getInstance().getCaseService();
	/**
	 * Web-app relative folder, resolved with getRealPath. importCaseDataFile receives uploads
	 * here, and outCaseData reads its exported spreadsheet from here.
	 */
	public static final String TEMPFILES = "tempFiles";
	/**
	 * 15728640 bytes is 15 × 1024 × 1024, i.e. 15 MiB. Both UploadRequest constructions in this
	 * class receive it as their size argument.
	 */
	public static final int MAX_FILE_SIZE = 15728640;
	/**
	 * Encoding argument passed to both UploadRequest constructions.
	 */
	public static final String PAGEENCODING = "UTF-8";
	
	// 初始化模块名
	public TcCaseAction() {
		// Sets the inherited module name field for the base class.
		applicationName = "casecontrol";
	}
	
	// 根据用例名称查询用例的所有信息
	public ActionForward queryCaseInfoByCaseName(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jo = null;
		// Starts as the text of an empty JSON object, "{}", so the client receives "{}" whenever
		// the service returns null.
		String jsonStr = new JSONObject().toString();
		// Read outside the try. If the session has no Summary, the null is first dereferenced
		// inside the inner try below, and that failure becomes an empty-object reply.
		UserSummary userInfo = (UserSummary)request.getSession().getAttribute("Summary");
		// The case name comes from the request parameter named type, while the node name below
		// comes from caseId.
		String caseName = request.getParameter("type");
		try {
			// Pushes the session's current case id, group and name into the shared service before
			// it is queried.
			loadCaseSession(request);
			jo = new JSONObject();
			JSONObject jsonobj = null;
			try {
				String selectNodeName = request.getParameter("caseId");
				jsonobj = caseService.getCaseInfoByCaseName(selectNodeName,
						userInfo.getProjectID().toString(), caseName);
				if (jsonobj != null) {
					jsonStr = jsonobj.toString();
				}
			} catch (Exception e) {
				// Any lookup failure is swallowed and answered with "{}", so the page sees an
				// empty result rather than an error.
				jsonStr = jo.toString();
			}
		} catch (Exception e) {
			// Only failures outside the inner try, such as in loadCaseSession, reach here, and
			// they are rethrown for Struts to handle.
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		// A null forward tells Struts the response is already written, so no page is rendered.
		return null;
	}
	
	// 根据group查询case
	public ActionForward queryCaseByGroup(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jo = null;
		String jsonStr = new JSONObject().toString();
		UserSummary userInfo = (UserSummary)request.getSession().getAttribute("Summary");
		try {
			loadCaseSession(request);
			jo = new JSONObject();
			JSONObject jsonobj = null;
			try {
				String group = request.getParameter("group");
				// Filters the project's cases by the raw group parameter. Failures give "{}" as in
				// queryCaseInfoByCaseName.
				jsonobj = caseService.getCaseByGroup(group, userInfo.getProjectID().toString());
				if (jsonobj != null) {
					jsonStr = jsonobj.toString();
				}
			} catch (Exception e) {
				jsonStr = jo.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	// 根据前置条件的id和projectid查询case表
	public ActionForward queryCaseByPre(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jo = null;
		String jsonStr = new JSONObject().toString();
		// Here caseId is the id of a precondition, not of the case being edited.
		String id = request.getParameter("caseId");
		UserSummary userInfo = (UserSummary)request.getSession().getAttribute("Summary");
		try {
			loadCaseSession(request);
			jo = new JSONObject();
			JSONObject jsonobj = null;
			try {
				// Returns the manual cases that use this precondition in the current project.
				// Failures give "{}".
				jsonobj = caseService.getManualCaseForPrecondition(id, userInfo.getProjectID().toString());
				if (jsonobj != null) {
					jsonStr = jsonobj.toString();
				}
			} catch (Exception e) {
				jsonStr = jo.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	// 添加依赖用例数据
	public ActionForward addDependCase(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jo = null;
		String jsonStr = new JSONObject().toString();
		// When isApplicationEnabled is false, the reply is {"info":"right"} and nothing is stored.
		if(!isApplicationEnabled(request)) {
			writeRightResponse(response);
			return null;
		}
		// A case whose audit flag is "1" is locked, and the reply is {"info":"audited"}. The check
		// uses the session's id_case rather than a request parameter, so the session must already
		// hold the case being edited.
		if("1".equals(caseService.caseIsAudited(getCaseId(request), getProjectId(request)))) {
			writeAuditedResponse(response);
			return null;
		}
		// Filesystem folder for component files, sent to the service under the key directory.
		String realPath = request.getRealPath("/uploadfile/com_manage");
		String fk_com_id = request.getParameter("fk_com_id");
		String id = request.getParameter("id");
		String clazz = request.getParameter("clazz");
		// Text fields go through Ixvavex.getUTFString, while clazz, id and fk_com_id are passed as
		// received.
		String business = Ixvavex.getUTFString(request.getParameter("business"));
		String scriptName = Ixvavex.getUTFString(request.getParameter("scriptName"));
		String dependRole = Ixvavex.getUTFString(request.getParameter("dependRole"));
		String dependCase = Ixvavex.getUTFString(request.getParameter("dependCase"));
		String descp = Ixvavex.getUTFString(request.getParameter("descp"));
		String testProcess = Ixvavex.getUTFString(request.getParameter("testProcess"));
		String releaseCase = Ixvavex.getUTFString(request.getParameter("releaseCase"));
		String oldComName = Ixvavex.getUTFString(request.getParameter("oldComName"));
		try {
			loadCaseSession(request);
			jo = new JSONObject();
			jo.put("clazz", clazz);
			jo.put("business", business);
			jo.put("dependRole", dependRole);
			jo.put("dependCase", dependCase);
			jo.put("descp", descp);
			jo.put("testProcess", testProcess);
			jo.put("releaseCase", releaseCase);
			jo.put("fk_com_id", fk_com_id);
			jo.put("id", id);
			jo.put("oldComName", oldComName);
			jo.put("scriptName", scriptName);
			jo.put("directory", realPath);
			JSONObject jsonobj = null;
			try {
				// Unlike the query handlers, failures here are rethrown rather than turned into
				// "{}", so a failed save reaches Struts as an exception.
				jsonobj = caseService.addDependCase(jo, getProjectId(request));
				if (jsonobj != null) {
					jsonStr = jsonobj.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	// 删除前置条件用例信息
	public ActionForward deleteDependCase(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jo = null;
		String jsonStr = new JSONObject().toString();
		if(!isApplicationEnabled(request)) {
			writeRightResponse(response);
			return null;
		}
		// Same two guards as addDependCase, applied before any parameter is read.
		if("1".equals(caseService.caseIsAudited(getCaseId(request), getProjectId(request)))) {
			writeAuditedResponse(response);
			return null;
		}
		String caseName = request.getParameter("caseName");
		String id = request.getParameter("id");
		try {
			jo = new JSONObject();
			jo.put("caseName", caseName);
			jo.put("id", id);
			JSONObject jsonobj = null;
			try {
				// loadCaseSession runs inside the inner try here, after the guards, which read the
				// session directly.
				loadCaseSession(request);
				UserSummary userInfo = (UserSummary)request.getSession().getAttribute("Summary");
				// caseName and id together identify the dependency to remove. A service failure is
				// rethrown.
				jsonobj = caseService.delteteDependCase(jo, userInfo.getProjectID().toString());
				if (jsonobj != null) {
					jsonStr = jsonobj.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	// 根据选中的节点id和projectId查询依赖用例的所有信息
	public ActionForward queryTestCaseDepend(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String id = request.getParameter("id");
		JSONObject jo = null;
		String jsonStr = new JSONObject().toString();
		try {
			jo = new JSONObject();
			jo.put("id", id);
			JSONObject jsonobj = null;
			try {
				loadCaseSession(request);
				UserSummary userInfo = (UserSummary)request.getSession().getAttribute("Summary");
				// Looks up the dependencies of node id in the session's project. Unlike
				// queryCaseInfoByCaseName, errors propagate instead of becoming "{}".
				jsonobj = caseService.queryTestCaseDepend(jo, userInfo.getProjectID().toString());
				if (jsonobj != null) {
					jsonStr = jsonobj.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}

	//根据选中的节点id和projectId查询依附的fixture用例的所有数据
	public ActionForward queryCaseAllData(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String comName = request.getParameter("comName");
		String id = request.getParameter("id");
		JSONObject jo = null;
		String jsonStr = new JSONObject().toString();
		try {
			jo = new JSONObject();
			jo.put("comName", comName);
			jo.put("id", id);
			JSONObject jsonobj = null;
			try {
				loadCaseSession(request);
				UserSummary userInfo = (UserSummary)request.getSession().getAttribute("Summary");
				// Returns the data of the fixture case attached to node id under component
				// comName. Errors propagate.
				jsonobj = caseService.queryCaseAllData(jo, userInfo.getProjectID().toString());
				if (jsonobj != null) {
					jsonStr = jsonobj.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	// 根据组件名称和projectId查询组件的信息
	public ActionForward queryCaseData(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String comName = request.getParameter("comName");
		String id = request.getParameter("id");
		JSONObject jo = null;
		String jsonStr = new JSONObject().toString();
		try {
			jo = new JSONObject();
			jo.put("comName", comName);
			jo.put("id", id);
			JSONObject jsonobj = null;
			try {
				loadCaseSession(request);
				UserSummary userInfo = (UserSummary)request.getSession().getAttribute("Summary");
				// Same comName and id inputs as queryCaseAllData but a different service query.
				// Errors propagate.
				jsonobj = caseService.queryCaseData(jo, userInfo.getProjectID().toString());
				if (jsonobj != null) {
					jsonStr = jsonobj.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	// 根据选中的fixtureMng的节点名称查询fixtuureMethod出入赋值表
	public ActionForward queryIOAssign(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String comName = request.getParameter("comName");
		String type = request.getParameter("type");
		JSONObject jo = null;
		String jsonStr = new JSONObject().toString();
		try {
			jo = new JSONObject();
			jo.put("comName", comName);
			jo.put("type", type);
			JSONObject jsonobj = null;
			try {
				loadCaseSession(request);
				UserSummary userInfo = (UserSummary)request.getSession().getAttribute("Summary");
				// comName and type select the fixture method's input/output assignment rows for
				// the project.
				jsonobj = caseService.queryIOAssign(jo, userInfo.getProjectID().toString());
				if (jsonobj != null) {
					jsonStr = jsonobj.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	//根据选中的method的id和projectId查询testMethod表
	public ActionForward queryTestCaseData(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String comName = request.getParameter("comName");
		// A missing type parameter is sent as "-1", while an empty string is passed through
		// unchanged.
		String type = request.getParameter("type") == null ? "-1" : request.getParameter("type");
		JSONObject jo = null;
		String jsonStr = new JSONObject().toString();
		try {
			jo = new JSONObject();
			jo.put("comName", comName);
			jo.put("type", type);
			JSONObject jsonobj = null;
			try {
				loadCaseSession(request);
				UserSummary userInfo = (UserSummary)request.getSession().getAttribute("Summary");
				jsonobj = caseService.queryTestCaseData(jo, userInfo.getProjectID().toString());
				if (jsonobj != null) {
					jsonStr = jsonobj.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	//根据选中的节点id和projectId查询出参表
	public ActionForward queryCaseAllArg(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String setName = request.getParameter("setName");
		JSONObject jo = null;
		String jsonStr = new JSONObject().toString();
		try {
			jo = new JSONObject();
			jo.put("setName", setName);
			JSONObject jsonobj = null;
			try {
				loadCaseSession(request);
				UserSummary userInfo = (UserSummary)request.getSession().getAttribute("Summary");
				// Looks up the output parameters of set setName in the current project.
				jsonobj = caseService.queryTestCaseAllArg(jo, userInfo.getProjectID().toString());
				if (jsonobj != null) {
					jsonStr = jsonobj.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	//根据选中的节点id和projectId查询入参表
	public ActionForward queryCaseInArg(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String setName = request.getParameter("setName");
		JSONObject jo = null;
		String jsonStr = new JSONObject().toString();
		try {
			jo = new JSONObject();
			jo.put("setName", setName);
			JSONObject jsonobj = null;
			try {
				loadCaseSession(request);
				UserSummary userInfo = (UserSummary)request.getSession().getAttribute("Summary");
				// Same setName lookup as queryCaseAllArg, but the service queries input
				// parameters.
				jsonobj = caseService.queryTestCaseInArg(jo, userInfo.getProjectID().toString());
				if (jsonobj != null) {
					jsonStr = jsonobj.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	//根据选中的节点id和projectId查询依赖用例表
	public ActionForward queryCaseDepend(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String caseName = request.getParameter("caseName");
		String depType = request.getParameter("depType");
		JSONObject jo = null;
		String jsonStr = new JSONObject().toString();
		try {
			jo = new JSONObject();
			jo.put("caseName", caseName);
			jo.put("depType", depType);
			JSONObject jsonobj = null;
			try {
				loadCaseSession(request);
				UserSummary userInfo = (UserSummary)request.getSession().getAttribute("Summary");
				// depType is passed as received, so its meaning lies with the service.
				jsonobj = caseService.queryCaseDepend(jo, userInfo.getProjectID().toString());
				if (jsonobj != null) {
					jsonStr = jsonobj.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	//根据选中的testcase的caseId和projectId查询net表
	public ActionForward queryComList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String id = request.getParameter("id");
		JSONObject jo = null;
		String jsonStr = new JSONObject().toString();
		try {
			jo = new JSONObject();
			jo.put("id", id);
			JSONObject jsonobj = null;
			try {
				loadCaseSession(request);
				UserSummary userInfo = (UserSummary) request.getSession()
						.getAttribute("Summary");
				// Lists by node id for the session's project. Errors propagate.
				jsonobj = caseService.queryComList(jo, userInfo.getProjectID().toString());
				if (jsonobj != null) {
					jsonStr = jsonobj.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	//查询所有角色类型
	public ActionForward queryAllRole(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jo = null;
		String jsonStr = new JSONObject().toString();
		try {
			jo = new JSONObject();
			JSONObject jsonobj = null;
			try {
				loadCaseSession(request);
				UserSummary userInfo = (UserSummary) request.getSession()
						.getAttribute("Summary");
				// Takes no request parameter: roles are listed for the session's project, and any
				// failure gives "{}".
				jsonobj = caseService.queryAllRole(userInfo.getProjectID().toString());
				if (jsonobj != null) {
					jsonStr = jsonobj.toString();
				}
			} catch (Exception e) {
				jsonStr = jo.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	//根据组件名称查询其所在类中所有被依附的规则类型
	public ActionForward queryAllDependClazz(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String comName = request.getParameter("comName");
		JSONObject jo = null;
		String jsonStr = new JSONObject().toString();
		try {
			// The rule class comes from the CaseBean kept in the session and defaults to an empty
			// string when no bean is stored.
			CaseBean cb = (CaseBean)request.getSession().getAttribute("CaseBean");
			String clazz = cb == null ? "" : cb.getClazz();
			jo = new JSONObject();
			jo.put("comName", comName);
			jo.put("clazz", clazz);
			JSONObject jsonobj = null;
			try {
				loadCaseSession(request);
				UserSummary userInfo = (UserSummary) request.getSession()
						.getAttribute("Summary");
				jsonobj = caseService.queryAllDependClazz(jo, userInfo.getProjectID().toString());
				if (jsonobj != null) {
					jsonStr = jsonobj.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	//根据选中的节点id和projectId查询设计表或步骤表
	public ActionForward queryTestCaseDesign(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jo = null;
		String jsonStr = new JSONObject().toString();
		try {
			loadCaseSession(request);
			jo = new JSONObject();
			JSONObject jsonobj = null;
			try {
				String id = request.getParameter("id");
				String flag = request.getParameter("flag");
				JSONObject jsonData =  new JSONObject();
				// Integer.valueOf throws on a missing or non-numeric flag, and the catch below
				// turns that into "{}". With flag 1, the request's fk_scene_id is collected first.
				// For any other number, the JSON starts empty.
				if (Integer.valueOf(flag) == 1) {
					String[] params = {"fk_scene_id"};
					jsonData = collectParamsJson(params, request);
				}
				// id and flag are added after collection so they are present whichever branch ran;
				// for example, flag "0" sends just {id, flag}.
				jsonData.put("id", id);
				jsonData.put("flag", flag);
				UserSummary userInfo = (UserSummary)request.getSession().getAttribute("Summary");
				jsonobj = caseService.queryTestCaseDesign(jsonData, userInfo.getProjectID().toString());
				if (jsonobj != null) {
					jsonStr = jsonobj.toString();
				}
			} catch (Exception e) {
				jsonStr = jo.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	// 添加测试用例的测试步骤的信息
	public ActionForward addTestCaseDesign(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jo = new JSONObject();
		String jsonStr = new JSONObject().toString();
		// With the module disabled, the same {"info":"right"} body as writeRightResponse is built
		// inline and written at the end.
		if(!isApplicationEnabled(request)) {
			JSONObject rjs = new JSONObject();
			rjs.put("info", "right");
			jsonStr = rjs.toString();
		} else {
			String detail = request.getParameter("detail");
			String id = request.getParameter("id");
			try {
				loadCaseSession(request);
				jo = new JSONObject();
				jo.put("detail", detail);
				jo.put("id", id);
				JSONObject jsonobj = null;
				try {
					UserSummary userInfo = (UserSummary)request.getSession().getAttribute("Summary");
					// The designer is the session user's name, not a request field.
					jo.put("designer", userInfo.getUserName());
					// Saves through the same service call as addManualCase below, but without a
					// precondition field. The only guard here is isApplicationEnabled.
					jsonobj = caseService.addManualCase(jo, userInfo.getProjectID().toString());
					if (jsonobj != null) {
						jsonStr = jsonobj.toString();
					}
				} catch (Exception e) {
					throw e;
				}
			} catch (Exception e) {
				throw e;
			}
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	// 查询参数表信息
	public ActionForward queryParams(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String id = request.getParameter("id");
		String type = request.getParameter("type");
		JSONObject jo = null;
		String jsonStr = new JSONObject().toString();
		try {
			loadCaseSession(request);
			jo = new JSONObject();
			jo.put("id", id);
			jo.put("type", type);
			JSONObject jsonobj = null;
			try {
				UserSummary userInfo = (UserSummary)request.getSession().getAttribute("Summary");
				// id and type select which parameter table rows are returned. Errors propagate.
				jsonobj = caseService.queryIOArg(jo, userInfo.getProjectID().toString());
				if (jsonobj != null) {
					jsonStr = jsonobj.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	//添加参数数据
	public ActionForward addIOArg(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String id = request.getParameter("id");
		String type = request.getParameter("type");
		// oldName is forwarded for every type and is passed as received.
		String oldName = request.getParameter("oldName");
		JSONObject jo = null;
		String jsonStr = new JSONObject().toString();
		if(!isApplicationEnabled(request)) {
			writeRightResponse(response);
			return null;
		}
		if("1".equals(caseService.caseIsAudited(getCaseId(request), getProjectId(request)))) {
			writeAuditedResponse(response);
			return null;
		}
		try {
			loadCaseSession(request);
			jo = new JSONObject();
			jo.put("id", id);
			jo.put("type", type);
			jo.put("oldName", oldName);
			// 测试用例的入参的数据添加
			if (!CommonUtils.isBlankOrNull(type) && Integer.valueOf(type) == 0) {
				String inputName = request.getParameter("inputName");
				String inputDesc = request.getParameter("inputDesc");
				String inputValue = request.getParameter("inputValue");
				String detail = request.getParameter("detail");
				jo.put("paramName", inputName);
				jo.put("paramDesc", inputDesc);
				jo.put("paramValue", inputValue);
				jo.put("detail", detail);
			} else if (!CommonUtils.isBlankOrNull(type) && Integer.valueOf(type) == 1) {
				String paramName = request.getParameter("paramName");
				String paramDesc = request.getParameter("paramDesc");
				String paramValue = request.getParameter("paramValue");
				String paramsource = request.getParameter("paramsource");
				jo.put("paramName", paramName);
				jo.put("paramDesc", paramDesc);
				jo.put("paramValue", paramValue);
				jo.put("comSource", paramsource);
			} else if (!CommonUtils.isBlankOrNull(type) && Integer.valueOf(type) == 3) {
				// Local names differ from their keys here: dataDesc goes under paramDesc, while
				// sourceDs, targetDs and isGoOn keep their own names.
				String paramName = request.getParameter("dataDesc");
				String paramDesc = request.getParameter("sourceDs");
				String paramValue = request.getParameter("targetDs");
				jo.put("isGoOn", request.getParameter("isGoOn"));
				jo.put("sourceDs", paramDesc);
				jo.put("targetDs", paramValue);
				jo.put("paramDesc", paramName);
			} else if ((!CommonUtils.isBlankOrNull(type) && Integer.valueOf(type) == 2) || Integer.valueOf(type) == 1) {
				String paramName = request.getParameter("paramName");
				String paramDesc = request.getParameter("paramDesc");
				String expression = request.getParameter("expression");
				jo.put("paramName", paramName);
				jo.put("paramDesc", paramDesc);
				jo.put("expression", expression);
			}
			JSONObject jsonobj = null;
			try {
				UserSummary userInfo = (UserSummary)request.getSession().getAttribute("Summary");
				// The assembled object, with id, type, oldName and the type-specific fields, is
				// stored for the session's project. Failures are rethrown.
				jsonobj = caseService.addIOArg(jo, userInfo.getProjectID().toString());
				if (jsonobj != null) {
					jsonStr = jsonobj.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	//删除参数数据
	public ActionForward deleteIOArg(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jo = null;
		String jsonStr = new JSONObject().toString();
		if(!isApplicationEnabled(request)) {
			writeRightResponse(response);
			return null;
		}
		if("1".equals(caseService.caseIsAudited(getCaseId(request), getProjectId(request)))) {
			writeAuditedResponse(response);
			return null;
		}
		String id = request.getParameter("id");
		String type = request.getParameter("type");
		String paramName = request.getParameter("paramName");
		try {
			jo = new JSONObject();
			jo.put("id", id);
			jo.put("type", type);
			jo.put("paramName", paramName);
			JSONObject jsonobj = null;
			try {
				// The row to delete is identified by id, type and paramName together.
				loadCaseSession(request);
				UserSummary userInfo = (UserSummary)request.getSession().getAttribute("Summary");
				jsonobj = caseService.deleteIOArg(jo, userInfo.getProjectID().toString());
				if (jsonobj != null) {
					jsonStr = jsonobj.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	// 更新用例表中的basic表及case表相应数据
	public ActionForward updateCaseData(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jo = null;
		String jsonStr = new JSONObject().toString();
		if(!isApplicationEnabled(request)) {
			writeRightResponse(response);
			return null;
		}
		if("1".equals(caseService.caseIsAudited(getCaseId(request), getProjectId(request)))) {
			writeAuditedResponse(response);
			return null;
		}
		String caseName = request.getParameter("caseName");
		String id = request.getParameter("id");
		String detail = request.getParameter("detail");
		try {
			jo = new JSONObject();
			jo.put("id", id);
			jo.put("caseName", caseName);
			jo.put("detail", detail);
			JSONObject jsonobj = null;
			try {
				UserSummary userInfo = (UserSummary)request.getSession().getAttribute("Summary");
				// loadCaseSession runs after the Summary is read and before the update, so the
				// service updates the session's current case.
				loadCaseSession(request);
				jsonobj = caseService.updateCaseData(jo, userInfo.getProjectID().toString());
				if (jsonobj != null) {
					jsonStr = jsonobj.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	//更新testCase表的设计步骤和步骤表中的设计数据
	public ActionForward updateCaseAllData(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jo = null;
		String jsonStr = new JSONObject().toString();
		if(!isApplicationEnabled(request)) {
			writeRightResponse(response);
			return null;
		}
		if("1".equals(caseService.caseIsAudited(getCaseId(request), getProjectId(request)))) {
			writeAuditedResponse(response);
			return null;
		}
		String id = request.getParameter("id");
		String detail = request.getParameter("detail");
		try {
			jo = new JSONObject();
			jo.put("id", id);
			jo.put("detail", detail);
			JSONObject jsonobj = null;
			try {
				UserSummary userInfo = (UserSummary)request.getSession().getAttribute("Summary");
				loadCaseSession(request);
				// Only id and detail are sent. Unlike updateCaseData, no caseName is included.
				jsonobj = caseService.updateCaseAllData(jo, userInfo.getProjectID().toString());
				if (jsonobj != null) {
					jsonStr = jsonobj.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	// 添加用例类型是step的用例的测试步骤信息
	public ActionForward addManualCase(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jo = null;
		String jsonStr = new JSONObject().toString();
		if(!isApplicationEnabled(request)) {
			writeRightResponse(response);
			return null;
		}
		if("1".equals(caseService.caseIsAudited(getCaseId(request), getProjectId(request)))) {
			writeAuditedResponse(response);
			return null;
		}
		String id = request.getParameter("id");
		String detail = request.getParameter("detail");
		String precondition = request.getParameter("precondition");
		try {
			jo = new JSONObject();
			jo.put("id", id);
			jo.put("detail", detail);
			jo.put("precondition", precondition);
			JSONObject jsonobj = null;
			try {
				loadCaseSession(request);
				UserSummary userInfo = (UserSummary)request.getSession().getAttribute("Summary");
				// The designer is taken from the session user. precondition goes with detail to
				// the same service call that addTestCaseDesign uses.
				jo.put("designer", userInfo.getUserName());
				jsonobj = caseService.addManualCase(jo, userInfo.getProjectID().toString());
				if (jsonobj != null) {
					jsonStr = jsonobj.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	/**
	 * Exports the session's case to a spreadsheet and streams it as a download.
	 * CaseHelper.addRecord receives the target path, and the file at that path is then read back
	 * into the response.
	 */
	public ActionForward outCaseData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jo = null;
		String jsonStr = new JSONObject().toString();
		if(!isApplicationEnabled(request)) {
			JSONObject rjs = new JSONObject();
			rjs.put("info", "right");
			jsonStr = rjs.toString();
			writeJsonResponse(response, jsonStr);
			return null;
		}
		// Both ids are session attributes: caseId is the one addCaseId stores, distinct from
		// id_case used by getCaseId.
		String projectId = (String)request.getSession(false).getAttribute("currentProjectId");
		String caseId = (String)request.getSession(false).getAttribute("caseId");
		// The file name embeds the current date as formatted by DateFormatUtil, giving
		// TestCase_<date>.xls.
		String toDate = DateFormatUtil.formatDate(new Date());
		// 文件名
		String fileName = new StringBuilder("TestCase_").append(toDate).append(".xls").toString();
		// 生成临时文件的路径，
		String newTempFiles = request.getRealPath(TEMPFILES);
		// Joined with a backslash separator. The same string goes to CaseHelper.addRecord and to
		// the FileInputStream below.
		String fullFileName =  newTempFiles.concat("\\").concat(fileName);
		String group_name = caseService.getGroupName(); 
		loadCaseSession(request);
		CaseHelper.addRecord(projectId,caseId,fullFileName);
		try {
			// 将结果放到HttpServletResponse
			byte[] result = (byte[])null;
			// The content type and attachment header make the browser save the body as a file
			// named fileName.
			response.setContentType("application/x-msdownload");
			response.setHeader("Content-Disposition", "attachment;filename="+fileName);
			InputStream inStream = new FileInputStream(new File(fullFileName));
			byte[] buffer = new byte[inStream.available()];
			inStream.read(buffer);
			inStream.close();
			ServletOutputStream outStream = response.getOutputStream();
			outStream.write(buffer);
			outStream.flush();
			outStream.close();
		} catch (Exception e) {
			// Read and write failures are only printed, and the handler still returns a null
			// forward.
			e.printStackTrace();
		}
		return null;
	}
	
	//导入服务器文件
	public ActionForward importCaseDataFile(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
	    if(!isApplicationEnabled(request)) {
			writeRightResponse(response);
			return null;
		}
		if("1".equals(caseService.caseIsAudited(getCaseId(request), getProjectId(request)))) {
			writeAuditedResponse(response);
			return null;
		}
	    UserSummary userInfo = (UserSummary)request.getSession().getAttribute("Summary");
		String groupName = (String)request.getSession().getAttribute("groupName_case");
		JSONObject json = new JSONObject();
	    // Uploads land in tempFiles, which is created on first use.
	    String targetDir = request.getRealPath(TEMPFILES + "/");
		File tmpDirFile = new File(targetDir);
		if (!tmpDirFile.exists()) {
			tmpDirFile.mkdirs();
		}
		String newCaseId = "";
		String newbusiId = "";
		try {
	    	// Parses the multipart body into targetDir, with the 15 MiB size argument and UTF-8.
	    	UploadRequest upload = new UploadRequest(request, targetDir, MAX_FILE_SIZE, PAGEENCODING);
	    	Enumeration enumeration = upload.getFileParameterNames();	
	    	if (!enumeration.hasMoreElements()) {
				// 没有上传文件
	    		
	    	} else {
	    		// Only the first file field is handled, and any further fields are not looked at.
	    		String name = (String) enumeration.nextElement();
	    		 File file = upload.getFile(name);
	    		 if (file != null) {
	    		 	String savePathFile = new StringBuilder(targetDir).append("\\").append(upload.getFileName(name)).toString();
		    		
		    		// The received file is deleted straight away, so only the JSON reply remains
		    		// of the upload.
		    		file.delete();		    			    		
	    		 	String caseList = "";
	    		 	if (caseList!=null && caseList.length()>0) {
	    		 		JSONObject jo = new JSONObject();
	    	  	   		jo.put("caseList", caseList);
	    	  	   		jo.put("returnmessage", true);
			            json.put("success", true);
			            json.put("data", jo);
		    		} else {
		    			JSONObject jo = new JSONObject();
		    			json.put("success", true);
		    			jo.put("returnmessage", false);
		                json.put("data", jo);
		    		}
	    		 }
	    	}
	    	
	      } catch (Exception e) {
	         e.printStackTrace();
	      }
	    // Written through getWriter rather than writeJsonResponse. With no file field, json is
	    // still empty and the body is "{}".
	    response.getWriter().write(json.toString());
	      
		return null;
	}
	//查询评审项
	public ActionForward queryReviewItems(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String jsonStr = new JSONObject().toString();
		JSONObject jo = new JSONObject();
		JSONObject jsonobj = null;
		String type = request.getParameter("type");
		Integer caseId = 0;
		try {
			UserSummary userInfo = getUserSummary(request);
			// type 1 reads review items for the numeric caseId parameter. type 2 reads them for
			// the session's id_case and the current user. Any other number leaves jsonobj null and
			// the reply "{}".
			if(Integer.valueOf(type) == 1) {
				//型测 查询 列表行记录 根据 列表行记录 的 id 
				caseId = Integer.valueOf(request.getParameter("caseId"));
				jsonobj = caseService.queryCaseReviewItemsById(caseId, userInfo.getProjectID().toString());
			} else if (Integer.valueOf(type) == 2) {
				//备测 查询 数据库
				jsonobj = caseService.queryReqReviewItems(getCaseId(request), userInfo.getProjectID().toString(), userInfo.getUserID());
			}
			if (jsonobj != null) {
				jsonStr = jsonobj.toString();
			}
		} catch (Exception e) {
			// Parse errors on type or caseId and service failures all end here and give "{}".
			jsonStr = jo.toString();
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
		//获得设计者
		public ActionForward getCaseDesigner(ActionMapping mapping, ActionForm form,
				HttpServletRequest request,HttpServletResponse response) throws Exception {
			JSONObject jo = null;
			String jsonStr = new JSONObject().toString();
			UserSummary userInfo = getUserSummary(request);
			Integer caseId = 0;
			try{
			// A missing or non-numeric caseId throws here, outside the inner try, so it is
			// rethrown rather than answered. Service failures below do give "{}".
			caseId = Integer.valueOf(request.getParameter("caseId"));
			jo = new JSONObject();
			JSONObject jsonobj = null;
				try {
					jsonobj = caseService.getCaseDesigner(caseId, userInfo.getProjectID().toString());
					if (jsonobj != null) {
						jsonStr = jsonobj.toString();
					}
				} catch (Exception e) {
					jsonStr = jo.toString();
				}
			} catch (Exception e) {
				throw e;
			}
			writeJsonResponse(response, jsonStr);
			return null;
		}
			
		//获得依赖信息
		public ActionForward getCaseDepend(ActionMapping mapping, ActionForm form,
				HttpServletRequest request,HttpServletResponse response) throws Exception {
			JSONObject jo = null;
			String jsonStr = new JSONObject().toString();
			UserSummary userInfo = getUserSummary(request);
			Integer caseId = 0;
			try{
			// Same parsing and error split as getCaseDesigner: a bad caseId is rethrown, while a
			// service failure gives "{}".
			caseId = Integer.valueOf(request.getParameter("caseId"));
			jo = new JSONObject();
			JSONObject jsonobj = null;
				try {
					jsonobj = caseService.getCaseDepend(caseId, userInfo.getProjectID().toString());
					if (jsonobj != null) {
						jsonStr = jsonobj.toString();
					}
				} catch (Exception e) {
					jsonStr = jo.toString();
				}
			} catch (Exception e) {
				throw e;
			}
			writeJsonResponse(response, jsonStr);
			return null;
		}
		
		//获得出入参
		public ActionForward getCaseIO(ActionMapping mapping, ActionForm form,
				HttpServletRequest request,HttpServletResponse response) throws Exception {
			JSONObject jo = null;
			String jsonStr = new JSONObject().toString();
			UserSummary userInfo = getUserSummary(request);
			Integer caseId = 0;
			try{
			// Same parsing and error split as getCaseDesigner.
			caseId = Integer.valueOf(request.getParameter("caseId"));
			jo = new JSONObject();
			JSONObject jsonobj = null;
				try {
					jsonobj = caseService.getCaseIO(caseId, userInfo.getProjectID().toString());
					if (jsonobj != null) {
						jsonStr = jsonobj.toString();
					}
				} catch (Exception e) {
					jsonStr = jo.toString();
				}
			} catch (Exception e) {
				throw e;
			}
			writeJsonResponse(response, jsonStr);
			return null;
		}
	//审核
	public ActionForward reviewReqItems(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jo = null;
		String jsonStr = new JSONObject().toString();
		try {
			String reviewId = request.getParameter("reviewId");
			String status = request.getParameter("status");
			String remark = request.getParameter("remark");
			String username = request.getParameter("username");
			try {
				UserSummary userInfo = getUserSummary(request);
				jo = null;
				JSONObject jsonobj = null;
				// 评审人还须是库中该评审项记录的评审人（flag为1即当前用户），不能只信请求里的用户名
				boolean isReviewer = false;
				// Fetches this user's review items for the session case. isReviewer becomes true
				// if any item's itemId, as text, equals reviewId and its flag is 1; for example,
				// reviewId "7" matches {itemId:7, flag:1} because String.valueOf(7) is "7".
				for (Object o : caseService.queryReqReviewItems(getCaseId(request), userInfo.getProjectID().toString(), userInfo.getUserID()).getJSONArray("objList")) {
					JSONObject item = (JSONObject) o;
					isReviewer |= String.valueOf(item.get("itemId")).equals(reviewId) && item.getInt("flag") == 1;
				}
				// The posted username must equal the session user's name and the item check must
				// pass. Otherwise the reply is {"info":"notfit"} and nothing changes. A missing
				// username parameter throws here and is rethrown.
				if(username.equals(userInfo.getUserName()) && isReviewer){
					jo = new JSONObject();
					jo.put("reviewId", reviewId);
					jo.put("status", status);
					jo.put("remark", remark);
					// tableName carries the session's case id, as it does in deleteReqItems and
					// reviewClearItem.
					jo.put("tableName", getCaseId(request));
					jsonobj = caseService.reviewReqItems(jo, userInfo.getProjectID().toString());
				}else{
					jsonobj = new JSONObject();
					jsonobj.put("info", "notfit");
				}
		    	
		    	if (jsonobj != null) {
		    		jsonStr = jsonobj.toString();
		    	}
		     } catch (Exception e) {
		    	 throw e;
		     }
		} catch (Exception e) {
		    	throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	//删除评审项
	public ActionForward deleteReqItems(ActionMapping mapping,
		ActionForm form, HttpServletRequest request, HttpServletResponse response)
		throws Exception {
		JSONObject jo = null;
		String jsonStr = new JSONObject().toString();
		try {
			String reviewId = request.getParameter("reviewId");
			try {
				JSONObject jsonobj = null;
				jo = new JSONObject();
				jo.put("reviewId", reviewId);
				jo.put("tableName", getCaseId(request));
				UserSummary userInfo = getUserSummary(request);
				// reviewId and the session case id go straight to the service, with no reviewer
				// comparison in this handler.
				jsonobj = caseService.deleteReqItems(jo, userInfo.getProjectID().toString());
				if (jsonobj != null) {
					jsonStr = jsonobj.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
		throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	/**
	 * Clears review items of the session case, passing the current user's id as creator. Which
	 * items are removed is decided by the service.
	 */
	public ActionForward reviewClearItem(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jo = null;
		String jsonStr = new JSONObject().toString();
		try {
			try {
				jo = new JSONObject();
				JSONObject jsonobj = null;
				UserSummary userInfo = getUserSummary(request);
				jo.put("creator", userInfo.getUserID());
				jo.put("tableName", getCaseId(request));
				//备测未向测试管理提出申请时只能由创建人自己删除
				jsonobj = caseService.clearItem(jo, userInfo.getProjectID().toString());
				if (jsonobj != null) {
					jsonStr = jsonobj.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
		throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	/**
	* 由于各个Action_共用同一个Service_实例(TcCaseService),因此
	*在此有必要每次Action_操作的时候加载相关的API的执行对象(查详单策略)
	* @param request
	*/
	private void loadCaseSession(HttpServletRequest request){
		HttpSession session = request.getSession();
		// id_case, groupName_case and caseName_case are passed to the service setters as they are,
		// nulls included.
		String id = (String)session.getAttribute("id_case");
		caseService.set_Id(id);
		String group_name = (String)session.getAttribute("groupName_case");
		caseService.setGroup_Name(group_name);
		String case_name = (String)session.getAttribute("caseName_case");
		caseService.setCase_Name(case_name);
	}	
	/**
	 * 获取当前需求ID
	 * 
	 * @param request
	 * @return
	 */
	protected String getCaseId(HttpServletRequest request) {
		// id_case is the attribute that loadCaseSession pushes into the service and that the audit
		// guards check.
		return (String) request.getSession().getAttribute("id_case");
	}
	/**
	 * 获取当前项目id
	 */
	private String getProjectId(HttpServletRequest request) {
		// Uses getSession(false), so it relies on an existing session that holds a Summary.
		HttpSession session = request.getSession(false);
		UserSummary userInfo = (UserSummary)session.getAttribute("Summary");
		return userInfo.getProjectID().toString();
	}
	/**
	 * 输出操作权限信息
	 * @param response		HttpResponse
	 * @throws IOException
	 */
	private void writeRightResponse(HttpServletResponse response) throws IOException {
		// The info value tells the reasons apart: "right" here, "audited" in writeAuditedResponse,
		// and "notfit" in reviewReqItems.
		JSONObject rjs = new JSONObject();
		rjs.put("info", "right");
		writeJsonResponse(response, rjs.toString());
	}
	
	/**
	 * 输出操作是否已提交到测试管理的审核信息
	 * @param response		HttpResponse
	 * @throws IOException
	 */
	private void writeAuditedResponse(HttpServletResponse response) throws IOException {
		JSONObject rjs = new JSONObject();
		rjs.put("info", "audited");
		writeJsonResponse(response, rjs.toString());
	}
	
	/**
	 * 查看是否可以进行提交测试
	 */
	public ActionForward queryCaseVieSponsor(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String caseId = request.getParameter("caseId");
		UserSummary userInfo = getUserSummary(request);
		HashMap params = new HashMap();
		params.put("userId", userInfo.getUserID());
		params.put("projectId", userInfo.getProjectID().toString());
		params.put("caseId", caseId);
		// The body is the bare text true or false, not a JSON object.
		writeJsonResponse(response,Boolean.valueOf(caseService.queryCaseVieSponsor(params)).toString());
		return null;
	}
	
	/**
	 * extjs
	 * 加载项目用户信息
	 */
	public ActionForward loadProjUsersAvaliable(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		UserSummary userInfo = (UserSummary) request.getSession()
		.getAttribute("Summary");
		int projectId = Integer.valueOf(userInfo.getProjectID().toString());
		// Users come from the service, filtered with the session case id. loadProjUsers below
		// lists them by project alone through PickListDAO.
		json.put("userlist",caseService.loadProjUsers(getCaseId(request), projectId));
		response.getWriter().write(json.toString());
		return null;
	}
	/**
	 * extjs
	 * 加载项目用户信息
	 */
	public ActionForward loadProjUsers(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		UserSummary userInfo = (UserSummary) request.getSession()
		.getAttribute("Summary");
		Integer projectId = Integer.valueOf(userInfo.getProjectID().toString());
		// Lists every user of the project through PickListDAO, independent of the current case.
		json.put("userlist",PickListDAO.getUserInfoListByProjectId(projectId));
		response.getWriter().write(json.toString());
		return null;
	}
	/**
	 * 上传文件
	 */
	public ActionForward upLoadDataFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
		throws Exception {
		UserSummary userInfo = (UserSummary) request.getSession()
		.getAttribute("Summary");
		String jsonStr = "";
		String caseId = request.getParameter("caseId");
		String sceneId = request.getParameter("sceneId");
		HttpSession session = request.getSession();
		String filepath = (String) session.getAttribute("filepath");
		JSONObject jo = new JSONObject();
		try {
			String realPath = "";
			String realPath2 = "";
			// No caseId parameter means a scene upload: files go under scene_manage and caseId is
			// blanked. Otherwise they go under case_manage and sceneId is blanked, so only one of
			// the two ids carries a value.
			if(request.getParameter("caseId")==null) {
				caseId = "";
				realPath = request.getRealPath("/uploadfile/scene_manage");
			} else {
				sceneId = "";
				realPath = request.getRealPath("/uploadfile/case_manage");
			}
			
			Date date = new Date();
			// The subfolder comes from the session filepath set by setUploadFilePath. Without one,
			// the current time in milliseconds names a new folder.
			if(CommonUtils.isBlankOrNull(filepath)){
				filepath = String.valueOf(date.getTime());
			} 
			jo.put("caseId", caseId);
			jo.put("sceneId", sceneId);
			jo.put("projectId", getProjectId(request));
			jo.put("filepath", filepath);
			realPath2 = new StringBuilder(String.valueOf(realPath)).append("/").append(filepath).toString();
			// Checked before any directory is created. For example, a filepath of ../x resolves
			// outside the base folder and aborts with an IOException, which the catch below turns
			// into the failure reply.
			if (!isInsideFolder(new File(String.valueOf(realPath)), new File(realPath2))) {
				throw new IOException("invalid upload path");
			}
			// 生成文件路径
			File tmp = new File(realPath2);
			if (!tmp.exists()) {
				tmp.mkdirs();
			}
			
			// Besides the folder, size limit and encoding, the same timestamp and the user's name
			// are passed to UploadRequest.
			UploadRequest upload = new UploadRequest(request, realPath2, MAX_FILE_SIZE, PAGEENCODING, date.getTime(), userInfo.getUserName());
			Enumeration enumeration = upload.getFileParameterNames();
			while (enumeration.hasMoreElements()) {
				String name = (String) enumeration.nextElement();
			    	File file = upload.getFile(name);
			    	String fromfileName = file.getName();
			    	String tmfile = file.getParent();
			    	// Keeps what follows the last underscore, so "1700_report.doc" becomes
			    	// "report.doc". A name with no underscore gives lastIndexOf -1, and the whole
			    	// name is kept.
			    	String cfile = fromfileName.substring(fromfileName.lastIndexOf("_")+1,fromfileName.length());
					String savePathFile = tmfile.concat(new StringBuilder("/").append(cfile).toString());
			    	// Only a successful rename is recorded through uploadFilePath. On failure, the
			    	// received file is deleted. With several files, the reply is the result of the
			    	// last recorded one.
			    	if(file.renameTo(new File(savePathFile))){
			    		jo.put("file", cfile);
				    	jsonStr = caseService.uploadFilePath(jo);
			    	} else {
			    		file.delete();
			    	}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure replaces the reply with a fixed failure object in the unquoted-key form
			// the client reads.
			jsonStr = "{success:false,msg:'上传附件失败！'}";
		}
		// With no file fields, jsonStr stays "" and the body is empty.
		response.getWriter().write(jsonStr);
		return null;
	}
	/**
	 * 获取上传文件记录
	 */
	public ActionForward loadUploadFiles(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		JSONObject jo = new JSONObject();
		UserSummary userInfo = (UserSummary) request.getSession()
				.getAttribute("Summary");
		String id = request.getParameter("id") ;
		String type = request.getParameter("type");
		try {
			// Service failures are ignored, leaving the reply as {} without a fileList key.
			jo.put("fileList",caseService.loadUploadFiles(userInfo.getProjectID().toString(), id, type));
		} catch (Exception e) {
		}

		response.getWriter().write(jo.toString());
		return null;
	}

	/**
	 * 设置附件路径
	 */
	public ActionForward setUploadFilePath(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		String jsonStr = "{success:true,msg:''}";
		String type = request.getParameter("type");
		String filepath = request.getParameter("filepath");
		String realPath = "";
		// type 0 means case attachments, and any other number means scene attachments. A missing
		// or non-numeric type throws NumberFormatException.
		if(Integer.valueOf(type) == 0) {
			realPath = new StringBuilder("uploadfile/case_manage").append("/")
			.append(filepath).toString();
		} else {
			realPath = new StringBuilder("uploadfile/scene_manage").append("/")
			.append(filepath).toString();
		}
		String filename = request.getParameter("filename");
		if (!CommonUtils.isBlankOrNull(filename) && !CommonUtils.isBlankOrNull(filepath)) {
			// Keeps what follows the last backslash, so C:\docs\a.txt becomes a.txt. Without a
			// backslash, lastIndexOf is -1 and the whole name stays.
			filename = filename.substring(filename.lastIndexOf("\\")+1,filename.length());
			String realPath1 = new StringBuilder("/").append(realPath).append("/").append(filename).toString();
			String filePath = request.getRealPath(realPath1);
			File file = new File(filePath);
			// An existing file only changes the message. success stays true, so whether to go on
			// is left to the client.
			if(file.exists()) {
				jsonStr = "{success:true,msg:'附件已经存在！'}";
			}
		}
		HttpSession session = request.getSession();
		// Saved for the next upLoadDataFile call, which uses it as the target subfolder. A blank
		// value is saved too, and then upLoadDataFile falls back to a timestamp folder.
		session.setAttribute("filepath", filepath);
		
		response.getWriter().write(jsonStr);
		return null;
	}
	
	/**
	 * 更新情景用例表单的附件
	 */
	public void addScenCaseFile(Map map) throws Exception{
		// Not a request handler: the map is handed to the service unchanged.
		caseService.addUpLoadFile(map);
	}

	/**
	 * 删除上传的附件
	 */
	public ActionForward deleteUpLoadFile(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		JSONObject jo = new JSONObject();
		String fileId = request.getParameter("fileId");
		String caseId = request.getParameter("caseId");
		String sceneId = request.getParameter("sceneId");
		String type = request.getParameter("type");
		String filename = request.getParameter("filename");
		String filepath = request.getParameter("filepath");
		String realPath = "";
		String realPath2 = "";
		String basePath = "";
		// Same choice as upLoadDataFile: no caseId parameter selects the scene folder and blanks
		// caseId, otherwise sceneId is blanked.
		if(request.getParameter("caseId")==null) {
			caseId = "";
			basePath = "/uploadfile/scene_manage";
			realPath = new StringBuilder("/uploadfile/scene_manage").append("/").append(filepath).toString();
		} else {
			sceneId = "";
			basePath = "/uploadfile/case_manage";
			realPath = new StringBuilder("/uploadfile/case_manage").append("/").append(filepath).toString();
		}
		realPath2 = request.getRealPath(realPath);
		jo.put("type", type);
		jo.put("fileId", fileId);
		// The service receives the resolved filesystem folder, not the web-relative path.
		jo.put("filepath", realPath2);
		jo.put("filename", filename);
		jo.put("caseId", caseId);
		jo.put("sceneId", sceneId);
		jo.put("projectId", getProjectId(request));
		try {
			File target = new File(realPath2, filename);
			// The file must resolve under both the module's base folder and the chosen subfolder.
			// Otherwise nothing is deleted and no body is written. For example, filename ../b.txt
			// leaves the subfolder even though it stays under the base.
			if (!isInsideFolder(new File(request.getRealPath(basePath)), target) || !isInsideFolder(new File(realPath2), target)) {
				return null;
			}
			// Any failure here, from the service or the writer, is swallowed, leaving the body
			// empty.
			String json = caseService.deleteUploadFile(jo);
            response.getWriter().write(json);
		} catch (Exception e) {
			
		}
        return null;
	}
	
	/**
	 * 删除用例附件
	 */
	public void deleteCaseFile(Map map) throws Exception{
		// Not a request handler: the map is handed to the service unchanged.
		caseService.deleteUpLoadFile(map);
	}

	/**
	 * 下载附件
	 */
	public ActionForward downloadFile(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String type = request.getParameter("type");
		String realPath = "";
		// type "0" selects case attachments. Any other value, including none, selects scene
		// attachments.
		if("0".equals(type)) {
			realPath = request.getRealPath("/uploadfile/case_manage");
		} else {
			realPath = request.getRealPath("/uploadfile/scene_manage");
		}
		String fileName = request.getParameter("filename");
		BufferedInputStream inStream = null;
		BufferedOutputStream ouStream = null;
		try {
			// filename is a path relative to that folder, in the form subfolder/name.
			File file = new File(new StringBuilder(String.valueOf(realPath)).append("/").append(fileName).toString());
			// A request resolving outside the folder gets an empty response.
			if (!isInsideFolder(new File(String.valueOf(realPath)), file)) {
				return null;
			}
			fileName = fileName.substring(fileName.indexOf("/")+1,fileName.length());
			// The whole file is read into one array whose size is the file length converted to
			// int.
			int size = new Long(file.length()).intValue();
			byte[] buffer = (byte[]) null;
			buffer = new byte[size];
			inStream = new BufferedInputStream(new FileInputStream(file));
			response.setContentType("application/x-msdownload");
			// URLEncoder with UTF-8 turns spaces into + and non-ASCII characters into %XX escapes.
			response.setHeader("Content-Disposition", "attachment;filename="+URLEncoder.encode(fileName,"UTF-8"));
			ouStream = new BufferedOutputStream(response.getOutputStream());
			int total = 0;
			int temp = 0;
			// 读满缓冲区后一次写出
			while (total < size && temp >= 0) {
				temp = inStream.read(buffer, total, size - total);
				if (temp > 0) {
					total += temp;
				}
			}
			// Writes only the bytes actually read, which is fewer than size if the stream ended
			// early.
			ouStream.write(buffer, 0, total);
			ouStream.flush();
			if (inStream != null) {
				inStream.close();
			}
			if (ouStream != null) {
				ouStream.close();
			}
		} catch (IOException e) {
		}

		return null;
	}
	
	/**
	 * 判断文件是否位于指定目录之下
	 */
	private boolean isInsideFolder(File base, File file) throws IOException {
		// Canonical paths resolve . and .. segments and links, so the comparison is made on real
		// locations.
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// A separator is appended so that a sibling with the same prefix fails: base /data/up
		// gives prefix /data/up/, which /data/upload/x does not start with. The base folder itself
		// also fails, since /data/up lacks the trailing separator.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}
	
	/**
	 * 将用例ID保存到会话中
	 */
	public ActionForward addCaseId(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		String caseId = request.getParameter("caseId");
		// Stored under caseId, the attribute outCaseData reads. getSession(false) returns null
		// when no session exists yet.
		request.getSession(false).setAttribute("caseId", caseId);
		response.getWriter().write("{success:true}");
		return null;
	}
}
