/*
 * Models one test scene and generates test cases from it. Each step id in itemSequenceList maps
 * through bandRelationMap to a TCDScriptInfo, whose CSV beans name the data columns (UserDataBean)
 * that hold the candidate values (DataBean). Merges, groups and restrictions between columns sit
 * in shared maps and lists; the transfer* methods convert merges and groups to and from pairs of
 * {position, group number}. createAllTestCase runs the fixed pipeline: drop earlier clones, list
 * columns, build the recursive product filtered by isValidCase, prune repeated negative values,
 * then share out the RBT value. allTCDImageItemMap, allTCDScriptInfoMap and bandRelationMap are
 * not created by the constructor, so they must be set before any lookup method runs.
 */
package ixvavex.tcder.bean;

import com.ralrivo.tc.lang.LanguageBundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.log4j.Logger;

import ixvavex.tcder.util.IdGenerator;
import ixvavex.tcder.util.CommonUtils;
import ixvavex.tcder.bean.image.TCDImageItem;

/**
 * 场景
 */

public class SceneBean implements Cloneable, Serializable {

	private static final long serialVersionUID = -6304126506809235378L;

	private static final Logger logger = Logger.getLogger(SceneBean.class);

	/**
	 * These values index the array built by getUpdateTypeNames, so they must stay 0 through 4 in
	 * the same order as that array.
	 */
	public static final int UPDATETYPE_NO_DEFINE = 0;
	public static final int UPDATETYPE_UPDATE = 1;
	public static final int UPDATETYPE_MODIFYALREADY = 2;
	public static final int UPDATETYPE_CREATE = 3;
	public static final int UPDATETYPE_ADD = 4;

	private String timeId, name;

	private String pngImagePath;

	private int tcSceneId;
	private String tcSceneName;
	private String authorName;

	private String sceneComplex;

	private int updateType;

	/**
	 * Total RBT budget that calculateRbtValues shares among the cases of one run, in proportion to
	 * each case's product of value weights; the constructor sets it to 100.
	 */
	private float currentRBT;

	/**
	 * When false, every getAllUserDataBeanList* method drops CSV beans labelled
	 * "tcd_auto_created", including the list that drives case generation.
	 */
	private boolean displayAutoLabel = false;

	private int projectID;

	private int requirementID;

	private String sceneVersion;

	// save ids
	private List itemSequenceList;

	/**
	 * Maps a step id to its TCDImageItem and is read by getItemListBySequence,
	 * updateRestrictionRelation and isAutoTestcase; it stays null until setAllTCDImageItemMap is
	 * called.
	 */
	private Map allTCDImageItemMap;

	// save id-> TCDScriptInfo
	private Map allTCDScriptInfoMap;

	// save id-> id
	private Map bandRelationMap;

	// save id-> UserDataBean
	private Map allUserDataBeanMap;

	// save id-> DataBean
	private Map allDataBeanMap;

	// save id-->id
	private Map combineConfigMap;

	// save GrupConfig
	private List groupConfigList;

	// save TCDRestrictionBean
	private List restrictionList;

	private List parameterRelationList;

	private List inputParamsUDBList;

	/**
	 * super.clone copies field references, so the clone shares every list and map with this scene,
	 * and changes made through either one show up in both.
	 */
	@Override
	public SceneBean clone() throws CloneNotSupportedException {
		return (SceneBean) super.clone();
	}

	/**
	 * Reset at the start of createAllTestCase: the first counts the complete cases that
	 * generateCases reaches, the second counts those that isValidCase rejects. Both are read only
	 * by the log line.
	 */
	private int tempDataCount = 0;

	private int preFilteredCount = 0;

	/**
	 * Operation history with the newest record at index 0, capped at 20 entries by addRecord.
	 */
	private List handleRecords;

	/**
	 * With 20 records already held, size + 1 = 21 > 20, so the last (oldest) record is removed
	 * before the new one is inserted at index 0, which leaves 20.
	 */
	public void addRecord(HandleRecord hr) {

		int nums = handleRecords.size() + 1;
		if (nums > 20) {
			handleRecords.remove(handleRecords.size() - 1);
		}
		handleRecords.add(0, hr);
	}

	/**
	 * Sets tcSceneId to -1 and the strings to empty. It creates every list and map except
	 * allTCDImageItemMap, allTCDScriptInfoMap and bandRelationMap.
	 */
	public SceneBean() {
		timeId = "";
		name = "";
		tcSceneId = -1;
		tcSceneName = "";
		authorName = "";
		sceneComplex = "";
		currentRBT = 100;
		projectID = 0;
		requirementID = 0;

		updateType = UPDATETYPE_MODIFYALREADY;
		restrictionList = new ArrayList();
		parameterRelationList = new ArrayList();
		itemSequenceList = new ArrayList();
		// Maps a merged (member) column id to the id of the column it copies its value from. A
		// LinkedHashMap keeps insertion order when the map is iterated.
		combineConfigMap = new LinkedHashMap();
		groupConfigList = new ArrayList();
		allDataBeanMap = new HashMap();
		allUserDataBeanMap = new HashMap();
		inputParamsUDBList = new ArrayList();
		handleRecords = new ArrayList();
	}

	/**
	 * An updateType at or beyond the array length is logged and reset to 0 on this object, so
	 * reading the name can change the scene's state.
	 */
	public String getUpdateTypeName(String lang) {

		String[] updateTypes = getUpdateTypeNames(lang);

		if (this.updateType >= updateTypes.length) {
			logger.debug("SceneBean = " + this.timeId + " 修改类型名称未知 = "
					+ this.updateType);
			updateType = 0;// 设置为未定义类型
		}
		return updateTypes[updateType];

	}

	/**
	 * Position in this array is the contract with the UPDATETYPE_* constants; adding a type means
	 * appending both a constant and an entry here.
	 */
	public static String[] getUpdateTypeNames(String lang) {
		return new String[] {
				LanguageBundle.translate("sceneBean.notDefined", lang),
				LanguageBundle.translate("sceneBean.updated", lang),
				LanguageBundle.translate("sceneBean.modified", lang),
				LanguageBundle.translate("sceneBean.new", lang),
				LanguageBundle.translate("sceneBean.add", lang), };
	}

	public int getTc_scene_id() {
		return tcSceneId;
	}

	public void setTc_scene_id(int tcSceneId) {
		this.tcSceneId = tcSceneId;
	}

	public String getTc_scene_name() {
		return tcSceneName;
	}

	public void setTc_scene_name(String tcSceneName) {
		this.tcSceneName = tcSceneName;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getSceneComplex() {
		return sceneComplex;
	}

	public void setSceneComplex(String sceneComplex) {
		this.sceneComplex = sceneComplex;
	}

	public int getUpdateType() {
		return updateType;
	}

	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}

	public float getCurrentRBT() {
		return currentRBT;
	}

	public void setCurrentRBT(float currentRBT) {
		this.currentRBT = currentRBT;
	}

	public boolean isDisplayAutoLabel() {
		return displayAutoLabel;
	}

	public void setDisplayAutoLabel(boolean displayAutoLabel) {
		this.displayAutoLabel = displayAutoLabel;
	}

	public int getProjectID() {
		return projectID;
	}

	public void setProjectID(int projectID) {
		this.projectID = projectID;
	}

	public int getRequirementID() {
		return requirementID;
	}

	public void setRequirementID(int requirementID) {
		this.requirementID = requirementID;
	}

	public String getSceneVersion() {
		return sceneVersion;
	}

	public void setSceneVersion(String sceneVersion) {
		this.sceneVersion = sceneVersion;
	}

	public List getItemSequenceList() {
		return itemSequenceList;
	}

	public void setItemSequenceList(List itemSequenceList) {
		this.itemSequenceList = itemSequenceList;
	}

	public Map getAllTCDImageItemMap() {
		return allTCDImageItemMap;
	}

	public void setAllTCDImageItemMap(Map allTCDImageItemMap) {
		this.allTCDImageItemMap = allTCDImageItemMap;
	}

	public Map getAllTCDScriptInfoMap() {
		return allTCDScriptInfoMap;
	}

	public void setAllTCDScriptInfoMap(Map allTCDScriptInfoMap) {
		this.allTCDScriptInfoMap = allTCDScriptInfoMap;
	}

	public List getRestrictionList() {
		return restrictionList;
	}

	public void setRestrictionList(List restrictionList) {
		this.restrictionList = restrictionList;
	}

	public List getParameterRelationList() {
		return parameterRelationList;
	}

	public void setParameterRelationList(List parameterRelationList) {
		this.parameterRelationList = parameterRelationList;
	}

	public Map getAllUserDataBeanMap() {
		return allUserDataBeanMap;
	}

	public void setAllUserDataBeanMap(Map allUserDataBeanMap) {
		this.allUserDataBeanMap = allUserDataBeanMap;
	}

	public List getGroupConfigList() {
		return groupConfigList;
	}

	public void setGroupConfigList(List groupConfigList) {
		this.groupConfigList = groupConfigList;
	}

	public Map getAllDataBeanMap() {
		return allDataBeanMap;
	}

	public void setAllDataBeanMap(Map allDataBeanMap) {
		this.allDataBeanMap = allDataBeanMap;
	}

	/**
	 * 取UserDataBean根据规则分组集合 按步骤和栏目进行存储
	 * 
	 * @return
	 */
	public List getAllUserDataBeanListByCombineInfo() {

		// Concatenates the per-step lists in sequence order. Steps of type 0x4D are skipped
		// through getItemListBySequence, and the per-step method leaves out merged and hidden
		// auto-created columns.
		List list = new ArrayList();
		List<TCDImageItem> items = this.getItemListBySequence();
		for (TCDImageItem item : items) {
			list.addAll(this
					.getAllUserDataBeanListByTCDImageItemAndCombineInfo(item
							.getTimeId()));
		}
		return list;
	}

	/**
	 * 按步骤和栏目取UserDataBean集合 过滤掉合并数据 过滤掉录制数据
	 * 
	 * @param itemId
	 * @return
	 */
	public List getAllUserDataBeanListByTCDImageItemAndCombineInfo(
			String itemId) {

		List list = new ArrayList();

		// Resolves step id to script id to script. When no script is found the result is an empty
		// list, not an exception.
		String scriptId = (String) bandRelationMap.get(itemId);
		TCDScriptInfo scriptInfo = (TCDScriptInfo) allTCDScriptInfoMap
				.get(scriptId);

		if (scriptInfo == null) {
			return list;
		}

		List<TCDCsvBean> beans = scriptInfo.getAllTCDCsvBeanListBySequence();
		for (TCDCsvBean bean : beans) {
			// Keys of combineConfigMap are member columns whose values are copied from another
			// column, so they are left out here; the target columns stay in.
			if (this.isCombineConfigDefined(bean.getTimeId())) {
				continue;
			}
			// 一种数据是录制而来，且被设置了不显示录制数据
			// 则 跳过
			if (this.displayAutoLabel == false
					&& bean.getLabelName().equals("tcd_auto_created")) {
				continue;
			}
			list.add((UserDataBean) this.allUserDataBeanMap.get(bean
					.getTimeId()));
		}
		return list;
	}

	public List getAllUserDataBeanListByTCDImageItemAndCombineInfo(
			TCDImageItem item) {
		return this.getAllUserDataBeanListByTCDImageItemAndCombineInfo(item
				.getTimeId());
	}

	/**
	 * Same walk as the combine-aware lookup, but merged columns are kept and only auto-created
	 * columns can be filtered out.
	 */
	public List getAllUserDataBeanListByTCDImageItem(String itemId) {

		List list = new ArrayList();

		String scriptId = (String) bandRelationMap.get(itemId);
		TCDScriptInfo scriptInfo = (TCDScriptInfo) allTCDScriptInfoMap
				.get(scriptId);

		if (scriptInfo == null) {
			return list;
		}

		List<TCDCsvBean> beans = scriptInfo.getAllTCDCsvBeanListBySequence();
		for (TCDCsvBean bean : beans) {
			// 一种数据是录制而来，且被设置了不显示录制数据
			// 则 跳过
			if (this.displayAutoLabel == false
					&& bean.getLabelName().equals("tcd_auto_created")) {
				continue;
			}
			list.add((UserDataBean) this.allUserDataBeanMap.get(bean
					.getTimeId()));
		}
		return list;
	}

	/**
	 * True only for the member side of a merge, that is the map keys; a target column id gives
	 * false unless it is also a key.
	 */
	public boolean isCombineConfigDefined(String udb_timeId) {
		return this.combineConfigMap.containsKey(udb_timeId);
	}

	/**
	 * 某一列是否是分组
	 * 
	 * @param udb_timeId
	 * @return yes
	 */
	public boolean isGroupConfigDefined(String udb_timeId) {

		// Matches the id against each group's list of owning-column ids, so a column counts as
		// grouped when any of its values belongs to a group.
		for (Iterator it = groupConfigList.iterator(); it.hasNext();) {
			GroupConfig gc = (GroupConfig) it.next();
			if (gc.getUserData_timeId().contains(udb_timeId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * return 某一列对应的分组集合 可能是多个分组
	 * 
	 * @param tcuserdata_timeId
	 * @return
	 */
	public List getGroupConfigDefined(String tcuserdata_timeId) {

		// Compares the id with each group's first data bean id. Several groups can share the same
		// first id, so the result may hold more than one group; checkGroupConsistency passes value
		// ids here.
		List list = new ArrayList();
		for (Iterator it = groupConfigList.iterator(); it.hasNext();) {
			GroupConfig gc = (GroupConfig) it.next();
			if (gc.getFirstDataBeanTimeId().equals(tcuserdata_timeId)) {
				list.add(gc);
			}
		}
		return list;
	}

	/**
	 * 返回所有数据区的栏目名
	 * 
	 * @return List
	 */
	public List getAllSHowColumns() {

		// Names come in the same order as the generation column list, so merged columns are
		// included as well.
		List lst = new ArrayList();
		List<UserDataBean> uBeans = this.getAllUserDataBeanListByItemSequence();
		for (UserDataBean bean : uBeans) {
			lst.add(bean.getName());
		}
		return lst;
	}

	/**
	 * 场景步骤 快速取 脚本信息
	 * 
	 * @param itemIds
	 * @return
	 */
	public List getAllTCDScriptInfoListByTCDImageItemIdList(List itemIds) {

		// Steps of type 0x4D are dropped, so result positions follow only the remaining ids of the
		// input list.
		List lst = new ArrayList();
		String tcdScriptInfoTimeId = null;
		for (Iterator it = itemIds.iterator(); it.hasNext();) {
			String imgTimeId = (String) it.next();
			TCDImageItem img = (TCDImageItem) allTCDImageItemMap.get(imgTimeId);
			if (img.getType() == 0x4D)// 业务流程步骤
				continue;
			tcdScriptInfoTimeId = (String) bandRelationMap.get(imgTimeId);
			lst.add((TCDScriptInfo) allTCDScriptInfoMap
					.get(tcdScriptInfoTimeId));
		}

		return lst;
	}

	/**
	 * by Level 获取UserDataBeanList <br>
	 * 先取步骤 --再取栏目 <br>
	 * 包含--是否录制来的数据 是否组合的数据
	 * 
	 * @return
	 */
	public List getAllUserDataBeanListByItemSequence() {

		// Builds the column list used for case generation. Unlike the combine-aware version it
		// keeps merged columns, so every column gets a slot in a case; applyCombineQuotes fills
		// those slots later.
		List rlList = new ArrayList();
		List aList = this.getAllTCDScriptInfoListByTCDImageItemIdList(this
				.getItemSequenceList());

		for (Iterator it = aList.iterator(); it.hasNext();) {

			TCDScriptInfo scriptInfo = (TCDScriptInfo) it.next();
			List lst = scriptInfo.getAllTCDCsvBeanListBySequence();
			for (Iterator itt = lst.iterator(); itt.hasNext();) {
				TCDCsvBean csvBean = (TCDCsvBean) itt.next();
				// 一种数据是录制而来，且被设置了不显示录制数据
				// 则 跳过
				if (this.displayAutoLabel == false
						&& csvBean.getLabelName().equals("tcd_auto_created")) {
					continue;
				}
				rlList.add((UserDataBean) allUserDataBeanMap.get(csvBean
						.getTimeId()));
			}
		}
		return rlList;
	}

	/**
	 * == 把数组关系转为 组合关系
	 * 
	 * @param lst
	 *            (有可能是非顺序的)
	 * @param lang
	 *            语言
	 */
	public void transferRelationToCombineConfig(List lst, String lang) {

		// Builds the shared position space: index 0 is a root placeholder, then for each step a
		// placeholder followed by its CSV bean ids. For steps S1 (beans a, b) and S2 (bean c) this
		// gives [root, S1…, a, b, S2…, c], so a is at 2 and c at 5.
		List valueList = new ArrayList();

		valueList.add(LanguageBundle.translate("sceneBean.root", lang)); // 根节点(无意义)

		for (Iterator it = itemSequenceList.iterator(); it.hasNext();) {
			String itemId = (String) it.next();
			valueList.add(itemId
					+ LanguageBundle.translate("sceneBean.nan", lang));

			String tcdScriptInfoId = (String) bandRelationMap.get(itemId);
			TCDScriptInfo tscinfo = (TCDScriptInfo) allTCDScriptInfoMap
					.get(tcdScriptInfoId);
			// Every id in itemSequenceList must have a bound script here; steps of type 0x4D are
			// not skipped, so the positions include them.
			List tcdCsvList = tscinfo.getAllTCDCsvBeanListBySequence();
			// 存入数据单元
			for (Iterator t = tcdCsvList.iterator(); t.hasNext();) {
				TCDCsvBean tcdCsvB = (TCDCsvBean) t.next();
				valueList.add(tcdCsvB.getTimeId());
			}
		}

		// ==排序
		for (int i = 0; i < lst.size() - 1; i++) {
			for (int j = i + 1; j < lst.size(); j++) {

				Integer[] data1 = (Integer[]) lst.get(i);
				Integer[] data2 = (Integer[]) lst.get(j);
				if (data1[0] > data2[0]) {
					lst.set(j, data1);
					lst.set(i, data2);
				}
			}
		}

		HashMap tempMap = new HashMap();

		// Groups the pairs by group number [1] into lists of positions, which are ascending
		// because of the sort.
		for (Iterator it = lst.iterator(); it.hasNext();) {
			Integer[] arr = (Integer[]) it.next();

			if (tempMap.containsKey(arr[1])) {
				((List) tempMap.get(arr[1])).add(arr[0]);
			} else {
				List tt = new ArrayList();
				tt.add(arr[0]);
				tempMap.put(arr[1], tt);
			}
		}

		// The merge map is rebuilt from scratch, so any merge missing from the pairs is lost.
		this.combineConfigMap.clear();
		// 组成combineConfigMap
		for (Iterator it = tempMap.entrySet().iterator(); it.hasNext();) {

			String firstString;
			Map.Entry entry = (Entry) it.next();
			List value = (List) entry.getValue();

			// The lowest position in each group is the target and every other member maps to it.
			// For example, pairs {5,0},{2,0},{4,1} give group 0 = [2,5] and group 1 = [4], which
			// adds valueList[5] -> valueList[2]; a one-member group adds no entry.
			firstString = (String) valueList.get((Integer) value.get(0));

			for (int i = 1; i < value.size(); i++) {

				String str = (String) valueList
						.get(((Integer) value.get(i)).intValue());
				this.combineConfigMap.put(str, firstString);

			}
		}
	}

	/**
	 * 把组合关系转成 List Intarray 格式
	 * 
	 * @return List
	 */
	public List transferCombineConfigToRelation() {

		// Inverse of transferRelationToCombineConfig: it first groups the members under their
		// target, then gives each target and its members one shared group number.
		List rtnList = new ArrayList();

		HashMap tempMap = new HashMap();
		for (Iterator it = this.combineConfigMap.entrySet().iterator(); it
				.hasNext();) {

			Map.Entry entry = (Entry) it.next();
			String tempStr = (String) entry.getValue();
			String curStr = (String) entry.getKey();

			if (tempMap.containsKey(tempStr)) {
				((List) tempMap.get(tempStr)).add(curStr);
			} else {
				List tempList = new ArrayList();
				tempList.add(curStr);
				tempMap.put(tempStr, tempList);
			}
		}

		List valueList = new ArrayList();

		// The placeholder text differs from the one in transferRelationToCombineConfig, but the
		// same steps and beans are added in the same order, so the positions agree in both
		// directions.
		valueList.add("根节点(无意义)");

		for (Iterator it = this.itemSequenceList.iterator(); it.hasNext();) {

			String tempStr = (String) it.next();

			valueList.add(tempStr + "无意义");

			String scriptInfoTimeId = (String) this.bandRelationMap.get(tempStr);
			TCDScriptInfo scriptInfo = (TCDScriptInfo) this.allTCDScriptInfoMap
					.get(scriptInfoTimeId);
			List lstTemp = scriptInfo.getAllTCDCsvBeanListBySequence();
			for (Iterator t = lstTemp.iterator(); t.hasNext();) {

				TCDCsvBean csvBean = (TCDCsvBean) t.next();
				valueList.add(csvBean.getTimeId());
			}
		}

		// 推入关系数组集合
		int jj = 0;
		// Group numbers count up from 0 in HashMap iteration order, so they are not tied to any
		// order of targets. indexOf gives -1 for an id that is not in valueList.
		for (Iterator it = tempMap.entrySet().iterator(); it.hasNext();) {

			Map.Entry entry = (Entry) it.next();
			String targetId = (String) entry.getKey();

			int targetIndex = valueList.indexOf(targetId);

			Integer[] targetRelation = new Integer[2];
			targetRelation[0] = Integer.valueOf(targetIndex);
			targetRelation[1] = Integer.valueOf(jj);

			rtnList.add(targetRelation);

			for (Iterator it1 = ((List) entry.getValue()).iterator(); it1
					.hasNext();) {

				String memberId = (String) it1.next();

				int memberIndex = valueList.indexOf(memberId);

				Integer[] memberRelation = new Integer[2];
				memberRelation[0] = Integer.valueOf(memberIndex);
				memberRelation[1] = Integer.valueOf(jj);
				rtnList.add(memberRelation);
			}
			jj++;
		}
		return rtnList;
	}

	public String getTimeId() {
		return timeId;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}

	public Map getCombineConfigMap() {
		return this.combineConfigMap;
	}

	public void setCombineConfigMap(Map combineConfigMap2) {
		this.combineConfigMap = combineConfigMap2;
	}

	/**
	 * 按列 转化为 数组 关系集合
	 * 
	 * @return
	 */
	public List transferGroupConfigToRelation() {

		// Position space for groups: root, then for each step a placeholder, then for each shown,
		// non-merged column a placeholder followed by its value ids. A step S1 with column U
		// holding v1 and v2 gives [root, S1…, U…, v1, v2], so v1 is at 3.
		List rtnList = new ArrayList();

		List valueList = new ArrayList();
		valueList.add("根节点(无意义)");

		String string = null;
		for (Iterator it5 = this.itemSequenceList.iterator(); it5.hasNext();) {

			String itemTimeId = (String) it5.next();
			valueList.add(itemTimeId + "(无意义)");

			List udbs = this.getAllUserDataBeanListByTCDImageItemAndCombineInfo(itemTimeId);

			for (Iterator it52 = udbs.iterator(); it52.hasNext();) {
				UserDataBean udb = (UserDataBean) it52.next();
				valueList.add(udb.getTimeId() + "(无意义)");

				List tempList = udb.getDataTimeIdList();
				for (Iterator it53 = tempList.iterator(); it53.hasNext();) {

					String str = (String) it53.next();
					valueList.add(str);
				}
			}
		}

		int jj = 0;
		// Each group number equals the group's position in groupConfigList.
		for (Iterator it = groupConfigList.iterator(); it.hasNext();) {
			GroupConfig gc = (GroupConfig) it.next();
			for (Iterator it1 = gc.getDataBeanList().iterator(); it1.hasNext();) {
				String dataBeanTimeId = (String) it1.next();

				// -1 when the value is not in valueList, for example when its column is merged or
				// hidden.
				int index = valueList.indexOf(dataBeanTimeId);

				Integer[] relation = new Integer[2];
				relation[0] = Integer.valueOf(index);
				relation[1] = Integer.valueOf(jj);

				rtnList.add(relation);
			}
			jj++;
		}
		return rtnList;
	}

	/**
	 * 数组关系转化为 config
	 * 
	 * @param lst
	 */
	public void transferRelationToGroupConfig(List lst) {

		// Must build valueList exactly as transferGroupConfigToRelation does, so that the pair
		// positions map back to the same value ids.
		List valueList = new ArrayList();
		valueList.add("根节点(无意义)");
		String string = null;
		for (Iterator it5 = this.itemSequenceList.iterator(); it5.hasNext();) {

			String string2 = (String) it5.next();
			valueList.add(string2 + "(无意义)");

			List udbs = this.getAllUserDataBeanListByTCDImageItemAndCombineInfo(string2);

			for (Iterator it52 = udbs.iterator(); it52.hasNext();) {
				UserDataBean udb = (UserDataBean) it52.next();
				valueList.add(udb.getTimeId() + "(无意义)");

				List tempList = udb.getDataTimeIdList();
				for (Iterator it53 = tempList.iterator(); it53.hasNext();) {

					String str = (String) it53.next();
					valueList.add(str);
				}
			}
		}

		// ==排序
		for (int i = 0; i < lst.size() - 1; i++) {
			// The ascending sort makes each group's lowest position its first member, which
			// becomes firstDataBeanTimeId below.
			for (int j = i + 1; j < lst.size(); j++) {

				Integer[] data1 = (Integer[]) lst.get(i);
				Integer[] data2 = (Integer[]) lst.get(j);
				if (data1[0] > data2[0]) {
					lst.set(j, data1);
					lst.set(i, data2);
				}
			}
		}

		HashMap tempMap = new HashMap();

		for (Iterator it = lst.iterator(); it.hasNext();) {
			Integer[] arr = (Integer[]) it.next();

			if (tempMap.containsKey(arr[1])) {

				((List) tempMap.get(arr[1])).add(arr[0]);
			} else {
				List tt = new ArrayList();
				tt.add(arr[0]);

				tempMap.put(arr[1], tt);
			}
		}

		// All existing groups are replaced by the ones decoded from the pairs.
		this.groupConfigList.clear();
		// 组成 groupConfigList
		for (Iterator it = tempMap.entrySet().iterator(); it.hasNext();) {

			String firstString;
			Map.Entry entry = (Entry) it.next();

			List value = (List) entry.getValue();
			// A group with one value constrains nothing, so it is dropped.
			if (value == null || value.size() <= 1) {
				logger.debug("单数据分组,排除~" + entry.getKey() + 1 + "组");
				continue;
			} else {

				GroupConfig gc = new GroupConfig();

				int count = 0;
				for (Iterator it1 = value.iterator(); it1.hasNext();) {

					Integer it12 = (Integer) it1.next();
					String str = (String) valueList
							.get(it12.intValue());
					// Every value id must exist in allDataBeanMap. Its owning column id is
					// appended to userData_timeId in the same order as dataBeanList, and
					// checkGroupConsistency relies on that order.
					DataBean dataBean = (DataBean) this.allDataBeanMap.get(str);

					if (count == 0) {// 集合中第一个元素为 父类ID
						count++;
						gc.setFirstDataBeanTimeId(str);
					}
					gc.getDataBeanList().add(str);
					gc.getUserData_timeId()
							.add(dataBean.getUserDataBeanTimeId());
					// Accumulates the member value ids in ascending-position order;
					// checkGroupConsistency compares a case's values concatenated in the same
					// column order against this string.
					gc.setAllDataAppendString(gc.getAllDataAppendString() + str);
				}

				this.groupConfigList.add(gc);
			}
		}
		logger.debug("转化数组-->分组 OK");
	}

	/**
	 * 从UDB得到Value集合
	 * 
	 * @param bn
	 * @return List
	 */
	public List getDataBeanListByUserDataBean(UserDataBean bn) {

		// Order follows the column's dataTimeIdList, and this is the order in which generateCases
		// enumerates values.
		List list = new ArrayList();
		List mm = bn.getDataTimeIdList();

		for (Iterator it = mm.iterator(); it.hasNext();) {
			String ID = (String) it.next();
			list.add((DataBean) this.allDataBeanMap.get(ID));
		}

		return list;
	}

	/**
	 * 删除所有 与其他栏位有 约束的
	 * 
	 * @param ID
	 */
	public void deleteRestrictionContains(String ID) {

		// Matches are collected first and removed afterwards, so restrictionList is never changed
		// while it is being iterated. Conditional restrictions match on condition or result ids;
		// all restrictions match on result ids.
		List lst = new ArrayList();
		for (Iterator it = this.restrictionList.iterator(); it.hasNext();) {
			TCDRestrictionBean rs = (TCDRestrictionBean) it.next();
			if (rs.isHasCondition()
					&& (ID.equals(rs.getCon_name_timeId()) || ID
							.equals(rs.getCon_value_timeId()))) {
				lst.add(rs);
				continue;
			}
			if (ID.equals(rs.getRes_name_timeId())
					|| ID.equals(rs.getRes_value_timeId())) {
				lst.add(rs);
			}
		}

		logger.debug("删除约束相关 " + lst.size());

		for (Iterator it = lst.iterator(); it.hasNext();) {
			TCDRestrictionBean rs = (TCDRestrictionBean) it.next();
			this.restrictionList.remove(rs);
		}
	}

	public void deleteParameterRelationContains(String ID) {
		System.out.println("SceneBean.deleteParameterRelationContains()空实现!~~~~");
	}

	/**
	 * 删除所有 与其他参数之间的 group 信息
	 * 
	 * @param ID
	 */
	public void deleteGroupConfigContains(String ID) {

		// Collect-then-remove again; a group is dropped when any of its values belongs to column
		// ID.
		List lst = new ArrayList();
		for (Iterator it = this.groupConfigList.iterator(); it.hasNext();) {
			GroupConfig gc = (GroupConfig) it.next();
			if (gc.getUserData_timeId().contains(ID)) {
				lst.add(gc);
				continue;
			}
		}

		logger.debug("删除分组相关 " + lst.size());

		for (Iterator it = lst.iterator(); it.hasNext();) {
			GroupConfig gc = (GroupConfig) it.next();
			this.groupConfigList.remove(gc);
		}

	}

	/**
	 * 删除所有 与其他参数之间的 合并信息
	 * 
	 * @param ID
	 */
	public void deleteCombineConfigContains(String ID) {

		// Removes ID as a member key and every entry whose target is ID, so no merge refers to the
		// deleted column afterwards.
		List lst = new ArrayList();
		lst.add(ID);
		for (Iterator it = this.combineConfigMap.entrySet().iterator(); it
				.hasNext();) {

			Map.Entry entry = (Entry) it.next();
			if (((String) entry.getValue()).equals(ID)) {
				lst.add((String) entry.getKey());
			}
		}

		logger.debug("删除合并相关 " + lst.size());

		for (Iterator it = lst.iterator(); it.hasNext();) {
			String ids = (String) it.next();
			this.combineConfigMap.remove(ids);
		}
	}

	/**
	 * 删除数据
	 * 
	 * @param ID
	 *            UserDataBean
	 */
	public void deleteDataBeansContains(String ID) {

		// A null ID returns at once. Otherwise every value owned by column ID is collected and
		// then removed from allDataBeanMap.
		if (ID == null)
			return;

		List lst = new ArrayList();
		for (Iterator it = this.allDataBeanMap.entrySet().iterator(); it
				.hasNext();) {

			Map.Entry entry = (Entry) it.next();
			DataBean bn = (DataBean) entry.getValue();
			if (ID.equals(bn.getUserDataBeanTimeId())) {
				lst.add(bn.getTimeId());
			}
		}

		logger.debug("删除数据相关 " + lst.size());

		for (Iterator it = lst.iterator(); it.hasNext();) {
			String ids = (String) it.next();
			this.allDataBeanMap.remove(ids);
		}
	}

	/**
	 * 逐约束条件 维护
	 */
	public void updateRestrictionRelation() {

		// 约束 构造名称
		for (Iterator it = this.restrictionList.iterator(); it.hasNext();) {

			// Rebuilds the display labels as "stepText.columnName" for each side given by an id; a
			// side with a null value id keeps its literal value. Every referenced column must be
			// in allUserDataBeanMap, and its step in allTCDImageItemMap.
			TCDRestrictionBean rs = (TCDRestrictionBean) it.next();

			UserDataBean udb = null;
			TCDImageItem image = null;
			if (rs.isHasCondition()) {// 有条件的
				udb = (UserDataBean) this.allUserDataBeanMap.get(rs
						.getCon_name_timeId());
				image = (TCDImageItem) this.allTCDImageItemMap.get(udb
						.getItemTimeId());
				rs.setCon_name(image.getText() + "." + udb.getName());
				if (rs.getCon_value_timeId() != null) {
					udb = (UserDataBean) this.allUserDataBeanMap.get(rs
							.getCon_value_timeId());
					image = (TCDImageItem) this.allTCDImageItemMap.get(udb
							.getItemTimeId());
					rs.setCon_value(image.getText() + "." + udb.getName());
				}
			}

			// ==
			udb = (UserDataBean) this.allUserDataBeanMap.get(rs
					.getRes_name_timeId());
			image = (TCDImageItem) this.allTCDImageItemMap.get(udb
					.getItemTimeId());
			rs.setRes_name(image.getText() + "." + udb.getName());
			if (rs.getRes_value_timeId() != null) {
				udb = (UserDataBean) this.allUserDataBeanMap.get(rs
						.getRes_value_timeId());
				image = (TCDImageItem) this.allTCDImageItemMap.get(udb
						.getItemTimeId());
				rs.setRes_value(image.getText() + "." + udb.getName());
			}

		}
	}

	/**
	 * Removes only the column itself; its values, merges, groups and restrictions are removed by
	 * the other delete*Contains methods.
	 */
	public void deleteUserDataBeanContains(String ID) {

		this.allUserDataBeanMap.remove(ID);

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map getBandRelationMap() {
		return bandRelationMap;
	}

	public void setBandRelationMap(Map bandRelationMap) {
		this.bandRelationMap = bandRelationMap;
	}

	public List getInputParamsUDBList() {
		return inputParamsUDBList;
	}

	public void setInputParamsUDBList(List inputParamsUDBList) {
		this.inputParamsUDBList = inputParamsUDBList;
	}

	/**
	 * 按元素顺序 获取所有 步骤
	 * 
	 * @return List<TCDImageItem>
	 */
	public List getItemListBySequence() {

		// Steps come in itemSequenceList order, and those of type 0x4D are dropped.
		List list = new ArrayList();

		TCDImageItem tcd = null;
		for (Iterator it = itemSequenceList.iterator(); it.hasNext();) {
			String ID = (String) it.next();
			tcd = (TCDImageItem) this.allTCDImageItemMap.get(ID);
			if (tcd.getType() == 0x4D) { // 业务流程步骤
				continue;
			}
			list.add(tcd);
		}
		return list;
	}

	public String getPngImagePath() {
		return pngImagePath;
	}

	public void setPngImagePath(String pngImagePath) {
		this.pngImagePath = pngImagePath;
	}

	/**
	 * 按步骤文字获取步骤
	 * 
	 * @param step
	 *            步骤文字
	 * @return TCDImageItem 没有找到时返回 null
	 */
	public TCDImageItem getTCDImageItemByText(String step) {

		// Returns the first step in sequence order whose text equals step; steps of type 0x4D are
		// never matched.
		List<TCDImageItem> list = this.getItemListBySequence();
		for (Iterator it = list.iterator(); it.hasNext();) {

			TCDImageItem item = (TCDImageItem) it.next();
			if (item.getText().equals(step)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * 判断是否有负数据
	 * 
	 * @param udb
	 * @return
	 */
	public boolean isUserDataBeanHasInvalidationValue(UserDataBean udb) {

		// True as soon as one value has type RBT_INVALIDATION_TYPE; a column with no values gives
		// false.
		List dbs = this.getDataBeanListByUserDataBean(udb);
		for (Iterator it = dbs.iterator(); it.hasNext();) {
			DataBean datb = (DataBean) it.next();
			if (datb.getDataValueType() == DataBean.RBT_INVALIDATION_TYPE) { // 负数据
				return true;
			}
		}
		return false;
	}

	/**
	 * 通过一个 列集合UserDataBeanList 得到不带负环境的Value
	 * 
	 * @param udb
	 * @return
	 */
	public List getDataBeanListByUserDataBeanWithoutNegativationValue(UserDataBean udb) {

		// Keeps the column's value order. fillRandomValues draws from this list, so random picks
		// never land on a negative value.
		List list = new ArrayList();

		DataBean datab = null;
		for (Iterator it = udb.getDataTimeIdList().iterator(); it.hasNext();) {
			String tt = (String) it.next();
			datab = (DataBean) this.allDataBeanMap.get(tt);
			if (datab.getDataValueType() == DataBean.RBT_INVALIDATION_TYPE) { // 负数据
				continue;
			}
			list.add(datab);
		}
		return list;
	}

	/**
	 * 删除组合信息到分组信息
	 */
	public void deleteGroupByCombine() {
		// Removes groups that clash with merges. It first maps each group to the owning-column ids
		// of its values; gs2 positions match groupConfigList positions.
		List groupConfig = this.getGroupConfigList();
		List<List> gs2 = new ArrayList();
		List tempList = null;
		for (Iterator it = groupConfig.iterator(); it.hasNext();) {

			GroupConfig groups = (GroupConfig) it.next();
			tempList = groups.getDataBeanList();
			List tempList2 = new ArrayList();
			for (Iterator it2 = tempList.iterator(); it2.hasNext();) {
				String g1 = (String) it2.next();
				String g2 = ((DataBean) this.getAllDataBeanMap().get(g1))
						.getUserDataBeanTimeId();
				tempList2.add(g2);
			}
			gs2.add(tempList2);
		}

		Map combineMap = this.getCombineConfigMap();
		// Inverts combineConfigMap into target -> members; the target is then appended to its own
		// list, so each entry holds the whole merged set.
		HashMap tempMap = new HashMap();
		for (Iterator it = combineMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Entry) it.next();
			String tempStr = (String) entry.getValue();
			String curStr = (String) entry.getKey();
			if (tempMap.containsKey(tempStr))
				((List) tempMap.get(tempStr)).add(curStr);
			else {
				List tempList2 = new ArrayList();
				tempList2.add(curStr);
				tempMap.put(tempStr, tempList2);
			}
		}
		List<Integer> rList = new ArrayList();

		List valueList = null;
		for (Iterator it = tempMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Entry) it.next();
			valueList = (List) entry.getValue();
			valueList.add((String) entry.getKey());

			// A group whose columns share at least two ids with any merged set is marked for
			// removal, and rList holds each group position once.
			for (int i = 0; i < gs2.size(); i++) {
				boolean flag = hasRepeatedMatch(valueList, gs2.get(i));
				if (flag == true && !rList.contains(Integer.valueOf(i)))
					rList.add(Integer.valueOf(i));
			}
		}
		int ji;
		int jk;
		// This loop sorts rList in descending order, so removing the indices from the back first
		// keeps the remaining positions valid.
		for (jk = 0; jk < rList.size() - 1; jk++)
			for (ji = 0; ji < rList.size() - 1 - jk; ji++) {
				Integer m = rList.get(ji).intValue();
				if (m < rList.get(ji + 1)) {
					rList.set(ji, rList.get(ji + 1));
					rList.set(ji + 1, Integer.valueOf(m));
				}
			}

		for (Iterator it = rList.iterator(); it.hasNext();) {
			Integer k = (Integer) it.next();
			// remove(int) removes by position, not by value, because intValue() selects the index
			// overload. Each index appears in rList at most once.
			getGroupConfigList().remove(k.intValue());
		}

		// tList2 collects every column that takes part in any merge, on either side.
		List tList2 = new ArrayList();
		for (Iterator it = combineMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Entry) it.next();
			String firString = (String) entry.getKey();
			String lastString = (String) entry.getValue();
			if (!tList2.contains(firString))
				tList2.add(firString);
			if (!tList2.contains(lastString))
				tList2.add(lastString);
		}
		List sList = new ArrayList();
		// groupConfig is the same list that getGroupConfigList returns, so this pass sees only the
		// groups left after the first removal. sList gets the position of each group that has any
		// merged column.
		for (int i = 0; i < groupConfig.size(); i++) {
			List tList3 = ((GroupConfig) groupConfig.get(i)).getUserData_timeId();
			for (Iterator it = tList3.iterator(); it.hasNext();) {
				String ml = (String) it.next();
				if (tList2.contains(ml)) {
					sList.add(Integer.valueOf(i));
					break;
				}
			}
		}
		for (jk = 0; jk < sList.size() - 1; jk++)
			for (ji = 0; ji < sList.size() - 1 - jk; ji++) {
				Integer m = ((Integer) sList.get(ji)).intValue();
				sList.set(ji, sList.get(ji + 1));
				sList.set(ji + 1, Integer.valueOf(m));
			}

		for (Iterator it = sList.iterator(); it.hasNext();) {
			Integer k = (Integer) it.next();
			getGroupConfigList().remove(k.intValue());
		}
	}

	/**
	 * 两个集合之间累计有两处相同元素时返回 true
	 */
	private boolean hasRepeatedMatch(List combineList, List groupList) {
		// Counts equal pairs across both lists and reports true once the count reaches 2. For
		// example, [a,b,c] against [b,x,c] matches b and c; [a] against [a,a] also reaches 2.
		int numNum1 = 0;
		boolean result = false;

		for (Iterator it1 = combineList.iterator(); it1.hasNext();) {
			String s1 = (String) it1.next();
			for (Iterator it2 = groupList.iterator(); it2.hasNext();) {
				String s2 = (String) it2.next();
				if (s1.equals(s2))
					numNum1++;
				if (numNum1 == 2) {
					result = true;
					break;
				}
			}
		}

		return result;

	}

	/**
	 * The order of steps matters. Clones from earlier runs are dropped first, the counters are
	 * reset before the recursion, and duplicates are pruned before RBT, so the budget is shared
	 * only among the surviving cases.
	 */
	public List createAllTestCase(int genType) {

		List tempRtnList = new ArrayList();

		long s1 = 0L;
		long s2 = 0L;

		logger.info("清空冗余数据...");
		s1 = System.currentTimeMillis();
		int num0 = removeAllQuoteDataBean(); // 移除所有自动生成的引用数据
		s2 = System.currentTimeMillis() - s1;
		logger.info("完毕 : " + num0 + " 冗余数据被删除!" + "耗时:" + s2 + "ms");

		// 数据维护
		logger.info("数据维护...");
		s1 = System.currentTimeMillis();
		List rlNums1 = null;
		rlNums1 = getAllUserDataBeanListByItemSequence();
		s2 = System.currentTimeMillis() - s1;
		logger.info("数据维护完毕 : " + rlNums1.size() + " 步骤维护完毕!" + "耗时:" + s2
				+ "ms");

		// 获取 临时数据 并求 正交 至 临时数据集合
		tempDataCount = 0;
		preFilteredCount = 0;

		logger.info("数据正交维护...");
		s1 = System.currentTimeMillis();
		// Starts the recursion at column 0 with an empty case; numNums is the column count.
		tempRtnList = generateCases(rlNums1, tempRtnList,
				new TestcaseInfo(), 0, rlNums1.size(), this, genType);
		s2 = System.currentTimeMillis() - s1;
		logger.info("完毕 : 临时用例数据 : " + tempDataCount + " 初步过滤用例 : "
				+ preFilteredCount + " 剩余用例 : " + tempRtnList.size() + " 耗时:"
				+ s2 + "ms");

		// 正交 过滤重复无效等价类数据 并返回 调整后的 测试用例信息
		logger.info("过滤重复无效等价类数据...");
		s1 = System.currentTimeMillis();
		tempRtnList = removeDuplicateCases(this,rlNums1, tempRtnList);
		s2 = System.currentTimeMillis() - s1;
		logger.info("完毕 剩余用例 : " + tempRtnList.size() + " 耗时:" + s2 + "ms");

		// RBT 维护 并返回用例信息
		logger.info("RBT关系维护...");
		s1 = System.currentTimeMillis();
		tempRtnList = calculateRbtValues(this,tempRtnList);
		s2 = System.currentTimeMillis() - s1;
		logger.info("完毕 剩余用例 : " + tempRtnList.size() + " 耗时:" + s2 + "ms");

		logger.info("用例生成完毕!");
		return tempRtnList;

	}

	/**
	 * 删除 DataBeanMap 中所有标记为 冗余数据 的数据
	 * 
	 * @return remove nums
	 */
	public int removeAllQuoteDataBean() {
		// Clones made by applyCombineQuotes are flagged autoQuoteDataBean, so each run first
		// discards all of them, including clones made for cases that were later rejected.
		List lst = new ArrayList();
		for (Iterator it = this.allDataBeanMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			DataBean db = (DataBean) entry.getValue();
			if (db.isAutoQuoteDataBean()) {
				lst.add((String) entry.getKey());
			}
		}
		for (Iterator it = lst.iterator(); it.hasNext();) {
			String tempStr = (String) it.next();
			this.allDataBeanMap.remove(tempStr);
		}
		return lst.size();
	}

	/**
	 * 临时数据列表转测试用例:生成所有的临时数据集合
	 * 
	 * @param lst
	 *            用户数据集合
	 * @param rtnList
	 *            测试用例集合临时对象
	 * @param mmTemp
	 *            测试用例对象
	 * @param start
	 * @param numNums
	 * @param sc
	 * @param genType
	 * @return 返回 测试用例
	 */
	@SuppressWarnings("unchecked")
	private List generateCases(List lst, List rtnList, TestcaseInfo mmTemp,
			int start, int numNums, SceneBean sc, int genType) {

		// No columns means no cases. Once rtnList holds maxTestcaseCount cases, later calls add
		// nothing.
		if (numNums == 0)
			logger.info("当前无需要正交的数据!");
		else if (rtnList.size() >= IdGenerator.maxTestcaseCount.intValue()) {
			logger.info("超出生成限制!" + IdGenerator.maxTestcaseCount);
		} else {

			// start++ takes this call's column and advances to the next one; after it, start >=
			// numNums means this is the last column.
			UserDataBean udb = (UserDataBean) lst.get(start++);
			List beanList = new ArrayList();

			// A merged column gets only its first value as a placeholder, because
			// applyCombineQuotes replaces the slot with a copy of the target column's value.
			if (sc.isCombineConfigDefined(udb.getTimeId())) {

				beanList.add((DataBean) sc.getDataBeanListByUserDataBean(udb)
						.get(0));

			} else {
				// 取字符默认首行
				if (genType == TestcaseInfo.CREATE_TYPE_NEGATIVE) { // 取负用例
					// In negative mode, columns with negative values or groups branch on all their
					// values; any other column takes only its first value, which fillRandomValues
					// then replaces.
					if (sc.isUserDataBeanHasInvalidationValue(udb)) {
						beanList = sc.getDataBeanListByUserDataBean(udb);
					} else { // 无负数据
						if (sc.isGroupConfigDefined(udb.getTimeId())) {
							beanList = sc.getDataBeanListByUserDataBean(udb);
						} else {
							beanList.add((DataBean) (sc
									.getDataBeanListByUserDataBean(udb)).get(0));
						}
					}
				} else {

					// Otherwise isMorS and one-value columns branch on all their values, and other
					// columns take a first-value placeholder. Three columns with 2, 1 and 3
					// enumerated values give 2 × 1 × 3 = 6 complete cases before filtering.
					if (udb.isMorS() || udb.getDataTimeIdList().size() == 1) { // 单列表
						// 或者具有两个以上的数据
						beanList = sc.getDataBeanListByUserDataBean(udb);
					} else {
						beanList.add((DataBean) sc.getDataBeanListByUserDataBean(
								udb).get(0));
					}
				}
			}

			// 遍历各个数据，并将其他数据追加到对象并交付
			for (int i = 0; i < beanList.size(); i++) {

				DataBean db = (DataBean) beanList.get(i);
				// Each candidate starts a new TestcaseInfo built from the partial case mmTemp and
				// receives a fresh id, then its value id is appended at this column's slot.
				TestcaseInfo mm = new TestcaseInfo(mmTemp);

				mm.setTimeId(new StringBuilder().append(IdGenerator.generateId())
						.toString());
				mm.getDataBeanTimeIdVList().add(db.getTimeId());
				// At the last column the case is complete: it is counted, validated, and then
				// named and kept or counted as filtered. Otherwise the call recurses to fill the
				// next column, passing rtnList through.
				if (start >= numNums) {

					tempDataCount++;

					if (isValidCase(mm, sc, lst, genType)) {
						mm.setTestcaseName(IdGenerator.generateName());
						rtnList.add(mm);
					} else
						preFilteredCount++;
				} else {
					rtnList = generateCases(lst, rtnList, mm, start,
							numNums, sc, genType);
				}
			}

		}
		return rtnList;
	}

	/**
	 * 判断是否是可用 测试用例
	 * 
	 * 1、生成类型过滤 2、随机填充 3、分组约束 4、合并引用填充 5、正负类型判定 6、约束条件
	 * 
	 * @param mm
	 * @param sc
	 * @param udb
	 * @param gt
	 * @return false 不是用例
	 */
	private boolean isValidCase(TestcaseInfo mm, SceneBean sc, List udb,
			int gt) {

		// checkGenerationType counts negatives on the enumerated values before fillRandomValues
		// overwrites slots. The group check runs before applyCombineQuotes swaps merged slots for
		// clone ids; the type match and the restrictions see the final values.
		TestcaseInfo rtnCase = null;

		if (!this.checkGenerationType(mm, sc, udb, gt))
			return false;

		rtnCase = this.fillRandomValues(mm, sc, udb, gt);

		if (!this.passesGroupCheck(rtnCase, sc, udb))
			return false;

		rtnCase = this.applyCombineQuotes(rtnCase, sc, udb);

		if (!this
				.matchesGenerationType(rtnCase, sc, gt))
			return false;

		if (!this.checkRestrictions(rtnCase, sc, udb)) {
			return false;
		}

		return true;
	}

	private boolean checkRestrictions(TestcaseInfo mm, SceneBean sc,
			List userDataBeans) {

		int numNums = 0;
		if (this.satisfiesRestrictions(mm, sc, userDataBeans))
			return true;
		else
			return false;

	}

	private boolean matchesGenerationType(TestcaseInfo mm, SceneBean sc,
			int gt) {

		// Counts negative values outside merged columns; a clone in a merged column keeps its
		// source's type but is not counted. Two or more rejects the case, zero marks it positive
		// and one marks it negative; an unknown gt falls through to false.
		List datalist = mm.getDataBeanTimeIdVList();

		int nNums = 0;

		DataBean tempDB = null;
		for (Iterator it = datalist.iterator(); it.hasNext();) {

			String timeId1 = (String) it.next();

			tempDB = (DataBean) sc.getAllDataBeanMap().get(timeId1);

			String user_timeId = tempDB.getUserDataBeanTimeId();

			if (tempDB.getDataValueType() == DataBean.RBT_INVALIDATION_TYPE
					&& !sc.isCombineConfigDefined(user_timeId)) {
				nNums++;
				if (nNums > 1)
					break;
			}
		}

		if (nNums > 1)
			return false;
		else {

			if (nNums == 0) {
				mm.setType(TestcaseInfo.TYPE_POSITIVE_TESTCASE); // 正用例
			} else if (nNums == 1) {
				mm.setType(TestcaseInfo.TYPE_NEGATIVE_TESTCASE); // 负用例
			}

			switch (gt) {
			case TestcaseInfo.CREATE_TYPE_ALL: // 所有的可用用例
				return true;
			case TestcaseInfo.CREATE_TYPE_POSITIVE: // 返回正用例
				if (mm
						.getType() == TestcaseInfo.TYPE_POSITIVE_TESTCASE)
					return true;
				break;
			case TestcaseInfo.CREATE_TYPE_NEGATIVE: // 返回负用例
				if (mm
						.getType() == TestcaseInfo.TYPE_NEGATIVE_TESTCASE)
					return true;
				break;
			}
		}
		return false;
	}

	private List removeDuplicateCases(SceneBean sc,List udb,List mmList) {

		// For each column, among cases whose value there is a negative value of a non-merged
		// column, only the first case per value id is kept. If cases A, B and C share one negative
		// id at column 2, only A remains. Removal after each column means later columns scan the
		// shortened list.
		List lst1 = new ArrayList();
		List lst2 = new ArrayList();

		for (int i = 0; i < udb.size(); i++) {

			lst1.clear();
			lst2.clear();

			for (Iterator it = mmList.iterator(); it.hasNext();) {

				TestcaseInfo mm = (TestcaseInfo) it.next();
				String dataBeanTimeId = (String) mm
						.getDataBeanTimeIdVList().get(i);

				DataBean tempDB = (DataBean) sc.getAllDataBeanMap().get(
						dataBeanTimeId);

				// 只处理未合并栏目中的负数据
				if (!sc
						.isCombineConfigDefined(((UserDataBean) udb.get(i))
								.getTimeId())
						&& tempDB.getDataValueType() == DataBean.RBT_INVALIDATION_TYPE) {
					if (lst1.contains(dataBeanTimeId) == false) {
						lst1.add(dataBeanTimeId);
					} else {
						lst2.add(mm);
					}
				}
			}
			mmList.removeAll(lst2);
		}
		return mmList;
	}

	/**
	 * 根据 组合关系 填充数据Value
	 * 
	 * @param mm
	 * @param sc
	 * @param userDataBeans
	 * @return
	 */
	private TestcaseInfo applyCombineQuotes(TestcaseInfo mm, SceneBean sc, List userDataBeans) {

		// Each slot whose column is a merge member gets a new DataBean flagged autoQuote, copied
		// from the value in its target column's slot and stored in allDataBeanMap. The target
		// column must be present in userDataBeans, because its position selects the slot to copy
		// from.
		for (int i = 0; i < mm.getDataBeanTimeIdVList().size(); i++) {

			String dbTimeId = (String) mm.getDataBeanTimeIdVList().get(i);
			DataBean tempDB = (DataBean) sc.getAllDataBeanMap().get(dbTimeId);
			UserDataBean tempUdb = (UserDataBean) sc.getAllUserDataBeanMap()
					.get(tempDB.getUserDataBeanTimeId());
			// 检测被组合了没有
			if (tempUdb != null
					&& sc.isCombineConfigDefined(tempUdb.getTimeId())) {

				// 从组合配置中 取 栏目ID
				String combineUserBeanID = (String) sc.getCombineConfigMap()
						.get(tempUdb.getTimeId());

				// 从栏目集合中，取该栏目集合的数据索引值
				int vIndex = userDataBeans.indexOf((UserDataBean) sc
						.getAllUserDataBeanMap().get(combineUserBeanID));

				// 取该索引的DataValue
				String dataBeanBeCombine = (String) mm.getDataBeanTimeIdVList()
						.get(vIndex);

				// 克隆 该组合值 然后推回
				DataBean db = null;
				db = (DataBean) sc.getAllDataBeanMap().get(dataBeanBeCombine);

				DataBean cloneDB = new DataBean();
				cloneDB.setAutoQuoteDataBean(true);
				cloneDB.setDataValue(db.getDataValue()); // 将原子组合集作为 替代 组合值填入
				cloneDB.setDataValueType(db.getDataValueType());
				cloneDB.setTimeId(IdGenerator.generateId() + "");
				cloneDB.setUserDataBeanTimeId(tempUdb.getTimeId());
				sc.getAllDataBeanMap()
						.put(cloneDB.getTimeId(), cloneDB);

				// The slot now holds the clone id, and the clone is owned by the merged column, so
				// later checks resolve the slot to that column's own DataBean.
				mm.getDataBeanTimeIdVList().set(i, cloneDB.getTimeId());
			}
		}
		return mm;
	}

	/**
	 * 判断 分组约束
	 * 
	 * @param mm
	 * @param sc
	 * @param userDataBeans
	 * @return true 通过约束
	 */
	private boolean passesGroupCheck(TestcaseInfo mm, SceneBean sc,
			List userDataBeans) {

		int numNums = 0;
		if (this.checkGroupConsistency(sc, mm.getDataBeanTimeIdVList(),
				userDataBeans))
			return true;
		else
			return false;
	}

	/**
	 * 填充用例中的随机数据 Value
	 * 
	 * @param mm
	 * @param sc
	 * @param userDataBeans
	 */
	private TestcaseInfo fillRandomValues(TestcaseInfo mm, SceneBean sc, List userDataBeans,
			int gt) {

		UserDataBean userdata = null;
		String datatimeId = null;
		List dbList = null;
		int rdNums = 0;
		// Negative mode skips columns with negative values or groups, because their enumerated
		// value must stay; the other modes skip isMorS columns, which were already enumerated.
		for (int i = 0; i < userDataBeans.size(); i++) {

			userdata = (UserDataBean) userDataBeans.get(i);

			if (gt == TestcaseInfo.CREATE_TYPE_NEGATIVE) {
				if (sc.isUserDataBeanHasInvalidationValue(userdata)
						|| sc.isGroupConfigDefined(userdata.getTimeId())) {
					continue;
				}
			} else {
				if (userdata.isMorS()) {
					continue;
				}
			}

			dbList = sc
					.getDataBeanListByUserDataBeanWithoutNegativationValue(userdata);
			// A column whose values are all negative has an empty list here and keeps its
			// enumerated value.
			rdNums = dbList.size();
			if (rdNums == 0) {
				continue;
			}

			if (userdata.getDataFillType() == UserDataBean.DATAFILL_TYPE_RANDOM
					|| gt == TestcaseInfo.CREATE_TYPE_NEGATIVE) { // 该列是否采用随机填充数据

				// randomInRange(0, rdNums - 1) picks an index among the non-negative values. A
				// column whose values are all negative keeps its value (skipped above).
				DataBean db = (DataBean) dbList.get(IdGenerator.randomInRange(0,
						rdNums - 1).intValue());
				datatimeId = db.getTimeId();
				mm.getDataBeanTimeIdVList().set(i, datatimeId);
			} else if (userdata.getDataFillType() == 1) { // 引用填充,不处理

			} else { // 其他扩展口被侵占,请联系工程师解决处理

				// Any fill type other than random or 1 only logs this error and leaves the slot
				// unchanged.
				logger.error("'扩展口'被侵占,请联系工程师解决处理!");
			}
		}
		return mm;
	}

	/**
	 * 用户生成的临时数据 与生成类型过滤
	 * 
	 * @param mm
	 * @param sc
	 * @param udb
	 * @param gt
	 * @return true
	 */
	private boolean checkGenerationType(TestcaseInfo mm, SceneBean sc,
			List udb, int gt) {

		// Slot i of the case and column i of udb refer to the same column, because generateCases
		// appends one value per column in list order.
		List datanbs = mm.getDataBeanTimeIdVList();

		DataBean tTemp = null; // 当前执行的DataBean
		UserDataBean udbTemp = null; // 当前执行 数据列数据

		int negativeNums = 0; // 负数据个数

		for (int i = 0; i < datanbs.size(); i++) { // 从第一个数据栏目看是否为负数据

			String ids = (String) datanbs.get(i);
			udbTemp = (UserDataBean) udb.get(i);
			tTemp = (DataBean) sc.getAllDataBeanMap().get(ids);

			// Negative mode counts negatives only in columns that have negative values or groups,
			// and the other modes count them only in isMorS columns. A second negative returns
			// false at once; after the loop, positive needs 0 and negative needs exactly 1.
			if (gt == TestcaseInfo.CREATE_TYPE_NEGATIVE) {

				// 该列配置了负数据
				if (sc.isUserDataBeanHasInvalidationValue(udbTemp)) {
					// 且该Value 是负面的---true
					if (tTemp.getDataValueType() == DataBean.RBT_INVALIDATION_TYPE) {
						negativeNums++;
						if (negativeNums > 1)
							return false;
					}
				} else if (sc.isGroupConfigDefined(udbTemp.getTimeId())) {
					// 该列为分组
					if (tTemp.getDataValueType() == DataBean.RBT_INVALIDATION_TYPE) {

						negativeNums++;
						if (negativeNums > 1)
							return false;
					}
				}
			} else {
				// 在正反用例中 匹配到了 不应该从负面的DataBeanList中 取
				if (udbTemp.isMorS()) {
					if (tTemp.getDataValueType() == DataBean.RBT_INVALIDATION_TYPE) {
						negativeNums++;
						if (negativeNums > 1)
							return false;
					}
				}
			}
		}

		// == 依据生成类型 配置过滤 正负用例
		switch (gt) {
		case TestcaseInfo.CREATE_TYPE_ALL: // 所有的可用用例
			return true;
		case TestcaseInfo.CREATE_TYPE_POSITIVE: // 返回正用例
			if (negativeNums == 0)
				return true;
			break;
		case TestcaseInfo.CREATE_TYPE_NEGATIVE: // 返回负用例
			if (negativeNums == 1)
				return true;
			break;
		default:
			logger.info("未知生成类型,请联系软件工程师解决问题!");
		}
		return false;
	}

	/**
	 * 用例RBT 计算
	 * 
	 * @param sc
	 * @param mmLst
	 * @return
	 */
	private List calculateRbtValues(SceneBean sc, List mmLst) {

		// Each case's weight is the product of its values' getRBVByType. With currentRBT 100 and
		// two cases weighing 0.5 and 1.5, the sum is 2 and the ratio 50, so the final values are
		// 25 and 75.
		float currentRBT = sc.getCurrentRBT();

		float sumRBT = 0;
		for (Iterator it = mmLst.iterator(); it.hasNext();) {

			float tmpfloat = 1;
			TestcaseInfo mm = (TestcaseInfo) it.next();
			List dataBeanTimeIdList = mm.getDataBeanTimeIdVList();

			for (Iterator gt = dataBeanTimeIdList.iterator(); gt.hasNext();) {
				tmpfloat *= ((DataBean) sc.getAllDataBeanMap().get(
						(String) gt.next())).getRBVByType();
			}
			sumRBT += tmpfloat;
			mm.setRbtv_tmp(tmpfloat);
		}

		float Rbtv = 0;

		// When the weights sum to 0 the ratio stays 0, so every final value is 0 times the case's
		// weight, rounded.
		if (sumRBT != 0) {
			Rbtv = currentRBT / sumRBT;
		}

		for (Iterator it = mmLst.iterator(); it.hasNext();) {

			TestcaseInfo mm = (TestcaseInfo) it.next();
			if (Rbtv == 0.0 / 0.0) { // 未知数据
				mm.setRbtv_final(0);
			} else {
				mm.setRbtv_final(CommonUtils.roundFloat(Rbtv * mm.getRbtv_tmp(),
						2));
			}
		}
		return mmLst;
	}

	/**
	 * 替换字符及公式 并 判断是否满足所有约束关系
	 * 
	 * @param mm
	 *            测试用例
	 * @param sc
	 *            场景
	 * @param udb
	 *            所有数据列
	 * @return true 满足
	 */
	private boolean satisfiesRestrictions(TestcaseInfo mm, SceneBean sc, List udb) {

		// Returns false at the first unsatisfied restriction; an empty restriction list gives
		// true.
		Iterator it = sc.getRestrictionList().iterator();
		while (it.hasNext()) {

			boolean flag = true; // 该约束是否满足

			TCDRestrictionBean rb = (TCDRestrictionBean) it.next();

			// For a conditional restriction, a false condition leaves it satisfied, and a true
			// condition requires the result to hold. Each right-hand side comes from another
			// column when its id is set, otherwise from the literal value.
			if (rb.isHasCondition()) { // 有条件的 是当前条件 + 准满足 才被符合

				String res_dataBeanValue = null;
				Integer res_commond = null;
				String res_value = null;

				res_dataBeanValue = this.resolveDataValue(
						rb.getCon_name_timeId(), udb, mm, sc);
				res_commond = rb.getCon_command();
				res_value = null;
				if (rb.getCon_value_timeId() != null) { // 具体值
					res_value = this.resolveDataValue(
							rb.getCon_value_timeId(), udb, mm, sc);
				} else {
					res_value = rb.getCon_value();
				}

				// 是否满足公式
				if (this.compareValues(res_dataBeanValue, res_value, res_commond)) {
					// 是则判断结论

					res_dataBeanValue = this.resolveDataValue(
							rb.getRes_name_timeId(), udb, mm, sc);
					res_commond = rb.getRes_command();
					res_value = null;
					if (rb.getRes_value_timeId() != null) {
						res_value = this.resolveDataValue(
								rb.getRes_value_timeId(), udb, mm, sc);
					} else {
						res_value = rb.getRes_value();
					}

					// 判断 符合结论的公式
					if (!this.compareValues(res_dataBeanValue, res_value, res_commond)) {
						flag = false;
					}
				} else {
					flag = true;
				}
			} else { // 结论去校验满足
				String res_dataBeanValue = null;
				Integer res_commond = null;
				String res_value = null;

				res_dataBeanValue = this.resolveDataValue(
						rb.getRes_name_timeId(), udb, mm, sc);
				res_commond = rb.getRes_command();
				res_value = null;
				if (rb.getRes_value_timeId() != null) {
					res_value = this.resolveDataValue(
							rb.getRes_value_timeId(), udb, mm, sc);
				} else {
					res_value = rb.getRes_value();
				}
				if (!this.compareValues(res_dataBeanValue, res_value, res_commond)) {
					flag = false;
				}

			}

			if (flag == false) { // 只要有一个不符合约束则立即判定不符合
				return false;
			}
		}

		return true;
	}

	/**
	 * 取用例中指定栏目的数据值
	 * 
	 * @param ttimeid
	 *            UserDataBean ID
	 * @param udb
	 *            用户数据列表
	 * @param mm
	 *            用例
	 * @param sc
	 *            场景
	 * @return
	 */
	private String resolveDataValue(String ttimeid, List udb, TestcaseInfo mm,
			SceneBean sc) {

		// 通过ID 取 UserDataBean
		UserDataBean tuser = (UserDataBean) sc.getAllUserDataBeanMap().get(
				ttimeid);
		// 从数据UserDataBean保管集合中 取 相应的索引值<->&DataBean
		int valueIndex = udb.indexOf(tuser);
		// 以上两数取 现用例中 指定的值 ID
		String dataTimeId = (String) mm.getDataBeanTimeIdVList().get(valueIndex);
		// 以上一数从全局取出 样板值
		DataBean db = (DataBean) sc.getAllDataBeanMap().get(dataTimeId);

		// Runs after applyCombineQuotes, so for a merged column this is the value copied from its
		// target column.
		return db.getDataValue();
	}

	/**
	 * 比较2值公式是否成立
	 * 
	 * @param left
	 * @param right
	 * @param command
	 * @return
	 */
	private boolean compareValues(String left, String right, Integer command) {
		// rtn starts true, so an unknown command, or a RuntimeException in case 0 or 6, leaves the
		// result true. Cases 2–5 compare as numbers and give false if either side is not numeric;
		// "10" > "9" is true here though it is false as text. Case 6 uses String.matches, which
		// must match the whole string.
		boolean rtn = true;

		switch (command.intValue()) {
		case 0: // 等于
			
			 try{
				 rtn = left.equals(right);
			 }
			 catch(RuntimeException e){
				 logger.info("输入错误的正则表达式" + right);
			 }
			 break;
		case 1: // 不等于
			rtn = !left.equals(right);
			
			break;
		case 2: // 大于
			if (CommonUtils.isDouble(left) && CommonUtils.isDouble(right)) {
				rtn = Double.parseDouble(left) > Double.parseDouble(right);
			} else
				rtn = false;
			break;
		case 3: // 小于
			if (CommonUtils.isDouble(left) && CommonUtils.isDouble(right))
				rtn = Double.parseDouble(left) < Double.parseDouble(right);
			else
				rtn = false;
			break;
		case 4: // 大于等于
			if (CommonUtils.isDouble(left) && CommonUtils.isDouble(right))
				rtn = Double.parseDouble(left) >= Double.parseDouble(right);
			else
				rtn = false;
			break;
		case 5: // 小于等于
			if (CommonUtils.isDouble(left) && CommonUtils.isDouble(right))
				rtn = Double.parseDouble(left) <= Double.parseDouble(right);
			else
				rtn = false;
			break;

		case 6: // 正则
			try{
				rtn = left.matches(right);
			}
			catch (RuntimeException e) {
				logger.info("输入错误的正则表达式"+right);
			}
			
			break;

		default:
			break;
		}
		return rtn;
	}

	/**
	 * 通过ID找到一个分组信息 并验证是否符合 用例约束
	 * 
	 * @param sc
	 *            场景
	 * @param tmList
	 *            ID用例
	 * @param userDataBeans
	 *            列数据集合
	 * @return
	 */
	private boolean checkGroupConsistency(SceneBean sc, List tmList, List userDataBeans) {

		// Every case value that heads one or more groups needs at least one matching group: the
		// case's values at that group's columns, concatenated in order, must equal
		// allDataAppendString. A group v1 (column A) + w2 (column B) stores "v1w2", so a case with
		// v1 in A passes only with w2 in B.
		boolean ret = true;
		List list = null;

		Iterator it1 = tmList.iterator();
		while (it1.hasNext()) {
			String d1 = (String) it1.next(); // Value ID

			int k = 0;
			list = sc.getGroupConfigDefined(d1);

			if (list.size() == 0)
				continue;

			for (Iterator it2 = list.iterator(); it2.hasNext();) {
				StringBuffer temp1 = new StringBuffer();
				GroupConfig gc = (GroupConfig) it2.next();

				for (Iterator it3 = gc.getUserData_timeId().iterator(); it3
						.hasNext();) {

					String d11 = (String) it3.next();// UserDataBean ID
					int index1 = userDataBeans
							.indexOf((UserDataBean) sc.getAllUserDataBeanMap()
									.get(d11));
					// index1 is -1 when the UserDataBean is not in userDataBeans, and get(-1) then
					// throws.
					temp1.append((String) tmList.get(index1));
				}

				boolean sameData = gc.getAllDataAppendString().toString()
						.equals(temp1.toString());

				// k turns to 1 at the first matching group and stays 1 for the remaining groups.
				if ((k == 0) && (sameData == false))
					k = 0;
				else
					k = 1;
			}

			// Once ret is false it stays false, though the loop still walks the remaining values.
			if ((ret == true) && (k == 1))
				continue;
			ret = false;
		}

		return ret;
	}

	/**
	 * 得到操作记录 从高到底 新-->老
	 * 
	 * @return
	 */
	public List getHandleRecords() {
		// Returns the list itself, so entries added directly by a caller are not held to the
		// 20-record limit of addRecord.
		return handleRecords;
	}

	public void setHandleRecords(List handleRecords) {
		this.handleRecords = handleRecords;
	}

	/**
	 * 是否是自动脚本
	 * 
	 * @return
	 */
	public boolean isAutoTestcase() {

		// Gives false as soon as one step's script has componentType 0, and true otherwise,
		// including for an empty sequence. Steps of type 0x4D are not skipped, so every step must
		// have a bound script.
		boolean ret = true;
		for (Iterator it = itemSequenceList.iterator(); it.hasNext();) {
			String maxixID = (String) it.next();
			TCDImageItem ti = (TCDImageItem) allTCDImageItemMap.get(maxixID);
			String scrID = (String) bandRelationMap.get(ti.getTimeId());

			TCDScriptInfo tcdScriptInfo = (TCDScriptInfo) allTCDScriptInfoMap
					.get(scrID);
			if (tcdScriptInfo.getComponentType() == 0) {
				return false;
			}
		}
		return ret;
	}

}
