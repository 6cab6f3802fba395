/*
 * Handles dictionary requests that each pack request parameters and a project-specific working
 * directory into a JSONObject, pass it to one dictService operation, and write the service's reply
 * as JSON to the response. The add, delete, modify and commit handlers share one shape: read
 * dictId and dictName, build the path with buildWorkingPath, call a different service method with
 * the parsed dictId, and fall back to an empty JSON object when the service returns null. The
 * checkout, import and make-dir handlers send fewer fields and pass a project id, zero or nothing
 * instead of dictId. Every handler returns null, so Struts does not forward and the written JSON
 * is the whole response.
 */
package com.ixvavex.testcenter.action;

import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.ScmConstants;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DictSCMAction extends TcDictAction {
    public ActionForward doAdd(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                               HttpServletResponse response) throws Exception {
        JSONObject jsonObj = null;
        // The default body is the empty object {}; it is replaced only when the service returns a
        // non-null result, so a null reply still produces valid JSON.
        String jsonString = new JSONObject().toString();
        getUserSummary(request);
        try {
            String dictId = request.getParameter("dictId");
            String dictName = request.getParameter("dictName");

            // buildWorkingPath reads the user summary again, so the path ends in the current
            // project's name.
            String workingPath = buildWorkingPath(request);
            JSONObject objects = null;
            try {
                objects = new JSONObject();
                objects.put("dictId", dictId);
                objects.put("dictName", dictName);
                objects.put("fileDir", workingPath);
                // The service receives dictId twice: as the raw string inside the JSON and parsed
                // to an Integer as the second argument; for dictId "12" both carry twelve.
                jsonObj = dictService.loadGridPage(objects, Integer.valueOf(dictId));
                if (jsonObj != null)
                    jsonString = jsonObj.toString();
            } catch (Exception e) {
                // If the service throws, the error goes to the caller. A non-numeric or missing
                // dictId fails in Integer.valueOf and lands here too.
                throw e;
            }
        } catch (Exception e) {
            // Both nested catch blocks rethrow unchanged, so no exception is swallowed, and
            // nothing is written to the response when one occurs.
            throw e;
        }
        // Reached only after the service call returns normally; writeJsonResponse comes from the
        // parent action.
        writeJsonResponse(response, jsonString);
        // Returning null tells Struts the response is already complete, so no forward is looked
        // up.
        return null;
    }

    public ActionForward doDelete(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                  HttpServletResponse response) throws Exception {
        JSONObject jsonObj = null;
        String jsonString = new JSONObject().toString();
        UserSummary user = getUserSummary(request);
        try {
            String dictId = request.getParameter("dictId");
            String dictName = request.getParameter("dictName");
            String workingPath = buildWorkingPath(request);
            JSONObject objects = null;
            try {
                objects = new JSONObject();
                objects.put("dictId", dictId);
                objects.put("dictName", dictName);
                objects.put("fileDir", workingPath);
                // Only delete adds projectId. If no user summary is available, user is null and
                // this line throws.
                objects.put("projectId", user.getProjectID());
                // Same fields as doAdd plus projectId, sent to deleteGridPage instead of
                // loadGridPage.
                jsonObj = dictService.deleteGridPage(objects, Integer.valueOf(dictId));
                if (jsonObj != null)
                    jsonString = jsonObj.toString();
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception e) {
            throw e;
        }
        writeJsonResponse(response, jsonString);
        return null;
    }

    public ActionForward doModify(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                  HttpServletResponse response) throws Exception {
        JSONObject jsonObj = null;
        String jsonString = new JSONObject().toString();
        getUserSummary(request);
        try {
            String dictId = request.getParameter("dictId");
            String dictName = request.getParameter("dictName");
            String workingPath = buildWorkingPath(request);
            JSONObject objects = null;
            try {
                objects = new JSONObject();
                objects.put("dictId", dictId);
                objects.put("dictName", dictName);
                objects.put("fileDir", workingPath);
                // saveGridPage gets exactly the three fields doAdd sends; only the service method
                // differs, as in doCommit.
                jsonObj = dictService.saveGridPage(objects, Integer.valueOf(dictId));
                if (jsonObj != null)
                    jsonString = jsonObj.toString();
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception e) {
            throw e;
        }
        writeJsonResponse(response, jsonString);
        return null;
    }

    public ActionForward doCommit(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                  HttpServletResponse response) throws Exception {
        JSONObject jsonObj = null;
        String jsonString = new JSONObject().toString();
        getUserSummary(request);
        try {
            String dictId = request.getParameter("dictId");
            String dictName = request.getParameter("dictName");
            String workingPath = buildWorkingPath(request);
            JSONObject objects = null;
            try {
                objects = new JSONObject();
                objects.put("dictId", dictId);
                objects.put("dictName", dictName);
                objects.put("fileDir", workingPath);
                jsonObj = dictService.updateGridPage(objects, Integer.valueOf(dictId));
                if (jsonObj != null)
                    jsonString = jsonObj.toString();
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception e) {
            throw e;
        }
        writeJsonResponse(response, jsonString);
        return null;
    }

    public ActionForward doCheckout(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                    HttpServletResponse response) throws Exception {
        JSONObject jsonObj = null;
        String jsonString = new JSONObject().toString();
        try {
            // The path is built inline rather than through buildWorkingPath, but it ends up the
            // same: the scm directory, a backslash, then the project name.
            String workingCopyPath = getRealPath(request, ScmConstants.scmDir);
            JSONObject objects = null;
            try {
                UserSummary user = getUserSummary(request);
                workingCopyPath = workingCopyPath + "\\" + user.getProjectName();
                objects = new JSONObject();
                objects.put("workingCopyPath", workingCopyPath);
                // The second argument here is the project id as a string, not dictId; this handler
                // reads no dictionary parameters.
                jsonObj = dictService.queryGridRow(objects, user.getProjectID().toString());
                if (jsonObj != null)
                    jsonString = jsonObj.toString();
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception e) {
            throw e;
        }
        writeJsonResponse(response, jsonString);
        return null;
    }

    public ActionForward doImport(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                  HttpServletResponse response) throws Exception {
        JSONObject jsonObj = null;
        String jsonString = new JSONObject().toString();
        // Unlike the other handlers, this path stops at the scm directory with no project name
        // appended, and queryGridCell is called with a fixed 0.
        String workingCopyPath = getRealPath(request, ScmConstants.scmDir);
        try {
            JSONObject objects = null;
            try {
                objects = new JSONObject();
                getUserSummary(request);
                objects.put("workingCopyPath", workingCopyPath);
                jsonObj = dictService.queryGridCell(objects, 0);
                if (jsonObj != null)
                    jsonString = jsonObj.toString();
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception e) {
            throw e;
        }
        writeJsonResponse(response, jsonString);
        return null;
    }

    public ActionForward doMakeDir(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                   HttpServletResponse response) throws Exception {
        JSONObject jsonObj = null;
        String jsonString = new JSONObject().toString();
        try {
            JSONObject objects = null;
            try {
                objects = new JSONObject();
                UserSummary user = getUserSummary(request);
                objects.put("projectName", user.getProjectName());
                // Only the project name is sent, with no path and no dictionary id.
                jsonObj = dictService.queryGridAll(objects);
                if (jsonObj != null)
                    jsonString = jsonObj.toString();
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception e) {
            throw e;
        }
        writeJsonResponse(response, jsonString);
        return null;
    }

    /**
     * Joins the path getRealPath returns for ScmConstants.scmDir and the project name with a
     * backslash; for C:\app\scm and project demo it returns C:\app\scm\demo. If there is no user
     * summary, getProjectName throws.
     */
    private String buildWorkingPath(HttpServletRequest request) {
        String workingPath = getRealPath(request, ScmConstants.scmDir);
        UserSummary user = getUserSummary(request);
        // 版本库共享目录
        workingPath = workingPath + "\\" + user.getProjectName();
        return workingPath;
    }

}
