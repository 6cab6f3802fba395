/*
 * Moves requirement records between the database (dao), files written and read by excelWriter, and
 * an SVN repository. add, uploadFile, getHistory and restore work through static SVNClientUtils
 * calls, staging files in a fresh subfolder of reqDriPath that is cleared afterwards. The
 * remaining methods use the shared svnClient field over a working-copy tree laid out as
 * fileDir\model\nodePath\<RQID>\REQ_<RQID>.xls, mirrored in SVN as
 * project/model/nodePath/<RQID>/REQ_<RQID>.xls. queryChildNodes and commit walk the nodePath
 * segments and then recurse through the tree filled by loadReqTree. Most failures are caught and
 * reported in the returned JSONObject under "info" or "error".
 */
package com.ixvavex.testcenter.service.impl.svn;

import com.ixvavex.dbbackup.BackupFactory;
import com.ixvavex.dbbackup.BackupStore;
import com.ixvavex.scm.svn.ISCMClient;
import com.ixvavex.scm.svn.Impl.SVNClientUtils;
import com.ixvavex.scm.svn.SCMClientFactory;
import com.ixvavex.scm.svn.SVNClientImpl;
import com.ixvavex.testcenter.service.impl.TestCenterServiceImpl;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.exception.TestCenterException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.io.SVNRepository;

/** 
 * 需求SVN参照信息
 */
public class ReqSvnService extends TestCenterServiceImpl{
	
	/**
	 * Only the svnClient-based methods log through this; the SVNClientUtils-based methods print to
	 * the console instead.
	 */
	private  Logger logger7 = Logger.getLogger(ReqSvnService.class);
	
	/**
	 * Shared by every method that uses it; each of them calls setSVNClientManager() or init()
	 * before its SVN operation.
	 */
	private ISCMClient svnClient=  SCMClientFactory.getSVNClientImpl();
	
	/**
	 * Writes a requirement JSON into a directory (saveJson), reads it back as one object
	 * (loadJson) or as an array for a folder (readJsonArray), and empties folders (clearDir).
	 */
	private BackupStore excelWriter = BackupFactory.createBackupStore();
	
	/**
	 * svn参照执行原始需求
	 * @param params
	 * @return
	 */
	public JSONObject add(JSONObject params){
		JSONObject result = new JSONObject();
		// The value names a new subfolder of reqDriPath, so each call stages its file in its own
		// directory.
		Long time  = CommonUtils.nextUniqueMillis();
		// SVN paths here use backslashes, e.g. projectName "P" and svnDirPath "a" give svnPath
		// "P\reqManage\a".
		String svnProjectName = params.getString("projectName") + "\\reqManage";
		String excelName = params.getString("reqId") +".xls";
		String dirPath = params.getString("reqDriPath") + "\\" + time;
		// The code relies on saveJson writing the file named by the "fileName" key into dirPath,
		// so that this path points at it.
		String path = dirPath + "\\" + excelName;
		String svnPath = svnProjectName + "\\" + params.getString("svnDirPath");
		File file1 = new File(dirPath);
		if(!file1.exists()){
			file1.mkdirs();
		}
		System.out.println("add req to svn localhost path : " + dirPath);
		//create req to dirPath
		try {
			// get req from dataBase
			JSONObject req = dao.queryReq(params.getInt("projectId"),Integer.parseInt(params.getString("reqId")));
			
			// create req  to localhoat
			req.put("fileName", excelName);
			// reqId arrives as a string and is parsed, so a non-numeric value ends in the catch
			// block; "fileName" is set before saving so the saved file matches path.
			excelWriter.saveJson(req, dirPath);
			
			File file = new File(path);
			String dirInfo = "创建" + params.getString("reqName")+"目录";
			// The directory chain is created in SVN, with a commit message built from reqName,
			// before the repository is opened at that same path.
			SVNClientUtils.addAllDir(dirInfo, svnPath);
			SVNRepository svnRepos = SVNClientUtils.createSVNRepository(svnPath);
			
			// The caller's "remarks" value is passed with the new file, which is added under its
			// local name.
			SVNClientUtils.addFile(svnRepos,params.getString("remarks"), excelName, file);
			result.put("info", "success");
			SVNClientUtils.close(svnRepos);
		} catch (Exception e) {
			result.put("errorInfo", e.getMessage());
			result.put("info", "failure");
			e.printStackTrace();
		}finally{
			// The one-second pause runs after success and after failure, before the staged file is
			// deleted below.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Only the first entry is deleted; File.delete on the folder below returns false if
		// anything else is left in it.
		File[] files = file1.listFiles();
		if(files != null && files.length > 0){
			File file2 = files[0];
			System.out.println("删除路径 : " + file2.getPath());
			System.out.println("是否删除成功 : " + file2.delete());
		}
		file1.delete();
		return result;
	}
	
	/**
	 * 执行excel生成
	 * @param params
	 * @return
	 */
	public JSONObject uploadFile(JSONObject params){
		JSONObject result = new JSONObject();
		Long time  = CommonUtils.nextUniqueMillis();
		String svnProjectName = params.getString("projectName") + "\\reqManage";
		String excelName = params.getString("reqId") +".xls";
		String dirPath = params.getString("reqDriPath") + "\\" + time;
		String path = dirPath + "\\" + excelName;
		String svnPath = svnProjectName + "\\" + params.getString("svnDirPath");
		File file1 = new File(dirPath);
		if(!file1.exists()){
			file1.mkdirs();
		}
		System.out.println("update req to svn localhost path : " + dirPath);
		//create req to dirPath
		try {
			// get req from dataBase
			JSONObject req = dao.queryReq(params.getInt("projectId"),Integer.parseInt(params.getString("reqId")));
			// create req  to localhoat
			req.put("fileName", excelName);
			excelWriter.saveJson(req, dirPath);
				
			// get modifyFile
			InputStream io = new ByteArrayInputStream("dfdsf".getBytes());
			InputStream updateIo = new FileInputStream(new File(path));
			SVNRepository svnRepos = SVNClientUtils.createSVNRepository(svnPath);
			SVNClientUtils.modifyFile(svnRepos,params.getString("remarks"), excelName, io,updateIo);
			result.put("info", "success");
		} catch (Exception e) {
			e.printStackTrace();
			result.put("errorInfo", e.getMessage());
			// Callers should test info against "success", since the failure text differs between
			// methods ("failure" in add, "failuer" here).
			result.put("info", "failuer");
		}finally{
			// Cleanup sits in finally here, so the staged file and folder are removed on both
			// outcomes.
			File[] files = file1.listFiles();
			if(files != null && files.length > 0){
				files[0].delete();
			}
			file1.delete();
		}
		return result;
	}
	
	/**
	 * 执行历史记录
	 * @param params
	 * @return
	 */
	public JSONObject getHistory(JSONObject params){
		JSONObject result = new JSONObject();
		JSONArray history = new JSONArray();
		String svnProjectName = params.getString("projectName") + "\\reqManage";
		String svnDirPath= params.getString("svnDirPath");
		String dirPath ="";
		// With svnDirPath set, the log is for one file, e.g. "P\reqManage\a\5.xls"; otherwise it
		// covers the whole reqManage folder of the project.
		if(svnDirPath != null && !svnDirPath.equals("")){
			dirPath = svnProjectName + "\\" + svnDirPath + "\\" + params.getInt("reqId") + ".xls";
		}else{
			dirPath = svnProjectName;
		}
		System.out.println("get req histrory svn path : " + dirPath);
		try {
			SVNRepository svn = SVNClientUtils.createSVNRepository(dirPath);
			@SuppressWarnings("unchecked")
			Collection<SVNLogEntry> logEntries = SVNClientUtils.getHistoryVersion(svn,0L,-1L);
			for(Iterator<SVNLogEntry> iter = logEntries.iterator(); iter.hasNext();){
				JSONObject jsonObject = new JSONObject();
				SVNLogEntry svnLogEntry = iter.next();
				jsonObject.put("revision", svnLogEntry.getRevision());
				jsonObject.put("author", svnLogEntry.getAuthor());
				jsonObject.put("message", svnLogEntry.getMessage());
				jsonObject.put("date", CommonUtils.formatDateTime(svnLogEntry.getDate()));
				// Only the first changed path of each entry is recorded (the loop breaks at once),
				// and its order depends on the map getChangedPaths returns; an entry with no
				// changed paths gets no "path" key.
				Collection changePaths = svnLogEntry.getChangedPaths().entrySet();
				Iterator changePathsIterator = changePaths.iterator();
				while(changePathsIterator.hasNext()){
					Map.Entry changePath = (Map.Entry) changePathsIterator.next();
					jsonObject.put("path", changePath.getKey());
					break;
				}
				history.add(jsonObject);
				
			}
			result.put("jsonArr", history);
			result.put("info", "success");
		} catch (SVNException e) {
			result.put("info", "failuer");
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 执行回退
	 * @param params
	 * @return
	 */
	public JSONObject restore(JSONObject params){
		JSONObject result = new JSONObject();
		Long time  = CommonUtils.nextUniqueMillis();
		String svnProjectName = params.getString("projectName") + "\\reqManage";
		String dirPath = params.getString("reqDriPath") + "\\" + time;
		// The rolled-back file is written into this staging folder, which readJsonArray then
		// reads.
		String jsonDir = dirPath;
		String svnPath = svnProjectName + "\\" + params.getString("svnDirPath") + "\\"+params.getInt("reqId")+".xls";
		JSONObject history = params.getJSONObject("historyObj");
		File file1 = new File(dirPath);
		if(!file1.exists()){
			file1.mkdirs();
		}
		System.out.println("restore req svn path : " + dirPath);
		//update serve to history record
		try {
			
			// The regex matches a single backslash, so "P\reqManage\a\5.xls" becomes
			// "P/reqManage/a/5.xls"; historyObj must carry "revision" and "logMessage".
			SVNClientUtils.rollBackHistory(svnPath.replaceAll("\\\\", "/"), history.getLong("revision"), history.getString("logMessage"), jsonDir);
			  
			//create req to dataBase
			JSONObject req = new JSONObject();
			req.put("projectId", params.getString("projectId"));
			req.put("isModify", "Not");
			// The rolled-back content goes to restoreReqs with isModify "Not", the same marker
			// checkout uses.
			req.put("req", excelWriter.readJsonArray(jsonDir));
			dao.restoreReqs(req);
			result.put("info", "success");
		} catch (Exception e) {
			result.put("errorInfo", e.getMessage());
			result.put("info", "failuer");
			e.printStackTrace();
		}finally{
			File[] files = file1.listFiles();
			if(files != null && files.length > 0){
				files[0].delete();
			}
			file1.delete();
		}
		return result;
	}
	
	/**
	 * 删除原始目录
	 * @param dirPath
	 */
	public static void clearScmDir(String dirPath){
		// A null or empty directory makes the method do nothing.
		if(dirPath == null || dirPath.equals("")){
			return;
		}
		
		// Only the contents of <dirPath>\scm are removed; the scm folder itself is kept.
		dirPath +=  "\\scm";
		
		File file = new File(dirPath);
		File[ ]files = file.listFiles();
	    // listFiles returns null when the folder is missing or not a directory.
	    if(files == null)
	    	return;
	    
	    for (int i = 0; i < files.length; i++) {
		   File file2 = files[i];
		   // A directory is emptied first because File.delete does not remove a non-empty
		   // directory.
		   if(file2.isDirectory()){
			   deleteRecursively(file2);
		   }
		   file2.delete();
	    }
	}
	
	/**
	 * 递归删除目录文件
	 * @param dir
	 */
	public static void deleteRecursively(File dir){
		
		// Needs an existing, readable directory, since listFiles returns null otherwise; it
		// removes the contents but not dir itself, which callers delete.
		File[ ]files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			File fileAttr = files[i];
			if(fileAttr.isDirectory()){
				deleteRecursively(fileAttr);
			}
			fileAttr.delete();
		}
	}

	/**
	 * Backslashes in workingCopyPath become slashes before the import; a failure is logged and
	 * returned under "error" rather than thrown.
	 */
	public JSONObject importReqs(JSONObject reqVersion,InputStream is)throws TestCenterException {
		
		JSONObject json = new JSONObject();
		String workingCopyPath = reqVersion.getString("workingCopyPath");
		try{
			svnClient.setSVNClientManager();
			svnClient.doImport(workingCopyPath.replace("\\", "/"));
			json.put("info", "success");
		}catch(Exception e){
			String eToString = "doImport is fail " + e.getMessage();
			logger7.error(eToString);
			json.put("error", eToString);
		}
		return json;
	}

	/**
	 * Creates the projectName directory in SVN; a failure is returned under "error".
	 */
	public JSONObject makeDir(JSONObject reqVersion)
			throws TestCenterException {
		JSONObject json = new JSONObject();
		String projectName = reqVersion.getString("projectName");
		try{
			svnClient.setSVNClientManager();
			svnClient.doMakeDir(projectName);
			json.put("info", "success");
		}catch(Exception e){
			String eToString = "doMakeDir is fail " + e.getMessage();
			logger7.error(eToString);
			json.put("error", eToString);
		}
		return json;
	}
	
	/**
	 * Makes sure the local and SVN folders for project, model and each nodePath segment exist,
	 * adds a requirement file for each non-"0" segment, then adds the whole subtree below. For
	 * example, fileDir "D:\w", model "m" and nodePath "0/12/34" with RQIDs 12 and 34 end at
	 * "D:\w\m\0\12\34" and "P/m/0/12/34".
	 */
	public  JSONObject queryChildNodes(JSONObject reqVersion,String path)
			throws TestCenterException {
		JSONObject json = new JSONObject();
		String[] nodePaths = null;
		// path is parsed as an int and passed as the first argument of loadReqTree and queryReq,
		// where add passes projectId.
		int level = Integer.valueOf(path);
		nodePaths = reqVersion.getString("nodePath").split("/");
		// Filled by loadReqTree; addReqTree reads each entry's "rqid" and its optional "node"
		// child list.
		ArrayList  threeList = new ArrayList ();
		dao.loadReqTree(Integer.parseInt((reqVersion.get("reqId")).toString()),level,threeList);
		String fileDir = reqVersion.getString("fileDir");
		
		reqVersion.getString("reqName");
		String projectName = reqVersion.getString("projectName");
		
		svnClient.setSVNClientManager();
		File file1 = new File(fileDir);
		// A missing local folder is the only trigger for creating the SVN directory; if the local
		// folder exists, no SVN directory is made.
		if(!file1.exists()){
			try {
				file1.mkdirs();
				svnClient.doMakeDir("/"+reqVersion.getString("projectName"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		//获取模块目录
		String fileDirModel = fileDir + "\\"+reqVersion.getString("model");
		File modelFile = new File(fileDirModel);
		if(!modelFile.exists()){
			try {
				modelFile.mkdirs();
				svnClient.doMakeDir("/"+reqVersion.getString("projectName")+"/"+reqVersion.getString("model"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		//模块svnPath
		String svnModelPath = projectName+"/"+reqVersion.getString("model");
		
		for (String onePath : nodePaths) {
			
			// A "0" segment is a plain folder with no requirement behind it, so only the paths are
			// extended.
			if("0".equals(onePath)){
				File onePathFile = new File(fileDirModel+"\\0");
				if(!onePathFile.exists()){
					try {
						onePathFile.mkdirs();
						svnClient.doMakeDir("/"+reqVersion.getString("projectName")+"/"+reqVersion.getString("model")+"/0");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				fileDirModel= fileDirModel+"\\0";
				svnModelPath = svnModelPath+"/0";
				continue;
			}
			
			try {
				JSONObject req = dao.queryReq(level, Integer.parseInt(onePath));
				// The first row of reqList supplies RQ.RQID, which names both the local folder and
				// the SVN folder.
				Map<String,Object> reqMap = (Map<String, Object>) ((List)(req.get("reqList"))).get(0);
				addReqFile(req,reqMap.get("RQ.RQID").toString(),fileDirModel,json,svnModelPath);
				
				fileDirModel = fileDirModel+"\\"+reqMap.get("RQ.RQID").toString();
				svnModelPath = svnModelPath+"/"+reqMap.get("RQ.RQID").toString();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
				
		}
		
		// The descendants are added beneath the folder reached by the last segment.
		addReqTree(threeList,fileDirModel,json,svnModelPath,level);
        return  json;
	}
	
	
	/**
	 * Depth first: each node's file goes into fileDir, then its children go into fileDir\<RQID>.
	 * All calls share json, so an "error" set by any file stays next to a later "info".
	 */
	public  void addReqTree(List<Map> nodeList,String fileDir,JSONObject json,String svnModelPath,int level){
		
		for (Iterator<Map> iterator =nodeList.iterator(); iterator.hasNext();) {
			Map<String,Object> map = (Map<String, Object>) iterator.next();
			try {
				JSONObject req = dao.queryReq(level, Integer.parseInt(map.get("rqid").toString()));
				Map<String,Object> reqMap = (Map<String, Object>) ((List)(req.get("reqList"))).get(0);
				addReqFile(req,reqMap.get("RQ.RQID").toString(),fileDir,json,svnModelPath);
				
				List<Map> nnodeList = (List<Map>) map.get("node");
				if(nnodeList != null && nnodeList.size()>0){
					String newFileDir =  fileDir+"\\"+reqMap.get("RQ.RQID").toString();
					String newSvnModelPath = svnModelPath+"/"+reqMap.get("RQ.RQID").toString();
					addReqTree(nnodeList,newFileDir.trim(),json,newSvnModelPath.trim(),level);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Layout example: reqId "34", fileDir "D:\w\m\0" and svnModelPath "P/m/0" give local
	 * "D:\w\m\0\34\REQ_34.xls" and SVN "P/m/0/34/REQ_34.xls".
	 */
	public JSONObject addReqFile(JSONObject req,String reqId,String fileDir,JSONObject json,String svnModelPath){
		try {
			String excelName = "REQ_"+reqId +".xls";
		
			req.put("fileName", excelName);
			
			//文件路径
			String fileRootPath = fileDir+"\\"+reqId;
			//完整路径
			String excalPath = fileRootPath+"\\"+excelName;
			//svnPath
			String excalSvnPath = svnModelPath+"/"+reqId;
			String svnRootPath = svnModelPath+"/"+reqId+"/"+excelName;
			
			File excelFile = new File(excalPath);
			// An existing local file counts as already added, so nothing is written or sent, yet
			// "success" is still reported.
			if(!excelFile.exists()){
				excelWriter.saveJson(req, fileRootPath);
				svnClient.init();
				InputStream io = new FileInputStream(excalPath);
				svnClient.doAdd(excalSvnPath, svnRootPath, io);
			}
			
			json.put("info", "success");
		}catch(Exception e){
			e.printStackTrace();
			String eToString = "doAdd is fail " + e.getMessage();
			logger7.error(eToString);
			json.put("error", eToString);
		}
		
		return json;
	}
	
	
	
	/**
	 * Writes a checked-out requirement back to the database: a parent node restores every file in
	 * its folder, other nodes update a single requirement. path serves as the level and also as
	 * projectId.
	 */
	public  JSONObject modify(JSONObject reqVersion,String path)
			throws TestCenterException {
		JSONObject json = new JSONObject();
		int level = Integer.valueOf(path);
		String fileDir = reqVersion.getString("fileDir");
		int reqId = 0;
		String excelName = "REQ_"+reqVersion.get("reqId") +".xls";
		String nodePath =reqVersion.getString("nodePath");
		String isPNode =reqVersion.getString("isPNode");
		
		//文件路径
		String fileRootPath = fileDir.replace("\\", File.separator)+File.separator+reqVersion.getString("model")+File.separator+nodePath.replace("/", File.separator);
		//完整路径
		String excalPath = fileRootPath+File.separator+excelName;
		
		//判断是否添加版本管理
		File rootFile = new File(fileRootPath);
		if(!rootFile.exists()){
			json.put("error", "请添加版本管理!");
			return json;
		}
		
		//判断是否已检出需求
		File svnFile = new File(fileRootPath+File.separator+".svn");
		// A ".svn" folder inside the node folder is taken as the sign that it was checked out.
		if(!svnFile.exists()){
			json.put("error", "请先检出需求!");
			return json;
		}
		
		try {
			// reqId stays 0 when the key is absent.
			if(reqVersion.get("reqId")!=null){
				reqId = reqVersion.getInt("reqId");
			}
			svnClient.setSVNClientManager();
			// "Yes" treats the node as a folder; any other value works on the single
			// REQ_<reqId>.xls file.
			if(isPNode.equals("Yes")){
				svnClient.doModify(fileRootPath);
				JSONObject req = new JSONObject();
				req.put("projectId", path);
				req.put("isModify", "Yes");
				req.put("req",excelWriter.readJsonArray(fileRootPath));
				dao.restoreReqs(req);
			}else{
				svnClient.doModify(excalPath);
				JSONObject req = new JSONObject();
				req = excelWriter.loadJson(excalPath);
				dao.updateReq(level, reqId, req);
			}
			json.put("info", "success");
		} catch (Exception e) {
			String eToString = "doModify is fail " + e.getMessage();
			logger7.error(eToString);
			json.put("error", eToString);
		}
		
		return json;
		
	}
	
	public  JSONObject delete(JSONObject reqVersion,String path)
			throws TestCenterException {
		JSONObject json = new JSONObject();
		// nodePath is normalised to slashes so the same value can build both the local folder and
		// the SVN path.
		String projectSvnRoot = "CRM/SVN";
		int reqId = 0;
		String fileDir = reqVersion.getString("fileDir").replace("\\", File.separator);
		String nodePath =reqVersion.getString("nodePath").replace("\\", "/");
		String model =reqVersion.getString("model");
		
		String excelName = "REQ_"+reqVersion.get("reqId") +".xls";
		//文件路径
		String fileRootPath = fileDir+File.separator+model+File.separator+nodePath.replace("/", File.separator);
		//完整路径
		String excalPath = fileRootPath;
		//svnPath
		String excalSvnPath = reqVersion.getString("projectName") +"/"+model+"/"+nodePath;
		try {
			if(reqVersion.get("reqId")!=null){
				reqId = reqVersion.getInt("reqId");
			}
			// Rejects model or nodePath values whose canonical path falls outside fileDir, e.g.
			// through ".." segments; nothing is deleted locally or in SVN then.
			if(!isInsideDir(new File(fileDir), new File(excalPath))){
				throw new IOException("path is outside of " + fileDir);
			}
			// The local node folder is emptied, then removed, and only then is the matching SVN
			// path deleted.
			excelWriter.clearDir(excalPath);
			
			new File(excalPath).delete();
			
			svnClient.init();
			svnClient.doDelete(excalSvnPath);
			json.put("info", "success");
		} catch (Exception e) {
			String eToString = "doDelete is fail " + e.getMessage();
			logger7.error(eToString);
			json.put("error", eToString);
		}
		
		return json;
		
	}
	
	/**
	 * A trailing separator is added so base "D:\w" does not accept "D:\wx\a"; base itself also
	 * fails, since its canonical path lacks the separator.
	 */
	private static boolean isInsideDir(File baseDir, File target) throws IOException {
		String base = baseDir.getCanonicalPath();
		if(!base.endsWith(File.separator)){
			base += File.separator;
		}
		return target.getCanonicalPath().startsWith(base);
	}

	
	/**
	 * Uses the same nodePath walk as queryChildNodes but creates no folders, commits the
	 * requirement named by reqId, then commits its whole subtree.
	 */
	public  JSONObject commit(JSONObject reqVersion,String path)
			throws TestCenterException {
		JSONObject json = new JSONObject();
		int level = Integer.valueOf(path);
		String[] nodePaths = reqVersion.getString("nodePath").split("/");
		ArrayList  threeList = new ArrayList ();
		dao.loadReqTree(Integer.parseInt((reqVersion.get("reqId")).toString()),level,threeList);
		String fileDir = reqVersion.getString("fileDir");
		
		String projectName = reqVersion.getString("projectName");
		
		//获取模块目录
		String fileDirModel = fileDir + "\\"+reqVersion.getString("model");
		
		//模块svnPath
		String svnModelPath = projectName+"/"+reqVersion.getString("model");
		
		for (String onePath : nodePaths) {
			
			if("0".equals(onePath)){
				fileDirModel= fileDirModel+"\\0";
				svnModelPath = svnModelPath+"/0";
				continue;
			}
			
			try {
				JSONObject req = dao.queryReq(level, Integer.parseInt(onePath));
				Map<String,Object> reqMap = (Map<String, Object>) ((List)(req.get("reqList"))).get(0);
				
				fileDirModel = fileDirModel+"\\"+reqMap.get("RQ.RQID").toString();
				svnModelPath = svnModelPath+"/"+reqMap.get("RQ.RQID").toString();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		try {
			JSONObject req = dao.queryReq(level, Integer.parseInt(reqVersion.get("reqId").toString()));
			Map<String,Object> reqMap = (Map<String, Object>) ((List)(req.get("reqList"))).get(0);
			
			// The requirement's own RQID is cut from the walked paths so commitReqFile can add it
			// back, e.g. "D:\w\m\0\12\34" with RQID 34 becomes "D:\w\m\0\12".
			commitReqFile(req,reqMap.get("RQ.RQID").toString(),fileDirModel.replace("\\"+reqMap.get("RQ.RQID").toString(), "").trim(),json,svnModelPath.replace("/"+reqMap.get("RQ.RQID").toString(), "").trim());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		commitReqTree(threeList,fileDirModel,json,svnModelPath,level);
        return  json;
	}
	
	/**
	 * Same depth-first walk as addReqTree, with commitReqFile for each node.
	 */
	public  void commitReqTree(List<Map> nodeList,String fileDir,JSONObject json,String svnModelPath,int level){
		
		for (Iterator<Map> iterator =nodeList.iterator(); iterator.hasNext();) {
			Map<String,Object> map = (Map<String, Object>) iterator.next();
			try {
				JSONObject req = dao.queryReq(level, Integer.parseInt(map.get("rqid").toString()));
				Map<String,Object> reqMap = (Map<String, Object>) ((List)(req.get("reqList"))).get(0);
				commitReqFile(req,reqMap.get("RQ.RQID").toString(),fileDir,json,svnModelPath);
				
				List<Map> nnodeList = (List<Map>) map.get("node");
				if(nnodeList != null && nnodeList.size()>0){
					String newFileDir =  fileDir+"\\"+reqMap.get("RQ.RQID").toString();
					String newSvnModelPath = svnModelPath+"/"+reqMap.get("RQ.RQID").toString();
					commitReqTree(nnodeList,newFileDir.trim(),json,newSvnModelPath.trim(),level);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	public JSONObject commitReqFile(JSONObject req,String reqId,String fileDir,JSONObject json,String svnModelPath){
		try {
			String excelName = "REQ_"+reqId +".xls";
		
			req.put("fileName", excelName);
			
			//文件路径
			String fileRootPath = fileDir+"\\"+reqId;
			//完整路径
			String excalPath = fileRootPath+"\\"+excelName;
			//svnPath
			String excalSvnPath = svnModelPath+"/"+reqId;
			String svnRootPath = excalSvnPath+"/"+excelName;
			
			File excelFile = new File(fileRootPath+"\\"+excelName);
			
			if(excelFile.exists()){
				// The old bytes are read before saveJson overwrites the file; reading afterwards
				// would hand doCommit two identical versions.
				byte[] oldData = Files.readAllBytes(excelFile.toPath());
				excelWriter.saveJson(req, fileRootPath);
				svnClient.init();
				InputStream oldIo = new ByteArrayInputStream(oldData);
				InputStream io = new FileInputStream(excalPath);
				svnClient.doCommit(excalSvnPath, svnRootPath, oldIo, io);
				json.put("info", "提交成功！");
			}else{
				// With no local file, nothing is committed and only this message is returned.
				json.put("info", "需求尚未添加！");
			}
		}catch(Exception e){
			e.printStackTrace();
			String eToString = "doCommit is fail " + e.getMessage();
			logger7.error(eToString);
			json.put("error", eToString);
		}
		
		return json;
	}
	
	/**
	 * 检出指定目录需求
	 * @return
	 */
	public JSONObject checkout(JSONObject reqVersion,String path)
			throws TestCenterException{
		
		JSONObject json = new JSONObject();
		String workingCopyPath = reqVersion.getString("workingCopyPath");
		
		Properties prop = new Properties();
		String svnUrl = "";
		String nodePath = reqVersion.getString("nodePath");
		try{
			// The properties file is opened from the path in SVNClientImpl.DEFAULT_CFG_DIR.
			prop.load(new FileInputStream(SVNClientImpl.DEFAULT_CFG_DIR));
			svnUrl = prop.getProperty("scm.url");
			
			if(nodePath != null && !nodePath.equals("")){
				svnUrl += "/" + reqVersion.getString("projectName") + "/" + reqVersion.getString("model") + "/" +nodePath;
			}
			
			String nodePath2  = nodePath.replace("/", File.separator);
			String reqPath = workingCopyPath+File.separator+reqVersion.getString("projectName")+File.separator+reqVersion.getString("model") + File.separator + nodePath2;
			File f = new File(reqPath);
			if(f.exists()){
				svnClient.setSVNClientManager();
				svnClient.doCheckout(workingCopyPath);
				JSONObject req = new JSONObject();
				
				req.put("projectId", path);
				req.put("isModify", "Not");
				req.put("req",excelWriter.readJsonArray(reqPath));
				Object bb = null;
				// A non-null return from restoreReqs is shown to the caller as the requirement
				// that could not be restored.
				bb = dao.restoreReqs(req);
				if(bb != null){
					json.put("info", "检出完成，无法还原需求:"+ bb +"!");
				}else{
					json.put("info", "检出完成，还原成功！");
				}
			}else{
				json.put("info", "非版本管理需求，无法检出！");
			}
		}catch(Exception e){
			String eToString = "doCheckout is fail " + e.getMessage();
			logger7.error(eToString);
			// Unlike the other methods, a failure here is reported under "info", not "error".
			json.put("info", eToString);
		}
		
		return json;
	}
	
}
