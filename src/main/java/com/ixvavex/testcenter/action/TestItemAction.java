/*
 * Serves Ajax requests that query, add, edit and delete test items under a requirement node. Every
 * request first passes through execute, which calls fillUserInfo with the page service before
 * BaseAction.execute runs. The add, edit and delete paths ask TcOperationService whether the node
 * is locked. If it is, they answer {"info":"review"} instead of calling TcRemoteItemService;
 * otherwise the item service's JSONObject becomes the reply. Query and delete turn a service
 * failure into an empty JSON object, while add and edit let exceptions propagate.
 */
package com.ixvavex.testcenter.action;

import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.service.inter.TcOperationService;
import com.ixvavex.testcenter.service.inter.TcRemoteItemService;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.ixvavex.testcenter.util.TcServiceLocator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 测试项查询、保存、删除
 * 
 *
 */
public class TestItemAction extends BaseAction {
	
	private TcRemoteItemService testItemService = TcServiceLocator.getInstance().getTcRemoteItemService();
	protected TcOperationService itemReviewService = TcServiceLocator.getInstance().getTcOperationService();

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// fillUserInfo runs on every request before the base class's execute, so it precedes
		// whatever handler that call leads to.
		fillUserInfo(request, ModuleLocator.getInstance().getPageService()); // the test items' table in the project's schema
		return super.execute(mapping, form, request, response);
	}

	/**
	 * 查询测试项
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward doQuery(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// 标准Ajax返回
		JSONObject result = null;
		// ajaxRet starts as {}. paramObject is never filled, so the catch below also sends {} when
		// queryRemoteItem throws.
		String ajaxRet = result != null ? result.toString() : new JSONObject().toString();
		UserSummary userSummary = this.getUserSummary(request);
		String reqNodeId = request.getParameter("reqId");
		try {
			JSONObject paramObject = new JSONObject();
			try {
				result = testItemService.queryRemoteItem(userSummary.getProjectID()
						.toString(), reqNodeId);
				if (result != null) {
					ajaxRet = result.toString();
				}
			} catch (Exception e) {
				ajaxRet = paramObject.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, ajaxRet);
		return null;
	}
	
	/**
	 * 新增测试项
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward doAdd(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// 标准Ajax返回
		JSONObject result = null;
		String ajaxRet = result != null ? result.toString()
				: new JSONObject().toString();
		try {
			JSONObject paramObject = new JSONObject();
			UserSummary userSummary = this.getUserSummary(request);
			//需求编号
			String reqId = request.getParameter("reqId");
			//测试项内容
			String detail = request.getParameter("detail");
			paramObject.put("reqId", reqId);
			paramObject.put("detail", detail);
			result = new JSONObject();
			try {
				// reqId must parse as an integer for the lock check. A missing or non-numeric
				// value throws NumberFormatException, which is rethrown rather than answered.
				if (itemReviewService
						.isNodeLocked(userSummary.getProjectID().toString(),
								Integer.parseInt(reqId))) {
					// A locked node yields {"info":"review"}, and saveRemoteItem is not called.
					result.put("info", "review");
				} else {
					result = testItemService.saveRemoteItem(paramObject, userSummary
							.getProjectID().toString());
				}
				// If saveRemoteItem returns null, ajaxRet keeps its initial {}.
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
	 * 增加编辑存储接口
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward doEdit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// 标准Ajax返回
		JSONObject result = null;
		String ajaxRet = result != null ? result.toString() : new JSONObject().toString();
		try {
			JSONObject paramObject = new JSONObject();
			UserSummary userSummary = this.getUserSummary(request);
			//需求编号
			String reqId = request.getParameter("reqId");
			//测试项内容
			String detail = request.getParameter("detail");
			paramObject.put("reqId", reqId);
			paramObject.put("detail", detail);
			result = new JSONObject();
			try {
				if (itemReviewService
						.isNodeLocked(userSummary.getProjectID().toString(),
								Integer.parseInt(reqId))) {
					result.put("info", "review");
				} else {
					// Edit calls the same saveRemoteItem as doAdd with the same reqId and detail
					// payload; apart from that the two methods match.
					result = testItemService.saveRemoteItem(paramObject, userSummary
							.getProjectID().toString());
				}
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
	
	public ActionForward doDelete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// 标准Ajax返回
		JSONObject result = null;
		String ajaxRet = result != null ? result.toString() : new JSONObject().toString();
		try {
			JSONObject paramObject = new JSONObject();
			UserSummary userSummary = this.getUserSummary(request);
			//需求编号
			String reqId = request.getParameter("reqId");
			//要删除的测试项集合
			List list = parseItemIds(request);
			result = new JSONObject();
			try {
				// parseItemIds ran outside this inner try, so a malformed detail array propagates
				// as an exception. A bad reqId, by contrast, fails inside this try and is answered
				// with {}.
				if (itemReviewService
						.isNodeLocked(userSummary.getProjectID().toString(),
								Integer.parseInt(reqId))) {
					result.put("info", "review");
				} else {
					// syncRemoteItems receives the reqId as a string together with the parsed list
					// of item IDs.
					result = testItemService.syncRemoteItems(userSummary
							.getProjectID().toString(), reqId, list);
				}
				if (result != null) {
					ajaxRet = result.toString();
				}
			} catch (Exception e) {
				ajaxRet = paramObject.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, ajaxRet);
		return null;
	}
	
	/**
	 * 从detail参数中解析测试项ID集合
	 * @param request
	 * @return
	 * @throws Exception
	 */
	private List parseItemIds(HttpServletRequest request) throws Exception {
		// Expects detail to be a JSON array of objects, each with an integer itemId. For
		// [{"itemId":3},{"itemId":7}] the list is [3, 7], boxed as Integer. A missing detail gives
		// an empty list, which doDelete still passes on.
		List list = new ArrayList();
		try {
			JSONObject jsonObj = null;
			String detailString = request.getParameter("detail");
			if (detailString != null) {
				JSONArray dataArray = JSONArray.fromObject(detailString);
				for (Iterator iter = dataArray.iterator(); iter.hasNext();) {
					JSONObject jsonObject = (JSONObject) iter.next();
					//获得项ID号
					int itemId = jsonObject.getInt("itemId");
					list.add(itemId);
				}
			}
		} catch(Exception e) {
			// Any parse failure is logged at debug level and rethrown, for example an element that
			// is not an object or lacks itemId.
			log.debug("fillList fail");
			throw e;
		}
		return list;
	}
}
