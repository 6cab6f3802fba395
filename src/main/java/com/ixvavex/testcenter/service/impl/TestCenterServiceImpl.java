/*
 * Turns requirement, test-case and review data fetched through two service objects into lists of
 * maps and JSON objects for a tree-based web view, and pushes edits, locks, attachments and review
 * results back through the same services. Both services are looked up through ModuleLocator when
 * an instance is built and are shared by every method; applyUser copies the inherited user name
 * and data condition onto them, and only some methods call it before their data call. Tree
 * builders read Requirement2 entries keyed by strings whose first character picks folder or leaf,
 * recurse through readMetadata for children and order siblings. Edit methods compare a new
 * Requirement2 with the stored row from queryFiles to find changed column indices or change
 * records. Most methods catch every exception, log it and return null, an empty list, a fixed
 * failure string or a JSON object whose "info" is "fail".
 */
package com.ixvavex.testcenter.service.impl;

import com.ralrivo.tc.dao.UserScopedDao;
import com.ralrivo.tc.model.IdNameModel;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ixvavex.testcenter.service.FileService;
import com.ixvavex.testcenter.service.TestCaseService2;
import com.ixvavex.testcenter.service.inter.TcOperationService;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.lormeria.requirement.Requirement2;
import com.norvono.dbi.PickListDAO;
import com.norvono.webteller.appbean.BugView;

import java.io.FileInputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * Declared abstract, so a subclass supplies the instance; userName and userDataCondition come from
 * UserScopedDao and are what applyUser forwards.
 */
public abstract class TestCenterServiceImpl  extends UserScopedDao implements TcOperationService{
	/**
	 * Resolved through ModuleLocator.getInstance() when the instance is built; most methods below
	 * read or write through this service.
	 */
	protected  FileService dao = ModuleLocator.getInstance().getFileService() ;
	/**
	 * Read only by listReviewRecords and by applyUser.
	 */
	protected  TestCaseService2   caseDao = ModuleLocator.getInstance().getTestCaseService2();
	 private Logger logger = Logger.getLogger(TestCenterServiceImpl.class);

	 /**
	  * Pushes the current user name and data condition onto both services so the next call runs
	  * under them. Methods that skip this call, such as saveReqFile or the queryFiles-based reads,
	  * run with whatever values the services already hold.
	  */
	 private void  applyUser(){
		  dao.setUername(userName);
		  dao.setUserDataCondition(userDataCondition);
		  caseDao.setUername(userName);
		  caseDao.setUserDataCondition(userDataCondition);
	  }
	 
	@Override
	public List listTestSets(String pId, String uid, String uername) {
		Map map = null;
		try {
			applyUser();
			map = dao.readMetadata(0,pId,uid);
		} catch (Exception e) {
			this.logger.error(e.getMessage());
		}
		return this.buildTaskTree(map, new ArrayList(), "",uid,uername);
	}

	@Override
	public void saveReqFile(int requirementId,
			FileInputStream accessoryStream, String accessoryName, int type, String db_type) {
		try {
			this.dao.writeStream(requirementId, accessoryStream, accessoryName, type,db_type);
		} catch (Exception e) {
			this.logger.error(e.getMessage());
		}
	}

	@Override
	public List queryReqFile(int pid, String flag) {
		return this.dao.listRevisions(pid, flag);
	}

	@Override
	public List listCaseGroups(String pId, String uid, String uername) {
		Map map = null;
		try {
			applyUser();
			map = dao.readMetadata(Integer.parseInt(pId),uid,uername);
		} catch (NumberFormatException e) {
			this.logger.error(e.getMessage());
		} catch (Exception e) {
			this.logger.error(e.getMessage());
		}
		return this.buildTreeNodes(map, new ArrayList(), uername, 1);
	}

	@Override
	public List listCaseTrees(String pId, String uid, String uername) {
		Map map = null;
		try {
			applyUser();
			map = dao.readMetadata(Integer.parseInt(pId),uid,uername);
		} catch (NumberFormatException e) {
			this.logger.error(e.getMessage());
		} catch (Exception e) {
			this.logger.error(e.getMessage());
		}
		return this.buildTreeNodes(map, new ArrayList(), uername, 2);
	}

	@Override
	public List listNodeHistory(String pId, String uid, String uername) {
		Map map = null;
		try {
			applyUser();
			map = dao.loadMap(Integer.parseInt(pId),uid,uername);
		} catch (NumberFormatException e) {
			this.logger.error(e.getMessage());
		} catch (Exception e) {
			this.logger.error(e.getMessage());
		}
		return this.buildTreeNodes(map, new ArrayList(), uername, 2);
	}


	@Override
	public List   listReviewRecords(String pId, int reqId, String page) {
		List runCaseList = null;
		try {			
			applyUser();
			runCaseList   = this.caseDao.listTestCaseByType(pId,reqId,page);
			
		} catch (Exception e) {
			this.logger.error(new StringBuilder(" getCaseAll Error")
					.append(e.getMessage()).toString());
			return null;
		}
		return runCaseList;
	}
	

	/*
	 * 构建树形结构
	 */
	@SuppressWarnings("rawtypes")
	private List buildTaskTree(Map map, List result, String flag,String uid,String uername) {
		// Each entry becomes a map of display fields, and labels are gathered in taskList so
		// siblings can be sorted by label afterwards. The result argument is a scratch list:
		// matched maps are removed from it, and the returned list is taskList itself with each
		// label replaced by its map.
		List taskList = new ArrayList();
		Map taskMap = null;
		if (map != null && map.size() > 0) {
			for (java.util.Map.Entry entry : (Set<java.util.Map.Entry>) map.entrySet()) {
				// The first character of the key decides the node kind: "1" makes a folder,
				// anything else a leaf; an empty key throws out of this method uncaught.
				String key1 = entry.getKey().toString().substring(0, 1);
				Requirement2 requirement = (Requirement2) entry.getValue();
				taskList.add(requirement.getLabel());
				taskMap = new HashMap();
				taskMap.put("task", requirement.getLabel());
				taskMap.put("id", requirement.getRequirementId());
				taskMap.put("run_id", "Rq_"+ requirement.getRequirementId());
				// Status, priority, type and review status are stored as indices into the
				// Requirement2 name arrays, and an index outside an array throws here; the
				// priority and type arrays are looked up by uername.
				taskMap.put("rq_str", Requirement2.statusNames[requirement.getStatus()]);
				taskMap.put("rq_new_User", requirement.getCreator());
				taskMap.put("rq_new_Data", (requirement.getCreateDate() == null) ? "" : requirement.getCreateDate().toString());
				taskMap.put("rq_starOrBefore",Requirement2.priorityOptions(uername)[requirement.getPriority()]);
				taskMap.put("run_type", Requirement2.typeOptions(uername)[requirement.getType()]);
				taskMap.put("run_to", Requirement2.reviewStatusNames[requirement.getReviewStatus()]);
				taskMap.put("description",requirement.getDescription());

				if (key1.equals("1")) {
					taskMap.put("iconCls", "task-folder");
					taskMap.put("cls", "master-task");
				} else {
					taskMap.put("leaf", true);
					taskMap.put("iconCls", "task");
				}
				taskMap.put("uiProvider", "col");

				Map taskMap1 = null;
				// The child lookup uses the node id with an empty second argument; a failure only
				// drops this node's children, and the node itself is still added.
				try {
					taskMap1 = this.dao.readMetadata(requirement.getRequirementId(), "",uid);
				} catch (Exception e) {
					this.logger.error(e.getMessage());
				}
				if (taskMap1 != null && taskMap1.size() > 0) {
					List taskList1 = new ArrayList();
					taskList1 = this.buildTaskTree(taskMap1, taskList1, flag,
							uid,uername);
					taskMap.put("children", taskList1);
				}
				result.add(taskMap);
			}

			// Example: labels "b" then "a" give taskList ["b","a"], sorted to ["a","b"]; the loop
			// then swaps each label for the first map in result whose "task" equals it and removes
			// that map, so duplicate labels each get a distinct map.
			Collections.sort(taskList);
			for (int i = 0; i < taskList.size(); i++) {
				String fileComple = taskList.get(i).toString();
				for (int j = 0; j < result.size(); j++) {
					Map map1 = (Map) result.get(j);
					if (fileComple.equals(map1.get("task").toString())) {
						taskList.set(i, map1);
						result.remove(j);
						break;
					}
				}
			}

		}
		return taskList;
	}

	/*
	 * 构建树形结构
	 */
	@SuppressWarnings("rawtypes")
	private List buildCaseTree(Map map, List taskList, String flag,
			String dbtype, String uid) {

		/** 上下文信息 */
		Map taskMap = null;
		// Unlike buildTaskTree, nodes are appended to taskList in the map's iteration order with
		// no sorting, and each node also gets "casedetail" from readPath; the priority and type
		// arrays are looked up by uid here.
		if (map != null && map.size() > 0) {
			for (java.util.Map.Entry entry : (Set<java.util.Map.Entry>) map
					.entrySet()) {
				String key1 = entry.getKey().toString().substring(0, 1);
				Requirement2 requirement = (Requirement2) entry.getValue();
				taskMap = new HashMap();
				taskMap.put("task", requirement.getLabel());
				taskMap.put("id", requirement.getRequirementId());
				taskMap.put("run_id", "Rq_"+ requirement.getRequirementId());
				taskMap.put("rq_str", Requirement2.statusNames[requirement.getStatus()]);
				taskMap.put("rq_new_User", requirement.getCreator());
				taskMap.put("rq_new_Data", (requirement.getCreateDate() == null) ? "" : requirement.getCreateDate().toString());
				taskMap.put("rq_starOrBefore",Requirement2.priorityOptions(uid)[requirement.getPriority()]);
				taskMap.put("run_type", Requirement2.typeOptions(uid)[requirement.getType()]);
				taskMap.put("run_to", Requirement2.reviewStatusNames[requirement.getReviewStatus()]);
				taskMap.put("description",requirement.getDescription());

				if (key1.equals("1")) {
					taskMap.put("iconCls", "task-folder");
					taskMap.put("cls", "master-task");
				} else {
					taskMap.put("leaf", true);
					taskMap.put("iconCls", "task");
				}
				taskMap.put("uiProvider", "col");

				Map taskMap1 = null;
				// readPath and the child read share one try, so if readPath throws, the node has
				// neither casedetail nor children.
				try {
					// 查询对应的用例概要数据
					taskMap.put("casedetail",this.dao.readPath(requirement.getRequirementId(),dbtype));
					taskMap1 = this.dao.readMetadata(requirement.getRequirementId(), "",
							dbtype);
				} catch (Exception e) {
					this.logger.error(e.getMessage());
				}
				if (taskMap1 != null && taskMap1.size() > 0) {
					List taskList1 = new ArrayList();
					// Children recurse with the same flag, dbtype and uid, so one dbtype serves
					// both reads for the whole subtree.
					taskList1 = this.buildCaseTree(taskMap1, taskList1, flag,
							dbtype, uid);
					taskMap.put("children", taskList1);
				}
				taskList.add(taskMap);
			}
		}
		return taskList;
	}
	/*
	 * 构建树形结构
	 */
	@SuppressWarnings("rawtypes")
	private List buildTreeNodes(Map map, List taskList, String project,
			int flag) {
		// storeList first collects requirement ids, is sorted, and then each id is swapped for its
		// node map taken out of taskList, so nodes come back ordered by id. The sort runs outside
		// the null check, so a null or empty map returns an empty list.
		List storeList = new ArrayList();
		/** 上下文信息 */
		Map taskMap = null;
		if (map != null && map.size() > 0) {
			for (java.util.Map.Entry entry : (Set<java.util.Map.Entry>) map
					.entrySet()) {
				String key1 = entry.getKey().toString().substring(0, 1);
				// Prints each key prefix to standard output, once per node.
				System.out.println("flag=" + key1);
				Requirement2 requirement = (Requirement2) entry.getValue();
				storeList.add(requirement.getRequirementId());
				taskMap = new HashMap();
				taskMap.put("id", requirement.getRequirementId());
				if (key1.equals("1")) {
					taskMap.put("icon",
							"/TestLab/testcenter/image/treetablestruct.gif");
					taskMap.put("leaf", false);
					taskMap.put("text", requirement.getLabel());
				} else {
					taskMap.put("leaf", true);
					taskMap.put("icon",
							"/TestLab/testcenter/image/treetableleaf.gif");
					taskMap.put("text", requirement.getLabel());
				}
				// Review status 0 gives isTarget false; any other value gives true.
				if (requirement.getReviewStatus() == 0) {
					taskMap.put("isTarget", false);
				} else {
					taskMap.put("isTarget", true);
				}
				// 如果是测试集列表，需要多加一个属性
				if (flag == 2) {
					taskMap.put("checked", false);
				}
				taskList.add(taskMap);
			}

		}
		// If the ids are numbers they sort numerically, e.g. 12 and 3 give [3, 12]; matching then
		// compares their string forms with each node's "id".
		Collections.sort(storeList);
		for (int i = 0; i < storeList.size(); i++) {
			String fileComple = storeList.get(i).toString();
			for (int j = 0; j < taskList.size(); j++) {
				Map map1 = (Map) taskList.get(j);
				if (fileComple.equals(map1.get("id").toString())) {
					storeList.set(i, map1);
					taskList.remove(j);
					break;
				}
			}
		}
		return storeList;
	}

	@Override
	public List listNodeTags(String pId, String uid, String uername) {
		Map map = null;
		try {
			applyUser();
			map = dao.loadMap(Integer.parseInt(pId),uid,uername);
		} catch (NumberFormatException e) {
			this.logger.error(e.getMessage());
		} catch (Exception e) {
			this.logger.error(e.getMessage());
		}
		return this.buildSimpleTreeNodes(map, new ArrayList(), uername, 2);
	}
	/*
	 * 构建仅有节点树结构
	 */
	@SuppressWarnings("rawtypes")
	private List buildSimpleTreeNodes(Map map, List taskList, String project,
			int flag) {
		// Same id sort and swap as buildTreeNodes, without icons, isTarget or checked.
		List storeList = new ArrayList();
		/** 上下文信息 */
		Map taskMap = null;
		if (map != null && map.size() > 0) {
			for (java.util.Map.Entry entry : (Set<java.util.Map.Entry>) map
					.entrySet()) {
				String key1 = entry.getKey().toString().substring(0, 1);
				Requirement2 requirement = (Requirement2) entry.getValue();
				storeList.add(requirement.getRequirementId());
				taskMap = new HashMap();
				taskMap.put("id", requirement.getRequirementId());
				if (key1.equals("1")) {
					taskMap.put("leaf", false);
					taskMap.put("text", requirement.getLabel());
				} else {
					taskMap.put("leaf", true);
					taskMap.put("text", requirement.getLabel());
				}
				taskList.add(taskMap);
			}

		}
		Collections.sort(storeList);
		for (int i = 0; i < storeList.size(); i++) {
			String fileComple = storeList.get(i).toString();
			for (int j = 0; j < taskList.size(); j++) {
				Map map1 = (Map) taskList.get(j);
				if (fileComple.equals(map1.get("id").toString())) {
					storeList.set(i, map1);
					taskList.remove(j);
					break;
				}
			}
		}
		return storeList;
	}

	@Override
	public String[] copyCaseNodes(String pixis, int svmOrarf, int requirementId,
			int tal, String dbtype, int examinaAppro, String requireUser, String creator, String description) {
		// Returns ["success", new id] after an insert, ["exist", null] when lockFile refuses the
		// label, or null on any exception.
		String[] resultStr = new String[2];
		try {
			// Arguments land in fields that do not share their names: pixis is the label, svmOrarf
			// the status, requirementId the type, tal the order index, dbtype the description,
			// examinaAppro the priority and requireUser the remark.
			Requirement2 requirement = new Requirement2();
			requirement.setLabel(pixis);
			requirement.setStatus(svmOrarf);
			requirement.setType(requirementId);
			requirement.setTypeName("accessoryName");
			requirement.setOrderIndex(tal);
			// The level is the count that countFiles returns for the order index and creator,
			// taken before this node is inserted.
			requirement.setLevel(this.dao.countFiles(tal, creator));
			requirement.setDescription(dbtype);
			requirement.setPriority(examinaAppro);
			requirement.setRemark(requireUser);
			requirement.setReviewStatus(0);
			requirement.setCreateDate(CommonUtils.nowSqlDate());
			// 判断当前需求是否已经存在
			Boolean result = this.dao.lockFile(pixis, creator);
			if (result) {
				applyUser();
				this.dao.uploadFile(requirement, creator, description);
				resultStr[0] = "success";
				// The id is read back from the same object after uploadFile has run.
				resultStr[1] = requirement.getRequirementId() + "";
			}else{
				resultStr[0] = "exist";
			}
		}catch (Exception e) {
			this.logger.error(e.getMessage());
			return null;
		}
		return resultStr;
	}

	@Override
	public String encodeRequest(JSONObject rows) {
		// rid is rewritten as an int and pid as a string before commit. Only a false from
		// commitJson gives "childreview", a true result gives "success" and any exception gives "fail".
		try{
			// applyUser runs first, so commitJson sees this call's user values.
			applyUser();
			rows.put("rid", rows.getInt("rid"));
			rows.put("pid", rows.getString("pid"));
			if(this.dao.commitJson(rows)){
				return "success";
			}else{
				return "childreview";
			}
		}catch(Exception ex){
			this.logger.error(ex.getMessage());
			return "fail";
		}
	}
	@Override
	public String submitCase(String id, String data, int target,
			String dbtype, String user) {
		// id is parsed outside the try, so a non-numeric id throws to the caller; update errors
		// are only logged, and the result is always "".
		Requirement2 requirement = new Requirement2();
		requirement.setRequirementId(Integer.parseInt(id));
		// The option array holds only target, which is also passed as the first updateRow
		// argument.
		int[] options = new int[] { target };
		try {
			this.dao.updateRow(target, requirement, data, options,dbtype,user);
		} catch (Exception e) {
			this.logger.error(e.getMessage());
		}
		return "";
	}

	@Override
	public String exportCaseRecord(String pid, String storyId, int flag,
			String userSel, String uername, String dbtype) {
		Requirement2 requirement = new Requirement2();
		// pid is parsed outside the try, so a bad pid throws instead of returning "failture".
		requirement.setRequirementId(Integer.valueOf(pid));
		requirement.setCoverageStatus(userSel);
		requirement.setPriorityName(uername);
		try {
			// The stored priority, type and review status texts (columns 3, 4 and 5) are turned
			// back into indices with arrays keyed by dbtype, so the new object starts equal to the
			// stored row on those fields.
			List oldValues = this.dao.queryFiles(Integer.parseInt(pid), userSel, dbtype);
			requirement.setPriority(Requirement2.indexOfValue(oldValues.get(3).toString(),
					Requirement2.priorityOptions(dbtype)));
			requirement.setType(Requirement2.indexOfValue(oldValues.get(4).toString(),
					Requirement2.typeOptions(dbtype)));
			requirement.setReviewStatus(Requirement2.indexOfValue(oldValues.get(5).toString(),
					Requirement2.reviewStatusNames));
		} catch (Exception e) {
			this.logger.error(e.getMessage());
			return "failture";
		}
		// flag picks the single field that storyId sets: 3 for priority, 4 for type, 5 for review
		// status. Any other flag sets none of them, so each keeps its stored value. Because the label is never set here,
		// collectChanges compares only priority, type and review status.
		switch (flag) {
		case 3:
			requirement.setPriority(Integer.valueOf(storyId));
			break;
		case 4:
			requirement.setType(Integer.valueOf(storyId));
			break;
		case 5:
			requirement.setReviewStatus(Integer.valueOf(storyId));
			break;
		default:
			break;
		}

		try {
			// collectChanges reads the row again, so unless the row changed between the two reads,
			// only the flagged field can differ. Example: flag 5, storyId "1" and a stored review
			// status index of 0 give one IdNameModel with id 5, the old text as name and
			// reviewStatusNames[1] as description.
			Vector vector = this.collectChanges(requirement, pid, userSel, dbtype);
			this.dao.addAttachments(requirement, vector);
		} catch (Exception e) {
			this.logger.error(e.getMessage());
			return "failture";
		}
		return "success";
	}

	@SuppressWarnings("rawtypes")
	private int[] findChangedFields(Requirement2 requirement, String pid,
			String userSel, String dbtype) {

		// The indices are added in fixed ascending order (0, 1, 3, 4, 5, 7, 8), matching the
		// column positions of the old row. A null assignee is skipped; a null label,
		// remark or description ends in the catch block and returns null.
		List<Integer> param = new ArrayList<Integer>();
		try {
			List oldValues = this.dao.queryFiles(Integer.parseInt(pid), userSel,dbtype);
			if (!requirement.getLabel().equals(oldValues.get(0)))
				param.add(0);
			if (!requirement.getRemark().equals(oldValues.get(1)))
				param.add(1);
			if (requirement.getPriority() != Requirement2.indexOfValue(oldValues.get(3).toString(),
					Requirement2.priorityOptions(dbtype)))
				param.add(3);
			if (requirement.getType() != Requirement2.indexOfValue(oldValues.get(4).toString(),
					Requirement2.typeOptions(dbtype)))
				param.add(4);
			if (requirement.getReviewStatus() != Requirement2.indexOfValue(oldValues.get(5).toString(),
					Requirement2.reviewStatusNames))
				param.add(5);
			if (requirement.getAssignee() != null && !requirement.getAssignee().equals(oldValues.get(7)))
				param.add(7);
			if (!requirement.getDescription().equals(oldValues.get(8)))
				param.add(8);

			// An empty array means nothing differs; buildCaseBatch passes this array to updateRow
			// as the option list.
			int[] params = new int[param.size()];
			for (int i = 0; i < params.length; i++) {
				params[i] = Integer.parseInt(param.get(i).toString());
			}

			return params;
		} catch (Exception e) {
			this.logger.error(e.getMessage());
			return null;
		}
	}

	@SuppressWarnings("rawtypes")
	private Vector collectChanges(Requirement2 requirement, String pid,
			String userSel, String dbtype) {

		// Each change is an IdNameModel whose id is the column index, name the stored text and
		// description the new text. Label, remark, assignee and description (columns 0, 1, 7 and
		// 8) are compared only when the label is set; priority, type and review status (columns 3,
		// 4 and 5) are always compared by index.
		Vector vector = new Vector();
		try {
			List oldValues = this.dao.queryFiles(Integer.parseInt(pid),userSel,dbtype);
			if (requirement.getLabel() != null) {
				if (!requirement.getLabel().equals(oldValues.get(0))) {
					IdNameModel idName = new IdNameModel();
					idName.setId(0);
					idName.setName(oldValues.get(0).toString());
					idName.setDescription(requirement.getLabel());
					vector.add(idName);
				}
				if (!requirement.getRemark().equals(oldValues.get(1))) {
					IdNameModel idName = new IdNameModel();
					idName.setId(1);
					idName.setName(oldValues.get(1).toString());
					idName.setDescription(requirement.getRemark());
					vector.add(idName);
				}

				if (requirement.getAssignee() != null && !requirement.getAssignee().equals(oldValues.get(7))) {
					IdNameModel idName = new IdNameModel();
					idName.setId(7);
					idName.setName(oldValues.get(7).toString());
					idName.setDescription(requirement.getAssignee());
					vector.add(idName);
				}
				if (!requirement.getDescription().equals(oldValues.get(8))) {
					IdNameModel idName = new IdNameModel();
					idName.setId(8);
					idName.setName(oldValues.get(8).toString());
					idName.setDescription(requirement.getDescription());
					vector.add(idName);
				}

			}
			if (requirement.getPriority() != Requirement2.indexOfValue(oldValues.get(3).toString(),
					Requirement2.priorityOptions(dbtype))) {
				IdNameModel idName = new IdNameModel();
				idName.setId(3);
				idName.setName(oldValues.get(3).toString());
				// The new text is looked up by the new index, so an index outside the option array
				// throws and is rethrown below.
				idName.setDescription(Requirement2.priorityOptions(dbtype)[requirement
						.getPriority()]);
				vector.add(idName);
			}
			if (requirement.getType() != Requirement2.indexOfValue(oldValues.get(4).toString(), Requirement2.typeOptions(dbtype))) {
				IdNameModel idName = new IdNameModel();
				idName.setId(4);
				idName.setName(oldValues.get(4).toString());
				idName.setDescription(Requirement2.typeOptions(dbtype)[requirement
						.getType()]);
				vector.add(idName);
			}
			if (requirement.getReviewStatus() != Requirement2.indexOfValue(oldValues.get(5).toString(), Requirement2.reviewStatusNames)) {
				IdNameModel idName = new IdNameModel();
				idName.setId(5);
				idName.setName(oldValues.get(5).toString());
				idName.setDescription(Requirement2.reviewStatusNames[requirement
						.getReviewStatus()]);
				vector.add(idName);
			}
		} catch (Exception e) {
			this.logger.error(e.getMessage());
			// Unlike findChangedFields, which returns null, failures here surface as
			// IllegalStateException, which each caller in this class catches.
			throw new IllegalStateException(e);
		}
		return vector;
	}

	@Override
	public String buildCaseBatch(String pid, String[] cols, int target,
			String userSel, String  uername, String dbtype) {
		try {
			Requirement2 requirement = new Requirement2();
			// The length test can never be true, so only a null array is rejected; at least six
			// columns are needed below, or the index error is caught and the failure text
			// returned.
			if (cols == null || cols.length < 0) {
				return "需求信息修改失败！";
			} else {
				requirement.setLabel(cols[0]);
				requirement.setCoverageStatus(userSel);
				requirement.setPriorityName(uername);
				// Columns 1, 2, 3 and 5 may hold dash-joined text: when a dash splits them, the
				// part after the first dash is looked up, otherwise the whole text. Example:
				// "a-b-c" looks up "b".
				String[] colsOne = cols[1].split("-");
				String[] colsTwo = cols[2].split("-");
				String[] colsThree = cols[3].split("-");
				String[] colsFive = cols[5].split("-");

				if (colsOne.length > 1) {
					requirement.setPriority(Requirement2.indexOfValue(colsOne[1], Requirement2.priorityOptions(dbtype)));
				} else {
					requirement.setPriority(Requirement2.indexOfValue(cols[1], Requirement2.priorityOptions(dbtype)));
				}
				if (colsTwo.length > 1) {
					requirement.setType(Requirement2.indexOfValue(colsTwo[1], Requirement2.typeOptions(dbtype)));
				} else {
					requirement.setType(Requirement2.indexOfValue(cols[2], Requirement2.typeOptions(dbtype)));
				}
				if (colsThree.length > 1) {
					requirement.setReviewStatus(Requirement2.indexOfValue(colsThree[1], Requirement2.reviewStatusNames));
				} else {
					requirement.setReviewStatus(Requirement2.indexOfValue(cols[3], Requirement2.reviewStatusNames));
				}
				if (colsFive.length > 1) {
					requirement.setStatus(Requirement2.indexOfValue(colsFive[1], Requirement2.statusNames));
				} else {
					requirement.setStatus(Requirement2.indexOfValue(cols[5], Requirement2.statusNames));
				}
				requirement.setDescription(cols[4]);
				requirement.setRequirementId(Integer.parseInt(pid));
				// The remark and level are optional trailing columns; when they are absent, they
				// default to "" and 0.
				if (cols.length > 6) {
					requirement.setRemark(cols[6]);
				} else {
					requirement.setRemark("");
				}
				if (cols.length > 7) {
					requirement.setLevel(Integer.parseInt(cols[7]));
				} else {
					requirement.setLevel(0);
				}
				// options starts as {target}, but both update paths replace it with the output of
				// findChangedFields, which is null if that read fails.
				int[] options = new int[]{target};
				// A label containing a dash is cut to its part before the first dash and updated
				// without the lockFile check; a label without a dash must pass lockFile first.
				String[] colsname = requirement.getLabel().split("-");
				if(colsname.length>1){
					requirement.setLabel(colsname[0]);
					options = this.findChangedFields(requirement, pid, userSel,dbtype);
					// userSel and uername fill the last two updateRow arguments, the positions
					// where submitCase passes dbtype and user.
					this.dao.updateRow(target, requirement, null, options,userSel,uername);
					return "success";
				}
				Boolean result = this.dao.lockFile(colsname[0], userSel);
				requirement.setLabel(colsname[0]);
				if (result) {
					options = this.findChangedFields(requirement, pid, userSel,dbtype);
					this.dao.updateRow(target, requirement, null, options,userSel,uername);
					return "success";
				} else {
					return "该需求已存在！";
				}
			}
		} catch (Exception e) {
			this.logger.error(e.getMessage());
			return "需求信息修改失败！";
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public String generateCaseCode(String pid, String[] cols, String userSel, String dbtype, String uername) {
		try {
			// Needs nine columns, since column 8 is compared with the new name in column 0; the
			// guard rejects only a null array, as in buildCaseBatch.
			if (cols == null || cols.length < 0) {
				return "需求信息修改失败！";
			} else {
				String requireName = cols[0];
				Vector vector = null;
				Requirement2 requirement = null;
				// When the name is unchanged, lockFile is skipped; otherwise the new name must
				// pass lockFile before the change records are written.
				if(requireName.equals(cols[8])){
					requirement = buildRequirement(pid, cols, userSel,dbtype,uername);
					// uername is passed in the dbtype position of collectChanges, and
					// buildRequirement receives dbtype and uername in its own order; any failure,
					// including the IllegalStateException from collectChanges, ends in the catch
					// and its fixed message.
					vector = this.collectChanges(requirement, pid, userSel,uername);
					this.dao.removeAttachments(requirement, vector);
					return "success";
				}else{
					Boolean result = this.dao.lockFile(requireName, userSel);
					if (result) {
						requirement = buildRequirement(pid, cols, userSel,dbtype,uername);
						vector = this.collectChanges(requirement, pid, userSel,uername);
						this.dao.removeAttachments(requirement, vector);
						return "success";
					} else {
						return "该需求已存在！";
					}
				}
			}
		} catch (Exception e) {
			this.logger.error(e.getMessage());
			return "需求信息修改失败！原因 1、备注信息过长";
		}
	}

	/**
	 * Reads columns 0 to 7 as whole strings, with no dash splitting as in buildCaseBatch; column 7
	 * must parse as an int. The dbtype argument is stored as the priority name, and uername keys
	 * the priority and type arrays.
	 */
	private Requirement2 buildRequirement(String pid, String[] cols, String userSel, String dbtype, String uername) {
		Requirement2 requirement = new Requirement2();
		requirement.setRequirementId(Integer.parseInt(pid));
		requirement.setCoverageStatus(userSel);
		requirement.setPriorityName(dbtype);
		requirement.setLabel(cols[0]);
		requirement.setPriority(Requirement2.indexOfValue(cols[1], Requirement2.priorityOptions(uername)));
		requirement.setType(Requirement2.indexOfValue(cols[2], Requirement2.typeOptions(uername)));
		requirement.setReviewStatus(Requirement2.indexOfValue(cols[3], Requirement2.reviewStatusNames));
		requirement.setDescription(cols[4]);
		requirement.setStatus(Requirement2.indexOfValue(cols[5], Requirement2.statusNames));
		requirement.setRemark(cols[6]);
		requirement.setLevel(Integer.parseInt(cols[7]));
		return requirement;
	}

	@Override
	public List listRoleUsers(String nodeId, String nodeName, String uername) {
		try{
			// Each history element must be a String[] with at least five entries, mapped in order
			// to field, initial value, new value, author and date; any failure gives an empty
			// list.
			Vector listQuery = this.dao.queryModifyHistory(Integer.parseInt(nodeId), nodeName, uername);
			List userList = new ArrayList();
			Map userMap = null;
			for(int i=0;i<listQuery.size();i++){
				userMap = new HashMap();
				userMap.put("updateField", ((String[])listQuery.get(i))[0]);
				userMap.put("intialValue", ((String[])listQuery.get(i))[1]);
				userMap.put("updateValue", ((String[])listQuery.get(i))[2]);
				userMap.put("updateAuthor", ((String[])listQuery.get(i))[3]);
				userMap.put("updateDate", ((String[])listQuery.get(i))[4]);
				userList.add(userMap);
			}
			return userList;
		}catch(Exception ex){
			this.logger.error(ex.getMessage());
			return new ArrayList();
		}
	}

	@Override
	public List listProjectItems(String pId, String uid, String uername) {
		List stepList = new ArrayList();
		try {
			// Returns the raw stored row list from queryFiles, the same list the edit methods read
			// by column index; empty on failure.
			stepList   = this.dao.queryFiles(Integer.valueOf(pId),uid,uername);
		} catch (Exception e) {
			this.logger.error(e.getMessage());
			return new ArrayList();
		}
		return stepList;
	}

	@Override
	public List listReqCases(String requireName, String uid) {
		try {
			List selList = new ArrayList();
			Vector queryVector = new Vector();
			// Builds a single filter string from the name, e.g. "Login" gives "_Login->".
			queryVector.add(new StringBuilder("_").append(requireName).append("->").toString());
			Vector queryList = this.dao.filterFiles(queryVector, uid);
			Map data = null;
			for(int i=0;i<queryList.size();i++){
				data = new HashMap();
				TestCaseNode testcaseNode =  (TestCaseNode)queryList.get(i);
				data.put("one", testcaseNode.getName());
				data.put("tablename", testcaseNode.getValue());
				// A state code outside the status table throws, and the whole call returns null.
				data.put("two",this.getExecuteStatusText(testcaseNode.getState()));
				selList.add(data);
			}
			return selList;
		} catch (Exception e) {
			this.logger.error(e.getMessage());
			return null;
		}
	}

	/** Maps an execution state code to its display text. */
	private String getExecuteStatusText(int executeStatus) {
		// Six entries cover codes 0 to 5; codes 0, 1 and 5 share the same text.
		final String[]      executeStatusName = new String[]{"未执行","未执行","执行成功","执行失败","校验错误","未执行"};
		return executeStatusName[executeStatus];
	}

	@Override
	public boolean checkCaseLock(String requireName, String partentName, int type) {
			return this.dao.checkLock(requireName, partentName, type);
	}

	@Override
	public String buildReportUrl(String caseName, String caseCode,
			String bugId, String uid) {
		try {
			Vector fromStorys = new Vector();
			Vector toStorys = new Vector();

			// Both comma lists skip their first element, e.g. caseCode ",a,b" yields codes a and
			// b. caseName must have at least as many parts, or the index error returns the failure
			// text.
			String[] tran = caseCode.split(",");
			String[] detail = caseName.split(",");
			for (int i = 1; i < tran.length; i++) {
				fromStorys.add(tran[i]);
				toStorys.add(detail[i]);
			}
			// Names go in as the first list and codes as the second.
			this.dao.compareLists(toStorys, fromStorys,
					Integer.valueOf(bugId), uid);
			return "success";
		} catch (Exception e) {
			this.logger.error(e.getMessage());
			return "关联用例失败！";
		}
	}

	@Override
	public String resolveTemplatePath(String fromStory, String toStory,
			String p_id, String userName) {
		try {
			Vector from_ = new Vector();
			Vector to_ = new Vector();

			// Same first-element skip as buildReportUrl; e.g. fromStory "x,1,2" gives 1 and 2,
			// paired by position with the parts of toStory.
			String[] from1 = fromStory.split(",");
			String[] to1 = toStory.split(",");
			for (int i = 1; i < from1.length; i++) {
				from_.add(from1[i]);
				to_.add(to1[i]);
			}
			return this.dao.joinValues(from_, to_, Integer.valueOf(p_id), userName);
		} catch (Exception e) {
			this.logger.error(new StringBuilder(" AddSceneRelatedCase fail")
					.append(e.getMessage()).toString());
			return "fail";
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public List listAttachments(String user) {
		try {
			List fileList = new ArrayList();
			Vector selList = this.dao.listUserCodes(user);
			Map data = null;
			for (int i = 0; i < selList.size(); i++) {
				data = new HashMap();
				// Each code serves both as its display text and as its value.
				data.put("desc", selList.get(i).toString());
				data.put("code", selList.get(i).toString());
				fileList.add(data);
			}
			return fileList;
		} catch (Exception e) {
			this.logger.error(e.getMessage());
			return null;
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public List listMembers(String project, String project1, String type) {
		try {
			List fileList = new ArrayList();
			Vector selList = this.dao.listTypeCodes(type);
			for (int i = 0; i < selList.size(); i++) {
				String size_ = selList.get(i).toString();
				// Two modes. When project1 is empty and project has no underscore, each code is
				// matched by its text before the first underscore: it is kept if project equals
				// that text or is a prefix of it, or kept outright when project is empty.
				// Otherwise project is a comma list of exact codes, and each listed code is
				// matched by its text after the first ">" against project1 in the same prefix way.
				String[] size1 = project.split("_");
				if (project1.equals("") && size1.length <= 1) {
					// A code with no underscore makes this substring throw, and the whole call
					// returns null.
					String index_ = size_.substring(0, size_.indexOf("_"));
					Map data = new HashMap();
					if (project != null && !project.equals("")) {
						int length = project.length();
						int length1 = index_.length();
						// The equal-length and shorter-length branches together keep index_ only
						// when project is a prefix of it: e.g. "AB" keeps "ABC_x" and drops
						// "AD_y".
						if (length == length1) {
							if (project.equals(index_)) {
								data.put("desc", selList.get(i).toString());
								data.put("code", selList.get(i).toString());
								fileList.add(data);
							}
						} else if (length < length1) {
							if (project.equals(index_.substring(0, length))) {
								data.put("desc", selList.get(i).toString());
								data.put("code", selList.get(i).toString());
								fileList.add(data);
							}
						}
					} else {
						data.put("desc", selList.get(i).toString());
						data.put("code", selList.get(i).toString());
						fileList.add(data);
					}
				} else {
					String[] size = project.split(",");
					// A code named twice in project is added once per occurrence.
					for (int j = 0; j < size.length; j++) {
						if (size_.equals(size[j])) {
							// With no ">" in the code, indexOf gives -1, so the whole code is
							// compared.
							String index_ = size_.substring(size_
									.indexOf(">") + 1, size_.length());
							Map data = new HashMap();
							if (project1 != null && !project1.equals("")) {
								int length = project1.length();
								int length1 = index_.length();
								if (length == length1) {
									if (project1.equals(index_)) {
										data.put("desc", selList.get(i)
												.toString());
										data.put("code", selList.get(i)
												.toString());
										fileList.add(data);
									}
								} else if (length < length1) {
									if (project1.equals(index_.substring(0,
											length))) {
										data.put("desc", selList.get(i)
												.toString());
										data.put("code", selList.get(i)
												.toString());
										fileList.add(data);
									}
								}
							} else {
								data.put("desc", selList.get(i).toString());
								data.put("code", selList.get(i).toString());
								fileList.add(data);
							}
						}
					}
				}
			}
			return fileList;
		} catch (Exception e) {
			this.logger.error(e.getMessage());
			return null;
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public JSONObject queryCaseInfo(JSONObject jsonObject, String projectId) {
		JSONObject obj = new JSONObject();
		try {
			TestCaseNode addTest = new TestCaseNode();
			// version and desc pass through CommonUtils.trimOrDefault with a single space as the
			// default.
			addTest.setNodeName(jsonObject.getString("group"));
			addTest.setName(jsonObject.getString("name"));
			addTest.setOwner(CommonUtils.trimOrDefault(
					jsonObject.getString("version"), " "));
			addTest.setSummary(CommonUtils.trimOrDefault(
					jsonObject.getString("desc"), " "));

			JSONArray paramList = null;
			Vector paraVector = new Vector();
			// Without a "detail" key nothing is written, yet the reply is still "success"; each
			// detail element must be a JSON object with a caseId.
			if (jsonObject.get("detail") != null) {
				paramList = JSONArray.fromObject(jsonObject.get("detail"));
				for (Iterator iterator = paramList.iterator(); iterator.hasNext();) {
					JSONObject paramObject = (JSONObject) iterator.next();
					String code1 = paramObject.getString("caseId");
					paraVector.add(paramObject.getString("caseId"));
				}
				this.dao.attachCase(addTest, paraVector, projectId);
			}
			obj.put("info", "success");
		} catch (Exception ex) {
			obj.put("info", "fail");
			// Failures are logged at info level, not error.
			this.logger.info(new StringBuilder(" createGuidlineSet ").append(
					ex.getMessage()).toString());
		}
		return obj;

	}

	@Override
	public String createRunToken(String projectId, String OneVlaue,
			int examination, String projectName) {
		String resultStr = "";
		try {
			try{
				// projectId is a comma list of case ids, and OneVlaue a comma list of name and
				// group followed by an optional owner and summary; e.g. "S1,G1" gives an empty
				// owner and summary.
				String[] test = projectId.split(",");
				String[] testStory = OneVlaue.split(",");
				Vector parameterList = new Vector();
				// A true result returns the exists message without writing; false creates the node
				// and attaches every id from projectId under projectName.
				Boolean other = this.dao.renameFile(testStory[0], projectName);
				if (!other) {
					TestCaseNode addTest = new TestCaseNode();
					addTest.setName(testStory[0]);
					addTest.setNodeName(testStory[1]);
					if (testStory.length > 3) {
						addTest.setSummary(testStory[3]);
					} else {
						addTest.setSummary("");
					}
					if (testStory.length > 2) {
						addTest.setOwner(testStory[2]);
					} else {
						addTest.setOwner("");
					}
					for (int i = 0; i < test.length; i++) {
						parameterList.add(test[i]);
					}
					this.dao.attachCase(addTest, parameterList, projectName);

					return "success";
				} else {
					resultStr = "该测试集已存在！";
					return resultStr;
				}
			}catch (Exception e) {
				this.logger.error(e.getMessage());
				resultStr ="添加测试集失败！";
			}
		}catch (Throwable e) {
		}
		// The outer Throwable catch leaves resultStr as it was, which is still "" when nothing set
		// it.
		return resultStr;
	}

	@Override
	public boolean isFileOwner(int nodeId, String operation, String user) {
		return this.dao.checkOwner(nodeId, operation, user);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public List listSubmissions(String submission, String publication,
			String reviewer) {
			try{
				Vector parameterList = new Vector();
				// Each comma part of submission becomes a filter for filterFiles; the results are
				// then kept when publication is empty, equals them or is a prefix of them, as in
				// listMembers.
				String[] test = submission.split(",");
				for (int i = 0; i < test.length; i++) {
					parameterList.add(test[i]);
				}
				Vector subVector = this.dao.filterFiles(parameterList,reviewer);
				List fileList = new ArrayList();
				for(int i=0;i<subVector.size();i++){
					Map data = new HashMap();
					String size_ = subVector.get(i).toString();
					int length = size_.length();
					int length1 = publication.length();
					if(!publication.equals("")){
						if(length==length1){
							if(size_.equals(publication)){
								data.put("desc", size_);
								data.put("code", size_);
								fileList.add(data);
							}
						}else if(length1<length){
							if(publication.equals(size_.substring(0,length1))){
								data.put("desc", size_);
								data.put("code", size_);
								fileList.add(data);
							}
						}
					}else{
						data.put("desc", size_);
						data.put("code", size_);
						fileList.add(data);
					}
				}
				return fileList;
			}catch (Exception e) {
				this.logger.error(e.getMessage());
				return null;
			}
	}
	@Override
	public void removeFileEntry(int nodeId, String operation) {
		try {
			// Writes with a null stream, a fixed name and type 0, passing operation where
			// saveReqFile passes the database type.
			this.dao.writeStream(nodeId,null, "no accessory",0, operation);
		} catch (Exception e) {
			this.logger.error(e.getMessage());
		}
		
	}

	@Override
	public String fetchFileName(int type, String accessoryName) {
		String resultStr = "";
		try{
			resultStr = this.dao.readName(type, accessoryName);
			return resultStr;
		}catch (Exception e) {
			this.logger.error(e.getMessage());
			// Any error yields the string "fail" in place of a name.
			resultStr ="fail";
		}
		return resultStr;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public List listVersions(String revision, String obsolete, String lab) {
		List storeList = new ArrayList();
		Requirement2 requirement = null;
		try {
			int storyId = Integer.parseInt(revision);
			requirement = this.dao.openFile(storyId, obsolete);
			// A null from openFile gives null, while a thrown error gives an empty list.
			if (requirement == null) {
				return null;
			}
			Map storyMap = new HashMap();
			// The "0_" key prefix makes buildCaseTree render this node as a leaf, though children
			// found by its readMetadata call are still attached; obsolete is passed as dbtype and
			// lab as uid.
			storyMap.put("0_" + requirement.getRequirementId(), requirement);
			storeList = this.buildCaseTree(storyMap, storeList, "", obsolete, lab);
		} catch (Exception e) {
			this.logger.error(new StringBuilder("outRequirementNode 导出测试需求")
					.append(e.getMessage()).toString());
		}
		return storeList;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public JSONObject queryAttachment(String group,String projectId) {
		JSONObject obj = new JSONObject();
		try {
				List userList = this.dao.listNames(group,projectId);
				// On failure only the stack trace is printed, and the object has no "objList".
				obj.put("objList", userList);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return obj;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public JSONObject queryReviewDetail(String name,String row) {
		JSONObject obj = new JSONObject();
		try {
				// pageItems gets 1 followed by the two parsed strings; a non-numeric argument
				// leaves the object empty.
				List userList = this.dao.pageItems(1, Integer.parseInt(name), Integer.parseInt(row));
				obj.put("objList", userList);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return obj;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public JSONObject queryPrecondition(String bugId,String projectId) throws Exception{
		JSONObject obj = new JSONObject();
		try {
			// Both ids must parse, or the reply is an empty object.
			int intBugId = Integer.valueOf(bugId);
			int intProjectId = Integer.valueOf(projectId);
				List devList = this.dao.sliceItems(intBugId, intProjectId);			
				obj.put("objList", devList);
		} catch (Exception ex) {
				ex.printStackTrace();
		}
		return obj;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public JSONObject queryDependencies(String id,String name) throws Exception{
		JSONObject obj = new JSONObject();
		BugView bugView = new BugView();
		try {
			// The id is parsed only to reject non-numeric input before the history read; the read
			// itself takes the string.
			int conceptId = Integer.valueOf(id);
				List devList = bugView.getBugModifyHistory(id);			
				obj.put("objList", devList);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return obj;
	}

	@Override
	public JSONObject updateTestSetAttr(JSONObject jsonObject, String suite,String procedure) {
		JSONObject obj = new JSONObject();
		// These reads sit outside the try, so a missing key throws to the caller instead of giving
		// "fail".
		String ps_params = jsonObject.getString("reqId");
		String owner = jsonObject.getString("userName");
		try {
			int id = Integer.valueOf(suite);
			this.dao.saveReviewItems(jsonObject, id);
			
			// Sets review status index 1 on the requirement named by reqId, passing suite as
			// userSel, owner as uername and procedure as dbtype; its string result is ignored, so
			// "success" is sent even when it reports failure.
			this.exportCaseRecord(ps_params, "1", 5, suite, owner, procedure);
			obj.put("info", "success");
		} catch (Exception ex) {
			obj.put("info", "fail");
			this.logger.info(new StringBuilder(" createReviewReqItems ").append(
					ex.getMessage()).toString());
		}
		return obj;
	}

	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public JSONObject queryItemsByVersion(String id,String ps_access_param,Integer order){
		JSONObject obj = new JSONObject();
		try{
			int reqId = Integer.valueOf(id);
			int reviewId = Integer.valueOf(ps_access_param);
			// order is passed through, while queryItemDetail passes null in the same position.
			List  reqReviews = this.dao.pageByLimit(reqId, reviewId,order);
			obj.put("objList", reqReviews);
		}catch(Exception ex){
			ex.printStackTrace();
			this.logger.info(new StringBuilder(
					" queryReqReviewItems ").append(ex.getMessage())
					.toString());
		}
		return obj;
	}

	@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
	@Override
	public boolean checkOwnerObject(Object objExecute) throws SQLException{
		// The argument must be a HashMap with a "userId" entry; a null owner from convertValue
		// counts as a match, otherwise the two ids must be equal as ints.
		HashMap executionStep = (HashMap)objExecute;
		Object ownerObject = this.dao.convertValue(objExecute);
		int userId = Integer.parseInt(executionStep.get("userId").toString());
		if(ownerObject!=null){
			if(userId != Integer.parseInt(ownerObject.toString())){
				return false;
			}else{
				return true;
			}
		}else{
			return true;
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public JSONObject queryItemDetail(String user,String id){
		JSONObject obj = new JSONObject();
		try{
			int userId = Integer.valueOf(user);
			int reviewId = Integer.valueOf(id);
			// Builds the candidate list as all users of project reviewId minus the reviewers
			// already assigned. Maps hold only userid and username, so HashMap equality lets
			// remove match a reviewer to a user with equal values, and the set also collapses
			// duplicate users. userId fills the first pageByLimit argument, the position
			// queryItemsByVersion uses for the requirement id.
			Set userSet = new HashSet();
			List listQuery =   PickListDAO.getUserInfoListByProjectId(reviewId);
			//先填入所有用户
			Map userMap = null;
			Iterator ePapIter = listQuery.iterator();
			while(ePapIter .hasNext()){
				Map epapSchemaMap =  (Map)ePapIter.next();
				userMap = new HashMap();
				userMap.put("userid" , epapSchemaMap.get("userid"));
				userMap.put("username" ,epapSchemaMap.get("username"));
				userSet.add(userMap);
			}	
			//移除已选中用户
			List  reqReviewers = this.dao.pageByLimit(userId, reviewId,null);
			Iterator reviewIter = reqReviewers.iterator();
			while(reviewIter .hasNext()){
				Map reviewerMap =  (Map)reviewIter.next();
				Map distributeMap = new HashMap();
				distributeMap.put("userid" , reviewerMap.get("userid"));
				distributeMap.put("username" ,reviewerMap.get("username"));
				userSet.remove(distributeMap);
			}
			obj.put("objList", userSet);	
		}catch(Exception ex){	
			ex.printStackTrace();
			this.logger.info(new StringBuilder(
					" queryReqReviewer ").append(ex.getMessage())
					.toString());
		}
		return obj;
	}

	@Override
	public JSONObject updateItemState(JSONObject jsonObject, String id)  {
		JSONObject obj = new JSONObject();
		try {
			int reviewId = Integer.valueOf(id);
			int reqId = jsonObject.getInt("reqId");
			// applyUser runs before the write; canRead then gets the requirement id from the JSON
			// and the parsed review id.
			applyUser();
			this.dao.writeJsonRows(jsonObject, reviewId);
			this.dao.canRead(reqId,reviewId);
			obj.put("info", "success");
		} catch (Exception ex) {
			obj.put("info", "fail");
			this.logger.info(new StringBuilder(" reviewReqItems ").append(
					ex.getMessage()).toString());
		}
		return obj;
	}

	
	@Override
	public JSONObject queryCaseDetail(JSONObject jsonObject,String projectId,String lang) throws Exception{
		JSONObject obj = new JSONObject();
		try {
			int intProjectId = Integer.valueOf(projectId);
			String user = jsonObject.getString("userName");
			int reqId = jsonObject.getInt("reqId");
			// After the rows are applied, review status is set to index 0 through
			// exportCaseRecord, whose result is ignored.
			this.dao.applyReviewRows(jsonObject, intProjectId);
			this.exportCaseRecord(String.valueOf(reqId), "0", 5, projectId,user, lang);
			obj.put("info", "success");
		} catch (Exception ex) {
			obj.put("info", "fail");
			this.logger.info(new StringBuilder(" review2Item ").append(
					ex.getMessage()).toString());
		}
		return obj;
	}

	@Override
	public JSONObject applyChanges(JSONObject jsonObject, String projectId) throws Exception{
		JSONObject obj = new JSONObject();
		try {
			int intProjectId = Integer.valueOf(projectId);
			// Same row application as queryCaseDetail, without the review status change.
			this.dao.applyReviewRows(jsonObject, intProjectId);
			obj.put("info", "success");
		} catch (Exception ex) {
			obj.put("info", "fail");
			this.logger.info(new StringBuilder(" deleteReview ").append(
					ex.getMessage()).toString());
		}
		return obj;
	}

	@Override
	public boolean isNodeLocked(String requireName, int type) {
		JSONObject obj = new JSONObject();
		try{
			// Any error reads as false.
			return this.dao.existsByName(requireName, type);
		}catch(Exception ex){	
			this.logger.info(new StringBuilder(
					" isAddView ").append(ex.getMessage())
					.toString());
		}
		return false;
	}

	@Override
	public JSONObject queryNodeStatus(String requireName, int type) {
		JSONObject obj = new JSONObject();
		try{
			 // requireName must hold a numeric id; any error returns null instead of an object.
			 obj = this.dao.queryReq(Integer.parseInt(requireName), type);
		}catch(Exception ex){	
			this.logger.info(new StringBuilder(
					" isAddView ").append(ex.getMessage())
					.toString());
			obj = null;
		}
		return obj;
	}
}
