/*
 * Wraps the notice data-access service so that notices can be saved, updated, listed and deleted
 * together with their attached files on disk. Each public method parses string ids to int, calls
 * the DAO, and catches exceptions, logging them and returning 0, false, null or a partly filled
 * JSON object instead of throwing. Deletion paths all go through checkNotice: the caller builds a
 * JSONObject holding projectId, noticeId, flag and directory, and checkNotice removes the files
 * and then runs a delete statement through importNotice. listNotices also runs this cleanup before
 * it reads the list.
 */
package com.ixvavex.testcenter.service.impl;

import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.model.NoticeFileModel;
import com.ralrivo.tc.model.NoticeModel;
import com.ixvavex.testcenter.service.NoticeService;
import com.ixvavex.testcenter.service.inter.TcNoticeService;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.ixvavex.testcenter.exception.TestCenterException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 
 * <p>Title: NoticeServiceImpl</p>
 */
public class NoticeServiceImpl implements TcNoticeService  {

	private final TableNames noticeManager = DaoFactoryImpl.getInstance().getTableNames(); // 引用模块接口类
	/**
	 * Obtained once per instance from the module locator; every method here goes through it.
	 */
	protected NoticeService noticeDao = ModuleLocator.getInstance().getNoticeService();
	private Logger logger = Logger.getLogger(NoticeServiceImpl.class);
	/**
	 * 
	 * <p>添加公示</p>
	 * @param notice  公示
	 * @return    返回 公式id
	 */
	@Override
	public int saveNotice(NoticeModel notice) throws TestCenterException {
		
		// Stays 0 if saveNotice throws; if a later step throws, the id already saved is still
		// returned.
		int   noticeId = 0;
		try {
			  noticeId = noticeDao.saveNotice(notice);
			  // After the notice row exists, a file record keyed by the new notice id and the same
			  // project id is built and handed to hasFile.
			  NoticeFileModel noticeFile = new NoticeFileModel();
			  noticeFile.setProjectId(notice.getProjectId());
			  noticeFile.setNoticeId(noticeId);
			  noticeDao.hasFile(noticeFile);
		} catch (Exception e) {
			String strError = "addNotice is fail " + e.getMessage();
			logger.error(strError);
		}
		return noticeId;
	}
	
	
	/**
	 * 
	 * <p>删除公式</p>
	 * @param noticeId     公式id
	 * @param directory    文件存放目录
	 * @return
	 */
	@Override
	public boolean deleteNotice(String projectId,String noticeId, String directory) throws TestCenterException{
		
		JSONObject json = new JSONObject();
		try {
			int  ltmpId     = Integer.valueOf(projectId);
	        int  reqId      = Integer.valueOf(noticeId);
			// A non-numeric projectId or noticeId throws NumberFormatException before any DAO
			// call, which yields false.
			noticeDao.markRead(ltmpId, reqId);
			json.put("noticeId",reqId);
			json.put("projectId",ltmpId);
			// Flag 2 makes checkNotice take the branch that looks up the notice's first file
			// record and deletes its files from directory.
			json.put("flag",2);
			json.put("directory",directory);
		    // True is returned whenever checkNotice completes without throwing, whatever boolean
		    // it returns.
		    checkNotice(json);
		} catch (Exception e) {
			String strError = "deleteNotice is fail " + e.getMessage();
			logger.error(strError);
			return false;
		}
		return true;
	}
	
	/**
	 * 
	 * <p>批量删除公示</p>
	 * @param projectId  工程id
	 * @param noticeIds  公式id列表
	 * @return
	 */
	@Override
	public boolean publishNotice(String projectId,List noticeIds,String directory) throws TestCenterException{
		
		try {
			 JSONObject json   = null;
		     int  ltmpId       = Integer.valueOf(projectId);
		     // assignNotices runs for the whole list before any file cleanup; if one id later
		     // fails to parse, the loop stops, earlier notices stay processed, and false is
		     // returned.
		     noticeDao.assignNotices(ltmpId,noticeIds);
		     for(int i=0;i<noticeIds.size();i++){
		    	 json = new JSONObject();
				 // Each element is converted through toString, so Integer or String ids both work,
				 // for example "12" or 12 both become 12.
				 json.put("noticeId",Integer.valueOf(noticeIds.get(i).toString()));
				 json.put("projectId",ltmpId);
				 json.put("flag",2);
				 json.put("directory",directory);
			     checkNotice(json);
		     }
		} catch (Exception e) {
			String strError = "deleteNotice is fail " + e.getMessage();
			logger.error(strError);
			return false;
		}
		return true; 
	}
	
	/**
	 * 
	 * <p>byId处理数据</p>
	 * @param projectId        工程id
	 * @param noticeId         公示id
	 * @return                 返回公示详情
	 * @throws Exception
	 */
	@Override
	public NoticeModel findNotice(String projectId,Integer noticeId) throws Exception {
		
		try {
			int  ltmpId       = Integer.valueOf(projectId);
			// A parse failure or DAO exception is logged and the method returns null, so callers
			// must check for null.
			return noticeDao.queryNoticeById(ltmpId,noticeId);
		} catch (Exception e) {
		    String strError = "queryNoticeById is fail " +e.getMessage();
		    logger.error(strError);
		}
		return null;
	}
	
	/**
	 * 
	 * <p>修改公示</p>
	 * @param notice           公示
	 * @return                  true
	 * @throws TestCenterException
	 */
	@Override
	public boolean updateNotice(NoticeModel notice) throws TestCenterException{
		
		try {  
			noticeDao.updateNotice(notice);
		}catch (Exception e) {
			String strError = "updateNotice is fail " + e.getMessage();
			logger.error(strError);
			return false;
		}
		return true;
	}
	
	/**
	 * 
	 * <p>查询公示列表</p>
	 * @param projectId           工程id
	 * @return                     返回公示列表
	 * @throws TestCenterException
	 */
	@Override
	public JSONObject queryNotice(String projectId) throws TestCenterException{
		
		JSONObject result   = new JSONObject();
		// Parsed outside the try block, so a non-numeric projectId throws NumberFormatException to
		// the caller rather than being logged.
		int  projectId_num  = Integer.valueOf(projectId);
		try {
			     // If listNotices throws, the returned object has no "objList" key at all.
			     result.put("objList", noticeDao.listNotices(projectId_num));
			} catch (Exception e) {
				String strError = "queryNotice is fail " + e.getMessage();
				logger.error(strError);
			}
		return result;
	}
	
	
	/**
	 * 
	 * <p>查询公示列表</p>
	 * @param projectId           工程id
	 * @param directory           文件存放目录
	 * @return                     返回公示列表
	 * @throws TestCenterException
	 */
	@Override
	public List listNotices(String projectId,String directory) throws TestCenterException {
		    
	   JSONObject result      = new JSONObject();		
	   List  noticeArr        = new ArrayList();
	   try {
			int  pId  = Integer.valueOf(projectId);
			// Before listing, checkNotice runs with noticeId 0 and flag 2 for this project and
			// directory.
			result.put("noticeId",0);
			result.put("projectId",pId);
			result.put("flag",2);
			result.put("directory",directory);
			checkNotice(result);
			List rs = noticeDao.listNotices(pId);
			for(Iterator it =rs.iterator();it.hasNext();){
				// Each row is a Map; a missing key makes toString throw NullPointerException, and
				// then the whole method returns null instead of a partial list.
				Map model  = (Map)it.next();
				NoticeModel  noticeModel  = new NoticeModel();
				noticeModel.setPkId(Integer.valueOf(model.get("id").toString()));
				noticeModel.setTitle(model.get("title").toString());
				noticeModel.setContent(model.get("content").toString());
				noticeModel.setSignificance(Integer.valueOf(model.get("significance").toString()));
				noticeModel.setStatus(Integer.valueOf(model.get("status").toString()));
				String  createData = model.get("createdDate").toString();
				// createdDate is read as text, parsed by CommonUtils.parseShortDate and turned
				// into a Timestamp through its millisecond value.
				noticeModel.setCreatedDate(new java.sql.Timestamp(CommonUtils.parseShortDate(createData).getTime()));
				noticeModel.setUserName(model.get("createdUser").toString());
				noticeArr.add(noticeModel);
			}
		} catch (Exception e) {
			String strError = "queryNotice is fail " + e.getMessage();
			logger.error(strError);
			return null;
		}
		return noticeArr;
	}
	
	
	/**
	 * 
	 * <p>保存文件</p>
	 * @param noticeFile     文件信息
	 */
	@Override
	public int saveNoticeFile(NoticeFileModel noticeFile){
		return noticeDao.addNoticeFile(noticeFile);
	}
	
	/**
	 * 
	 * <p>删除公示文件</p>
	 * @param options  条件
	 * @return
	 */
	@Override
	public boolean checkNotice(JSONObject options){
		
		// getInt and getString throw if a required key is absent: flag 2 needs noticeId and
		// directory, any other flag needs filepath and fileId.
		int  pId         = options.getInt("projectId");
		String fileName  = "";
		String filePath  = "";
		String strError  = null;
		File   file      = null;
		if( options.getInt("flag") == 2 ){
			// The "sql" and "id" keys written here change the caller's JSONObject; importNotice
			// reads them to run the delete.
			options.put("sql", "delete from tc_notice_file where tc_notice_id=? and project_id=?");
			options.put("id",options.getInt("noticeId"));
			List rslts = noticeDao.listNoticeRange(options.getInt("noticeId"), pId);
			if( rslts.size() > 0 ){
				// The path is plain string concatenation, so a separator must come from directory
				// or the stored path, e.g. "/data/up" + "/notice/3" gives "/data/up/notice/3".
				file = new File( options.getString("directory") + ((NoticeFileModel)rslts.get(0)).getFilePath());
				if(file.isDirectory()){
					// Only direct children are deleted, then the entry itself; listFiles may
					// return null, which the check below handles.
					File[] files = file.listFiles();
				    if (files != null && files.length != 0) { 
				    	for(int i=0;i<files.length;i++){
				    		 files[i].delete();
				    	}
				    }  
				}
				file.delete();
			}
		}
		else {
			options.put("sql", "delete from tc_notice_file where id=? and project_id=?");
			filePath = options.getString("filepath");
		    options.put("id",options.getInt("fileId"));
		    // In this branch filepath is used as given, not joined with any directory.
		    file     = new File(filePath);
		    if(file.exists()){
		    	file.delete();
		    }
		}
		return noticeDao.importNotice(options); 
	}
	
	/**
	 * 
	 * <p>查找公示文件列表</p>
	 * @return
	 */
	@Override
	public List listNoticePage(int projectId,int pageCount){
		// projectId and pageCount go straight to listNoticeRange in this order.
		return noticeDao.listNoticeRange(projectId, pageCount);
	}
	
	/*
	 *  (non-Javadoc)
	 * @see com.ixvavex.testcenter.service.inter.TcNoticeService#listNoticeByType(int, int)
	 */
	@Override
	public List listNoticeByType(int projectId,int pageCount){
		 String post    = "_";
		 List  fileList = new ArrayList();
		 List  tmpLst   = noticeDao.listNoticeRange(projectId, pageCount);
		 Map   map      = null;
		 int   seq      = 1;
		 for(int i=0;i<tmpLst.size();i++ ){
			 map = new HashMap();
			 // A running suffix starting at 1 is appended, so two records with path "a/b" become
			 // "a/b_1" and "a/b_2".
			 map.put("filepath", ((NoticeFileModel)tmpLst.get(i)).getFilePath() + post + seq++);
			 map.put("filename", ((NoticeFileModel)tmpLst.get(i)).getFilename());
			 fileList.add(map);
		 }
		return fileList;
	}
}
