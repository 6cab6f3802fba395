/*
 * Serves requirement-management requests. Each public method reads request fields from a
 * JSONObject, calls reviewItemDao or one of the DataServices DAOs, and replies with JSON that
 * carries a "flag" and, on failure, an "errorInfo" key. Edits are logged: before saving, request
 * values are compared with the stored ones, and each difference becomes an ArticleModel or
 * IdNameModel history entry that is written together with the requirement. Saved filters are
 * turned into SQL condition fragments, and the matching rows are rebuilt into a tree of tier-coded
 * nodes. The methods share the filterId set in the constructor and a page service that is created
 * on first use; locking, review status, Word export and deletion of attachment and HTML files
 * complete the set.
 */
package com.lormeria.cbod.flex.requirement;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.AttriButeTable;
import com.hibernate.mapping.AttriButeValue;
import com.ixvavex.manualtest.dao.module.ReqFilter;
import com.ixvavex.manualtest.dao.module.ReqFilterCondition;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.testcenter.excel.ResultNode;
import com.ixvavex.testcenter.service.PageService;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.ralrivo.tc.lang.LanguageBundle;
import com.ralrivo.tc.model.ArticleModel;
import com.ralrivo.tc.model.IdNameModel;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.lormeria.cbod.flex.api.ArgumentService;
import com.lormeria.cbod.flex.api.AttributeTableService;
import com.lormeria.cbod.flex.api.CaseService2;
import com.lormeria.cbod.flex.api.GuidelineDao;
import com.lormeria.cbod.flex.factory.DataServices;
import com.lormeria.cbod.flex.service.DetailService;
import com.lormeria.cbod.flex.word.WordConverter;
import com.lormeria.requirement.Requirement2;

import java.io.File;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class RequirementAction extends ReviewHandler implements DetailService{
	/**
	 * Each DAO field is taken from the DataServices singleton when the action object is
	 * constructed. The getter names do not match the field names, so check which getter feeds a
	 * field before changing it. reqDao serves the attribute-list queries; reqImpactDao,
	 * attributeDao and guidelineDao each serve only the methods that name them.
	 */
	private AttributeTableService reqDao=DataServices.getInstance().getReportDao();
	protected CaseService2 reqImpactDao=DataServices.getInstance().getAccountDao();
	private ArgumentService attributeDao=DataServices.getInstance().getRoleDao();
	private  GuidelineDao guidelineDao=DataServices.getInstance().getCustomerDao();
	/**
	 * Stays null until saveTestItem or queryTestItem first needs it, then is filled from a
	 * ModuleLocator and reused for the lifetime of this object.
	 */
	protected PageService testItemService=null;
	Logger logger=Logger.getLogger(RequirementAction.class);
	/**
	 * filterId is not declared in this class, so it is an inherited field. Setting it to 2 decides
	 * which attribute set findProjectAttributes, listAttributesPage and findModuleAttributes
	 * return for every call made from here.
	 */
	public RequirementAction(){
		this.filterId=2;
	}
	/**
	 * Returns null, not an empty array, when the DAO call or the JSON conversion throws. An empty
	 * array means the query succeeded but found no rows.
	 */
	public JSONArray listRequirements(int projectId,String projectName,Integer versionId){
		try {
			return toReqJsonArray(reviewItemDao.listRequirements(projectId,projectName,versionId),versionId);
		} catch (SQLException e) {
			logger.error(e.getMessage());
		}catch(Exception e){
			logger.error(e.getMessage());
		}
		return null;
	}
	/**
	 * Turns the requirement rows into tree-node JSON. Each node carries its id, label, parent,
	 * order, tier and lock fields, plus scene run counts. The counts need one extra DAO call per
	 * requirement, so a long list makes one query per row.
	 */
	@SuppressWarnings("unchecked")
	private JSONArray toReqJsonArray(Vector reqs,Integer versionId)throws Exception {
		JSONArray reqArray=new JSONArray();
		// Null and empty input both give an empty array, so callers never receive null from this
		// helper.
		if (reqs==null||reqs.size()==0) {
			return reqArray;
		}
		Requirement requirement=null;
		JSONObject oReq=null;
		for(Iterator<Requirement> it=reqs.iterator();it.hasNext();){
			requirement=it.next();
			oReq=new JSONObject();
			oReq.put("id", requirement.getRqid());
			oReq.put("label", requirement.getName());
			oReq.put("level", requirement.getLevel());
			oReq.put("parentId",requirement.getParentId());
			oReq.put("orderId",requirement.getOrderId());
			oReq.put("rqChildNo", requirement.getRqChildNO());
			oReq.put("createDate", CommonUtils.formatDateTime(requirement.getCreateDate()));
			oReq.put("tier", requirement.getTier());
			oReq.put("lockType", requirement.getLockType());
			oReq.put("lockUser",requirement.getRqLockUser());
			// The counter array is read by position: slot 0 is not run, slot 1 is success and slot
			// 2 is failure. That is why runFail takes results[2] and runSuccess takes results[1].
			// For example, {4,7,1} gives notRun 4, runSuccess 7, runFail 1.
			int[] results=reviewItemDao.countSceneRunStatesByDb(requirement.getRqid(), versionId);
			oReq.put("notRun", results[0]);
			oReq.put("runFail", results[2]);
			oReq.put("runSuccess", results[1]);
			oReq.put("hasWord", requirement.isHasWord());
			reqArray.add(oReq);
		}
		return reqArray;
	}


	/**
	 * Saves the basic fields of a Requirement2 and then its history. If the name was changed it
	 * must first pass isNameUnique. Any exception, including a missing JSON key, turns into flag
	 * false with "save_reqInfo_fail".
	 */
	public JSONObject saveRequirementInfo(JSONObject requirementObject,
			String language) {
		JSONObject requirementJSONObject=new JSONObject();
		requirementJSONObject.put("flag", true);
		try {
			String reqName=requirementObject.getString("reqname");
			String oldCovReqName=requirementObject.getString("oldCovReqName");
			Requirement2 requirement = new Requirement2();
			requirement.setRequirementId(requirementObject.getInt("reqId"));
			// coverageStatus carries the project id here. Later calls read it back through
			// getCoverageStatus() and pass it as the project argument to isNameUnique and
			// diffReqFields.
			requirement.setCoverageStatus(requirementObject.getString("projectId"));
			requirement.setPriorityName(requirementObject.getString("userName"));
			requirement.setLabel(requirementObject.getString("reqname"));
			// Priority, type and status arrive as display text and are stored as their index in
			// the option arrays for the request language. Text that is not in the array is stored
			// as whatever indexOfValue returns for a miss.
			requirement.setPriority(Requirement2.indexOfValue(requirementObject.getString("covProirity"),
					Requirement2.priorityOptions(language)));
			requirement.setType(Requirement2.indexOfValue(requirementObject.getString("covType"),
					Requirement2.typeOptions(language)));
			requirement.setDescription(requirementObject.getString("covDesc"));
			requirement.setStatus(Requirement2.indexOfValue(
					requirementObject.getString("covcover"), Requirement2.statusNames));
			requirement.setRemark(requirementObject.getString("covTheme"));
			requirement.setAssignee(requirementObject.getString("covReqRBT"));
			// An unchanged name skips the uniqueness query. Otherwise the requirement's own
			// current name would count as a clash with itself.
			if (reqName.equals(oldCovReqName)) {
				Vector articles=diffReqFields(requirement, requirementObject.getString("reqId"),requirement.getCoverageStatus(),language);
				reviewItemDao.saveRequirementWithHistory(requirement, articles);
			} else {
				Boolean availabilty=reviewItemDao.isNameUnique(reqName,requirement.getCoverageStatus());
				if (availabilty.booleanValue()) {
					Vector articles=diffReqFields(requirement, requirementObject.getString("reqId"),requirement.getCoverageStatus(),language);
					reviewItemDao.saveRequirementWithHistory(requirement, articles);
				} else {
					requirementJSONObject.put("flag", false);
					requirementJSONObject.put("errorInfo", "req_name_already_exist");// 重复的需求名
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			requirementJSONObject.put("flag", false);
			requirementJSONObject.put("errorInfo", "save_reqInfo_fail");// 保存需求基本信息失败
		}
		return requirementJSONObject;
	}

	/**
	 * Updates a requirement and records a history row for each changed field. The order is: load
	 * the stored requirement, reject a renamed sibling clash, diff the custom attributes, diff
	 * each basic field while writing the new value onto the loaded object, then save everything
	 * with updateRequirement in one call.
	 */
	public JSONObject saveRequirementAttributeInfo(JSONObject reqObject, String language) {
		JSONObject requirementObject = new JSONObject();
		Vector treeHistory = null;
		requirementObject.put("flag", true);
		try {
			int rqId = reqObject.getInt("reqId");
			int projectId = reqObject.getInt("projectId");
			String reqName = reqObject.getString("reqname");
			String oldReqName = reqObject.getString("oldName");
			String userName = reqObject.getString("userName");
			Requirement requirement = reviewItemDao
					.findRequirement(projectId, rqId);

			// The duplicate check runs only on rename, and it checks against the stored
			// requirement's parent and the project. A clash returns at once, before anything is
			// written.
			if (!reqName.equals(oldReqName)){
				if(reviewItemDao.existsRequirementName(reqName, requirement.getParentId(),projectId)){
					requirementObject.put("flag", false);
					requirementObject.put("errorInfo", "req_name_already_exist");// 重复的需求名
					return requirementObject;
				}
			}
			// The attribute map is passed through applyAttributeValues with the request before
			// diffAttributeProjects compares it with the stored values. The same map is later
			// handed to updateRequirement. When findProjectAttributes returns null, no attribute
			// history is built and null is passed on.
			Map attriButeProjects = reviewItemDao.findProjectAttributes(projectId,filterId);
			if (attriButeProjects != null) {
				applyAttributeValues(reqObject,attriButeProjects);
				Map abValues=reviewItemDao
						.findRequirementAttributes(rqId, projectId);
				if(abValues!=null){
					treeHistory=diffAttributeProjects(attriButeProjects,rqId,projectId,userName,abValues);
				}
			} 
			// The mender must be set before any buildHistory call, because buildHistory copies
			// getRqLastMender() into each entry. This way every history row names the user who
			// made this edit.
			requirement.setRqLastMender(userName);
			// reqImpact is overwritten on every save and never produces a history entry.
			requirement.setReqImpact(reqObject.getInt("reqImpact"));;
			requirement.setRqLastModifiedDate(CommonUtils.nowTimestamp());
			if(treeHistory==null){
				treeHistory=new Vector();
			}
			if (!reqName.equals(oldReqName)) {
				treeHistory.add(buildHistory(requirement,LanguageBundle.translate("tcrequimentServiceImpl.reqName", language), oldReqName,reqName));
				requirement.setName(reqName);
			}
			// Long remarks are shortened only in the history text; the full new remark is still
			// stored. For example, a 30-character remark is logged as its first 22 characters plus
			// "...", which is 25 characters. A null stored remark is logged as an empty string.
			if(!reqObject.getString("covDesc").equals(requirement.getRemark())){
				String values1=requirement.getRemark()==null?"":requirement.getRemark();
				if(values1.length()>25){
					values1=values1.substring(0, 22).concat("...");
				}
				String values2=reqObject.getString("covDesc");
				if(values2.length()>25){
					values2=values2.substring(0, 22).concat("...");
				}
				treeHistory.add(buildHistory(requirement,LanguageBundle.translate("tcrequimentServiceImpl.remark", language), values1,values2));
				requirement.setRemark(reqObject.getString("covDesc"));
			}
			int reqState=reqObject.getInt("reqState");
			// The old and new states are logged by their localized names. Both values index the
			// array from getStatusNames, so a state outside that array throws and the whole save
			// reports "save_reqInfo_fail".
			if (reqState!= requirement.getRqState().intValue()) {
				String fieldValue=LanguageBundle.translate("tcrequimentServiceImpl.state", language) ;
				String para1=null,para2=null;
				treeHistory.add(buildHistory(requirement,fieldValue,RequirementFileHandler.getStatusNames(language)[requirement.getRqState().intValue()],RequirementFileHandler.getStatusNames(language)[reqState]));
				requirement.setRqState(reqState);
			}
			String reqRbt=reqObject.getString("reqRbt");
			// RBT is compared as plain text, and its label is the literal "RBT" rather than a
			// translated name.
			if (!reqRbt.equals(requirement.getReqRBT())) {
				treeHistory.add(buildHistory(requirement,"RBT", requirement.getReqRBT(),reqRbt));
				requirement.setReqRBT(reqRbt);
			}
			// Same indexing rule as state: both the stored and the requested priority must be
			// valid indexes into the getPriorityNames array for the language.
			int priority=reqObject.getInt("priority");
			if (priority!= requirement.getPriority().intValue()) {
				String fieldValue=LanguageBundle.translate("tcrequimentServiceImpl.priority", language) ;
				String para1=null,para2=null;
				treeHistory.add(buildHistory(requirement,fieldValue, RequirementFileHandler.getPriorityNames(language)[requirement.getPriority().intValue()],RequirementFileHandler.getPriorityNames(language)[priority]));
				requirement.setPriority(priority);
			}
			
			// The requirement row, the attribute map and all history entries go to the DAO in this
			// single call. Nothing is written before this point, so an early return or exception
			// leaves the stored data unchanged.
			reviewItemDao.updateRequirement(requirement, attriButeProjects,
					treeHistory);
			requirementObject.put("lastMender", requirement.getRqLastMender());
			requirementObject.put("lastModifiedDate", CommonUtils.formatDateTime(requirement.getRqLastModifiedDate()));
		} catch (Exception e) {
			e.printStackTrace();
			requirementObject.put("flag", false);
			requirementObject.put("errorInfo", "save_reqInfo_fail");// 保存需求基本信息失败
		}
		return requirementObject;
	}

	/**
	 * Builds one history entry. content holds the old value, author holds the new value and title
	 * holds the field label. The user and project come from the requirement, so its mender must
	 * already be set.
	 */
	private ArticleModel buildHistory(Requirement requirement,String fieldName,String values1,String values2){
		ArticleModel model=new ArticleModel();
		model.setSequence(requirement.getRqid());
		model.setUserName(requirement.getRqLastMender());
		model.setContent(values1);
		model.setAuthor(values2);
		model.setProjectId(requirement.getProjectId());
		model.setCreatedDate(CommonUtils.nowTimestamp());
		model.setTitle(fieldName);
		return model;
	}
	/**
	 * Maps each attribute id to its display name for the list selected by filterId. If two rows
	 * share an id, the later one wins.
	 */
	private Map getAttributeNames(int projectId)throws SQLException{
		Map namesMap=new HashMap();
		List list=reqDao.listAttributesPage(projectId, filterId);
		AttriButeTable table=null;
		for(Iterator it=list.iterator();it.hasNext();){
			table=(AttriButeTable)it.next();
			namesMap.put(table.getId(),table.getAbName());
		}
		return namesMap;
	}
	/**
	 * Matches new attribute values to old ones by attribute id. It returns one history entry per
	 * changed value, and trims newAttributeValues down to the changed entries only. Both lists are
	 * changed in place. Any exception is logged at debug level and gives null.
	 */
	private Vector diffAttributeValues(List<AttriButeValue> oldAttributeValues,int rqId,int projectId,String userName,List<AttriButeValue> newAttributeValues,Map abNames){
		Vector<ArticleModel> history=new Vector<ArticleModel>();
		AttriButeValue abValue=null,oldAbValue=null;
		ArticleModel model=null;
		boolean exists=false;
		try{
		Timestamp date=CommonUtils.nowTimestamp();
			for(int i=0;i<newAttributeValues.size();i++){
				abValue=newAttributeValues.get(i);
				exists=false;
				for(int j=0;j<oldAttributeValues.size();j++){
					oldAbValue=oldAttributeValues.get(j);
					// A matched old value is removed from oldAttributeValues, so later new values
					// cannot match it again.
					if(oldAbValue.getAttributeId().intValue()==abValue.getAttributeId().intValue()){
						if(!oldAbValue.getAbValue().equals(abValue.getAbValue())){
							model=new ArticleModel();
							model.setSequence(rqId);
							model.setUserName(userName);
							model.setContent(oldAbValue.getAbValue());
							model.setAuthor(abValue.getAbValue());
							model.setProjectId(projectId);
							model.setCreatedDate(date);
							model.setTitle((String)abNames.get(oldAbValue.getAttributeId()));
							history.add(model);
							// The new entry is overwritten with the stored value, so the list
							// returned to the caller holds database values.
							abValue.setAbValue(oldAbValue.getAbValue());//作为返回值，将数据库中值返回给客户端
							exists=true;
						}
						oldAttributeValues.remove(j);
						break;
					}
				}
				if(!exists){
					// Entries with no old match, or with an equal value, are removed. The i--
					// keeps the next element from being skipped. Example: new [A=1, B=2] and old
					// [A=1, B=3] leave one history row (3 to 2) and a list of [B=3].
					newAttributeValues.remove(i--);
				}
			}
			return history;
		}catch(Exception e){
			logger.debug(e.getMessage());
		}
		return null;
	}
	/**
	 * Compares each project attribute's current value with the stored value under the same key.
	 * Each difference becomes a history entry: content is the stored value, author is the project
	 * value, title is getAppName. Exceptions are logged at debug level and give null, which the
	 * caller replaces with an empty history.
	 */
	private Vector diffAttributeProjects(Map attributeProjects,int rqId,int projectId,String userName,Map abValues){
		Vector<ArticleModel> history=new Vector<ArticleModel>();
		AttriButeProject attriButeProject=null;
		ArticleModel model=null;
		try{
		Timestamp date=CommonUtils.nowTimestamp();
			// Keys are visited from 1 to abValues.size(), and the int is boxed to Integer for the
			// map lookup. For example, three stored values mean keys 1, 2 and 3 are checked. Keys
			// with no AttriButeProject are skipped.
			for(int i=1;i<=abValues.size();i++){
				attriButeProject=(AttriButeProject)attributeProjects.get(i);
				if(attriButeProject!=null){
				if(!attriButeProject.getValue().equals(abValues.get(i))){
						model=new ArticleModel();
						model.setSequence(rqId);
						model.setUserName(userName);
						model.setContent((String)abValues.get(i));
						model.setAuthor(attriButeProject.getValue());
						model.setProjectId(projectId);
						model.setCreatedDate(date);
						model.setTitle(attriButeProject.getAppName());
						history.add(model);
					}
				}
			}
			return history;
		}catch(Exception e){
			logger.debug(e.getMessage());
		}
		return null;
	}
	/**
	 * Removes a requirement through the DAO, then deletes its attachment files and its exported
	 * HTML from disk. A non-null name returned by the DAO means the removal was refused: it is
	 * returned in both errorName and errorInfo, and no file is touched.
	 */
	public JSONObject deleteRequirement(JSONObject deleteObject , String language) {
		JSONObject requirementObject = new JSONObject();
		requirementObject.put("flag", true);
		try{
			int rqId=deleteObject.getInt("reqId");
			int projectId=deleteObject.getInt("projectId");
			String tier=deleteObject.getString("tier");
			String richTextFilePath=deleteObject.getString("path");
			String userName=deleteObject.getString("userName");
			List fileNames=new ArrayList();
			List deleteRqs=new ArrayList();
			
			String htmlRealPath=deleteObject.getString("htmlRealPath");
			// fileNames and deleteRqs start empty and are read after the call to decide which
			// files to delete. Only what the DAO puts into them is removed from disk.
			String errorName=reviewItemDao.removeRequirement(rqId, tier, projectId, fileNames, userName,language,deleteRqs);
			if(errorName!=null){
				requirementObject.put("flag", false);
				requirementObject.put("errorName", errorName);
				requirementObject.put("errorInfo", errorName);
				return requirementObject;
			}else{
				deleteReqFiles(richTextFilePath, fileNames);
				deleteReqHtmlFiles(htmlRealPath, projectId+"", deleteRqs);
			}
		}catch(Exception e){
			logger.error(e.getMessage());
			requirementObject.put("flag", false);
			requirementObject.put("errorInfo", "delete_req_fail");// 删除需求基本信息失败
		}
		return requirementObject;
	}
	
	//删除需求的附件文件
	private void deleteReqFiles(String richTextFilePath,List fileNames){
		// Each name is resolved under richTextFilePath. The result of File.delete is ignored, so a
		// missing file is skipped silently.
		for(Iterator it=fileNames.iterator();it.hasNext();){
			new File(richTextFilePath,(String)it.next()).delete();
		}
	}
	//需求的自定义属性列表
	private JSONObject queryReqProperty(JSONObject reqObject){
		// Returns the attribute list for filterId as returnInfo. Only SQLException is caught here;
		// a missing projectId key makes other exceptions leave this method.
		JSONObject jo=new JSONObject();
		try {
			jo.put("returnInfo", JSONArray.fromObject(reqDao.listAttributesPage(reqObject.getInt("projectId"), filterId)));
			jo.put("flag", true);
		} catch (SQLException e) {
			jo.put("flag", false);
			logger.error(e.getMessage());
		}
		return jo;
	}
	/**
	 * Deletes, for each name, projectDir/name.html and projectDir/name.files. For example, root
	 * "/data", project "7" and name "12" give "/data/7/12.html" and the folder "/data/7/12.files".
	 */
	private void deleteReqHtmlFiles(String richTextFilePath,String projectId,List deleteRqs){
		File file=null;
		String absolutePath=richTextFilePath.concat(File.separator).concat(projectId).concat(File.separator);
		String fileName;
		for(Iterator it=deleteRqs.iterator();it.hasNext();){//删除文件
			fileName=(String)it.next();
			file=new File(absolutePath.concat(fileName).concat(".html"));
			file.delete();
			file=new File(absolutePath.concat(fileName).concat(".files"));
			// Only the first level of the .files folder is emptied. A nested sub-folder that is
			// not empty stays, and then the folder delete that follows fails without any signal.
			if(file.isDirectory()){
				for (String subFile : file.list()) {
					String filePath=file.getAbsolutePath()+File.separator+subFile;
					File childFile=new File(filePath);
					childFile.delete();
				}
				file.delete();
			}else{
				file.delete();
			}
		}
		// After the loop, file points at the last .files path, so its parent is the project
		// folder. That folder is removed only once it is empty. With no names to delete, file is
		// null and nothing else happens.
		if(file!=null&&file.getParentFile()!=null&&file.getParentFile().list()!=null&&file.getParentFile().list().length==0){//检测projectId目录下文件是否被全部删除，如果删除完毕，则删除该单独目录
			System.gc();
			file.getParentFile().delete();
		}

	}
	/**
	 * Creates a Requirement2 whose name must pass isNameUnique for the project. On success the new
	 * id is read back from requirement.getRequirementId(). Unlike the other handlers, an exception
	 * here returns null instead of a flag object.
	 */
	public JSONObject addRequirement(JSONObject baseObject){
		JSONObject requirementObject = new JSONObject();
		requirementObject.put("flag", true);
		try {
			Requirement2 requirement = new Requirement2();
			requirement.setLabel( baseObject.getString("reqName"));
			requirement.setStatus(0);
			requirement.setType(baseObject.getInt("type"));
			requirement.setTypeName("accessoryName");
			// The parentId from the request is stored through setOrderIndex.
			requirement.setOrderIndex(baseObject.getInt("parentId"));
			requirement.setLevel(baseObject.getInt("level"));
			requirement.setDescription(baseObject.getString("remark"));
			requirement.setPriority(baseObject.getInt("priority"));

			requirement.setRemark(baseObject.getString("reqTheme"));
			requirement.setReviewStatus(0);
			requirement
					.setCreateDate(CommonUtils.nowSqlDate());
			if(reviewItemDao.isNameUnique(baseObject.getString("reqName"),baseObject.getString("projectId"))){
				reviewItemDao.addRequirement(requirement, baseObject.getString("projectId"),baseObject.getString("userName"));
				requirementObject.put("flag", true);
				requirementObject.put("reqId", requirement.getRequirementId());
				return requirementObject;
			}else{
				requirementObject.put("flag", false);
				requirementObject.put("errorInfo", "req_name_already_exist");// 重复的需求名
				return requirementObject;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Inserts a full Requirement under a parent. The name must be free among that parent's
	 * children. Custom attribute values from the request go into the attribute map before
	 * insertRequirement. The new id, order and tier are then echoed back to the client.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject addRequirementAttribute(JSONObject reqObject) {
		JSONObject requirementObject = new JSONObject();
		requirementObject.put("flag", true);
		try {
			int projectId=reqObject.getInt("projectId");
			String reqName=reqObject.getString("reqName");
			Integer parentId=reqObject.getInt("parentId");
			// Duplicate names are checked against the parent and project from the request, so the
			// same name is allowed under a different parent.
			if(reviewItemDao.existsRequirementName(reqName, parentId,projectId )){
				requirementObject.put("flag", false);
				requirementObject.put("errorInfo", "req_name_already_exist");// 重复的需求名
				return requirementObject;
			}else{//进行插入操作
				int reqPriority=reqObject.getInt("reqPriority");
				int reqState=reqObject.getInt("reqState");
				String reqRBT=reqObject.getString("reqRBT");
				int orderId=reqObject.getInt("orderId");
				int addType=reqObject.getInt("addType");
				String tier=reqObject.getString("tier");
				Requirement requirement = new Requirement();
				requirement.setName(reqName);
				requirement.setAccessory("accessoryName");
				requirement.setType(0);
				requirement.setParentId(parentId);
				requirement.setLevel(reqObject.getInt("level"));
				requirement.setDescription(reqObject.getString("remark"));
				requirement.setRemark(reqObject.getString("remark"));
				requirement.setCreatedUser(reqObject.getString("userName"));
				requirement.setAuthor(reqObject.getString("userName"));
				requirement.setRqLastMender(requirement.getCreatedUser());
				requirement.setProjectId(projectId);
				requirement.setPriority(reqPriority);
				requirement.setRqState(reqState);
				requirement.setReqRBT(reqRBT);
				requirement.setTier("");
				requirement.setOrderId(orderId);
				
				requirement.setRqChildNO(0);// 子需求数量
				requirement.setTheme("");
				// This tier from the request replaces the empty tier set a few lines above, so the
				// empty value never reaches the DAO.
				requirement.setTier(tier);
				requirement.setReview(0);
				requirement
						.setCreateDate(CommonUtils.nowTimestamp());
				requirement.setRqLastModifiedDate(requirement.getCreateDate());
				Map attriButeProjects=null;
				attriButeProjects = reviewItemDao.findProjectAttributes(
						projectId,filterId);
				if (attriButeProjects != null) {
					applyAttributeValues(reqObject,attriButeProjects);
				} 
				// addType is passed through unchanged. The orderId and tier in the reply are read
				// from the requirement object after this call returns.
				int rqId=reviewItemDao.insertRequirement(requirement,
						attriButeProjects,addType);					
				requirementObject.put("flag", true);
				requirementObject.put("reqId", rqId);
				requirementObject.put("orderId", requirement.getOrderId());
				requirementObject.put("tier", requirement.getTier());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			requirementObject.put("flag", false);
			requirementObject.put("errorInfo", "add_req_fail");// 保存需求基本信息失败
		}
		return requirementObject;
	}

	/**
	 * Returns the requirement's custom attribute values as {id: column index, value}, together
	 * with its basic fields and run counts. When findProjectAttributes returns null, returnInfo is
	 * null, but the basic fields are still filled.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject getAttributeByReqId(JSONObject projectObject) {
		int projectId=projectObject.getInt("projectId");
		int reqId=projectObject.getInt("reqId");
		JSONObject attriButeobject = new JSONObject();
		attriButeobject.put("flag", true);
		try {
			Map map = reviewItemDao.findProjectAttributes(projectId,filterId);
			JSONArray array = null;
			if (map != null) {
				array = new JSONArray();
				// The map from findProjectAttributes is passed to loadAttributeValues before its
				// entries are read. Each value is then taken from that same map.
				reviewItemDao.loadAttributeValues(map, reqId, projectId);
				Iterator it = map.entrySet().iterator();
				AttriButeProject attriButeProject = null;
				JSONObject arrayObj = null;
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					attriButeProject = (AttriButeProject) entry.getValue();
					arrayObj = new JSONObject();
					arrayObj.put("id", attriButeProject.getColumIndex());
					arrayObj.put("value", attriButeProject.getValue());
					array.add(arrayObj);
				}
			}

			Requirement requirement = reviewItemDao.findRequirement(projectId,
					reqId);
			attriButeobject.put("remark", requirement.getRemark());
			attriButeobject.put("reqState", requirement.getRqState());
			attriButeobject.put("priority", requirement.getPriority());
			attriButeobject.put("rqRbt", requirement.getReqRBT());
			attriButeobject.put("createdUser", requirement.getCreatedUser());
			attriButeobject.put("createDate", CommonUtils.formatDate(requirement.getCreateDate()));
			attriButeobject.put("rqLastMender", requirement.getRqLastMender());
			attriButeobject.put("rqLastModifiedDate", CommonUtils.formatDate(requirement
					.getRqLastModifiedDate()));
			// The same counter order as in toReqJsonArray applies: 0 is not run, 1 is success, 2
			// is failure.
			int[] results = reviewItemDao.countSceneRunStatesByDb(reqId, projectId);
			attriButeobject.put("notRun", results[0]);
			attriButeobject.put("runFail", results[2]);
			attriButeobject.put("runSuccess", results[1]);
			attriButeobject.put("returnInfo", array);
		} catch (Exception e) {
			e.printStackTrace();
			attriButeobject.put("flag", false);
			attriButeobject.put("errorInfo", "get_AttributeValue_fail");// 获取自定义属性值信息失败
		}
		return attriButeobject;
	}
	//需求标签接口
	public JSONArray getRequirementGroups(Integer projectId){
		// Each set name is used as both label and id. On failure the error is logged and an empty
		// or partly filled array is returned; no flag is set.
		JSONArray array=new JSONArray();
		try {		
			Vector list=reviewItemDao.listAllSets(projectId.toString());
			JSONObject jo;
			for(int i=0;i<list.size();i++){			
				jo =new JSONObject();
				jo.put("label", ((String)list.get(i)).toString());
				jo.put("id", ((String)list.get(i)).toString());
				array.add(jo);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return array;
	}
	//按版本查询需求列表接口
	@SuppressWarnings("unchecked")
	public JSONObject getRequirementsByVersionId(JSONObject projectObject){
		// Returns {reqId, name} pairs built from DAO rows, where slot 0 is the id and slot 1 is
		// the name. A null list from the DAO gives returnInfo null with flag true.
		JSONObject attriButeobject = new JSONObject();
		attriButeobject.put("flag", true);
		try{
			Integer projectId=projectObject.getInt("projectId");
			Integer versionId=projectObject.getInt("versionId");
			List reqList=reviewItemDao.listLatestPlanRequirements(projectId,versionId);
			JSONArray returnArray=null;
			if(reqList!=null){
				returnArray=new JSONArray();
				JSONObject returnObject=null;
				for(Iterator<Object[]> it=reqList.iterator();it.hasNext();){
					Object[] objs=it.next();
					returnObject=new JSONObject();
					returnObject.put("reqId", objs[0]);
					returnObject.put("name", objs[1]);
					returnArray.add(returnObject);
				}
			}
			attriButeobject.put("returnInfo", returnArray);
		}catch(Exception e){
			logger.error(e.getMessage());
			attriButeobject.put("flag", false);
		}
		
		return attriButeobject;
	}
	//查询自定义属性
	@SuppressWarnings("unchecked")
	public JSONArray getSceneByReqIds(JSONObject attributeObject){		
		// Passes the whole request object to the DAO. Errors are logged and an empty array is
		// returned, so callers cannot tell a failure from "no results".
		JSONArray array =new JSONArray();
		try {
			array=attributeDao.listAttributeBinding(attributeObject,attributeObject.getInt("projectId"));
		} catch (Exception e) {
			logger.error(e.getMessage());
		}		
		return array;
	}
	//查询自定义属性值
	@SuppressWarnings("unchecked")
	public JSONArray queryCaseByScene(JSONObject attributeObject){		
		// Same pattern as getSceneByReqIds: the DAO result is cast to JSONArray, and failures give
		// an empty array.
		JSONArray array =new JSONArray();
		try {
			array=(JSONArray) attributeDao.listAttributeValues(attributeObject,attributeObject.getInt("projectId"));
		} catch (Exception e) {
			logger.error(e.getMessage());
		}		
		return array;
	}
	
	/**
	 * Builds a TestCaseNode from group, name, version and desc, then imports the listed case ids
	 * as strings. Without "detail", nothing is imported but flag is still true.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject createTestSet(JSONObject testSetObject) {
		JSONObject obj = new JSONObject();
		try {
			TestCaseNode node = new TestCaseNode();
			node.setNodeName(testSetObject.getString("group"));
			node.setName(testSetObject.getString("name"));
			// trimOrDefault is given a single space as the fallback for version and summary.
			node.setVersion(CommonUtils.trimOrDefault(testSetObject.getString("version"), " "));
			node.setSummary(CommonUtils.trimOrDefault(testSetObject.getString("desc"), " "));
			
			JSONArray detailArray = null;
			Vector v = null;

			if (testSetObject.get("detail") != null) {

				detailArray = JSONArray.fromObject(testSetObject.get("detail"));
				v = new Vector();
				JSONObject subObject;
				for (Iterator it = detailArray.iterator(); it.hasNext();) {
					subObject = (JSONObject) it.next();
					subObject.getString("caseId");
					v.add(subObject.getString("caseId"));
				}
				reviewItemDao.importTestCaseSet(node, v, testSetObject
						.getString("projectId"));
			}

			obj.put("flag", true);

		} catch (Exception e) {
			obj.put("flag", false);
			logger.info(" createGuidlineSet " + e.getMessage());
			obj.put("errorInfo", "create_set_fail");
		}
		return obj;
	}

	/**
	 * Collects the case ids from "detail" as Integers and creates a guideline set for the cycle
	 * given by cycleId. As in createTestSet, a missing "detail" key skips the DAO call and still
	 * reports flag true.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject createGuid(JSONObject testSetObject) {
		JSONObject requirementObject = new JSONObject();
		requirementObject.put("flag", true);
		try {
			String groupName=testSetObject.getString("group");
			String guildName=testSetObject.getString("name");
			String describe=testSetObject.getString("desc");
			int projectId=testSetObject.getInt("projectId");
			String creator=testSetObject.getString("userName");
			int versionId=testSetObject.getInt("cycleId");
			
			JSONArray detailArray = null;
			Vector v=null;
			if (testSetObject.get("detail") != null) {
				
				detailArray=JSONArray.fromObject(testSetObject.get("detail"));
				v = new Vector();
				JSONObject subObject;
				for (Iterator it = detailArray.iterator(); it.hasNext();) {
					subObject = (JSONObject) it.next();
					v.add(Integer.valueOf(subObject.getInt("caseId")));
				}
				guidelineDao.createGuidelineSet(groupName,guildName,describe,creator,v, versionId, projectId);
			}
			
		} catch (Exception e) {
			requirementObject.put("flag", false);
			logger.info(" createGuidlineSet " + e.getMessage());
			requirementObject.put("errorInfo", "create_set_fail");
		}
		return requirementObject;
	}
	/**验证测试单元
	 * @param pageObject
	 * @return
	 */
	public JSONObject saveTestItem(JSONObject pageObject){
		// Reports whether the page service accepts the JSON for the project. Any exception,
		// including failure to obtain the service, gives flag false.
		JSONObject returnObject=new JSONObject();
		try{
			// Lazy creation with no locking. Two threads calling at once on the same object can
			// each build a service, and the last assignment wins.
			if(testItemService==null){
				testItemService=new ModuleLocator().getPageService();
			}
			if(testItemService.verifyJson(pageObject, pageObject.getInt("projectId"))){
				returnObject.put("flag", true);
			}else{
				returnObject.put("flag", false);
			}
		}catch(Exception e){
			returnObject.put("flag", false);
			String errorStr="addTestItem is fail "+e.getMessage();
			logger.error(errorStr);
		}
		return returnObject;
	}
	/**
	 * Lists pages for one requirement. Errors are logged and an empty array is returned.
	 */
	public JSONArray queryTestItem(JSONObject pageObject){
		JSONArray returnArray=new JSONArray();
		try{
			if(testItemService==null){
				testItemService=new ModuleLocator().getPageService();
			}
			returnArray=(JSONArray)testItemService.listPage(pageObject.getInt("projectId"), pageObject.getInt("reqId"));
		}catch(Exception e){
			String errorStr="addTestItem is fail "+e.getMessage();
			logger.error(errorStr);
		}
		return returnArray;
	}
	/**查询需求的相关用例
	 * @param caseObject
	 * @return
	 */
	public JSONArray querySceneCase(JSONObject caseObject){
		// Returns the DAO result cast to JSONArray. Any failure, including a result that is not a
		// JSONArray, gives an empty array.
		JSONArray caseArray;
		try {
			caseArray = (JSONArray)reviewItemDao.querySceneCases(caseObject.getString("reqId"),
					caseObject.getString("projectId"));
		} catch (Exception e) {
			e.printStackTrace();
			caseArray=new JSONArray();
		}
		return caseArray;
	}
	/**解除需求与用例的关联
	 * @param relationObject
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public JSONObject unbindCase(JSONObject relationObject){
		// On failure, flag holds the string "unbind_case_fail" rather than false, so clients must
		// not read flag as a boolean here.
		JSONObject obj=new JSONObject();
		try {
			attributeDao.unbindCase(relationObject);
			obj.put("flag", true);
		} catch (Exception e) {
			logger.error("unbind_case_fail！");
			obj.put("flag", "unbind_case_fail");
		}
		return obj;
	}
	
	/**查询需求变动信息
	 * 
	 * 客户端拼出json字符：
	 * 		{"reqId":"11","projectId":"1","update_date":"2014-03-10 00:00:00"}
	 * 返回的json字符串格式：
	 * 		[{"updateField":"","intialValue":"","updateValue":"","updateAuthor":"","updateDate":""}]
	 */
	public JSONArray loadHistoryInfo(JSONObject reqObject){
		// Each history row is a five-element String array: field, old value, new value, author,
		// date. A row with fewer elements throws, and the whole result becomes an empty array.
		Vector reqHistory=null;
		JSONArray reqHistoryJA=null;
		try {
			reqHistory=reviewItemDao.getHistory(reqObject.getInt("reqId"), reqObject.getString("projectId"),
					reqObject.getString("update_date"));
			reqHistoryJA=new JSONArray();
			for(int i=0;i<reqHistory.size();i++){
				JSONObject jo =new JSONObject();
				jo.put("updateField", ((String[])reqHistory.get(i))[0]);	//变动字段名称
				jo.put("intialValue", ((String[])reqHistory.get(i))[1]);	//初始值	
				jo.put("updateValue", ((String[])reqHistory.get(i))[2]);	//修改后的值	
				jo.put("updateAuthor", ((String[])reqHistory.get(i))[3]);	//修改人	
				jo.put("updateDate", ((String[])reqHistory.get(i))[4]);		//修改时间
				reqHistoryJA.add(jo);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			reqHistoryJA=new JSONArray();
		}
		return reqHistoryJA;
	}
	
	
	/**删除需求变动信息
	 */
	public JSONObject deleteHistory(JSONObject reqHistoryObject){
		// As in unbindCase, a failure puts the string "delete_req_history_fail" into flag instead
		// of false.
		JSONObject obj=new JSONObject();
		try {
			reviewItemDao.deleteHistory(reqHistoryObject.getInt("reqId"), reqHistoryObject.getString("projectId"),
					reqHistoryObject.getString("update_date"));
			obj.put("flag", true);
		} catch (Exception e) {
			logger.error("delete req history fail!");
			obj.put("flag", "delete_req_history_fail");
		}
		return obj;
	}
	
	
	/**
	 * Does exactly the same as loadHistoryInfo, so changes to the row layout must be made in both
	 * methods.
	 */
	public JSONArray queryReqChanges(JSONObject reqObject){
		Vector reqHistory=null;
		JSONArray reqHistoryJA=null;
		try {
			reqHistory=reviewItemDao.getHistory(reqObject.getInt("reqId"), reqObject.getString("projectId"),
					reqObject.getString("update_date"));
			reqHistoryJA=new JSONArray();
			for(int i=0;i<reqHistory.size();i++){
				JSONObject jo =new JSONObject();
				jo.put("updateField", ((String[])reqHistory.get(i))[0]);	//变动字段名称
				jo.put("intialValue", ((String[])reqHistory.get(i))[1]);	//初始值	
				jo.put("updateValue", ((String[])reqHistory.get(i))[2]);	//修改后的值	
				jo.put("updateAuthor", ((String[])reqHistory.get(i))[3]);	//修改人	
				jo.put("updateDate", ((String[])reqHistory.get(i))[4]);		//修改时间
				reqHistoryJA.add(jo);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			reqHistoryJA=new JSONArray();
		}
		return reqHistoryJA;
	}
	/***
	 * 锁定需求，并获取评审人员名单
	 * @param reportObject
	 * @return
	 */
	public JSONObject addReviewer(JSONObject reportObject ,String language){
		// The reviewer list is fetched before the review status is set to "1". A failure of
		// updateReviewer leaves flag false and omits returnInfo. Only SQLException is caught, so
		// other exceptions reach the caller.
		JSONObject obj = new JSONObject();
		String reportId=reportObject.getString("fkid");
		String userName=reportObject.getString("userName"); 
		try {
			JSONArray reviews= listReviewItems(reportObject);
			
			if (updateReviewer(reportId, "1", 5, reportObject.getString("projectId"),userName,language)) {
				obj.put("flag",true);
				obj.put("returnInfo",reviews);
			} else {
				obj.put("flag", false);
			}
		} catch (SQLException e) {
			obj.put("flag", false);
			logger.info(" createReviewReqItems " + e.getMessage());
			obj.put("errorInfo", "add_reviewer_fail");
		}
		return obj;
	}
	/**结束评审
	 * @param reportObject
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public JSONObject clearAllReview(JSONObject reportObject,String language){
		// Clears the review records first, then resets the review status to "0". The boolean
		// returned by updateReviewer is not read, so flag stays true even when that step reports
		// false.
		JSONObject obj = new JSONObject();
		try {
			removeReview(reportObject);
			updateReviewer(reportObject.getString("fkid"),"0",5,reportObject.getString("projectId"),reportObject.getString("userName"),language);		
			obj.put("flag", true);
		} catch (Exception e) {
			obj.put("flag", false);
			logger.info(" deleteReview " + e.getMessage());
			obj.put("errorInfo", "rereview_fail");// 解除评审锁
		}
		return obj;
	}
	/**更新需求信息
	 * @param reqId
	 * @param reportValue
	 * @param reportField
	 * @param projectId
	 * @param userName
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public boolean updateReviewer(String reqId,String reportValue,int reportField,String projectId,String userName,String language){
		Requirement2 requirement = new Requirement2();
		requirement.setRequirementId(Integer.valueOf(reqId));
		requirement.setCoverageStatus(projectId);
		requirement.setPriorityName(userName);
		// Any other reportField value changes nothing, but the diff and save still run.
		switch (reportField) {
		case 3:
			requirement.setPriority(Integer.valueOf(reportValue));
			break;
		case 4:
			requirement.setType(Integer.valueOf(reportValue));
			break;
		case 5:
			requirement.setReviewStatus(Integer.valueOf(reportValue));
			break;
		}
		try {
			Vector articles=diffReqFields(requirement,reqId, projectId,language);
			 reviewItemDao.saveHistoryRecords(requirement,articles);
		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		}
		return true;
	}
	/**
	 * Loads the stored fields as a list read by position (0 name, 1 remark, 3 priority, 4 type, 5
	 * review status, 7 assignee, 8 description). It returns one IdNameModel per difference: id is
	 * the position, name is the stored value and description is the new value. An exception gives
	 * null.
	 */
	@SuppressWarnings("unchecked")
	private Vector diffReqFields(Requirement2 requirement,String reqId,
			String projectId,String language) {
		Vector articles=new Vector();
		try{
			List values=reviewItemDao.loadRequirementFields(Integer.parseInt(reqId), projectId,language);
			IdNameModel model;
			// Text fields are compared only when a label is set. updateReviewer never sets one, so
			// its diffs cover only priority, type and review status.
			if(requirement.getLabel()!=null){
				if(!requirement.getLabel().equals(values.get(0))){
					model=new IdNameModel();
					model.setId(0);
					model.setName(values.get(0).toString());
					model.setDescription(requirement.getLabel());
					articles.add(model);
				}
				if(!requirement.getRemark().equals(values.get(1))){
					model=new IdNameModel();
					model.setId(1);
					model.setName(values.get(1).toString());
					model.setDescription(requirement.getRemark());
					articles.add(model);
				}
				if(!requirement.getAssignee().equals(values.get(7))){
					model=new IdNameModel();
					model.setId(7);
					model.setName(values.get(7).toString());
					model.setDescription(requirement.getAssignee());
					articles.add(model);
				}
				if(!requirement.getDescription().equals(values.get(8))){
					model=new IdNameModel();
					model.setId(8);
					model.setName(values.get(8).toString());
					model.setDescription(requirement.getDescription());
					articles.add(model);
				}			
			}
			
			// Priority is compared by index. The stored text is turned into an index, and the new
			// index is turned back into text for the entry. For example, stored text at option 1
			// and new priority 2 give id 3, name = stored text, description = priorityOptions[2].
			if(requirement.getPriority()!=Requirement2.indexOfValue(values.get(3).toString(), Requirement2.priorityOptions(language))){
				model=new IdNameModel();
				model.setId(3);
				model.setName(values.get(3).toString());
				model.setDescription(Requirement2.priorityOptions(language)[requirement.getPriority()]);
				articles.add(model);
			}// 优先级
			if(requirement.getType()!=Requirement2.indexOfValue(values.get(4).toString(), Requirement2.typeOptions(language))){
				model=new IdNameModel();
				model.setId(4);
				model.setName(values.get(4).toString());
				model.setDescription(Requirement2.typeOptions(language)[requirement.getType()]);
				articles.add(model);
			}// 类型
			// The review status uses the fixed reviewStatusNames array, not a per-language one.
			// The new status must be a valid index into it.
			if(requirement.getReviewStatus()!=Requirement2.indexOfValue(values.get(5).toString(), Requirement2.reviewStatusNames)){
				model=new IdNameModel();
				model.setId(5);
				model.setName(values.get(5).toString());
				model.setDescription(Requirement2.reviewStatusNames[requirement.getReviewStatus()]);
				articles.add(model);
			}
			return articles;
		}catch(Exception e){
			logger.debug(e.getMessage());
		}
		
		return null;
	}
	/**
	 * Public entry point for queryReqProperty, with the same reply shape.
	 */
	public JSONObject queryReqAttribute(JSONObject reqObject){
		return queryReqProperty(reqObject);
	}
	/**
	 * Asks the DAO to rebuild cases for the requirement. Only the flag reports the outcome.
	 */
	public JSONObject copyReqPathToCase(JSONObject rqInfo) {
		JSONObject requirementObject = new JSONObject();
		requirementObject.put("flag", true);
		try {
			int rqId=rqInfo.getInt("reqId");
			int projectId=rqInfo.getInt("projectId");
			reviewItemDao.rebuildCases(rqId, projectId);
		} catch (Exception e) {
			requirementObject.put("flag", false);
			logger.error("copyReqPathToCase"+e.getMessage());
			requirementObject.put("errorInfo", "copy_reqPath_fail");
		}
		return requirementObject;
	}
	/**
	 * The literal 2 is passed through as the DAO's first argument. The result must be a JSONArray,
	 * or the cast throws and the reply reports queryReqBugList_fail.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject queryReqBugList(JSONObject bugInfo) {
		JSONObject requirementObject = new JSONObject();
		requirementObject.put("flag", true);
		try {
			int rqId=bugInfo.getInt("reqId");
			int projectId=bugInfo.getInt("projectId");
			JSONArray jsonArray=(JSONArray)reviewItemDao.querySceneCaseBugs(2, rqId, projectId);
			requirementObject.put("returnInfo", jsonArray);
		} catch (Exception e) {
			requirementObject.put("flag", false);
			logger.error("queryReqBugList"+e.getMessage());
			requirementObject.put("errorInfo", "queryReqBugList_fail");
		}
		return requirementObject;
	}
	/**
	 * Saves description content and reqImpact in a single DAO call.
	 */
	public JSONObject saveReqContent(JSONObject rqInfo) {
		JSONObject requirementObject = new JSONObject();
		requirementObject.put("flag", true);
		try {
			int reqId=rqInfo.getInt("reqId");
			int projectId=rqInfo.getInt("projectId");
			String content=rqInfo.getString("content");
			Integer reqImpact=rqInfo.getInt("reqImpact");
			reviewItemDao.updateRequirementDescription(reqId, reqImpact,projectId, content);
		} catch (Exception e) {
			requirementObject.put("flag", false);
			logger.error("saveReqContent"+e.getMessage());
			requirementObject.put("errorInfo", "saveReqContent_fail");
		}
		return requirementObject;
	}
	
	/**
	 * Converts the HTML content into a Word document that embeds the images found in it, uploads
	 * the document, and deletes the temporary file in the finally block whether the upload worked
	 * or not. Any image path that resolves outside the parent folder of basePath stops the export
	 * with flag false.
	 */
	public JSONObject saveWordReqContent(JSONObject rqInfo) {
		JSONObject requirementObject = new JSONObject();
		requirementObject.put("flag", true);
		File reqFile=null;
		try {
			int reqId=rqInfo.getInt("reqId");
			int projectId=rqInfo.getInt("projectId");
			String content=rqInfo.getString("content");
			String realPath=rqInfo.getString("path");
			Integer reqImpact=rqInfo.getInt("reqImpact");
			String imgPv=rqInfo.getString("url");
			String absolutePath=rqInfo.getString("basePath");
			// html keeps the original content for the converter, next to the text returned by
			// extractImages.
			String html=content;
			List srcList=new ArrayList();
			// srcList is filled with the distinct image src values from the body, in document
			// order.
			String processedContent=extractImages(content,srcList);
			String filePath;
			// The allowed root is the canonical parent of basePath, and a separator is added so a
			// sibling folder that shares its name as a prefix does not match.
			String baseDir=new File(absolutePath.concat("/").concat("..")).getCanonicalPath();
			String basePrefix=baseDir.endsWith(File.separator)?baseDir:baseDir.concat(File.separator);
			for(int i=0;i<srcList.size();i++){
				filePath=(String)srcList.get(i);
				// replaceAll reads imgPv as a regular expression, so any regex metacharacters in
				// the url are treated as patterns, not as literal text.
				filePath=filePath.replaceAll(imgPv, "");
				
				if(!filePath.startsWith("/")){
					filePath="/".concat(filePath);
				}
				// Each path is resolved as basePath/..[/src] and then made canonical. For example,
				// basePath "/srv/web/app" and src "img/a.png" give "/srv/web/img/a.png", which is
				// inside "/srv/web/". A src such as "../../x" resolves above that folder and is
				// rejected.
				filePath=absolutePath.concat("/").concat("..").concat(filePath);
				File file=new File(filePath);
				filePath=file.getCanonicalPath();
				if(!filePath.startsWith(basePrefix)){
					throw new IllegalArgumentException("invalid image path: "+srcList.get(i));
				}
				srcList.set(i, filePath);
			}
			// A null file from the converter means the conversion failed, and that case is
			// reported separately from exceptions.
			reqFile=new WordConverter().createDocFromHtml(realPath,processedContent, srcList,html);
			if(reqFile==null){
				requirementObject.put("flag", false);
				requirementObject.put("errorInfo", "saveReqContent fail");//需求转译成word失败
				return requirementObject;
			}
			reviewItemDao.uploadRequirementFile(reqId, reqImpact,projectId, reqFile);
			
		} catch (Exception e) {
			requirementObject.put("flag", false);
			logger.error("saveReqContent"+e.getMessage());
			requirementObject.put("errorInfo", "saveReqContent_fail");
		}finally{
			// The temporary Word file is removed after the upload, whether it succeeded or not. A
			// file that was never created is skipped.
			if(reqFile!=null&&reqFile.exists()){
				System.gc();
				reqFile.delete();
			}
		}
		return requirementObject;
	}
	// 收集正文中图片的src，图片标签先临时替换为占位标记，避免重复匹配，最后再还原
	private String extractImages(String html,List imagePathList){
		// Collects the distinct src values of img tags after "<body" and returns the text with the
		// tags restored. When there is no "<body", the whole text is searched.
		int posOfBody=html.indexOf("<body");
		if(posOfBody==-1){
			posOfBody=0;
		}
		// The head is split off so that images before the body are neither collected nor changed.
		String headContent=html.substring(0,posOfBody);
		String bodyContent=html.substring(posOfBody);
		String beforeImage,imageTag,restImageTag,tempString,imageSrc;
		while(true){
			int location=bodyContent.indexOf("<img ");
			if(location==-1){
				// Once no unprocessed tag is left, every placeholder marker is turned back into
				// "<img ", so the returned text matches the input.
				return headContent.concat(bodyContent).replaceAll("占位符img ", "<img ");
			}
			beforeImage=bodyContent.substring(0,location);
			imageTag=bodyContent.substring(location);
			// Each tag must close with "/>". Without it, position becomes 1, the src lookup on the
			// one-character tag throws, and saveWordReqContent reports saveReqContent_fail.
			int position=imageTag.indexOf("/>")+2;
			restImageTag=imageTag.substring(position);
			imageTag=imageTag.substring(0,position);
			// Replacing the tag opener with the placeholder stops the next indexOf from finding
			// the same tag again, and this is what ends the loop.
			imageTag=imageTag.replaceFirst("<img ", "占位符img ");
			bodyContent=beforeImage.concat(imageTag).concat(restImageTag);
			// The src value is the text between src=" and the next double quote. For example, two
			// tags with src="a.png" add "a.png" to the list only once.
			tempString=imageTag.substring(imageTag.indexOf("src=\"")+5);
			imageSrc=tempString.substring(0,tempString.indexOf("\""));
			if(!imagePathList.contains(imageSrc)){
				imagePathList.add(imageSrc);
			}
		}
	}
	/**
	 * Returns the stored description text as content. On failure the content key is left out.
	 */
	public JSONObject getReqContent(Integer reqId, Integer projectId){
		JSONObject requirementObject = new JSONObject();
		requirementObject.put("flag", true);
		try {
			String  content=reviewItemDao.getRequirementDescription(reqId, projectId);
			requirementObject.put("content",content);
		} catch (Exception e) {
			requirementObject.put("flag", false);
			requirementObject.put("errorInfo", "get_content_fail");
			logger.error(e.getMessage());
		}
		return requirementObject;
	}
	/**
	 * Case ids that are empty strings are skipped. The rest are read as ints and removed from
	 * impacts in one DAO call.
	 */
	public JSONObject cancelCaseImpact(JSONObject impactObject) {
		JSONObject jsobject=new JSONObject();
		jsobject.put("flag", true);
		try{
			JSONArray cases=impactObject.getJSONArray("caseIds");			
			Integer projectId=impactObject.getInt("projectId");
			@SuppressWarnings("rawtypes")
			List caseids= new ArrayList(cases.size());
			for( int i=0;i<cases.size();i++){	
				JSONObject errorjo=cases.getJSONObject(i);
				if(!("").equals(errorjo.getString("caseId"))){
					caseids.add(errorjo.getInt("caseId"));
				}
			}
			reqImpactDao.removeImpacts(caseids, projectId);
		}catch(Exception e){
			jsobject.put("flag", false);
			jsobject.put("errorInfo", "cancel_impact_fail");
			logger.error(e.getMessage());
		}
		
		return jsobject;
	}
	/**测试项目是否有锁
	 * @param reqObject
	 * @return
	 */
	public synchronized JSONObject checkLock(JSONObject reqObject,String language){
		JSONObject reqLockObject=new JSONObject();
		JSONObject reqInfo=null;
		try {
			reqInfo=reviewItemDao.getRequirementLock(reqObject);
			reqLockObject.put("flag", true);
			// Both branches require isEnableLock to be present and equal to 1. With locking off,
			// every request passes.
			if(reqInfo.get("isEnableLock")!=null&&reqInfo.getInt("isEnableLock")==1&&reqInfo.getInt("rqLockType")==0){
				//未锁,但启用了锁功能			
				reqLockObject.put("flag", false);
				reqLockObject.put("errorInfo",LanguageBundle.translate("tcrequimentServiceImpl.reqNotLock", language));
			}else if(reqInfo.get("isEnableLock")!=null&&reqInfo.getInt("isEnableLock")==1&&reqInfo.getInt("rqLockType")==1&&!reqObject.getString("userName").equals(reqInfo.getString("rqLockUser"))){//排除自已锁
				
				reqLockObject.put("flag", false);
				// The locker's name replaces the "{0}" marker in the translated message and is
				// also returned on its own as userName.
				reqLockObject.put("errorInfo",LanguageBundle.translate("tcrequimentServiceImpl.userReqLock", language).replaceAll("[{]0[}]", reqInfo.getString("rqLockUser")));
				reqLockObject.put("userName",reqInfo.getString("rqLockUser"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return reqLockObject;
	}
	/**
	 * Takes the lock for the requesting user unless another user already holds it. Unlike
	 * checkLock, isEnableLock is read without a presence test, so a missing key ends in the catch
	 * block with flag false.
	 */
	public JSONObject upLock(JSONObject reqObject,String language){
		JSONObject reqLockObject=new JSONObject();
		JSONObject reqInfo=null;
		try{
			reqInfo=reviewItemDao.getRequirementLock(reqObject);
			if(reqInfo.getInt("isEnableLock")==1&&reqInfo.getInt("rqLockType")==1&&!reqObject.getString("userName").equals(reqInfo.getString("rqLockUser"))){//排除自已锁
				
				reqLockObject.put("flag", false);
				Object[] value=null;
				reqLockObject.put("errorInfo",LanguageBundle.translate("tcrequimentServiceImpl.userReqLock", language).replaceAll("[{]0[}]", reqInfo.getString("rqLockUser")));
				reqLockObject.put("userName",reqInfo.getString("rqLockUser"));
			}else{//加锁
				// The request object itself is changed to carry rqLockUser before it is handed to
				// updateLock.
				reqObject.put("rqLockUser", reqObject.getString("userName"));
				reviewItemDao.updateLock(reqObject);
				
				reqLockObject.put("flag", true);
			}
		}catch(Exception e){
			reqLockObject.put("flag", false);
			e.printStackTrace();
		}
		return reqLockObject;
	}
	/**
	 * Queries the lock with the keys projectId and RQID and returns the DAO's object with a flag
	 * added. Only SQLException is caught.
	 */
	public JSONObject getReqLock(JSONObject reqObject){
		JSONObject reqInfo=new JSONObject();
		try{
			JSONObject reqQry=new JSONObject();
			reqQry.put("projectId", reqObject.getString("projectId"));
			reqQry.put("RQID", reqObject.getString("reqId"));			
			reqInfo=reviewItemDao.queryLock(reqQry);	
			
			reqInfo.put("flag", true);
		}catch(SQLException e){
			reqInfo.put("flag", false);
			reqInfo.put("errorInfo",e.getMessage());
			e.printStackTrace();
		}
		return reqInfo;
	}
	/**自定义筛选保存
	 * @param filterObject
	 * @return
	 */
	@SuppressWarnings({"unchecked" })	
	public JSONObject addReqFilter(JSONObject filterObject){
		// Saves a user filter and its conditions and returns the saved id. An existing filter, one
		// with id > 0, is deleted first and then saved again, so editing a filter replaces it
		// along with all its conditions.
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("flag", true);
		try {
			Integer projectId=filterObject.getInt("projectId");
			Integer userId=filterObject.getInt("userId");
			String filterName=filterObject.getString("filterName");
			// This local filterId is the id of the saved filter. It hides the field, which is why
			// the attribute lookup below uses this.filterId.
			Integer filterId=filterObject.getInt("id");
			JSONArray conditions=filterObject.getJSONArray("detail");
			Map properties=reviewItemDao.findModuleAttributes(projectId,this.filterId);			
			ReqFilter filter=new ReqFilter();
			filter.setId(filterId);
			filter.setFilterName(filterName);
			filter.setProjectId(projectId);
			filter.setUserId(userId);
			ReqFilterCondition condition;
			JSONObject jo;
			List filterConditions=new ArrayList();
			AttriButeProject project;
			//入参：
			//  [{"column":98,"showType":1,"moduleType":2,"filterType":"LT","value":"..."},
			//{"column":"r_id","showType":1,"moduleType":1,"filterType":"=","value":"27"}]
			for(int i=0;i<conditions.size();i++){
				jo=conditions.getJSONObject(i);
				condition=new ReqFilterCondition();
				// For moduleType 1 the column name is stored as given. For any other type the
				// column is parsed as an attribute key; keys with no attribute are skipped, and a
				// key that is not numeric throws and fails the whole save.
				if(jo.getInt("moduleType")==1){					
					condition.setColumnName(jo.getString("column"));
				}else{
					project=(AttriButeProject)properties.get(Integer.parseInt(jo.getString("column")));
					if(project==null){
						continue;//可能已删除了
					}
					condition.setColumnIndex(project.getColumIndex());					
				}
				condition.setShowFlag(jo.getInt("showType"));
				condition.setFilterFlag(jo.getInt("moduleType"));
				condition.setFilterType(jo.getString("filterType"));
				condition.setFilterValue(jo.getString("value"));
				filterConditions.add(condition);
			}
			List list=new ArrayList(1);
			list.add(filter);
			// The filter list passed to deleteFilters holds only this filter, and it is deleted
			// with mode 1, whereas deleteReqFilter uses mode 0.
			if(filter.getId().intValue()>0){
				reviewItemDao.deleteFilters(list, 1, projectId);
			}
			int resultId=reviewItemDao.saveFilter(filter,filterConditions);
			jsonObject.put("id", resultId);
		} catch (SQLException e) {
			jsonObject.put("flag", false);
			jsonObject.put("errorInfo", e.getMessage());
			logger.error(e.getMessage());
		}catch(Exception e){
			jsonObject.put("flag", false);
			jsonObject.put("errorInfo", e.getMessage());
			logger.error(e.getMessage());
		}
		return jsonObject;
	}
	/**删除用户自定义筛选器
	 * 入参方式：[{"id":7},{"id":8}]
	 * @param filterObject
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public JSONObject deleteReqFilter(JSONObject filterObject){
		// The "id" key holds an array of {id} objects. All listed filters are deleted in one DAO
		// call.
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("flag", true);
		try {
			JSONArray filters=filterObject.getJSONArray("id");
			Integer projectId=filterObject.getInt("projectId");
			if(filters!=null){//删除
				List filterList=new ArrayList();
				ReqFilter filter;
				JSONObject jo;
				for(int i=0;i<filters.size();i++){
					jo=filters.getJSONObject(i);
					filter=new ReqFilter();
					filter.setId(jo.getInt("id"));
					filterList.add(filter);
				}
				reviewItemDao.deleteFilters(filterList, 0, projectId);
			}
		} catch (SQLException e) {
			jsonObject.put("flag", false);
			jsonObject.put("errorInfo", e.getMessage());
			logger.error(e.getMessage());
		}catch(Exception e){
			jsonObject.put("flag", false);
			jsonObject.put("errorInfo", e.getMessage());
			logger.error(e.getMessage());
		}
		return jsonObject;
	}
	/**
	 * Returns the id and name of each filter stored for the project and user. A null result from
	 * the DAO leaves returnInfo out.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject loadReqFilter(JSONObject filterObject){
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("flag", true);
		try {
			Vector filters=reviewItemDao.listFilters(filterObject.getInt("projectId"),filterObject.getInt("userId"));
			if(filters!=null){
				ReqFilter filter;
				JSONObject jo;
				JSONArray returnInfo=new JSONArray();
				for(int i=0;i<filters.size();i++){
					jo=new JSONObject();
					filter=(ReqFilter)filters.get(i);
					jo.put("id", filter.getId());
					jo.put("name", filter.getFilterName());
					returnInfo.add(jo);
				}
				jsonObject.put("returnInfo", returnInfo);
			}
		} catch (SQLException e) {
			jsonObject.put("flag", false);
			jsonObject.put("errorInfo", e.getMessage());
			logger.error(e.getMessage());
		}catch(Exception e){
			jsonObject.put("flag", false);
			jsonObject.put("errorInfo", e.getMessage());
			logger.error(e.getMessage());
		}
		return jsonObject;
	}
	
	/**
	 * Lists the conditions of one filter. For a custom condition, "id" carries the
	 * AttriButeProject found by its column index; a base condition gets 0.
	 */
	public JSONObject loadReqFilterCondition(JSONObject filterObject){
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("flag", true);
		try {
			Integer filterId=filterObject.getInt("filterId");
			Integer projectId=filterObject.getInt("projectId");
			Map properties=reviewItemDao.findProjectAttributes(projectId,this.filterId);
			Vector conditions=reviewItemDao.listFilterConditions(filterId,projectId);
			if(conditions!=null){
				JSONObject jo;
				JSONArray returnInfo=new JSONArray();
				ReqFilterCondition condition;
				for(int i=0;i<conditions.size();i++){
					jo=new JSONObject();
					condition=(ReqFilterCondition)conditions.get(i);
					jo.put("name",condition.getColumnName());
					// When the attribute map is null and a custom condition exists, this lookup
					// throws, and the reply becomes flag false with the exception message.
					if(condition.getFilterFlag().intValue()!=1){
						jo.put("id", (AttriButeProject)properties.get(condition.getColumnIndex()));
					}else{
						jo.put("id", 0);
					}
					jo.put("showType", condition.getShowFlag());
					jo.put("moduleType", condition.getFilterFlag());
					jo.put("filterType", condition.getFilterType());
					jo.put("value", condition.getFilterValue());
					returnInfo.add(jo);
				}
				jsonObject.put("returnInfo", returnInfo);
			}
			// The attribute map is cleared after use and before the method returns.
			if(properties!=null)
				properties.clear();
			
		} catch (SQLException e) {
			jsonObject.put("flag", false);
			jsonObject.put("errorInfo", e.getMessage());
			logger.error(e.getMessage());
		}catch(Exception e){
			jsonObject.put("flag", false);
			jsonObject.put("errorInfo", e.getMessage());
			logger.error(e.getMessage());
		}
		return jsonObject;
	}
	
	/**
	 * Runs a saved filter and returns the matches as a tree. Matching rows are grouped under the
	 * parents also in the result, and the topmost ancestors of each branch are loaded by tier
	 * prefix. Each branch is then hung on the node whose id equals its parent id. Result nodes use
	 * lineNo as id, endRow as parent id and sheetName as tier.
	 */
	public JSONObject queryReqByFilterId(JSONObject treeObject){
		JSONObject jsobject=new JSONObject();
		jsobject.put("flag", true);
		try{
			Integer projectId=treeObject.getInt("projectId");
			Integer filterId=treeObject.getInt("filterId");
			//向数据库查询需求列表，并输出成树
			Vector conditions=reviewItemDao.listFilterConditions(filterId,projectId);
			// Index 0 holds the basic-field conditions and index 1 the custom-attribute
			// conditions.
			String[] filters=buildFilterSql(conditions);
			Vector coll=reviewItemDao.searchRequirementsByFilter(filters,projectId);
	
			if(coll!=null&&coll.size()>0){
				ResultNode node=null;
				Map nodes=new HashMap();
				List parentNodes=new ArrayList();
				// A row whose parent was not seen earlier starts a branch, and the rest are
				// attached to their parent. This depends on parents arriving before children. For
				// example, rows 5(parent 2), 6(parent 5), 9(parent 3) give branches 5 and 9, with
				// 6 under 5.
				for(Iterator it=coll.iterator();it.hasNext();){
					node=(ResultNode)it.next();
					if(!nodes.containsKey(node.getEndRow())){
						parentNodes.add(node);
						nodes.put(node.getLineNo(),node);
					}else{					
						ResultNode pNode=(ResultNode)nodes.get(node.getEndRow());
						if(pNode!=null){
							pNode.addChild(node);
						}
						nodes.put(node.getLineNo(),node);
					}
				}
				List  tiers=new ArrayList();
				String node_tier;
				String tempString;
				int tierLength;
				// Tiers are built from 3-character segments. Each proper prefix of a branch top's
				// tier is recorded once. For example, "001002003" adds "001" and "001002", and a
				// root tier "001" adds itself.
				for(Iterator it=parentNodes.iterator();it.hasNext();){
					node=(ResultNode)it.next();
					int tier_level=1;
					node_tier=node.getSheetName();
					tierLength=tier_level*3;
					while(tierLength<=node_tier.length()){
						tempString=node_tier.substring(0, tierLength);//每次拼上三个字符
						if(tiers.contains(tempString)){//inner node already exist
							tier_level++;
							tierLength=tier_level*3;
							continue;
						}
						// A full-length tier is added only when it is 3 characters long, so a root
						// branch still loads its own node while deeper branches load only their
						// ancestors.
						if(tierLength<node_tier.length()||tierLength==node_tier.length()&&tierLength==3){
							tiers.add(tempString);
						}
						tier_level++;
						tierLength=tier_level*3;
					}
				}
				// These loaded nodes become the top level of the reply. A branch that cannot be
				// attached to any of them is left out of the output.
				Vector lastParentTierNodes=reviewItemDao.loadRequirementsByTiers(tiers, projectId);
				ResultNode parentNode;
				ResultNode pNode;
				for(Iterator it=parentNodes.iterator();it.hasNext();){
					parentNode=(ResultNode)it.next();
					byte boolNode;
					// A root branch matches the loaded node with the same id and passes its
					// children across. Other branches are found by a depth-first search for their
					// parent.
					if(parentNode.getSheetName().length()==3){//根节点
						boolNode=1;
					}else{
						boolNode=0;
					}
					
					for(Iterator it2=lastParentTierNodes.iterator();it2.hasNext();){
						pNode=(ResultNode)it2.next();
						if(boolNode==1){
							if(parentNode.getLineNo()==pNode.getLineNo()){
								pNode.setChildren(parentNode.getChildren());
								break;
							}
						}else{//除根节点外的其他节点
							boolean result=attachTreeNode(parentNode,pNode);
							if(result==true){
								break;
							}
						}
					}
					
				}
				logger.debug("+++++++++++++++++++++++++++++++打印结果");
				JSONArray reqArray=new JSONArray();
				JSONObject jo=null;
				// Each top node is written with its whole subtree. buildChildren runs twice on the
				// same node, and only the second result is stored.
				for(Iterator it=lastParentTierNodes.iterator();it.hasNext();){
					pNode=(ResultNode)it.next();
					logger.debug("..reqName:"+pNode.getUniqueKey()+"...tier:"+pNode.getSheetName());
					jo=toTreeNode(pNode);
					buildChildren(pNode);
					jo.put("children", buildChildren(pNode));
					reqArray.add(jo);
				}
				jsobject.put("returnInfo", reqArray);
			}
		}catch(SQLException e){
			jsobject.put("flag", false);
			jsobject.put("errorInfo", e.getMessage());
			logger.error(e.getMessage());
		}catch(Exception e){
			jsobject.put("flag", false);
			jsobject.put("errorInfo", e.getMessage());
			logger.error(e.getMessage());
		}
		return jsobject;
	}
	/**
	 * Writes a result node with the same keys as toReqJsonArray, minus the run counts and hasWord,
	 * so clients can read both shapes with the same code.
	 */
	private JSONObject toTreeNode(ResultNode pNode){
		JSONObject jo=new JSONObject();
		jo.put("id", pNode.getLineNo());
		jo.put("label", pNode.getUniqueKey());
		jo.put("level", pNode.getIndex());
		jo.put("parentId",pNode.getEndRow());
		jo.put("orderId",pNode.getStartRow());
		jo.put("rqChildNo", pNode.getRowNo());
		jo.put("createDate", CommonUtils.formatDateTime(pNode.getCreatedAt()));
		jo.put("tier", pNode.getSheetName());
		jo.put("lockType", pNode.getPageNo());
		jo.put("lockUser", pNode.getFileName());
		return jo;
	}
	/**
	 * Depth-first search below pNode for the node whose id equals inputPNode's parent id. It
	 * attaches at the first match and returns true, or returns false when nothing in the subtree
	 * matches.
	 */
	private boolean attachTreeNode(ResultNode inputPNode,ResultNode pNode){
		boolean result=false;
		if(inputPNode.getEndRow().intValue()==pNode.getLineNo()){//第一层树节点为childNode，其余递归查找
			pNode.addChild(inputPNode);
			result=true;
		}else{
			List children=pNode.getChildren();
			if(children!=null&&children.size()>0){
				for(Iterator it3=children.iterator();it3.hasNext();){//foreach childNode of pNode
					pNode=(ResultNode)it3.next();
					result=attachTreeNode(inputPNode,pNode);
					if(result==true)
						break;
				}
			}
		}
		return result;
	}
	/**
	 * Recursively converts children into JSON. A node whose children list is null gives null, not
	 * an empty array.
	 */
	@SuppressWarnings("unchecked")
	private JSONArray buildChildren(ResultNode pNode){
		List children;
		children=pNode.getChildren();
		if(children!=null){
			JSONArray jsArray=new JSONArray();
			ResultNode node;
			JSONObject jo;
			for(Iterator it=children.iterator();it.hasNext();){
				node=(ResultNode)it.next();
				logger.debug("..reqName:"+node.getUniqueKey()+"...tier:"+node.getSheetName());
				jo=toTreeNode(node);
				jo.put("children", buildChildren(node));
				jsArray.add(jo);
			}
			return jsArray;
		}
		return null;
	}
	/**
	 * Builds two clause strings, each made of " and ..." parts. For example, base column r_id with
	 * "=" and "27" gives " and r_id = '27'", and custom index 3 with "LR" and "ab" gives " and
	 * value3 like '%ab%'".
	 */
	private String[] buildFilterSql(Vector conditions){
		ReqFilterCondition condition;
		StringBuffer sbBaseCondtion=new StringBuffer();
		StringBuffer sbCustomSQL=new StringBuffer();
		for(Iterator<ReqFilterCondition> it=conditions.iterator();it.hasNext();){
			condition=it.next();
			if(condition.getFilterFlag()==1){//需求基本信息的筛选条件
				sbBaseCondtion.append(" and ").append(checkColumnName(condition.getColumnName()));
				appendCondition(sbBaseCondtion,condition);
			}else{
				sbCustomSQL.append(" and ").append("value").append(condition.getColumnIndex());
				appendCondition(sbCustomSQL,condition);
			}
		}
		logger.debug("baseCondtion: ".concat(sbBaseCondtion.toString()));
		logger.debug("sbCustomSQL: ".concat(sbCustomSQL.toString()));
		return new String[]{sbBaseCondtion.toString(),sbCustomSQL.toString()};
	}
	/**
	 * showFlag 2 builds an IN list from the values separated by ";". Otherwise filterType picks
	 * the operator: L ends-with, R starts-with, LR contains, S "<", SE "<=", and any other type
	 * must pass checkOperator.
	 */
	private void appendCondition(StringBuffer sbCondition,ReqFilterCondition condition){
		if(condition.getShowFlag().intValue()==2){//列表
			sbCondition.append(" in (");
			String[] strings=condition.getFilterValue().split(";");
			for(int i=0;i<strings.length;i++){
				if(i>0){
					sbCondition.append(",");
				}
				// Base values in a list are parsed as integers, so "1;2;3" gives " in (1,2,3)" and
				// a non-number throws. Other values are quoted after escaping, so "a;b" gives " in
				// ('a','b')".
				if(condition.isBase()){
					sbCondition.append(Integer.parseInt(strings[i]));
				}else{
					sbCondition.append("'").append(escapeSqlValue(strings[i])).append("'");
				}
			}
			sbCondition.append(")");
		}else{
			String filterValue=escapeSqlValue(condition.getFilterValue());
			if(condition.getFilterType().equals("L")){
				sbCondition.append(" like '%").append(filterValue).append("'");
			}else if(condition.getFilterType().equals("R")){
				sbCondition.append(" like '").append(filterValue).append("%'");
			}else if(condition.getFilterType().equals("LR")){
				sbCondition.append(" like '%").append(filterValue).append("%'");
			}else if(condition.getFilterType().equals("S")){
				sbCondition.append(" < '").append(filterValue).append("'");
			}else if(condition.getFilterType().equals("SE")){
				sbCondition.append(" <= '").append(filterValue).append("'");
			}else{
				// The operator is checked against the pattern, so "=" or "<>" are accepted, while
				// a type such as "LT" throws IllegalArgumentException and fails the whole query.
				sbCondition.append(" ").append(checkOperator(condition.getFilterType())).append(" '").append(filterValue).append("'");
			}
		}
	}
	// 转义SQL字符串常量中的单引号
	private String escapeSqlValue(String value){
		// Doubles each single quote so the value stays inside its quoted literal. For example,
		// O'Neil becomes O''Neil. Null stays null.
		return value==null?null:value.replace("'", "''");
	}
	// 列名只能由字母、数字、下划线和点组成
	private String checkColumnName(String columnName){
		// The name must start with a letter or underscore, followed by letters, digits,
		// underscores or dots, such as r_id or t.name. Null or any other text throws.
		if(columnName==null||!columnName.matches("[A-Za-z_][A-Za-z0-9_.]*")){
			throw new IllegalArgumentException("invalid filter column: "+columnName);
		}
		return columnName;
	}
	// 比较运算符只能由 < > = ! 组成
	private String checkOperator(String operator){
		// Accepts one or two characters drawn only from <, >, = and !.
		if(operator==null||!operator.matches("[<>=!]{1,2}")){
			throw new IllegalArgumentException("invalid filter type: "+operator);
		}
		return operator;
	}
	/**
	 * flag false means the name is already taken in that group and project. An exception is only
	 * logged, so flag stays true.
	 */
	public JSONObject checkSetNameIsExist(JSONObject setObject){
		JSONObject jsobject=new JSONObject();
		jsobject.put("flag", true);
		try{
			String groupName=setObject.getString("groupName");
			String setName=setObject.getString("setName");
			Integer projectId=setObject.getInt("projectId");
			if(guidelineDao.isSetNameTaken(groupName, setName, projectId)){
				jsobject.put("flag", false);
			}
		}catch(Exception e){
			logger.error(e.getMessage());
		}
		return jsobject;
	}
	/**
	 * Searches requirements by the given value and returns them in the tree-node format. The
	 * project id is also passed as the second argument to toReqJsonArray. A null result gives
	 * "no_query_reqInfo".
	 */
	@SuppressWarnings("unchecked")
	public JSONObject getRequirementById(JSONObject reqObject){
		JSONObject jo=new JSONObject();
		 try{
			 int projectId=reqObject.getInt("projectId");
			 String value= reqObject.getString("value");
			 Vector reqList=reviewItemDao.searchRequirements(projectId,value);
			 if(reqList!=null){
			 JSONArray reqArray=toReqJsonArray(reqList,Integer.valueOf(projectId));
			 jo.put("reqArr", reqArray);
			 jo.put("flag", true);
			 }else{
				 jo.put("flag", false);
				 jo.put("errorInfo", "no_query_reqInfo");//未查询到需求相关信息
			 }
		 }catch(Exception e){
			 jo.put("flag", false);
			 jo.put("errorInfo", "query_reqInfo_fail");//根据需求名称查询需求相关信息失败
			 e.printStackTrace();
		 }
		 return jo;
	}
	/**文件属性列表，属性值为列名A到Z
	 * @throws Exception 
	 */
	@SuppressWarnings("unchecked")
	public JSONObject listFileProperties() throws Exception{
		// Returns 26 entries that pair the indexes 0 to 25 with the column letters A to Z.
		String[] nullNames={"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
		JSONObject jo =new JSONObject();
		try {
			JSONArray array=new JSONArray();
			JSONObject property=null;
			for(int i=0;i<26;i++){
				property=new JSONObject();
				property.put("propetryIndex", i);
				property.put("propertyValue", nullNames[i]);
				array.add(property);
			}
			jo.put("filePropertyArr", array);		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jo;
	}
	/**
	 * Combines the requirement attribute list and the file column list. When the attribute query
	 * fails, its reply has no returnInfo, and reading it here sends the method to flag false.
	 */
	public JSONObject getProperty(JSONObject json){
		JSONObject jo =new JSONObject();
		try {
			jo.put("reqProperty", queryReqAttribute(json).getJSONArray("returnInfo"));
			jo.put("filePropertyArr", listFileProperties().getJSONArray("filePropertyArr"));
			jo.put("flag",true);
		} catch (Exception e) {
			jo.put("flag",false);
			e.printStackTrace();
		}
		return jo;
	}
	/**
	 * Moves the requirement through the DAO, and only the flag reports the outcome. reqMoveDown
	 * follows the same pattern.
	 */
	public JSONObject reqMoveUp(JSONObject relationInfo){
		JSONObject jo =new JSONObject();
		try {
			reviewItemDao.moveRequirementUp(relationInfo);
			jo.put("flag", true);
		} catch (Exception e) {
			jo.put("flag", false);
			e.printStackTrace();
		}
		return jo;
	}
	public JSONObject reqMoveDown(JSONObject relationInfo){
		JSONObject jo =new JSONObject();
		try {
			reviewItemDao.moveRequirementDown(relationInfo);
			jo.put("flag", true);
		} catch (Exception e) {
			jo.put("flag", false);
			e.printStackTrace();
		}
		return jo;
	}
	/**
	 * The DAO's reply object becomes the response, and flag is added to it. If the DAO throws, the
	 * reply is the new empty object with flag false. reqMoveRight follows the same pattern.
	 */
	public JSONObject reqMoveLeft(JSONObject relationInfo){
		JSONObject jo =new JSONObject();
		try {	
			jo=reviewItemDao.outdentRequirement(relationInfo);
			jo.put("flag", true);
		} catch (Exception e) {
			jo.put("flag", false);
			e.printStackTrace();
		}
		return jo;
	}
	public JSONObject reqMoveRight(JSONObject relationInfo){
		JSONObject jo =new JSONObject();
		try {
			jo =reviewItemDao.indentRequirement(relationInfo);
			jo.put("flag", true);
		} catch (Exception e) {
			jo.put("flag", false);
			e.printStackTrace();
		}
		return jo;
	}
}
