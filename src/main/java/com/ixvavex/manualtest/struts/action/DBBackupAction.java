/*
 * Backs up and restores the current project's database data for a web management page. Each
 * handler reads values from the form map and the session's "Summary" user, creates a fresh
 * BackupManager from the factory, and configures it. It then passes a JSON object holding the
 * webapp's real root path and the project ID. The result becomes a request message, and control
 * always forwards to /desktop/dbMgt.jsp.
 */
package com.ixvavex.manualtest.struts.action;

import com.ixvavex.dbbackup.BackupFactory;
import com.ixvavex.dbbackup.BackupManager;
import com.ixvavex.manualtest.struts.form.LogRunListForm;
import com.ixvavex.manualtest.util.UserSummary;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * function 关于数据库备份和恢复
 * 
 */
public class DBBackupAction extends BaseAction {

	/**
	 * function 按照传输过来的值进行数据库的备份
	 */
	public ActionForward doBackup(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// These reads sit before the try, so a failure here propagates to the caller instead of
		// becoming a page message.
		String tcDBIP = ((LogRunListForm) form).getMap("tcDBIP").toString();
		String dbName = ((LogRunListForm) form).getMap("tcName").toString();
		// The session must hold a UserSummary under "Summary"; otherwise this line fails before
		// any backup starts.
		String adminName = ((UserSummary) request.getSession().getAttribute(
				"Summary")).getUserName().toString();
		BackupManager backupService = BackupFactory.createBackupManager();
		backupService.setBackupConfig(tcDBIP, dbName, adminName, "");
		try {

			JSONObject jsonObj = new JSONObject();
			//备份当前项目：文件所在路径与项目编号
			jsonObj.put("path", servlet.getServletContext().getRealPath("/"));
			jsonObj.put("projectId", ((UserSummary) request.getSession().getAttribute("Summary")).getProjectID());
			// The boolean result only picks between the success and failure texts; an exception
			// from this call is reported by the catch with a different text.
			boolean flag = backupService.backupProject(jsonObj);
			if (flag == true) {
				request.setAttribute("backInfo", "备份数据库成功！");
			} else {
				request.setAttribute("backInfo", "备份数据库失败！");
			}

		} catch (Exception e) {
			String temp = "be failture recover Database  " + tcDBIP
					+ e.getMessage();
			// The log keeps the IP and exception detail, while the page shows only a generic
			// message.
			log.error(temp);
			request.setAttribute("backInfo", "备份数据，读写文件失败！");
		}
		return new ActionForward("/desktop/dbMgt.jsp");
	}

	/**
	 * function 恢复备份的数据库
	 */
	public ActionForward doRecover(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String dbName = ((LogRunListForm) form).getMap("reName").toString();
		String dbIP = ((LogRunListForm) form).getMap("tcDBIP").toString();
		BackupManager backupService = BackupFactory.createBackupManager();
		try {
			// Configuration runs inside the try here, so its failures also produce the
			// missing-script message.
			backupService.setBackupConfig(dbName, dbIP, "");
			//恢复当前项目：读 doBackup 写下的 DBBackTempFile/<项目编号>.zip
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("path", servlet.getServletContext().getRealPath("/"));
			jsonObj.put("projectId", ((UserSummary) request.getSession().getAttribute("Summary")).getProjectID());
			boolean checkFlag = backupService.importProject(jsonObj);
			// A true result sets no recoverInfo, so a successful restore shows no message.
			if (!checkFlag) {
				request.setAttribute("recoverInfo", " 找不到 " + dbName
						+ " 备份的数据库脚本文件！");
			}
		} catch (Exception e) {
			String temp = "be failture recover Database " + dbName
					+ e.getMessage();
			log.error(temp);
			request.setAttribute("recoverInfo", " 找不到 " + dbName
					+ " 备份的数据库脚本文件！");
		}

		return new ActionForward("/desktop/dbMgt.jsp");
	}

}
