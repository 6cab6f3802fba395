/*
 * Runs case-file operations against an SVN client and a local backup store, both created once per
 * instance and shared by every call. Each operation prepares the client, performs one SVN action
 * and reports "info":"success", or "error" with a message, catching and logging exceptions. Case
 * files live at fileDir/caseName/CASE_caseName.xls.
 */
package com.ixvavex.testcenter.service.impl.svn;

import com.ixvavex.dbbackup.BackupFactory;
import com.ixvavex.dbbackup.BackupStore;
import com.ixvavex.scm.svn.ISCMClient;
import com.ixvavex.scm.svn.SCMClientFactory;
import com.ixvavex.testcenter.exception.TestCenterException;
import com.ixvavex.testcenter.service.impl.TcCaseServiceImpl;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class SvnCaseService extends TcCaseServiceImpl{

	private  Logger logger = Logger.getLogger(SvnCaseService.class);
	/**
	 * Every operation prepares this shared client with setSVNClientManager or init before its
	 * action.
	 */
	private  ISCMClient svnClient = SCMClientFactory.getSVNClientImpl();
	private BackupStore fileManager=BackupFactory.createBackupStore();
	/**
	 * Imports the path from "workingCopyPath"; that key is read before the try, so its absence
	 * throws out of the method instead of producing an "error" entry.
	 */
	@Override
	public JSONObject doImport(JSONObject jsonObject,String userId)
			throws TestCenterException {
		String errorInfo = "";
		JSONObject jo = new JSONObject();
		String workingCopyPath = jsonObject.getString("workingCopyPath");
		try {
			svnClient.setSVNClientManager();
			svnClient.doImport(workingCopyPath);
			jo.put("info", "success");
		} catch (Exception e) {
			errorInfo = "doImport is fail " + e.getMessage();
			logger.error(errorInfo);
			jo.put("error", errorInfo);
		}
		return jo;
	}
	/**
	 * Creates the SVN directory named by "projectName" and reports failure in "error" with the
	 * exception message.
	 */
	@Override
	public JSONObject doMakeDir(JSONObject jsonObject) throws TestCenterException {
		String errorInfo = "";
		JSONObject jo = new JSONObject();
		String projectName=jsonObject.getString("projectName");
		try {
			svnClient.setSVNClientManager();
			svnClient.doMakeDir(projectName);
			jo.put("info", "success");
		} catch (Exception e) {
			errorInfo = "doMakeDir is fail " + e.getMessage();
			logger.error(errorInfo);
			jo.put("error", errorInfo);
		}
		return jo;
	}
	public static void main(String[] args){
		SvnCaseService caseService = new SvnCaseService();
		JSONObject obj=new JSONObject();
		obj.put("reqId", 11);
		obj.put("reqName", "test88");
		String reqName="REQ_REQ005.xls";
		obj.put("fileDir", "E:/svnTest");
		obj.put("projectName", "D:\\workingCopyPath\\demo");
		ISCMClient svnClient = SCMClientFactory.getSVNClientImpl();
		svnClient.setSVNClientManager();
		try {
			svnClient.doModify("D:\\workingCopyPath\\demo");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 增加用例文件
	 * */
	@Override
	public JSONObject doAdd(JSONObject jsonObject,String userId)
			throws TestCenterException {
		JSONObject jo = new JSONObject();
		String errorInfo = "";
		String tableName = "";
		// userId must be numeric; it is parsed outside the try, so other text throws
		// NumberFormatException to the caller.
		Integer userId1= Integer.valueOf(userId);
		String fileDir = jsonObject.getString("fileDir");
		// This method reads the case name from "CASENAME", while the other case methods read
		// "caseName".
		String caseName = jsonObject.getString("CASENAME");
		try {
			// Paths are joined with backslashes: fileDir "E:/svnTest" and case "c1" give the local
			// file "E:/svnTest\c1\CASE_c1.xls" and the repository file "c1/CASE_c1.xls".
			String caseFileName = "CASE_" + caseName + ".xls";
			String caseDir = fileDir + "\\" + caseName;
			String filePath = caseDir + "\\" + caseFileName;
			String path = caseName;
			String svnFileName = caseName + "/" + caseFileName;
			if(jsonObject.get("tableName")!=null){
				tableName =jsonObject.getString("tableName");
			}
			// The table data gets the target file name and saveMap writes it under caseDir; the
			// stream opened next expects that file at filePath.
			Map map = caseManager.loadTableMap(tableName,userId);
				map.put("fileName", caseFileName);
				fileManager.saveMap(map, caseDir);
				svnClient.init();
				FileInputStream fis = new FileInputStream(filePath);
				try {
					svnClient.doAdd(path, svnFileName, fis);
				} finally {
					fis.close();
				}
			jo.put("info", "success");
		} catch (Exception e) {
			errorInfo = "doAdd is fail " + e.getMessage();
			logger.error(errorInfo);
			jo.put("error", errorInfo);
		}
		return jo;
	}
	/**提交更新后的用例文件到SVN服务器*/
	@Override
	public JSONObject doModify(JSONObject jsonObject,String userId)
			throws TestCenterException {
		JSONObject jo = new JSONObject();
		String errorInfo = "";
		int caseId = 0;
		Integer userId1= Integer.valueOf(userId);
		String fileDir = jsonObject.getString("fileDir");
		String caseName = jsonObject.getString("caseName");
		String fileName = "CASE_" + caseName + ".xls";
		String caseDir = fileDir + File.separator + caseName;
		String filePath = caseDir + File.separator + fileName;
		try {
			svnClient.setSVNClientManager();
			File file = new File(filePath);
			// Only an existing regular file goes to SVN; otherwise the error says the case is not
			// under version control and cannot be updated.
			if (file.isFile()) {
				svnClient.doModify(filePath);
				JSONObject sourceCode = new JSONObject();
				fileManager.loadJson(filePath);
				jo.put("info", "success");
			} else {
				jo.put("error", "非版本管理用例,无法更新！");
			}

		} catch (Exception e) {
			errorInfo = "doModify is fail " + e.getMessage();
			logger.error(errorInfo);
			jo.put("error", errorInfo);
		}
		return jo;
	}
	/**删除用例文件**/
	@Override
	public JSONObject doDelete(JSONObject jsonObject,String userId)
			throws TestCenterException {
		JSONObject jo = new JSONObject();
		String errorInfo = "";
		int caseId = 0;
		String fileDir = jsonObject.getString("fileDir");
		String caseName = jsonObject.getString("caseName");
		String fileName = "CASE_" + caseName + ".xls";
		// The SVN deletion targets the case directory by name, after the local file path is passed
		// to loadJsonFile.
		String caseDir = fileDir + "\\" + caseName;
		String filePath = caseDir + "\\" + fileName;
		try {
			fileManager.loadJsonFile(filePath);
			svnClient.init();
			svnClient.doDelete(caseName);
			jo.put("info", "success");
		} catch (Exception e) {
			errorInfo = "doDelete is fail " + e.getMessage();
			logger.error(errorInfo);
			jo.put("error", errorInfo);
		}
		return jo;
	}
	/**提交用例文件到SVN服务器，并清理TEMP目录**/
	@Override
	public JSONObject  doCommit(JSONObject jsonObject,String userId)
			throws TestCenterException {
		JSONObject jo = new JSONObject();
		String errorInfo = "";
		int caseId = 0;
		Integer userId1= Integer.valueOf(userId);
		String fileDir = jsonObject.getString("fileDir");
		String caseName = jsonObject.getString("caseName");
		String fileName = "CASE_" + caseName + ".xls";
		String caseDir = fileDir + File.separator + caseName;
		String encodeDir=fileDir+"\\"+"TEMP";
		String filePath = caseDir + File.separator + fileName;
		// A failed init returns at once with a "cannot connect to the SVN server" message, before
		// the try whose finally handles TEMP, so that step is skipped.
		try {
			svnClient.init();
		} catch (Exception e) {
			jo.put("error", "无法连接到SVN服务器！");
			logger.error(e.getMessage());
			return jo;
		}
		try {
			File file = new File(filePath);
			if (file.isFile()) {
				svnClient.doCommit(file,false);
				jo.put("info", "success");
			} else {
				jo.put("error", "非版本管理用例,无法提交！");
			}
		} catch (Exception e) {
			errorInfo = "doCommit is fail " + e.getMessage();
			logger.error(errorInfo);
			jo.put("error", errorInfo);
		}finally{
			try {
				fileManager.loadJsonFile(encodeDir);
			} catch (Exception e1) {
				logger.info("delete file fail "+e1.getMessage());
				e1.printStackTrace();
			}
		}
		return jo;
	}
	/**从SVN服务器获取、下载用例文件**/
	@Override
	public JSONObject doCheckout(JSONObject jsonObject,String userId)
			throws TestCenterException {
		JSONObject jo = new JSONObject();
		String errorInfo = "";
		// Checks out into the "workingCopyPath" location; as in doImport, the key is read before
		// the try.
		String workingCopyPath = jsonObject.getString("workingCopyPath");
		try {
			svnClient.setSVNClientManager();
			svnClient.doCheckout(workingCopyPath);
			jo.put("info", "success");
		} catch (Exception e) {
			errorInfo = "doCheckout is fail " + e.getMessage();
			logger.error(errorInfo);
			jo.put("error", errorInfo);
		}
		return jo;
	}
}
