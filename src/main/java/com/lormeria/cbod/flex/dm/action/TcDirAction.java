/*
 * Serves the directory endpoints by parsing request parameters into JSON, handing them to a
 * CategoryBatchService, and writing its JSON result straight to the response with no forward. Each
 * action calls a service method with a different name: in DirectoryServiceImpl, deleteBatch
 * creates a directory, exportCategories updates one, deleteByIds passes an id array to
 * ReportDao.updateReport, and importCategories reports ExistFile or NotExistFile.
 */
package com.lormeria.cbod.flex.dm.action;

import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.lormeria.cbod.flex.dm.category.service.CategoryBatchService;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p>目录Action类</p>
 *
 */
public class TcDirAction extends BaseAction {

  private CategoryBatchService dirService = ModuleLocator.getInstance().getCategoryBatchService();

  public ActionForward getDir(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    UserSummary userSummary = (UserSummary) request.getSession().getAttribute("Summary");
    String parentId = request.getParameter("parentId");

    JSONObject obj = new JSONObject();
    obj.put("parentId", parentId);
    JSONObject resultObj = new JSONObject();
    // The tree from countAll gets a session flag of "true" or "false" added on top.
    resultObj = dirService.countAll();

    if (userSummary == null) {
      resultObj.put("session", "false");
    } else {
      resultObj.put("session", "true");
    }
    this.writeJsonResponse(response, resultObj.toString());
    return null;
  }

  public ActionForward addDir(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd");
    String str = request.getParameter("dirObj");
    JSONObject dirObj = JSONObject.fromObject(Ixvavex.getUTFString(str));

    UserSummary userSummary = (UserSummary) request.getSession().getAttribute("Summary");
    // dirObj must also carry dirName, an integer parentId and parentTier, which
    // DirectoryServiceImpl.deleteBatch reads; the creator and date set here overwrite any client
    // values.
    dirObj.put("dirCreated", userSummary.getUserName());
    dirObj.put("dirCreateDate", sdfDay.format(new Date()));

    // Creates the directory; in DirectoryServiceImpl the reply's info is success, isExist when
    // checkReport finds a match, or failer.
    JSONObject resultObj = dirService.deleteBatch(dirObj);
    this.writeJsonResponse(response, resultObj.toString());
    return null;
  }

  public ActionForward upDir(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    String str = request.getParameter("dirObj");
    JSONObject dirObj = JSONObject.fromObject(Ixvavex.getUTFString(str));
    // Updates the directory; the payload needs oldName, dirName and parentId for the name check
    // that runs before saving.
    JSONObject resultObj = dirService.exportCategories(dirObj);
    this.writeJsonResponse(response, resultObj.toString());
    return null;
  }

  public ActionForward delDir(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    String str = request.getParameter("idArr");
    // idArr is a JSON array string, parsed without the getUTFString step the other handlers apply.
    JSONArray indexObj = JSONArray.fromObject(str);
    JSONObject resultObj = dirService.deleteByIds(indexObj);
    this.writeJsonResponse(response, resultObj.toString());
    return null;
  }

  public ActionForward checkExistFile(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    String str = request.getParameter("dirObj");
    // Expects an object holding a dirIdArr array; the reply's info is ExistFile, NotExistFile, or
    // failer on error.
    JSONObject indexObj = JSONObject.fromObject(str);
    JSONObject resultObj = dirService.importCategories(indexObj);
    this.writeJsonResponse(response, resultObj.toString());
    return null;
  }

}
