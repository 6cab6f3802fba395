/*
 * Serves the category endpoints: each method reads request data, calls the CategoryService held in
 * a field, and writes the service's JSON result straight to the response instead of forwarding to
 * a view. Add, update and delete take a JSON string from the cateObj parameter, which is passed
 * through Ixvavex.getUTFString before parsing. Only the list call also reports whether the HTTP
 * session holds a Summary.
 */
package com.lormeria.cbod.flex.dm.action;

import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.lormeria.cbod.flex.dm.category.service.CategoryService;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p>目录分类的Action类</p>
 *
 */
public class TcCateAction extends BaseAction {
  
  /**
   * Looked up when the action instance is created and reused by all of its calls.
   */
  private CategoryService cateService =  ModuleLocator.getInstance().getDmCategoryService();
  
  public ActionForward getAllCate(ActionMapping mapping,ActionForm form, 
      HttpServletRequest request, HttpServletResponse response) throws Exception {
    UserSummary userSummary = (UserSummary)request.getSession().getAttribute("Summary");
    JSONObject obj = new JSONObject();
    obj = cateService.listCategories(null);
      
    // The category list is returned either way; the session flag, "true" or "false", only tells
    // the client whether a Summary is in the session.
    if (userSummary == null) {
      obj.put("session", "false");
    } else {
      obj.put("session", "true");
    }
    this.writeJsonResponse(response, obj.toString());
    // Returning null tells Struts the response is already written, so no forward happens.
    return null;
  }
  
  public ActionForward addCate(ActionMapping mapping,ActionForm form, 
      HttpServletRequest request, HttpServletResponse response) throws Exception {
    // A new formatter is made per call because SimpleDateFormat is not thread-safe; the stamp is
    // year-month-day with no time part.
    SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd");
    String str = request.getParameter("cateObj");
    JSONObject dirObj = JSONObject.fromObject(Ixvavex.getUTFString(str));
    UserSummary userSummary = (UserSummary)request.getSession().getAttribute("Summary");
    // Creator and creation day are set on the server, overwriting any cateCreated or
    // cateCreateDate the client sent.
    dirObj.put("cateCreated", userSummary.getUserName());
    dirObj.put("cateCreateDate", sdfDay.format(new Date()));
    JSONObject resultObj = cateService.addCategory(dirObj);
    this.writeJsonResponse(response, resultObj.toString());
    return null;
  }
  
  public ActionForward upCate(ActionMapping mapping,ActionForm form, 
      HttpServletRequest request, HttpServletResponse response) throws Exception {
    String str = request.getParameter("cateObj");
    JSONObject dirObj = JSONObject.fromObject(Ixvavex.getUTFString(str));
    JSONObject resultObj = cateService.updateCategory(dirObj);
    this.writeJsonResponse(response, resultObj.toString());
    return null;
  }
  
  public ActionForward delCate(ActionMapping mapping,ActionForm form, 
      HttpServletRequest request, HttpServletResponse response) throws Exception {
    String str = request.getParameter("cateObj");
    JSONObject indexObj = JSONObject.fromObject(Ixvavex.getUTFString(str));
    JSONObject resultObj = cateService.deleteCategory(indexObj);
    this.writeJsonResponse(response, resultObj.toString());
    return null;
  }
}
