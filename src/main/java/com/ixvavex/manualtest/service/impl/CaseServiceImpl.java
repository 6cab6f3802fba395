/*
 * Serves the cases of a manual test run. It lists and filters cases, assigns testers, and loads a
 * case with its attachments, steps and requirement names. It also adds and removes attachments and
 * updates a case's state and its run. checkRunCase archives a finished run: it saves a run log,
 * copies every case and step into log records, and deletes the originals. The run is deleted last.
 * It uses two DAOs held by the instance, one for cases and one for runs.
 */
package com.ixvavex.manualtest.service.impl;

import com.hibernate.mapping.BugTable;
import com.ixvavex.manualtest.dao.impl.McmCaseBaseinfoDao;
import com.ixvavex.manualtest.dao.impl.RunBaseinfoDao;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseFile;
import com.ixvavex.manualtest.dao.module.McmCaseLogBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseLogStepsBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseStepsBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;
import com.ixvavex.manualtest.form.CaseByNameForm;
import com.ixvavex.manualtest.service.inter.CaseService;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 关于执行的案例的实现类
 * 
 *
 */
public class CaseServiceImpl implements CaseService {

	private McmCaseBaseinfoDao caseDao = new McmCaseBaseinfoDao();
	private RunBaseinfoDao runDao = new RunBaseinfoDao();
	public CaseServiceImpl() {
		super();
	}

	/**
	 * 获取项目相关的测试案例
	 */
	@SuppressWarnings("unchecked")

	public List listCasesByProject(String runId) {

		return caseDao.findByGroupRunId(runId,0);
	}

	/**
	 * 按照参数过滤测试案例
	 */
	public List listCasesByFilter(Map filter,String runId) {
		// The map query may return cases of other runs. Only cases whose run id equals runId are
		// kept.
		List list = caseDao.findByMap(filter);
		List returnList = new ArrayList();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			McmCaseBaseinfo element = (McmCaseBaseinfo) iter.next();
			if(element.getMcmRunBaseinfo().getRunId().equals(runId.toString())){
				returnList.add(element);
			}
		}
		return returnList;
	}

	/**
	 * 获取模块相关的测试案例
	 */
	@SuppressWarnings("unchecked")
	public List listCasesByModule(String tableName) {
		return caseDao.findGroupNames(tableName);
	}

	/**
	 * 根据模块名称和案例名称获取测试案例
	 */
	public List listCasesByModuleAndName(String ids, String names) {
		// Ids and names are paired by position. For example, ids "3,7" and names "a,b" give forms
		// (3,a) and (7,b). Extra names are ignored, and fewer names than ids throws
		// ArrayIndexOutOfBoundsException.
		List list = new  ArrayList<CaseByNameForm>();
		String[] idsArry = ids.split(",");
		String[] namesArry = names.split(",");
		for(int i=0;i<idsArry.length;i++){
			CaseByNameForm caseByNameForm = new CaseByNameForm();
			caseByNameForm.setId(idsArry[i]);
			caseByNameForm.setName(namesArry[i].toString());
			list.add(caseByNameForm);
		}
		return list;
	}

	/**
	 * 获取与项目相关的指派人
	 */
	@SuppressWarnings("unchecked")
	public List listCaseNames(String projectId) {
		return caseDao.findUsersByProject(projectId);
	}

	/**
	 * 将案例指派给测试者
	 */
	@SuppressWarnings("unchecked")
	public List listCasesInGroup(String ids, String userName, List cases) {
		// The assignment is done twice. Each listed id is loaded and saved through attachDirty,
		// and matching entries of the given cases list are changed in memory. The returned list
		// holds every entry of cases in its original order, not only the assigned ones.
		String[] idsArry = ids.split(",");
		McmCaseBaseinfo case2;
		Iterator iterator = cases.iterator();
		List caseList = new ArrayList();
		// Every id is written to storage, even one that is not in the cases list.
		for(int i =0;i<idsArry.length;i++){
			case2 = caseDao.findByCaseId(idsArry[i],0);
			case2.setCaseUserName(userName);
			caseDao.attachDirty(case2);
		}
		while(iterator.hasNext()){
			case2 = (McmCaseBaseinfo)iterator.next();
			for (int i = 0; i < idsArry.length; i++) {
				if(case2.getCaseId().equals(idsArry[i])){
					case2.setCaseUserName(userName);
				}
			}
			caseList.add(case2);
		}
		return caseList;
	}

	/**
	 * 根据案例ID获取案例基本信息
	 */
	@SuppressWarnings("unchecked")
	public McmCaseBaseinfo getCaseBaseinfo(int projectId,String id) {
		// Loads the case, then adds its attachments, its steps and the requirement names for its
		// demand id.
		McmCaseBaseinfo caseBaseinfo= caseDao.findByCaseId(id,0);
		caseBaseinfo.setFile(caseDao.findFilesByCaseId(id,projectId));
		caseBaseinfo.setSteps(caseDao.findStepsByCaseId(id,projectId));
		caseBaseinfo.setReqStr(caseDao.findRequirementNames(caseBaseinfo.getDemandId(), projectId));
		return caseBaseinfo;
	}

	/**
	 * 根据案例ID获取当前案例的日志
	 */
	public McmCaseBaseinfo getCaseBaseinfoById(int projectId,String id) {
		// Here id is a case log id. The loaded record's own case id is then used for the
		// attachments and the logged steps.
		McmCaseBaseinfo caseBaseinfo= caseDao.findFromLogById(id);
		caseBaseinfo.setFile(caseDao.findFilesByCaseId(caseBaseinfo.getCaseId(),projectId));
		caseBaseinfo.setSteps(caseDao.findLogStepsByCaseId(caseBaseinfo.getCaseId(),projectId));
		caseBaseinfo.setReqStr(caseDao.findRequirementNames(caseBaseinfo.getDemandId(), projectId));
		return caseBaseinfo;
	}

	/**
	 * 根据文件ID获取文件
	 */
	public McmCaseFile getCaseFile(String fileId) {
		return caseDao.findFileById(fileId);
	}

	//产生bug表
	public BugTable getBugTable() {
		// Gives a bug template with category 12 and zero handler, reproducibility, priority and
		// severity.
		BugTable bugTable = new BugTable();

		bugTable.setCategoryId(12);
		bugTable.setHandlerId(0);
		bugTable.setReproducibility(Short.parseShort("0"));
		bugTable.setPriority(Short.parseShort("0"));
		bugTable.setSeverity(Short.parseShort("0"));
		bugTable.setHandlerId(0);
		return bugTable;
	}

	//保存案例附件
	public boolean caseExists(String caseId,String fileStr, String serverStr) {
		// Saves a new attachment record for the case with the given file name and server path, and
		// always returns true.
		McmCaseFile caseFile = new McmCaseFile();
		caseFile.setFileStr(fileStr);
		caseFile.setServerStr(serverStr);
		caseFile.setCaseId(caseId);
		caseDao.saveFile(caseFile);
		return true;
	}

	//删除案例附件
	public boolean isCaseInRun(String fileId,int projectId) {
		// Deletes the attachment by id within the project, and always returns true.
		caseDao.deleteFileById(fileId,projectId);
		return true;
	}

	//检查案例是否已有同名附件
	public boolean hasCase(String caseId, String fileStr) {
		// Returns true when any attachment of the case has exactly the same file name. A later
		// match changes nothing.
		boolean flag = false;
		List<McmCaseFile> caseFiles = caseDao.findFilesByCaseId(caseId,0);
		for (Iterator iter = caseFiles.iterator(); iter.hasNext();) {
			McmCaseFile element = (McmCaseFile) iter.next();
			if(element.getFileStr().equals(fileStr)){
				flag = true;
			}
		}
		return flag;
	}

	//更新案例状态
	public boolean updateCaseState(String caseId,int caseState,String text,String failText,String param) {
		
		McmCaseBaseinfo caseBaseinfo = caseDao.findByCaseId(caseId,0);
		caseBaseinfo.setCaseState(caseState);
		caseBaseinfo.setCaseDesc(text);
		caseBaseinfo.setCaseErrorDesc(failText);
		// A param of "0" sets only the start time. Any other value sets both the end time and the
		// start time to now.
		if(param.equals("0")){
			caseBaseinfo.setCaseStarttime(new Date());
		}else{
			caseBaseinfo.setCaseEndtime(new Date());
			caseBaseinfo.setCaseStarttime(new Date());
		}
		
		caseDao.updateBaseinfo(caseBaseinfo,0);
		// Saving a case state also marks its run as started, with a perform start of now and plan
		// state 1.
		McmRunBaseinfo runBaseinfo = caseBaseinfo.getMcmRunBaseinfo();
		runBaseinfo.setRunPerformStarttime(new Date());
		runBaseinfo.setPlanState(1);
		runDao.updateRun(runBaseinfo,0);
		return true;
	}

	//检查执行实施
	@SuppressWarnings("unchecked")
	public boolean checkRunCase(String runId, Integer projectId,String userName) {
		// flag stays true only when no case has state 0 and nothing throws. An empty run keeps it
		// true, so a log is saved and the run is deleted.
		boolean flag = true;
		try{
			List caseList = caseDao.findByGroupRunId(runId,projectId);
			McmRunBaseinfo mcmRunBaseinfo = runDao.findRunById(runId.toString(),projectId);
			McmRunLogBaseinfo logBaseinfo = new McmRunLogBaseinfo();
			// The blocked, not-run and passed counts are read before archiving, while the cases
			// still exist.
			logBaseinfo.setRunFailNum(runDao.countBlockedCases(runId));
			logBaseinfo.setRunLogState(mcmRunBaseinfo.getPlanState());
			logBaseinfo.setRunName(mcmRunBaseinfo.getRunName());
			logBaseinfo.setRunNotexecNum(runDao.countNotRunCases(runId));
			logBaseinfo.setRunOwnerUname(userName);
			logBaseinfo.setRunPlanName(mcmRunBaseinfo.getPlanRunName());
			logBaseinfo.setRunStarttime(mcmRunBaseinfo.getRunPerformStarttime());
			// The log's end time is taken from the run's perform start time, the same value as its
			// start time.
			logBaseinfo.setRunEndtime(mcmRunBaseinfo.getRunPerformStarttime());
			logBaseinfo.setRunSuccessNum(runDao.countPassedCases(runId));
			logBaseinfo.setProjectId(projectId);
			logBaseinfo.setRunDesc(mcmRunBaseinfo.getRunDesc());
			logBaseinfo.setRunRemarks(mcmRunBaseinfo.getRunRemarks());
			for(Iterator it = caseList.iterator();it.hasNext();){
				McmCaseBaseinfo caseBaseinfo = (McmCaseBaseinfo)it.next();
	            if(caseBaseinfo.getCaseState() == 0){
	            	flag = false;
	            	break;
	            }
			}
			if(flag){
				// The saved run log's id links each case log written below.
				Integer logId = runDao.saveRunLog(logBaseinfo);
				for(Iterator it = caseList.iterator();it.hasNext();){
					McmCaseBaseinfo caseBaseinfo = (McmCaseBaseinfo)it.next();
					List stepsList = caseDao.findStepsByCaseId(caseBaseinfo.getCaseId(),projectId);
					for(Iterator step = stepsList.iterator();step.hasNext();){
						McmCaseStepsBaseinfo stepsBaseinfo = (McmCaseStepsBaseinfo)step.next();
						// Each step is copied into a log step and then deleted from the live
						// steps.
						McmCaseLogStepsBaseinfo logSteps = new McmCaseLogStepsBaseinfo(stepsBaseinfo);
						logSteps.setCaseId(caseBaseinfo.getCaseId());
						caseDao.saveLogStep(logSteps);
						caseDao.deleteStep(stepsBaseinfo);
					}
					McmCaseLogBaseinfo logCaseBaseinfo = new McmCaseLogBaseinfo();
					logCaseBaseinfo.setRunid(String.valueOf(logId));
					logCaseBaseinfo.setLogCaseGroupName(caseBaseinfo.getGroupName());
					logCaseBaseinfo.setLogCaseName(caseBaseinfo.getCaseName());
					logCaseBaseinfo.setLogCaseStarttime(caseBaseinfo.getCaseStarttime());
					String tempString = "";
					// A missing version is logged as the text "未加入版本号".
					if(caseBaseinfo.getCaseVersion() == null){
						tempString = "未加入版本号";
					}else{
						tempString = caseBaseinfo.getCaseVersion();
					}
					logCaseBaseinfo.setLogCaseVersion(tempString);
					// The log's table name is taken from the case's demand id.
					logCaseBaseinfo.setTableName(caseBaseinfo.getDemandId());
					logCaseBaseinfo.setLogRunBaseinfoId(logId);
					logCaseBaseinfo.setLogState(caseBaseinfo.getCaseState());
					logCaseBaseinfo.setLogUserName(caseBaseinfo.getCaseUserName());
					logCaseBaseinfo.setLogCaseId(caseBaseinfo.getCaseId());
					logCaseBaseinfo.setCaseDesc(caseBaseinfo.getCaseDesc());
					logCaseBaseinfo.setCaseErrorDesc(caseBaseinfo.getCaseErrorDesc());
					caseDao.saveLogBaseinfo(logCaseBaseinfo,projectId);
					// An exception midway clears flag, but the run can still be left half archived
					// with no transaction around the steps.
					caseDao.deleteBaseinfo(caseBaseinfo);
				}
				// The run is deleted only after all of its cases have been archived.
				runDao.deleteRun(mcmRunBaseinfo);
			}
		}catch(Exception e){
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	//获取执行的基本信息
	public McmRunBaseinfo getRunBaseinfo(String runId,Integer projectId) {
		return runDao.findRunById(runId,projectId);
	}
	
	//查询过滤
	public List listCaseRecords(Map filter, String runId) {
		// Same in-memory run filter as listCasesByFilter, but the cases come from the HQL map
		// query.
		List list = caseDao.findByHqlMap(filter);
		List returnList = new ArrayList();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			McmCaseBaseinfo element = (McmCaseBaseinfo) iter.next();
			if(element.getMcmRunBaseinfo().getRunId().equals(runId)){
				returnList.add(element);
			}
		}
		return returnList;
	}

}
