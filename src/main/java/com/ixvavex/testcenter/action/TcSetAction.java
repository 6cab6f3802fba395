/*
 * Handles the HTTP requests behind the test-set screens: querying and maintaining set and group
 * parameters, dependencies and data sources, and importing and exporting data files. Most handlers
 * follow the same path. They copy the session's set id, group name and set name into the shared
 * TcSetService through loadSetContext. They then call one service method, passing a JSONObject of
 * request parameters and the project id taken from the session's UserSummary. Finally they write
 * the service result back as JSON text. The add, delete and update handlers first ask
 * isApplicationEnabled; when it answers false they reply {"info":"right"} and never reach the
 * service. Import hands an uploaded file in the tempFiles directory to CaseHelper, and export has
 * CaseHelper produce an .xls file there that is then streamed back.
 */
package com.ixvavex.testcenter.action;

import com.upload.multipart.UploadRequest;
import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.casehelper.CaseHelper;
import com.ixvavex.testcenter.service.impl.TcSetServiceImpl;
import com.ixvavex.testcenter.service.inter.TcSetService;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.TcConfigLoader;
import com.ixvavex.testcenter.util.TcServiceLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 测试集合基本信息处理类.
 * 
 * Description：该类用于处理测试集合参数、依赖及数据源的查询和维护，以及数据导入、导出等业务.
 */

public class TcSetAction extends BaseAction {
	/**
	 * Obtained once, when the action is built, and reused by every handler. loadSetContext writes
	 * session values into this object, so those values stay in the service between handler calls
	 * until the next loadSetContext overwrites them.
	 */
	private TcSetService tcSetService = TcServiceLocator.getInstance()
			.getTcSetService();
	private static final String contentType = "application/octet-stream;charset=UTF-8";
	/**
	 * Directory under the web application root, resolved with getRealPath. Upload saves incoming
	 * files here, and export reads its generated .xls file from here.
	 */
	public static final String TEMPFILES = "tempFiles";
	/**
	 * 1024 * 1024 * 15 = 15,728,640 bytes, handed to UploadRequest as the size cap for an import.
	 */
	public static final int MAX_FILE_SIZE = 1024 * 1024 * 15; // 上传文件限制大小为15MB
	/**
	 * Character encoding given to UploadRequest for parsing the multipart form.
	 */
	public static final String PAGEENCODING = "UTF-8";

	/**
	 * 默认构造函数.
	 * 
	 */
	public TcSetAction() {
		// Inherited field set for every instance; it is the only thing the constructor does.
		applicationName = "setcontrol";
	}

	/**
	 * 检查运行名称的唯一性.
	 * 
	 * Description：该方法用于检查运行名称的唯一性.
	 * 
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward checkRunName(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String field = request.getParameter("field");
		String value = request.getParameter("value");
		if (field == null) {
			 field = "";
		}
		UserSummary userSummary = (UserSummary) request.getSession()
				.getAttribute("Summary");
		ServletOutputStream out = null;
		// Starts as "{}", so a null service result still sends an empty JSON object.
		String objectList = new JSONObject().toString();
		try {

			JSONObject info = new JSONObject();
			JSONObject result = null;
			// Unlike most query handlers, this one swallows any failure and replies "{}". That
			// includes a NullPointerException when the session holds no "Summary".
			try {
				// The run name is passed as a bare string rather than inside a JSONObject. The
				// project id is converted with toString before the call.
				result = tcSetService.checkRunName(value,
						userSummary.getProjectID().toString());
				if (result != null) {
					objectList = result.toString();
				}
			} catch (Exception e) {
				objectList = info.toString();
			}

		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, objectList);
		return null;
	}

		/**
	 * 加载套/组输入输出参数.
	 * 
	 * Description：该方法用于查询套/组input/output参数信息.
	 *  
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward querySetIOArg(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The handlers below follow one pattern: read request parameters, put them in a
		// JSONObject, call the service with the session project id, and write the result. A failed
		// service call is rethrown to the caller.
		String id = request.getParameter("id");
		// No loadSetContext call here, so the service keeps whatever set id, group and set name
		// the last handler stored in it.
		String type = request.getParameter("type");
		UserSummary userSummary = (UserSummary) request.getSession()
				.getAttribute("Summary");
		ServletOutputStream out = null;
		String objectList = new JSONObject().toString();
		try {

			JSONObject info = new JSONObject();
			info.put("id", id);
			info.put("type", type);
			JSONObject result = null;
			try {
				// id and type go to the service exactly as received; a missing parameter arrives
				// there as null.
				result = tcSetService.queryIOArg(info, userSummary.getProjectID().toString());
				if (result != null) {
					objectList = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}

		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, objectList);
		return null;
	}
	
	/**
	 * 加载用例组输出参数.
	 * 
	 * Description：该方法用于查询一个用例组输出参数信息.
	 *  
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward queryCaseOutArg(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Copies the session's set context into the service before the query. Every handler that
		// uses that context must do this before its service call, or the service sees values from
		// an earlier request.
		this.loadSetContext(request);
		String setName = request.getParameter("setName");
		UserSummary userSummary = (UserSummary) request.getSession()
				.getAttribute("Summary");
		ServletOutputStream out = null;
		String objectList = new JSONObject().toString();
		try {

			JSONObject info = new JSONObject();
			// setName comes from the request, not from the session's setName_set. The service
			// therefore receives both names and may see two different values.
			info.put("setName", setName);
			JSONObject result = null;
			try {
				result = tcSetService.queryTestCaseOutArg(info, userSummary.getProjectID().toString());
				if (result != null) {
					objectList = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}

		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, objectList);
		return null;
	}
	
	/**
	 * 加载用例组全部参数.
	 * 
	 * Description：该方法用于查询一个用例组全部参数信息.
	 *  
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward queryCaseAllArg(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Same request shape as queryCaseOutArg; only the service method differs.
		this.loadSetContext(request);
		String setName = request.getParameter("setName");
		UserSummary userSummary = (UserSummary) request.getSession()
				.getAttribute("Summary");
		ServletOutputStream out = null;
		String objectList = new JSONObject().toString();
		try {

			JSONObject info = new JSONObject();
			info.put("setName", setName);
			JSONObject result = null;
			try {
				result = tcSetService.queryTestCaseAllArg(info, userSummary.getProjectID().toString());
				if (result != null) {
					objectList = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}

		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, objectList);
		return null;
	}
	
	/**
	 * 加载用例组input参数.
	 * 
	 * Description：该方法用于查询一个用例组input参数信息.
	 *  
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward queryCaseInArg(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Same request shape as queryCaseOutArg and queryCaseAllArg, calling the input-argument
		// query.
		this.loadSetContext(request);
		String setName = request.getParameter("setName");
		UserSummary userSummary = (UserSummary) request.getSession()
				.getAttribute("Summary");
		ServletOutputStream out = null;
		String objectList = new JSONObject().toString();
		try {

			JSONObject info = new JSONObject();
			info.put("setName", setName);
			JSONObject result = null;
			try {
				result = tcSetService.queryTestCaseInArg(info, userSummary.getProjectID().toString());
				if (result != null) {
					objectList = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}

		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, objectList);
		return null;
	}
	
	/**
	 * 添加套/组输入输出参数.
	 * 
	 * Description：该方法用于添加套/组input/output参数信息.
	 *  
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward addSetIOArg(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		this.loadSetContext(request);
		String type = request.getParameter("type");
		String oldName = request.getParameter("oldName");
		UserSummary userSummary = (UserSummary) request.getSession()
				.getAttribute("Summary");
		ServletOutputStream out = null;
		String objectList = new JSONObject().toString();
		// The shared write guard also used by the other add, delete and update handlers. When
		// isApplicationEnabled is false the reply is {"info":"right"} and nothing is written. The
		// guard runs after loadSetContext, so the service's context is updated even on that path.
		if (!isApplicationEnabled(request)) {
			JSONObject tmpJson = new JSONObject();
			tmpJson.put("info", "right");
			writeJsonResponse(response, tmpJson.toString());
			return null;
		}
		try {

			JSONObject info = new JSONObject();
			JSONObject result = null;
			// oldName and type are always sent; the branches below add keys depending on the
			// numeric value of type.
			info.put("oldName", oldName);
			info.put("type", type);
			// type is parsed with Integer.valueOf in each branch. A non-numeric value such as "a"
			// throws NumberFormatException, which propagates out of the handler. Blank or null
			// skips every branch.
			if (!CommonUtils.isBlankOrNull(type) && Integer.valueOf(type) ==0) {
			    // Type 0 reads the input* request fields but stores them under the generic param*
			    // keys, plus detail. Example: inputName=x gives paramName=x.
			    String paramName = request.getParameter("inputName");
				String paramDesc = request.getParameter("inputDesc");
				String paramValue = request.getParameter("inputValue");
				String detail = request.getParameter("detail");
				info.put("paramName", paramName);
				info.put("paramDesc", paramDesc);
				info.put("paramValue", paramValue);
				info.put("detail", detail);
			}else if (!CommonUtils.isBlankOrNull(type) && Integer.valueOf(type) ==3) {
			    // Type 3 takes its description from dataDesc, stored as paramDesc, together with
			    // the inputSource and outSource fields.
			    String paramDesc = request.getParameter("dataDesc");
				String inputSource = request.getParameter("inputSource");
				String outSource = request.getParameter("outSource");
				info.put("inputSource", inputSource);
				info.put("paramDesc", paramDesc);
				info.put("outSource", outSource);
			}
			else if (!CommonUtils.isBlankOrNull(type) && Integer.valueOf(type) ==1) {
			    // Type 1 copies the param* request fields unchanged, including paramSource.
			    String paramName = request.getParameter("paramName");
				String paramDesc = request.getParameter("paramDesc");
				String paramValue = request.getParameter("paramValue");
				String paramSource = request.getParameter("paramSource");
				info.put("paramName", paramName);
				info.put("paramDesc", paramDesc);
				info.put("paramValue", paramValue);
				info.put("paramSource", paramSource);
			}
			
			// Any other type, for example "2", reaches the service with only oldName and type.
			try {
				result = tcSetService.addIOArg(info, userSummary.getProjectID().toString());
				if (result != null) {
					objectList = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}

		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, objectList);
		return null;
	}
	
	/**
	 * 删除套/组输入输出参数.
	 * 
	 * Description：该方法用于删除套/组input/output参数信息.
	 *  
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward deleteSetIOArg(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		this.loadSetContext(request);
		UserSummary userSummary = (UserSummary) request.getSession()
				.getAttribute("Summary");
		String id = request.getParameter("id");
		String type = request.getParameter("type");
		String paramName = request.getParameter("paramName");
		ServletOutputStream out = null;
		String objectList = new JSONObject().toString();
		// Delete is guarded the same way as add: when disabled it replies {"info":"right"} without
		// removing anything.
		if (!isApplicationEnabled(request)) {
			JSONObject tmpJson = new JSONObject();
			tmpJson.put("info", "right");
			writeJsonResponse(response, tmpJson.toString());
			return null;
		}
		try {

			JSONObject info = new JSONObject();
			// id, type and paramName together identify the parameter to remove; the service
			// decides how they are matched.
			info.put("id", id);
			info.put("type", type);
			info.put("paramName", paramName);
			JSONObject result = null;
			try {
				result = tcSetService.deleteIOArg(info, userSummary.getProjectID().toString());
				if (result != null) {
					objectList = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}

		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, objectList);
		return null;
	}
	
	/**
	 * 加载子套详细信息.
	 * 
	 * Description：该方法用于加载子套详细信息.
	 *  
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward queryTestSetDepend(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		this.loadSetContext(request);
		String id = request.getParameter("id");
		UserSummary userSummary = (UserSummary) request.getSession()
				.getAttribute("Summary");
		ServletOutputStream out = null;
		String objectList = new JSONObject().toString();
		try {

			JSONObject info = new JSONObject();
			// Only the id is sent; the project id is the second argument, as everywhere else.
			info.put("id", id);
			JSONObject result = null;
			try {
				result = tcSetService.queryTestSetDepend(info, userSummary.getProjectID().toString());
				if (result != null) {
					objectList = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}

		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, objectList);
		return null;
	}
/**
	 * 加载某个组内的组列表.
	 * 
	 * Description：该方法用于查询加载某个组内的组列表.
	 *  
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward queryTestCaseList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		this.loadSetContext(request);
		String id = request.getParameter("id");
		String setName = request.getParameter("setName");
		String groupName = request.getParameter("groupName");
		UserSummary userSummary = (UserSummary) request.getSession()
				.getAttribute("Summary");
		ServletOutputStream out = null;
		String objectList = new JSONObject().toString();
		try {

			JSONObject info = new JSONObject();
			// id, setName and groupName are all forwarded, so the service can narrow the list by
			// set and group together.
			info.put("id", id);
			info.put("setName", setName);
			info.put("groupName", groupName);
			JSONObject result = null;
			try {
				result = tcSetService.queryTestCaseList(info, userSummary.getProjectID().toString());
				if (result != null) {
					objectList = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}

		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, objectList);
		return null;
	}
	
	/**
	 * 加载用例下输入输出参数绑定情况.
	 * 
	 * Description：该方法用于查询加载用例下输入输出参数绑定情况.
	 *  
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward queryIOAssign(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		this.loadSetContext(request);
		String caseName = request.getParameter("caseName");
		ServletOutputStream out = null;
		String objectList = new JSONObject().toString();
		UserSummary userSummary = (UserSummary) request.getSession()
				.getAttribute("Summary");
		try {

			JSONObject info = new JSONObject();
			// caseName is the only request key; the service looks up the input and output bindings
			// of that case.
			info.put("caseName", caseName);
			JSONObject result = null;
			try {
				result = tcSetService.queryIOAssign(info, userSummary.getProjectID().toString());
				if (result != null) {
					objectList = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}

		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, objectList);
		return null;
	}
	
	/**
	 * 加载用例输入输出数据源（包括用例布局和测试套布局）.
	 * 
	 * Description：该方法用于查询加载用例输入输出数据源（包括用例布局和测试套布局）.
	 *  
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward queryCaseSourceArg(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		this.loadSetContext(request);
		String caseName = request.getParameter("caseName");
		String setName = request.getParameter("setName");
		String type = request.getParameter("type");
		ServletOutputStream out = null;
		String objectList = new JSONObject().toString();
		UserSummary userSummary = (UserSummary) request.getSession()
				.getAttribute("Summary");
		try {

			JSONObject info = new JSONObject();
			info.put("caseName", caseName);
			info.put("setName", setName);
			// type is forwarded as a raw string, letting the service choose between the case
			// layout and the test-set layout.
			info.put("type", type);
			JSONObject result = null;
			try {
				result = tcSetService.queryCaseSourceArg(info, userSummary.getProjectID().toString());
				if (result != null) {
					objectList = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}

		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, objectList);
		return null;
	}
	
	/**
	 * 加载测试套输入输出数据源（包括全局变量）.
	 * 
	 * Description：该方法用于查询加载测试套输入输出数据源（包括全局变量）.
	 *  
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward queryTestSetAssign(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		this.loadSetContext(request);
		String setName = request.getParameter("setName");
		UserSummary userSummary = (UserSummary) request.getSession()
				.getAttribute("Summary");
		ServletOutputStream out = null;
		String objectList = new JSONObject().toString();
		try {

			JSONObject info = new JSONObject();
			// Unlike queryCaseOutArg, which uses the same key, this calls the test-set assignment
			// query.
			info.put("setName", setName);
			JSONObject result = null;
			try {
				result = tcSetService.queryTestSetAssign(info, userSummary.getProjectID().toString());
				if (result != null) {
					objectList = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}

		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, objectList);
		return null;
	}
	
	/**
	 * 加载用例依赖数据源返回Json字符串.
	 * 
	 * Description：该方法用于查询加载用例依赖数据源信息.
	 *  
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward queryCaseDepend(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		this.loadSetContext(request);
		String depType = request.getParameter("depType");
		String caseName = request.getParameter("caseName");
		ServletOutputStream out = null;
		String objectList = new JSONObject().toString();
		UserSummary userSummary = (UserSummary) request.getSession()
				.getAttribute("Summary");
		try {

			JSONObject info = new JSONObject();
			// queryCaseInDepends below builds exactly this JSONObject, with depType and caseName.
			// The two differ only in which service method they call.
			info.put("depType", depType);
			info.put("caseName", caseName);
			JSONObject result = null;
			try {
				result = tcSetService.queryCaseDepend(info, userSummary.getProjectID().toString());
				if (result != null) {
					objectList = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}

		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, objectList);
		return null;
	}
	
	/**
	 * 加载同级别相互依赖信息.
	 * 
	 * Description：该方法用于加载同级别相互依赖信息.
	 *  
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward queryCaseInDepends(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		this.loadSetContext(request);
		String depType = request.getParameter("depType");
		String caseName = request.getParameter("caseName");
		ServletOutputStream out = null;
		String objectList = new JSONObject().toString();
		UserSummary userSummary = (UserSummary) request.getSession()
				.getAttribute("Summary");
		try {

			JSONObject info = new JSONObject();
			// Same keys as queryCaseDepend, routed to the same-level dependency query.
			info.put("depType", depType);
			info.put("caseName", caseName);
			JSONObject result = null;
			try {
				result = tcSetService.queryCaseInDepends(info, userSummary.getProjectID().toString());
				if (result != null) {
					objectList = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}

		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, objectList);
		return null;
	}
	
	/**
	 * 加载全部依赖类信息.
	 * 
	 * Description：该方法用于按用例名称和类类型加载全部依赖类信息.
	 *  
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward queryAllDependClazz(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		this.loadSetContext(request);
		String caseName = request.getParameter("caseName");
		String clazzType = request.getParameter("clazzType");
		ServletOutputStream out = null;
		String objectList = new JSONObject().toString();
		UserSummary userSummary = (UserSummary) request.getSession()
				.getAttribute("Summary");
		try {

			JSONObject info = new JSONObject();
			info.put("caseName", caseName);
			// clazzType narrows the dependent classes returned for the named case.
			info.put("clazzType", clazzType);
			JSONObject result = null;
			try {
				result = tcSetService.queryAllDependClazz(info, userSummary.getProjectID().toString());
				if (result != null) {
					objectList = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}

		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, objectList);
		return null;
	}
	
	/**
	 * 添加依赖用例.
	 * 
	 * Description：该方法用于添加依赖用例.
	 *  
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward addTestSetDepend(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		this.loadSetContext(request);
		String id = request.getParameter("id");
		String name = request.getParameter("name");
		String clazzType = request.getParameter("clazzType");
		String clazz = request.getParameter("clazz");
		String clazzSetName = request.getParameter("clazzSetName");
		String desc = request.getParameter("desc");
		String oldCaseName = request.getParameter("oldCaseName");
		String dependCase = request.getParameter("dependCase");
		ServletOutputStream out = null;
		String objectList = new JSONObject().toString();
		UserSummary userSummary = (UserSummary) request.getSession()
				.getAttribute("Summary");
		// Adding a dependency is a write, so it sits behind the same isApplicationEnabled guard.
		if (!isApplicationEnabled(request)) {
			JSONObject tmpJson = new JSONObject();
			tmpJson.put("info", "right");
			writeJsonResponse(response, tmpJson.toString());
			return null;
		}
		try {

			// All eight request fields are copied under their own names. oldCaseName and
			// dependCase travel together with the new values, and the service compares them.
			JSONObject info = new JSONObject();
			info.put("id", id);
			info.put("name", name);
			info.put("clazz", clazz);
			info.put("clazzType", clazzType);
			info.put("clazzSetName", clazzSetName);
			info.put("desc", desc);
			info.put("oldCaseName", oldCaseName);
			info.put("dependCase", dependCase);
			JSONObject result = null;
			try {
				result = tcSetService.addTestSetDepend(info, userSummary.getProjectID().toString());
				if (result != null) {
					objectList = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}

		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, objectList);
		return null;
	}
	
	/**
	 * 删除依赖用例.
	 * 
	 * Description：该方法用于删除依赖用例.
	 *  
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward deleteTestSetDepend(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		this.loadSetContext(request);
		String id = request.getParameter("id");
		String caseName = request.getParameter("caseName");
		ServletOutputStream out = null;
		String objectList = new JSONObject().toString();
		UserSummary userSummary = (UserSummary) request.getSession()
				.getAttribute("Summary");
		// Guarded write; when disabled the reply is {"info":"right"} and nothing is deleted.
		if (!isApplicationEnabled(request)) {
			JSONObject tmpJson = new JSONObject();
			tmpJson.put("info", "right");
			writeJsonResponse(response, tmpJson.toString());
			return null;
		}
		try {

			// id and caseName select the dependency to remove.
			JSONObject info = new JSONObject();
			info.put("id", id);
			info.put("caseName", caseName);
			JSONObject result = null;
			try {
				result = tcSetService.deleteTestSetDepend(info, userSummary.getProjectID().toString());
				if (result != null) {
					objectList = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}

		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, objectList);
		return null;
	}
	
	/**
	 * 加载用例数据.
	 * 
	 * Description：该方法用于查询加载一条数据源信息.
	 *  
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward queryCaseData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		this.loadSetContext(request);
		String caseName = request.getParameter("caseName");
		String id = request.getParameter("id");
		ServletOutputStream out = null;
		String objectList = new JSONObject().toString();
		UserSummary userSummary = (UserSummary) request.getSession()
				.getAttribute("Summary");
		try {

			JSONObject info = new JSONObject();
			info.put("caseName", caseName);
			info.put("id", id);
			JSONObject result = null;
			try {
				// The service method is queryTestSetData, even though the handler is named
				// queryCaseData; caseName and id select one data-source record.
				result = tcSetService.queryTestSetData(info, userSummary.getProjectID().toString());
				if (result != null) {
					objectList = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}

		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, objectList);
		return null;
	}
	
	/**
	 * 加载全部数据源数据.
	 * 
	 * Description：该方法用于加载全部数据源.
	 *  
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward queryCaseAllData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		this.loadSetContext(request);
		String id = request.getParameter("id");
		ServletOutputStream out = null;
		String objectList = new JSONObject().toString();
		UserSummary userSummary = (UserSummary) request.getSession()
				.getAttribute("Summary");
		try {

			JSONObject info = new JSONObject();
			// Only the id is sent, which loads every data-source row under it rather than one
			// case.
			info.put("id", id);
			JSONObject result = null;
			try {
				result = tcSetService.queryTestSetAllData(info, userSummary.getProjectID().toString());
				if (result != null) {
					objectList = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}

		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, objectList);
		return null;
	}
	
	/**
	 * 修改数据源数据.
	 * 
	 * Description：该方法用于修改数据源数据.
	 *  
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward updateCaseData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		this.loadSetContext(request);
		String caseName = request.getParameter("caseName");
		String id = request.getParameter("id");
		String detail = request.getParameter("detail");
		ServletOutputStream out = null;
		String objectList = new JSONObject().toString();
		UserSummary userSummary = (UserSummary) request.getSession()
				.getAttribute("Summary");
		// Updating data is a write and is skipped with {"info":"right"} when the application is
		// disabled.
		if (!isApplicationEnabled(request)) {
			JSONObject tmpJson = new JSONObject();
			tmpJson.put("info", "right");
			writeJsonResponse(response, tmpJson.toString());
			return null;
		}
		try {

			JSONObject info = new JSONObject();
			info.put("id", id);
			info.put("caseName", caseName);
			// detail carries the new content as a request string; this handler does not parse or
			// check it.
			info.put("detail", detail);
			JSONObject result = null;
			try {
				result = tcSetService.upadateTestSetData(info, userSummary.getProjectID().toString());
				if (result != null) {
					objectList = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}

		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, objectList);
		return null;
	}
	
	/**
	 * 修改全部数据源数据.
	 * 
	 * Description：该方法用于修改全部数据源数据.
	 *  
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward updateCaseAllData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		this.loadSetContext(request);
		String id = request.getParameter("id");
		String detail = request.getParameter("detail");
		ServletOutputStream out = null;
		String objectList = new JSONObject().toString();
		UserSummary userSummary = (UserSummary) request.getSession()
				.getAttribute("Summary");
		// Same guard as updateCaseData; bulk updates are blocked under the same condition.
		if (!isApplicationEnabled(request)) {
			JSONObject tmpJson = new JSONObject();
			tmpJson.put("info", "right");
			writeJsonResponse(response, tmpJson.toString());
			return null;
		}
		try {

			JSONObject info = new JSONObject();
			info.put("id", id);
			// Without caseName the update applies to all data under the id; the service call is
			// upadateTestSetAllData.
			info.put("detail", detail);
			JSONObject result = null;
			try {
				result = tcSetService.upadateTestSetAllData(info, userSummary.getProjectID().toString());
				if (result != null) {
					objectList = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}

		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, objectList);
		return null;
	}
	
	/**
	 * 加载树信息.
	 * 
	 * Description：该方法用于加载树信息.
	 *  
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward loadSetRunTreeInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		this.loadSetContext(request);
		String id = request.getParameter("id");
		String caseName = request.getParameter("caseName");
		ServletOutputStream out = null;
		String objectList = new JSONObject().toString();
		UserSummary userSummary = (UserSummary) request.getSession()
				.getAttribute("Summary");
		try {

			JSONObject info = new JSONObject();
			info.put("id", id);
			// The caseName parameter is stored under the key "name", not "caseName".
			info.put("name", caseName);
			JSONArray result = null;
			try {
				// Only the "objList" entry of the service result is returned, as a JSON array. A
				// null result or a missing list makes this throw.
				JSONObject res = tcSetService.loadSetRunTreeInfo(info, userSummary.getProjectID().toString());
				result = JSONArray.fromObject((List) res.get("objList"));
				if (result != null) {
					// The reply is JSON array text, for example "[...]", unlike the other
					// handlers, which send an object. The "{}" default is only used if result were
					// null.
					objectList = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}

		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, objectList);
		return null;
	}

	/**
	 * 加载测试运行中的过滤条件.
	 * 
	 * Description：该方法用于加载测试运行中的过滤条件.
	 * 
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward queryGroupInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		this.loadSetContext(request);
		UserSummary userSummary = (UserSummary) request.getSession()
				.getAttribute("Summary");
		ServletOutputStream out = null;
		String objectList = new JSONObject().toString();
		try {
			JSONObject info = new JSONObject();
			JSONObject result = null;
			// Only the project id is passed; the result is the sets grouped for the filter, and
			// any service failure gives "{}".
			try {
				result = tcSetService.getSetByGroup(userSummary
						.getProjectID().toString());
				if (result != null) {
					objectList = result.toString();
				}
			} catch (Exception e) {
				objectList = info.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, objectList);
		return null;
	}

	/**
	 * 查询加载不同布局信息.
	 * 
	 * Description：该方法用于查询加载不同布局信息.
	 * 
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward querySetInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary userSummary = (UserSummary) request.getSession()
				.getAttribute("Summary");
		ServletOutputStream out = null;
		String objectList = new JSONObject().toString();
		String type = request.getParameter("type");
		try {
			// loadSetContext runs inside the try here. A failure in it reaches the outer catch and
			// is rethrown, while a service failure is turned into "{}".
			this.loadSetContext(request);
			JSONObject info = new JSONObject();
			JSONObject result = null;
			try {
				// type is passed as a plain string and selects which layout's set information is
				// returned.
				result = tcSetService.querySetInfo(type, userSummary
						.getProjectID().toString());
				if (result != null) {
					objectList = result.toString();
				}
			} catch (Exception e) {
				objectList = info.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, objectList);
		return null;
	}

	/**
	 * 加载测试运行表格展示信息.
	 * 
	 * Description：该方法用于加载测试运行表格展示信息.
	 * 
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward loadSetRunBasicInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String setName = request.getParameter("setName");
		UserSummary userSummary = (UserSummary) request.getSession()
				.getAttribute("Summary");
		ServletOutputStream out = null;
		String objectList = new JSONObject().toString();
		try {
			// Same placement as querySetInfo, but here a service failure is rethrown instead of
			// becoming "{}".
			this.loadSetContext(request);
			JSONObject info = new JSONObject();
			info.put("setName", setName);
			JSONObject result = null;
			try {
				result = tcSetService.loadSetRunBasicInfo(info,
						userSummary.getProjectID().toString());
				if (result != null) {
					objectList = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, objectList);
		return null;
	}

	/**
	 * 数据导入.
	 * 
	 * Description：该方法用于数据导入.
	 * 
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward upLoadDataFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UploadRequest uploadRequest = null;
		// Default reply. It stays as the success message when no file part is present or when
		// CaseHelper accepts the file.
		String infoUpDown = "{success:true,msg:'数据导入成功！'}";
		String objectList = new JSONObject().toString();
		// Resolved from the servlet context; UploadRequest saves incoming files into this
		// directory.
		String filePath = request.getRealPath(TEMPFILES + "/");
		String filepath = "";
		String savepath = "";
		// Set from CaseHelper.removeCase; false switches the reply to the template-error message.
		boolean _flag = true;
		// Building the UploadRequest parses the multipart body, with the 15,728,640-byte cap and
		// UTF-8. Any exception from here to the end of the block becomes the generic failure
		// message instead of reaching the caller.
		try {			
			this.loadSetContext(request);
			// 获得上传文件的对象
			uploadRequest = new UploadRequest(request, filePath, MAX_FILE_SIZE,
					PAGEENCODING);

			// Only the first file field is handled; any further files in the request are left
			// untouched.
			Enumeration files = uploadRequest.getFileNames();
			if (files.hasMoreElements()) {
				String name = (String) files.nextElement();

				// 通过文件名获得文件对象
				File file = uploadRequest.getFile(name);

				if (file != null) {
					InputStream in = new FileInputStream(file);
					in.close();
					// baseFileName strips client directory parts. For example "C:\\in\\plan.xls"
					// becomes "plan.xls". Names that are empty, ".", ".." or end in a separator
					// are rejected by the check below.
					String uploadName = baseFileName(uploadRequest.getFileName(name));
					if (uploadName == null || uploadName.length() == 0
							|| ".".equals(uploadName) || "..".equals(uploadName)) {
						throw new IOException("Invalid upload file name");
					}
					// The path passed to CaseHelper is rebuilt from the cleaned client name rather
					// than taken from the File object.
					filepath = filePath + "/" + uploadName;
					if (file != null) {
						// The file UploadRequest saved under the client's file name is parsed, then
						// deleted.
						System.out.println("开始解析.... 路径为:"+filepath);
						// removeCase reports whether the file matched the expected import
						// template; the uploaded file is deleted afterwards either way.
						_flag = CaseHelper.removeCase(filepath);						
						file.delete();
					}
					if(!_flag){
						infoUpDown = "{success:false,msg:'数据导入模板不正确！'}";	
					}
				}
				
			}
		} catch (Exception e) {
			// Any failure during parsing or import gives this message; the stack trace is printed
			// and the handler still answers normally.
			infoUpDown = "{success:false,msg:'数据导入失败！'}";
			System.out.println(infoUpDown);
			e.printStackTrace();
		}
		System.out.println(infoUpDown);
		// The reply is written raw through getWriter rather than writeJsonResponse. Its keys are
		// unquoted and its strings single-quoted.
		response.getWriter().write(infoUpDown);
		return null;
	}

	/**
	 * 导出数据.
	 * 
	 * Description：该方法用于导出数据.
	 * 
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 */
	public ActionForward downLoadDataFile(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession session = request.getSession(false);
		// The project id comes from the session's currentProjectId attribute, not from the
		// UserSummary used by the other handlers.
		String projectId = (String) session.getAttribute("currentProjectId");
		// The name is unique per millisecond: "planData", then currentTimeMillis, then ".xls". The
		// same name is used on disk and in the Content-Disposition header.
		String fileName = "planData"+System.currentTimeMillis()+".xls";
		String filePath = request.getRealPath(TEMPFILES)+"/"+fileName;
		// Runs before updateRecord so the service holds the session's set context when its id is
		// read on the next line.
		this.loadSetContext(request);
		// The cast ties this handler to TcSetServiceImpl; any other TcSetService implementation
		// makes it throw ClassCastException. CaseHelper is given the target path, and the file is
		// then read straight back from there.
		CaseHelper.updateRecord(projectId,((TcSetServiceImpl)tcSetService).getId(),filePath);
		try {
			byte[] buffer = null;
			response.setContentType("application/x-msdownload"); // 设置为下载
			// The attachment header makes the browser save the file under the generated name
			// instead of showing it.
			response.setHeader("Content-Disposition", "attachment;filename="+ fileName);
			InputStream in = new FileInputStream(new File(filePath));
			// The whole file is read into one buffer sized from available() before any bytes are
			// written to the response.
			buffer = new byte[in.available()];
			in.read(buffer);
			in.close();
			
			// The buffer goes out in a single write; the stream is flushed and closed afterwards.
			ServletOutputStream out = response.getOutputStream();
			out.write(buffer);
			out.flush();
			out.close();
		} catch (Exception e) {
			// Failures are printed and swallowed; the method still returns null, so the client
			// gets whatever headers or bytes were already sent.
			e.printStackTrace();
		}
		return null;

	}
	
	/**
	 * 获取测试运行过滤条件（界面模块过滤）.
	 * 
	 * Description：该方法用于加载模块过滤条件.
	 * 
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward getSecMudleControl(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		ServletOutputStream out = null;
		JSONObject result = null;
		String objectList = new JSONObject().toString();		
		try {

			JSONObject info = new JSONObject();
			// An absent flag parameter defaults to "-1" before it is passed to TcConfigLoader.
			String flag = request.getParameter("flag")==null?"-1":request.getParameter("flag");
			try {
				// The case list from the configuration is wrapped under "info", for example
				// {"info": ...}.
				info.put("info", TcConfigLoader.getCaseList(flag));
				if (info != null) {
					objectList = info.toString();
				}
			} catch (Exception e) {
				objectList = result.toString();
			}

		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, objectList);
		return null;
	}

	/**
	 * 界面套叶子结点是否存在.
	 * 
	 * Description：该方法用于查询界面套叶子结点是否存在.
	 * 
	 * @param mapping
	 *            ActionMapping.
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 * @throws IOException
	 */
	public ActionForward isLeafExit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {		
		String setName = request.getParameter("setName");
		UserSummary userSummary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject info = new JSONObject();
		try {
			// The service answer for the set name is wrapped under "info". If the call throws,
			// info stays empty and the reply is "{}".
			info.put("info", this.tcSetService.isLeafExit(
					setName,userSummary.getProjectID().toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		writeJsonResponse(response, info.toString());
		return null;
	}
	
	/**
	 * 取文件名中去掉目录部分后的名称.
	 * 
	 * @param fileName
	 *            文件名
	 * @return 不含目录的文件名
	 */
	private static String baseFileName(String fileName) {
		if (fileName == null) {
			return null;
		}
		// The later of the last '/' and last '\\' marks the end of the directory part. For
		// "a/b\\c.xls" the indexes are 1 and 3, giving "c.xls". With no separator idx is -1, so
		// the whole name is kept.
		int idx = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		return fileName.substring(idx + 1);
	}

	/**
	 * 获取界面被隐藏的套名称.
	 * 
	 * Description：该方法用于将会话中保存的套ID、组名称和套名称设置到服务中.
	 * 
	 * @param request
	 *            HttpServletRequest
	 */
	private void loadSetContext(HttpServletRequest request) {
		HttpSession session = request.getSession();
		// Each session attribute is cast to String. An absent attribute is passed on as null, and
		// a non-String value throws ClassCastException.
		String idStr = (String) session.getAttribute("id_set");
		tcSetService.set_Id(idStr);
		String groupName = (String) session.getAttribute("groupName_set");
		// The group name is copied in the same step, so the service always receives the id, group
		// and set name together.
		tcSetService.setGroup_Name(groupName);
		String setName = (String) session.getAttribute("setName_set");
		// The set name comes from the session, independent of any setName request parameter that a
		// handler reads afterwards.
		tcSetService.setSet_Name(setName);
	}
}
