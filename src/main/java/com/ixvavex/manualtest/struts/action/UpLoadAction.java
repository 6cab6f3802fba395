/*
 * Handles an attachment upload for a manual test case, then rebuilds the case and a draft bug for
 * the page that follows. For an UpLoadForm, a file of at most 5 MB is copied into file/handfile
 * under the web root with a timestamped name, and the case service records it unless the case
 * already has an attachment with that original name. Case details come from the case service, or,
 * when the session holds "reqid", are put together from session values and DAO lookups. Request
 * parameters then overlay the description, error text and state, and the "bug" parameter picks the
 * bug submit page over the case info page.
 */
package com.ixvavex.manualtest.struts.action;

import com.hibernate.mapping.BugTable;
import com.ixvavex.manualtest.dao.impl.McmCaseBaseinfoDao;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.manualtest.service.inter.CaseBugService;
import com.ixvavex.manualtest.service.inter.CaseService;
import com.ixvavex.manualtest.struts.form.UpLoadForm;
import com.ixvavex.manualtest.util.ServiceFactory;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * ABSTRACT: UploadAction.<br>
 */
public class UpLoadAction extends Action {

    /**
     * Used for the duplicate attachment check, for recording the attachment and for loading case
     * details.
     */
    private CaseService caseListService;
    /**
     * Supplies the bug form shown when the request asks for the bug submit page.
     */
    private CaseBugService bugSubmitService;
    
    public UpLoadAction() {        
        caseListService = ServiceFactory.getCaseListService();
        bugSubmitService = ServiceFactory.getBugSubmitService();
    }

    /**
     * Cuts at the last forward slash or backslash, whichever comes later, so "C:\docs\a.txt" and
     * "dir/a.txt" both give "a.txt"; a name with no separator is returned whole, and null gives
     * "".
     */
    private static String baseName(String name) {
        if (name == null) {
            return "";
        }
        int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(index + 1);
    }
    
    @Override
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String bugId = "";
        // Stores the form's time value in the session before any other step, so it is kept even
        // when the upload fails.
        request.getSession().setAttribute("time", ((UpLoadForm) actionForm).getTime());
        UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
        new com.ixvavex.manualtest.dao.BaseHibernateDAO().getSchemaName(summary.getProjectID()); // 本请求的项目库，同 BaseAction
        String caseId = request.getParameter("caseId");
        if (actionForm instanceof UpLoadForm) {
            String encoding = request.getCharacterEncoding();
            // The UTF-8 content type is set only when the request itself arrived as UTF-8;
            // otherwise the container default stays.
            if ((encoding != null) && encoding.equalsIgnoreCase("utf-8")) {
                response.setContentType("text/html; charset=UTF-8");
            }
            UpLoadForm myForm = (UpLoadForm) actionForm;
            // String concatenation turns a null case name into the text "null" rather than
            // failing.
            request.setAttribute("userTxt", "" + myForm.getCaseName());
            FormFile myFile = myForm.getTheFile();
            // The limit is 5 * 1024 * 1024 = 5,242,880 bytes, inclusive; a missing file also takes
            // the else branch and gets the oversize message.
            if ((myFile != null) && (myFile.getFileSize() <= 5 * 1024 * 1024)) {
                try {
                    String contentType = myFile.getContentType();
                    String fileSize = myFile.getFileSize() + " bytes";
                    String filename = myFile.getFileName();
                    Date date = new Date();                    
                    // Prefixes the current millisecond count and replaces every dot with an
                    // underscore, so "a.b.txt" is stored as that count plus "_a_b_txt" and keeps
                    // no extension.
                    String saveFileName = date.getTime() + "_" + baseName(myFile.getFileName()).replace('.', '_');                    
                    System.out.println("file.size=" + fileSize);                    
                    
                    InputStream stream = myFile.getInputStream();

                    // mkdir below creates only the last level, so the file folder under the web
                    // root must already exist.
                    String uploadPath = request.getRealPath("/").concat("/file/handfile"); //上传路径
                    File file = new File(uploadPath);
                    //判断上传文件的保存目录是否存在
                    //对于手动上传的附件单独记录子目录
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    ByteArrayOutputStream temp = new ByteArrayOutputStream();
                    OutputStream bos = new FileOutputStream(uploadPath + "/" + saveFileName);
                    //将InputStream中的数据写入到OutputStream中
                    byte[] buffer = new byte[8192];
                    int bytesRead = 0;
                    // Copies in 8192-byte chunks until read returns -1, writing only the bytesRead
                    // filled in each pass.
                    while ((bytesRead = stream.read(buffer, 0, 8192)) != -1) {
                        bos.write(buffer, 0, bytesRead);
                    }
                    // 关闭文件流                    
                    bos.close();
                    stream.close();
                    // Duplicates are matched by the client's original file name for this case, not
                    // by the stored name, which is always unique.
                    boolean exist = caseListService.hasCase(caseId, filename);

                    if (exist) {
                        request.setAttribute("FileMessage", "该附件已存在，请重新选择之后上传！");
                    } else {
                        // Records the case ID together with both the original name and the stored
                        // name, linking the display name to the file on disk.
                        caseListService.caseExists(caseId, filename, saveFileName);
                    }
                } catch (Exception e) {
                    // Any failure during the copy or the recording is only printed, and the
                    // request goes on to build the case page.
                    System.err.print(e);
                }
            } else {
                request.setAttribute("FileMessage", "附件容量过大!");
            }
            McmCaseBaseinfo caseInfo = null;
            // Takes the "errordesc" parameter first and falls back to the form-map name
            // "map(errorDesc)" when it is blank or null.
            String map_errorDesc = (request.getParameter("errordesc"));
            if (CommonUtils.isBlankOrNull(map_errorDesc)) {
                map_errorDesc = (request.getParameter("map(errorDesc)"));
            }
            // Without a "reqid" in the session, the case is loaded by ID from the service; with
            // one, it is assembled from session values.
            if (request.getSession().getAttribute("reqid") == null) {
                caseInfo = caseListService.getCaseBaseinfo(summary.getProjectID(), caseId);                
                caseInfo.setCaseDesc(request.getParameter("desc") == null ? "" : request.getParameter("desc"));
                caseInfo.setCaseErrorDesc(map_errorDesc);
                // A missing caseState defaults to 0, but a non-numeric value throws
                // NumberFormatException.
                caseInfo.setCaseState(Integer.parseInt((request.getParameter("caseState") == null ? "0" : request.getParameter("caseState"))));
                request.setAttribute("caseInfo", caseInfo);
            } 
            else {
                McmCaseBaseinfoDao mcmCaseBaseinfoDao = new McmCaseBaseinfoDao();
                caseInfo = new McmCaseBaseinfo();    
                
                // This branch needs "caseId", "caseName" and "reqid" in the session, and reqid
                // must parse as an Integer for the requirement name lookup.
                caseInfo.setCaseId(request.getSession().getAttribute("caseId").toString());
                caseInfo.setCaseName(request.getSession().getAttribute("caseName").toString());
                caseInfo.setFile(mcmCaseBaseinfoDao.findFilesByCaseId(request.getSession().getAttribute("caseId").toString(), summary.getProjectID()));
                caseInfo.setSteps(mcmCaseBaseinfoDao.findStepsByCaseId(request.getSession().getAttribute("caseId").toString(), summary.getProjectID()));
                caseInfo.setReqStr(mcmCaseBaseinfoDao.findRequirementName(Integer.valueOf(request.getSession().getAttribute("reqid").toString())));

                caseInfo.setCaseDesc((request.getParameter("desc") == null ? "" : request.getParameter("desc")));
                caseInfo.setCaseErrorDesc(map_errorDesc);
                caseInfo.setCaseState(Integer.parseInt((request.getParameter("caseState") == null ? "0" : request.getParameter("caseState"))));
                request.setAttribute("caseInfo", caseInfo);
            }
            BugTable bugTable = new BugTable();
            // Each numeric bug field defaults to 0 when its form-map parameter is absent, so the
            // bug page can show a draft bug.
            bugTable.setCategoryId(Short.parseShort((request.getParameter("map(casegoryId)")) == null ? "0" : request.getParameter("map(casegoryId)")));
            bugTable.setSeverity(Short.parseShort((request.getParameter("map(severity)")) == null ? "0" : request.getParameter("map(severity)")));
            bugTable.setPriority(Short.parseShort((request.getParameter("map(priority)")) == null ? "0" : request.getParameter("map(priority)")));
            bugTable.setHandlerId(Integer.parseInt((request.getParameter("map(assigned)")) == null ? "0" : request.getParameter("map(assigned)")));
            bugTable.setReproducibility(Short.parseShort((request.getParameter("map(reproducibility)")) == null ? "0" : request.getParameter("map(reproducibility)")));
            // The summary is taken from the map(endTime) parameter and defaults to the string "0".
            bugTable.setSummary((request.getParameter("map(endTime)")) == null ? "0" : request.getParameter("map(endTime)"));
            request.setAttribute("bugTableInfo", bugTable);            
            // Any non-empty "bug" parameter sends the user to bug submission with the project's
            // bug form; otherwise the case info page is shown.
            if ((request.getParameter("bug") != null) && !request.getParameter("bug").equals("")) {
                request.setAttribute("bugInfo", bugSubmitService.getCaseBugForm(summary.getProjectID().toString()));
                return new ActionForward("/mc/mubugsubmit.jsp");
            } else {
                return new ActionForward("/mc/mccaseinfo.jsp");
            }            
        } else {            
            // Without an UpLoadForm the upload and case rebuild are skipped, but routing follows
            // the same "bug" rule.
            if ((request.getParameter("bug") != null) && !request.getParameter("bug").equals("")) {
                request.setAttribute("bugInfo", bugSubmitService.getCaseBugForm(summary.getProjectID().toString()));
                return new ActionForward("/mc/mubugsubmit.jsp");
            } else {
                return new ActionForward("/mc/mccaseinfo.jsp");
            }
        }
    }
}
