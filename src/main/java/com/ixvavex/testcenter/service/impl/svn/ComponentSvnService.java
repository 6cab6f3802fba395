/*
 * Keeps component records from componentDao in step with a Subversion repository and a local
 * working folder. applyPatch and updateNode create any missing local folders for the project, the
 * model and each segment of the node path, and make a matching repository directory for each one.
 * They then hand each component's summary to addComponentFile, which adds a new file, or to
 * commitComponentFile, which commits a changed file. mergeField and removeNode run a modify or
 * checkout and pass the listed files of the working folder to componentDao.readValue, while
 * deleteNode removes the local file, the database row and the repository folder. Failures are
 * logged or printed and, in most methods, reported under an "error" or "detection" key of the
 * returned JSONObject rather than thrown.
 */
package com.ixvavex.testcenter.service.impl.svn;

import com.ixvavex.scm.svn.ISCMClient;
import com.ixvavex.scm.svn.SCMClientFactory;
import com.ixvavex.dbbackup.BackupFactory;
import com.ixvavex.dbbackup.BackupStore;
import com.ixvavex.testcenter.exception.TestCenterException;
import com.ixvavex.testcenter.service.impl.AbstractComponentService;
import com.lormeria.testcase.TestCaseNode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class ComponentSvnService extends AbstractComponentService {

	private Logger log = Logger.getLogger(ComponentSvnService.class);
	/**
	 * Shared by all methods of this instance; most repository operations here are preceded by
	 * setSVNClientManager or init on it.
	 */
	private ISCMClient svnClient = SCMClientFactory.getSVNClientImpl();
	/**
	 * Writes component files (writeJson), lists a folder's files for readValue (listJsonArray) and
	 * is handed the component file path before deletion (loadJsonFile).
	 */
	private BackupStore fileOps = BackupFactory.createBackupStore();

	@Override
	public TestCaseNode loadDetail(String projectId,String comName) {
		TestCaseNode deatil = null;
		// Any exception leaves the result null, so callers get null both for a missing component
		// and for a failed lookup.
		try {
			deatil = componentDao.openTable(comName, projectId);
		} catch(Exception e) {
			
		}
		return deatil;
	}

	@Override
	public JSONObject applyPatch(JSONObject params,String projectId) throws TestCenterException {
		JSONObject json = new JSONObject();
		svnClient.setSVNClientManager();
		// Throws NumberFormatException before any folder is created if projectId is not an
		// integer.
		int projectId1 =Integer.valueOf(projectId);
		int comId=0;
		//文件目录路径
		String fileDir =params.getString("fileDir");
		String comName= params.getString("comName");
		String isPNode=params.getString("isPNode");
		String pathName=params.getString("nodePath");
		String rootName=params.getString("projectName");
		
		// Creates the local root folder and the top-level /<projectName> repository directory if
		// the folder is missing; errors are only printed, so the method carries on either way.
		File file=new File(fileDir);
		if (!file.exists()) {
			try {
				file.mkdirs();
				svnClient.doMakeDir("/"+params.getString("projectName"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The local model folder is joined with a backslash, while the repository paths below use
		// '/'.
		String projectPath=fileDir+"\\"+params.getString("model");
	    File projectFile=new File(projectPath);
	    if (!projectFile.exists()) {
			try {
				projectFile.mkdirs();
				svnClient.doMakeDir("/"+params.getString("projectName")+"/"+params.getString("model"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	    String projectDir=rootName+"/"+params.getString("model");
	    
	    // Grows nodesPath one segment at a time so each level is created in order, e.g. nodePath
	    // "a/b" yields "/a" then "/a/b", giving repository directories /<project>/<model>/a and
	    // /<project>/<model>/a/b.
	    String[] pathNames = pathName.split("/") ;
	    String nodesPath = "";
	    for(int i=0; i<pathNames.length; i++) {
			nodesPath = nodesPath +"/"+pathNames[i];
			File files= new File(projectPath+nodesPath);
			if (!files.exists()) {
				try {
					files.mkdirs();
					svnClient.doMakeDir("/"+params.getString("projectName")+"/"+params.getString("model")+nodesPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	    }
	    // Repository folder of the node without a leading slash, e.g. "<project>/<model>/a/b";
	    // addComponentFile receives it as projectDir.
	    String nodesDir=projectDir+nodesPath;
	    
		// Rebuilds the same segments with backslashes for the local node folder, e.g. "a/b"
		// becomes projectPath + "\a\b".
		nodesPath ="";
	    for(int i=0; i<pathNames.length; i++) {
	    	nodesPath = nodesPath +"\\"+pathNames[i];
	    }
		pathName = projectPath+nodesPath;
		// For a parent node ("Yes") every component that listByTable returns for comName is added;
		// the same json object goes through each call, so keys set by earlier components stay
		// unless a later one overwrites them.
		if(isPNode.equals("Yes")){
			try {
				List list = componentDao.listByTable(projectId1, comName);
				for(Object json2 : list) {
					// The module name comes from the first entry of the record's comList and names
					// both the component subfolder and its file.
					json = addComponentFile((JSONObject)json2,((Map)((List)((JSONObject)json2).get("comList")).get(0)).get("MODULENAME").toString(),pathName,json,nodesDir);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}else{
			// comId stays 0 when the parameter is absent.
			if(params.get("comId")!=null){
				 comId= params.getInt("comId");
			}
			JSONObject list = null;
			try {
				list = componentDao.getSummary(projectId1, comId);
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			addComponentFile(list,((Map)((List)list.get("comList")).get(0)).get("MODULENAME").toString(),pathName,json,nodesDir);
		}
		return json;
	}

	@Override
	public JSONObject normalizeJson(JSONObject params) throws TestCenterException {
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
	public JSONObject mergeField(JSONObject params,String projectId) throws TestCenterException {
		JSONObject json = new JSONObject();
		int comId=0;
		int projectId1 =Integer.valueOf(projectId);
		//文件目录路径
		String fileDir =params.getString("fileDir");
		String comName= params.getString("comName");
		String isPNode=params.getString("isPNode");
		String pathName=params.getString("nodePath");
		 String fileName="COM_"+comName+".xls";	
		 String newPath=fileDir.replace("\\", File.separator)+File.separator+params.getString("model")+File.separator+pathName.replace("/", File.separator);
		 // For a single component ("Not") the folder is the component's own subfolder; for a
		 // parent node it stays the node folder.
		 if(isPNode.equals("Not")){
			newPath = newPath+File.separator+comName;
		 }
		 // nodePath keeps the folder, and newPath then points at COM_<comName>.xls inside it; e.g.
		 // with '/' as separator, fileDir "w", model "m", nodePath "a/b" and comName "X" give
		 // "w/m/a/b/X/COM_X.xls".
		 String nodePath = newPath;
		 newPath=newPath+File.separator+fileName;
		 
		 // Returns early with an error message when the folder is absent or has no .svn subfolder,
		 // that is, when it is not a checked-out working copy.
		 File file = new File(nodePath);
		 if(!file.exists()){
			json.put("error", "非版本管理组件！");
			return json;
		 }
		 String svnPath = nodePath+File.separator+".svn";
		 file = new File(svnPath);
		 if(!file.exists()){
			 json.put("error", "未检出文件，无法更新！");
			 return json;
		 }
		try {
			if(params.get("comId")!=null){
				 comId= params.getInt("comId");
			}
			svnClient.setSVNClientManager();
			// A parent node is modified as a whole folder, a single component only as its file.
			if(isPNode.equals("Yes")){
				svnClient.doModify(nodePath);
			}else{
				svnClient.doModify(newPath);
			}
			
			// Passes the folder's file listing under key "ZJ" to readValue with isModify "Yes";
			// only a result equal to the string "true" counts as fully updated, and any other
			// value is embedded in the detection message.
			JSONObject list = new JSONObject();
			list.put("ZJ", fileOps.listJsonArray(nodePath));
			list.put("isModify","Yes");
			list.put("projectId",projectId);

			Object svnFeedback =componentDao.readValue(list);
			if(svnFeedback.equals("true")){
				json.put("detection", "已经完成更新！");
			}else{
				json.put("detection", "无法更新重名组件"+" "+svnFeedback+" ！");
			}

			// info is set to success even when detection reports that not every component was
			// updated.
			json.put("info", "success");
		 } catch (Exception e) {
			String error="doModify is fail "+e.getMessage();
			log.error(error);
			json.put("error", error);
		 }
		return json;
	}

	@Override
	public JSONObject updateNode(JSONObject params,String projectId) {
		JSONObject json = new JSONObject();
		
		int projectId1 =Integer.valueOf(projectId);
		int comId=0;
		//文件目录路径
		String fileDir =params.getString("fileDir");
		String comName= params.getString("comName");
		String isPNode=params.getString("isPNode");
		String pathName=params.getString("nodePath");
		String rootName=params.getString("projectName");
		
		// Same local and repository folder creation as applyPatch: root, then model, then each
		// nodePath segment.
		File file=new File(fileDir);
		if (!file.exists()) {
			try {
				file.mkdirs();
				svnClient.doMakeDir("/"+params.getString("projectName"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	    String projectPath=fileDir+"\\"+params.getString("model");
	    File projectFile=new File(projectPath);
	    if (!projectFile.exists()) {
			try {
				projectFile.mkdirs();
				svnClient.doMakeDir("/"+params.getString("projectName")+"/"+params.getString("model"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	    String projectDir=rootName+"/"+params.getString("model");
	    
	    String[] pathNames = pathName.split("/") ;
	    String nodesPath = "";
	    for(int i=0; i<pathNames.length; i++) {
			nodesPath = nodesPath +"/"+pathNames[i];
			File files= new File(projectPath+nodesPath);
			if (!files.exists()) {
				try {
					files.mkdirs();
					svnClient.doMakeDir("/"+params.getString("projectName")+"/"+params.getString("model")+nodesPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	    }
	    String nodesDir=projectDir+nodesPath;
	    
		nodesPath ="";
	    for(int i=0; i<pathNames.length; i++) {
	    	nodesPath = nodesPath +"\\"+pathNames[i];
	    }
		pathName = projectPath+nodesPath;
		// For a parent node every listed component is committed; an exception from the lookup or
		// the casts ends the loop and keeps whatever json holds so far.
		if(isPNode.equals("Yes")){
			if(params.get("comId")!=null){
				comId= params.getInt("comId");
			}
			try {
				List list = componentDao.listByTable(projectId1, comName);
				for(Object json2 : list) {
					json = commitComponentFile(((JSONObject)json2),((Map)((List)((JSONObject)json2).get("comList")).get(0)).get("MODULENAME").toString(),pathName,json,nodesDir);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}else{
			if(params.get("comId")!=null){
				comId= params.getInt("comId");
			}
			try {
				JSONObject list = componentDao.getSummary(projectId1, comId);
				commitComponentFile(list,((Map)((List)list.get("comList")).get(0)).get("MODULENAME").toString(),pathName,json,nodesDir);
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	@Override
	public JSONObject removeNode(JSONObject params, String projectId) throws TestCenterException {
		JSONObject json = new JSONObject();
		 //文件目录路径
		 String fileDir =params.getString("workingCopyPath");
		 String pathName=params.getString("nodePath");
		
		try {
			// Converts nodePath to local separators to build
			// <workingCopyPath>/<project>/<model>/<path>.
			pathName =pathName.replace("/", File.separator);
			String newPath=fileDir+File.separator+params.getString("projectName")+File.separator+params.getString("model")+File.separator+pathName;	
			svnClient.setSVNClientManager();
			// Checks out into the working copy root first, then lists the node folder and passes
			// it to readValue with isModify "Not"; only the string "true" counts as success.
			svnClient.doCheckout(fileDir);
			JSONObject list = new JSONObject();
			list.put("ZJ", fileOps.listJsonArray(newPath));
			list.put("isModify","Not");
			list.put("projectId",projectId);

			Object svnFeedback =componentDao.readValue(list);
			if(svnFeedback!=null && svnFeedback.equals("true")){
				json.put("detection", "已经完成检出！");
			}else{
				json.put("detection", svnFeedback+"组件已存在无法还原");
			}
		 } catch (Exception e) {
			// The cause goes only to the log; the caller gets a generic detection message.
			String error="doCheckout is fail "+e.getMessage();
			log.error(error);
			json.put("detection", "检出失败！");
		 }
		return json;
	}

	@Override
	public JSONObject clearNode(JSONObject params,String projectId) throws TestCenterException {
		JSONObject json = new JSONObject();
		 // Imports the given workingCopyPath into the repository and reports success or the error
		 // message.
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
	public JSONObject deleteNode(JSONObject params,String projectId) throws TestCenterException {
		JSONObject json = new JSONObject();
		//组件ID
		int comId=0;
		 //文件目录路径
		 String fileDir =params.getString("fileDir");
		 String comName= params.getString("comName");
		 String fileName="COM_"+comName+".xls";
		 // Local file path uses backslashes: fileDir\model\nodePath (slashes
		 // converted)\comName\COM_<comName>.xls.
		 String newPath=fileDir+"\\"+params.getString("model")+"\\"+params.getString("nodePath").replace("/", "\\")+"\\"+comName+"\\"+fileName;	
		 // the component's folder in the repository, where doAdd filed it: <project>/<model>/<path>/<name>
		 String svnPath=params.getString("projectName")+"/"+params.getString("model")+"/"+params.getString("nodePath");
		 
		 // Steps run in order: local file, database row (comId, 0 if absent), then repository
		 // folder; a failure skips the later steps and leaves the earlier ones done.
		 try {
			if(params.get("comId")!=null){
				 comId= params.getInt("comId");
			}
			fileOps.loadJsonFile(newPath);
			componentDao.deleteComponent(comId, Integer.valueOf(projectId));
			svnClient.init();
			svnClient.doDelete(svnPath+"/"+comName);
			json.put("info", "success");
		 } catch (Exception e) {
			 String error="doDelete is fail "+e.getMessage();
			 log.error(error);
			 json.put("error", error);
		}
		return json;
	}
	
	/**
	 * Writes the component as COM_<comName>.xls under newPath\comName and adds it to the
	 * repository under projectDir/comName, but only when the local file does not exist yet; an
	 * existing file is left alone and still reported as success. E.g. newPath "W\m\a", comName "X"
	 * and projectDir "p/m/a" give W\m\a\X\COM_X.xls locally and p/m/a/X/COM_X.xls in the
	 * repository. The json passed in is filled and returned, so one object can collect results
	 * across components.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject addComponentFile(JSONObject componentJson, String comName, String newPath,JSONObject json,String projectDir) {
		try {
	    	 String fileName="COM_"+comName+".xls";
	    	 componentJson.put("fileName", fileName);
			 String comPath=newPath+"\\"+comName;	
			 String localPath=comPath+"\\"+fileName;	
			 String svnProjectDir =projectDir+"/"+comName;
			 String filePath=svnProjectDir+"/"+fileName;
			 File file = new File(localPath);
			 FileInputStream fis;
			 if(!file.exists()){
				 fileOps.writeJson(componentJson, comPath);
				 svnClient.init();
				 // The stream is opened after writeJson, so doAdd sends the content just written.
				 fis=new FileInputStream(localPath);
				 svnClient.doAdd(svnProjectDir, filePath, fis);
			}
			json.put("info", "success");
		} catch (Exception e) {
				e.printStackTrace();
				String error="doAdd is fail "+e.getMessage();
				log.error(error);
				json.put("error", error);
		}
		return json; 
	}
	
	/**
	 * Counterpart of addComponentFile for files that already exist: it rewrites the file from
	 * componentJson and commits it to the same paths, passing the old content and the new file.
	 * When the file is absent, nothing is written or committed and only an info message is set.
	 */
	public JSONObject commitComponentFile(JSONObject componentJson, String comName, String newPath,JSONObject json,String projectDir) {
		try {
			 String fileName="COM_"+comName+".xls";
			 componentJson.put("fileName", fileName);
			 String comPath=newPath+"\\"+comName;	
			 String localPath=comPath+"\\"+fileName;	
			 String svnProjectDir =projectDir+"/"+comName;
			 String filePath=svnProjectDir+"/"+fileName;
			 FileInputStream fis;
			 File file = new File(comPath+"\\"+fileName);
			 if(file.exists()){
				 // The old bytes must be read before writeJson overwrites the file; otherwise both
				 // streams handed to doCommit would hold the new content.
				 byte[] oldData = Files.readAllBytes(file.toPath());
				 fileOps.writeJson(componentJson, comPath);
				 svnClient.init();
				 fis=new FileInputStream(localPath);
				 svnClient.doCommit(svnProjectDir, filePath, new ByteArrayInputStream(oldData), fis);
				 json.put("info", "提交成功！");
			}else{
				json.put("info", "组件"+comName+"尚未添加！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			String error="doCommit is fail "+e.getMessage();
			log.error(error);
			json.put("error", error);
		}
		return json; 
	}
}
