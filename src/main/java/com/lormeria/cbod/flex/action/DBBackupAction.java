/*
 * Struts action methods that back up and restore project data through one shared BackupManager,
 * and that move backup archives between the client and the web application's DBBackTempFile
 * directory. Backup and restore each configure the manager and then run it inside a block
 * synchronized on that manager. They reply with a JSON object holding a boolean flag and, on
 * failure, a translated errorInfo message. Upload and download both build the archive path as the
 * web root plus DBBackTempFile/<projectId>.zip after checkProjectId has vetted the id, so a file
 * uploaded for a project is the one later downloaded for it. Every method writes its own response
 * and returns null, so Struts forwards nowhere.
 */
package com.lormeria.cbod.flex.action;

import com.ralrivo.tc.lang.LanguageBundle;
import com.ixvavex.dbbackup.BackupFactory;
import com.ixvavex.dbbackup.BackupManager;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.requirement.BackupFileLister;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DBBackupAction extends BaseAction {
    /**
     * The synchronized blocks below lock on this object so that one request's setBackupConfig call
     * and its backup or import call run as a pair, with no other request's configuration call in
     * between.
     */
    private BackupManager backupService = BackupFactory.createBackupManager();

    public ActionForward doBackup(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject returnInfo = new JSONObject();
        String dbIp = request.getParameter("tcDBIP");
        String tcName = Ixvavex.getUTFString(request.getParameter("tcName")); // 测试中心名称
        String projectId = request.getParameter("projectId"); // 需要备份项目的编号
        String realPath = servlet.getServletContext().getRealPath("/");
        String lang = this.getUserSummary(request).getLang();
        String backupFileName = null;
        // Requires a logged-in session that holds a UserSummary under Summary; the user name read
        // here goes into the manager's configuration.
        String userName = ((UserSummary) request.getSession().getAttribute("Summary")).getUserName().toString();
        JSONObject params = new JSONObject();

        params.put("projectId", projectId);
        params.put("path", realPath); // 备份文件路径

        // Configuration and backup share one lock, so concurrent backup and restore requests
        // cannot interleave their settings.
        synchronized (backupService) {
            backupService.setBackupConfig(dbIp, tcName, userName, realPath);
            try {
                // A false result and a thrown exception produce the same translated errorInfo, and
                // the exception itself is not logged.
                boolean flag = backupService.backupProject(params);
                if (flag) {
                    returnInfo.put("flag", true);
                } else {
                    returnInfo.put("flag", false);
                    returnInfo.put("errorInfo", LanguageBundle.translate("dbbackupAction.backup.files", lang));
                }
            } catch (Exception e) {
                returnInfo.put("flag", false);
                returnInfo.put("errorInfo", LanguageBundle.translate("dbbackupAction.backup.files", lang));
            }
        }
        writeResponse(response, returnInfo.toString());

        return null;
    }

    public ActionForward downloadDBBackFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject returnInfo = new JSONObject();
        try {
            int data;
            String realPath = servlet.getServletContext().getRealPath("/");
            String projectId = request.getParameter("projectId");// 项目编号
            // Throws IllegalArgumentException for an id containing a slash, a backslash or '..',
            // and the catch turns that into flag "false"; a null id passes and yields the file
            // name null.zip.
            checkProjectId(projectId);
            // For projectId 42 the archive read is <web root>DBBackTempFile/42.zip, the same
            // layout upDBBackFile writes to.
            String filePath = realPath + "DBBackTempFile/" + projectId + ".zip";

            // Copies the file in 4096-byte chunks; read returns the number of bytes actually
            // filled, so only that many are written on each pass, and -1 ends the loop.
            byte[] bit = new byte[4096];
            response.setHeader("Content-Disposition", "attachment");
            // 获得文件数据流
            InputStream in = new FileInputStream(new File(filePath));

            OutputStream ou = response.getOutputStream();
            while ((data = in.read(bit)) != -1) {
                ou.write(bit, 0, data);
            }
            in.close();
            ou.flush();
            ou.close();

            // Flag values here are the strings "true" and "false", unlike the booleans that
            // doBackup and doRecover return.
            returnInfo.put("flag", "true");
        } catch (Exception e) {
            returnInfo.put("flag", "false");
            e.printStackTrace();
        }
        writeResponse(response, returnInfo.toString());

        return null;
    }

    public ActionForward queryFileByDate(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject returnInfo = new JSONObject();
        String date = request.getParameter("date");
        BackupFileLister bfl = new BackupFileLister();
        String realFilePath = servlet.getServletContext().getRealPath("/");

        // BackupFileLister decides how date is matched against files under the web root; its
        // result goes out under nameList.
        returnInfo.put("nameList", bfl.listFilesByDate(date, realFilePath));
        writeResponse(response, returnInfo.toString());

        return null;
    }

    public ActionForward doRecover(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject returnInfo = new JSONObject();
        String dbIp = request.getParameter("tcDBIP");
        String projectId = request.getParameter("projectId");
        String tcName = Ixvavex.getUTFString(request.getParameter("tcName"));
        String realPath = servlet.getServletContext().getRealPath("/");
        String lang = this.getUserSummary(request).getLang();
        String recoverFiles = "";

        JSONObject params = new JSONObject();

        params.put("path", realPath);
        params.put("projectId", projectId);

        try {
            boolean flag;
            // Unlike doBackup, only the configuration and the import run under the lock; the
            // response is built after the lock is released.
            synchronized (backupService) {
                backupService.setBackupConfig(tcName, dbIp, realPath);
                flag = backupService.importProject(params);
            }
            if (flag) {
                returnInfo.put("flag", true);
            } else {
                // A false result and an exception both map to the recoverFails message.
                returnInfo.put("flag", false);
                returnInfo.put("errorInfo", LanguageBundle.translate("dbbackupAction.recoverFails", lang));
            }
        } catch (Exception e) {
            returnInfo.put("flag", false);
            returnInfo.put("errorInfo", LanguageBundle.translate("dbbackupAction.recoverFails", lang));
        }
        writeResponse(response, returnInfo.toString());

        return null;
    }

    @SuppressWarnings("unchecked")
    public ActionForward upDBBackFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject returnInfo = new JSONObject();
        try {
            String projectId = request.getParameter("projectId");
            // The id is validated before any directory is created, so a rejected id leaves nothing
            // on disk and the reply carries flag "false".
            checkProjectId(projectId);

            String realPath = servlet.getServletContext().getRealPath("/");
            String filePath = realPath + "DBBackTempFile/";
            File flist = new File(filePath);

            // mkdirs also creates any missing parent directories; its result is not checked, so a
            // failure only surfaces later, when the item is written.
            if (!flist.exists()) flist.mkdirs();
            String filename = filePath + projectId + ".zip";

            // 1.创建一个DiskFileItemFactory 工厂
            DiskFileItemFactory factory = new DiskFileItemFactory();
            // Uploaded parts larger than 4096 bytes are buffered in temporary files instead of
            // memory.
            factory.setSizeThreshold(4096);
            // 2.创建一个文件上传解析器
            ServletFileUpload upload = new ServletFileUpload(factory);
            // 文件大小不受控制
            upload.setSizeMax(-1);
            // 4 使用ServletFileUpload解析上传的数据 将每一个表单组件封装为一个FileItem对象。
            List<FileItem> items = upload.parseRequest(request);

            // 5.遍历list集合
            for (FileItem item : items) {
                // 判断表单是否是普通的表单项（true 普通的表单项,false不是普通的表单项即是文件上传项）
                boolean isformField = item.isFormField();

                // !isformField表单项中是文件上传项
                if (!isformField) {
                    // 6.文件上传项的内容定义输出路径。
                    File file = new File(filename);
                    // Every file part is written to the same <projectId>.zip path, so when a
                    // request carries several files, the one written last remains.
                    item.write(file);
                }
            }

        } catch (Exception e) {
            // Only the failure path adds a flag; a successful upload answers with an empty JSON
            // object.
            returnInfo.put("flag", "false");
            e.printStackTrace();
        }

        // Writes through getWriter directly instead of writeResponse.
        response.getWriter().write(returnInfo.toString());
        return null;
    }

    public ActionForward getAllProject(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Sends the manager's project list as it is, with no flag wrapper.
        writeResponse(response, backupService.listProjects().toString());

        return null;
    }

    // 拒绝可能跳出备份目录的项目编号
    private static void checkProjectId(String projectId) {
        // Null passes unchanged; the check looks only for these three substrings.
        if (projectId != null && (projectId.contains("/") || projectId.contains("\\") || projectId.contains(".."))) {
            throw new IllegalArgumentException("invalid projectId");
        }
    }
}
