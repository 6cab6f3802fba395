/*
 * Keeps a project's dictionary, exported as DICT_<dictName>.xls, in step with a Subversion
 * repository. loadGridPage writes the dictionary from dataService.getMachineJson into
 * <fileDir>\<dictName> and adds it. updateGridPage writes a fresh copy into a TEMP folder and
 * commits it against the existing file, and deleteGridPage handles the local file and database
 * records before deleting the repository folder. The other grid methods each wrap one repository
 * operation (import, checkout, make-dir or modify), with results and errors returned under "info"
 * or "error" keys. The methods from fetchNewItems on return null, false or nothing.
 */
package com.ixvavex.testcenter.service.impl.svn;

import com.ixvavex.scm.svn.ISCMClient;
import com.ixvavex.scm.svn.SCMClientFactory;
import com.ixvavex.dbbackup.BackupFactory;
import com.ixvavex.dbbackup.BackupStore;
import com.ixvavex.testcenter.exception.TestCenterException;
import com.ixvavex.testcenter.service.impl.AbstractDictServiceImpl;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class DictSvnService extends AbstractDictServiceImpl {
	
	private Logger log = Logger.getLogger(DictSvnService.class);
	/**
	 * Each repository operation in this class is preceded by init or setSVNClientManager on this
	 * shared client.
	 */
	private ISCMClient svnClient = SCMClientFactory.getSVNClientImpl();
	private BackupStore fileOps = BackupFactory.createBackupStore();

	@Override
	public JSONObject loadGridPage(JSONObject params,int projectId) throws TestCenterException {
		JSONObject json = new JSONObject();
		//提示信息
		int mes=0;
		 //文件目录路径
		 String fileDir =params.getString("fileDir");
		 String dictName =params.getString("dictName");
		 String fileName="DICT_"+dictName+".xls";			
		 // Local paths use backslash joins, e.g. fileDir "W" and dictName "D" give W\D\DICT_D.xls,
		 // while the repository path is D/DICT_D.xls.
		 String dictPath=fileDir+"\\"+dictName;	
		 String newPath=dictPath+"\\"+fileName;
		 
		try {
			
			String svnProjectDir =dictName;
			String filePath=svnProjectDir+"/"+fileName;
			JSONObject json2 = dataService.getMachineJson(mes, projectId);	
			json2.put("fileName", fileName);			
			// The file is written first and then read through a new stream, so doAdd sends what
			// was just written.
			fileOps.writeJsonFile(json2, dictPath);
			
			svnClient.init();
			FileInputStream fis=new FileInputStream(newPath);
			svnClient.doAdd(svnProjectDir, filePath, fis);
			json.put("info", "success");
		 } catch (Exception e) {
			 e.printStackTrace();
			String error="doAdd is fail "+e.getMessage();
			log.error(error);
			json.put("error", error);
		 }
		return json;
	}

	@Override
	public JSONObject queryGridCell(JSONObject params,int projectId) throws TestCenterException {
		 JSONObject json = new JSONObject();
		 String svnPath =params.getString("workingCopyPath");
		try {
			svnClient.setSVNClientManager();
			svnClient.doImport(svnPath);
			json.put("info", "success");
		 } catch (Exception e) {
			String error="doImport is fail "+e.getMessage();
			log.error(error);
			json.put("error", error);
		 }
		return json;
	}

	@Override
	public JSONObject queryGridRow(JSONObject params,String projectId) throws TestCenterException {
		JSONObject json = new JSONObject();
		String svnPath =params.getString("workingCopyPath");
		try {
			svnClient.setSVNClientManager();
			svnClient.doCheckout(svnPath);
			json.put("info", "success");
		 } catch (Exception e) {
			String error="doCheckout is fail "+e.getMessage();
			log.error(error);
			json.put("error", error);
		 }
		return json;
	}

	@Override
	public JSONObject queryGridAll(JSONObject params) throws TestCenterException {
		JSONObject json = new JSONObject();
        String  projectName =params.getString("projectName");	    
	    try {
			svnClient.setSVNClientManager();
			svnClient.doMakeDir(projectName);
			json.put("info", "success");
		 } catch (Exception e) {
			String error="doMakeDir is fail "+e.getMessage();
			log.error(error);
			json.put("error", error);
		 }
		return json;
	}

	@Override
	public JSONObject saveGridPage(JSONObject params,int projectId) throws TestCenterException {
		JSONObject json = new JSONObject();
		
		String fileDir =params.getString("fileDir");
		 String dictName =params.getString("dictName");
		 String fileName="DICT_"+dictName+".xls";			
		 String dictPath=fileDir+File.separator+dictName;	
		 String newPath=dictPath+File.separator+fileName;
		
		try {
		    svnClient.setSVNClientManager();
			// Runs the modify on the local dictionary file, joined here with the platform
			// separator, then reads the file through createJsonObject.
			svnClient.doModify(newPath);
			JSONObject json2 = new JSONObject();
			json2=fileOps.createJsonObject(newPath);	
			json.put("info", "success");
		 } catch (Exception e) {
			String error="doModify is fail "+e.getMessage();
			log.error(error);
			json.put("error", error);
		 }
		return json;
	}

	@Override
	public JSONObject updateGridPage(JSONObject params,int projectId) throws TestCenterException {
		JSONObject json = new JSONObject();
		//提示信息
		 int mes=0;
		 //文件目录路径
		 String fileDir =params.getString("fileDir");
		 String dictName =params.getString("dictName");
		 String fileName="DICT_"+dictName+".xls";		
		 String dictPath=fileDir+File.separator+dictName;	
		 // The fresh copy goes into a TEMP folder beside the dictionaries, so the working file
		 // still holds the old content when it is opened as the first commit stream.
		 String tmpPath=fileDir+"\\"+"TEMP";
		 String newPath=dictPath+File.separator+fileName;
		 try {	
			String svnProjectDir =dictName;
			String filePath=svnProjectDir+"/"+fileName;
			 
			JSONObject json2 = dataService.getMachineJson(mes, projectId);
			json2.put("fileName", fileName);
			fileOps.writeJsonFile(json2, tmpPath);			
			
			svnClient.init();
			FileInputStream fileInputStream = new FileInputStream(newPath);
			FileInputStream fis=new FileInputStream(tmpPath+"\\"+fileName);	
			// doCommit gets the existing file first and the new TEMP copy second, the same order
			// commitComponentFile uses for the component files.
			svnClient.doCommit(svnProjectDir, filePath, fileInputStream, fis);
			json.put("info", "success");
		 } catch (Exception e) {
			 e.printStackTrace();
			String error="提交失败"+e.getMessage();
			log.error(error);
			json.put("error", error);
		 } finally{
			try{
				 fileOps.loadJsonFile(tmpPath);
			 }catch(Exception e){
				 log.info("delete file fail " +e.getMessage());
				 e.printStackTrace();
			 }			
		 }
		return json;
	}

	@Override
	public JSONObject deleteGridPage(JSONObject params,int projectId) throws TestCenterException {
		JSONObject json = new JSONObject();
		//提示信息
		int mes=0;
		 //文件目录路径
		 String fileDir =params.getString("fileDir");
		 String dictName =params.getString("dictName");
		 String fileName="DICT_"+dictName+".xls";		
		 String dictPath=fileDir+"\\"+dictName;	
		 String newPath=dictPath+"\\"+fileName;	
		 
		 try {	
			 // Steps run in order: local file, machine data, project dictionary record, then the
			 // repository folder named dictName; a failure skips the later steps.
			 fileOps.loadJsonFile(newPath);
			 dataService.deleteMachine(projectId);
			 // Two project ids meet here: the method argument and the projectId value read from
			 // params.
			 dataService.deleteProjectDict(projectId, params.getInt("projectId"));
			 svnClient.init();
			 svnClient.doDelete(dictName);
			 json.put("info", "success");
		 } catch (Exception e) {
			 String error="doDelete is fail "+e.getMessage();
			 log.error(error);
			 json.put("error", error);
		}
		return json;
	}

	public JSONObject fetchNewItems(JSONObject jsonObj) {
		return null;
	}

	public JSONObject fetchByteItems(JSONObject jsonObj) {
		return null;
	}

	public void refreshItems(JSONObject jsonObj) throws Exception {
		
	}

	public List listItems(JSONObject jsonObj) {
		return null;
	}

	public boolean hasItems(JSONObject jsonObj) {
		return false;
	}

	public JSONArray fetchItemArray(JSONObject jsonObj) throws Exception {
		return null;
	}

	public JSONArray fetchCaseArray(JSONObject jsonObj) {
		return null;
	}

	public JSONArray fetchCharArray(JSONObject jsonObj) throws Exception {
		return null;
	}

	public JSONArray fetchGotoArray(JSONObject jsonObj) {
		return null;
	}

	public JSONArray fetchTryArray(JSONObject jsonObj) {
		return null;
	}

	public JSONObject fetchVoidItems(JSONObject jsonObj) {
		return null;
	}
	public JSONObject fetchForItems(JSONObject jsonObj) {
		return null;
	}
	public JSONObject fetchLongItems(JSONObject jsonObj) {
		return null;
	}

}
