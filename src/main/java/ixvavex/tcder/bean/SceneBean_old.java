/*
 * Models one test scene and generates test cases from it. Most queries walk the same chain: item
 * timeIds in itemSequenceList, then bandRelationMap to a script timeId, then allTCDScriptInfoMap
 * to the script, then its CSV beans in sequence, then allUserDataBeanMap keyed by each CSV bean's
 * timeId. The order of the resulting user data list fixes the slot every test case uses for that
 * field. User settings sit on top of this: the combine map (slave user data id to master id),
 * group configs over data bean ids, and restrictions. createAllTestCase runs a fixed pipeline over
 * all of these. The transfer methods convert combine and group settings to and from flat {index,
 * group} pairs whose indices point into a position list that each pair of methods must build
 * identically.
 */
package ixvavex.tcder.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import ixvavex.tcder.util.IdGenerator;
import ixvavex.tcder.util.CommonUtils;
import ixvavex.tcder.bean.image.TCDImageItem;

/**
 * Every map and list is held by raw type, so the casts inside each method decide what the entries
 * are: String ids in the sequence and relation maps, and beans as the values of the object maps.
 */
public class SceneBean_old implements Cloneable,Serializable {

	private static final long serialVersionUID = -6304126506809235378L;
	/**
	 * 日志记录
	 */
	private static final Logger logger = Logger.getLogger(SceneBean_old.class);

	/**
	 * Display names indexed by the UPDATETYPE_ codes below, so each constant must equal the array
	 * position of its name; getUpdateTypeName reads from this table.
	 */
	public static String[] UPDATE_TYPE_NAMES = { "未定义", "已更新", "已修改", "新建","加入" };
	public static final int UPDATETYPE_NO_DEFINE = 0;
	public static final int UPDATETYPE_UPDATE = 1;
	public static final int UPDATETYPE_MODIFYALREADY = 2;
	public static final int UPDATETYPE_CREATE = 3;
	public static final int UPDATETYPE_ADD = 4;

	//**********************基本信息************************
	/**
	 * 场景唯一标识符
	 **/
	private String timeId;
	/**
	 * Held separately from tc_scene_name; like pngImagePath, it is only read and written through
	 * its getter and setter.
	 */
	private String name;
	private String pngImagePath;
	/**
	 * Starts at -1 from the constructor until setTc_scene_id assigns a value.
	 */
	private int tc_scene_id;
	
	/**
	 * 场景名称
	 */
	private String tc_scene_name;

	/**
	 * 场景作者
	 */
	private String authorName;
	/**
	 * 场景难度
	 **/
	private String sceneComplex;
	/**
	 * 用例的修改状态
	 **/
	private int updateType;
	/**
	 * 当前RBT值
	 **/
	private float currentRBT;
	/**
	 * 是否显示自动产生的标签,默认false
	 **/
	private boolean displayAutoLabel = false;

	//**********************管理情况************************
	/**
	 * 所属项目ID
	 */
	private int projectID;
	/**
	 * 所属需求ID
	 */
	private int requirementID;
	/**
	 * 场景版本
	 */
	private String sceneVersion;
	/**
	 * 场景所用到的条目按它们被添加的先后顺序排列<br>
	 */
	private List itemSequenceList;

	//**********************控件情况************************
	/**
	 * 场景上所有的图片条目<br>
	 * 索引关系:TCDImageItem.timeId<br>
	 */
	private Map allTCDImageItemMap;
	/**
	 * 所有控件和脚本的对应关系;<br>
	 * 索引关系:TCDImageItem.timeId --> TCDScriptInfo<br>
	 */
	private Map bandRelationMap;
	/**
	 * 场景上所有的脚本<br>
	 */
	private Map allTCDScriptInfoMap;
	/**
	 * 场景上所有的来自脚本解析的用户数据对象<br>
	 * 索引关系:UserDataBean.timeId<br>
	 */
	private Map allUserDataBeanMap;
	/**
	 * 场景上所有的DataBean<br>
	 *  索引关系:DataBean.timeId<br>
	 */
	private Map allDataBeanMap;

	//********************用户设定********************
	/**
	 * 数据合并指示表条目<br>
	 * (key : 被合并的用户数据timeId | value : 主用户数据timeId)<br>
	 */
	private Map combineConfigMap;
	/**
	 * 同组依赖配置指示类<br>
	 **/
	private List groupConfigList;
	/**
	 * 用户设定的约束关系<br>
	 **/
	private List restrictionList;
	/**
	 * 用户设定用例生成的参数继承限制<br>
	 **/
	private List parameterRelationList;

	/**
	 * 输入参数用户数据集合
	 */
	private List inputParamsUDBList;

	/**
	 * 操作(记录)
	 */
	private List handleRecords;
	/**
	 * (暂存)生产用例个数
	 */
	private int tempCaseDataCount = 0;
	/**
	 * (暂存)过滤用例个数
	 */
	private int filteredCaseCount = 0;

	//*************************构造*******************************************
	@Override
	public SceneBean_old clone() throws CloneNotSupportedException {
		// Object.clone copies the fields one for one, so the clone shares every list and map with
		// the original, including the item, data and config collections; a change made through
		// either object shows in both.
		return (SceneBean_old) super.clone();
	}

	/**
	 * Keeps handleRecords newest first with at most 20 entries: when 20 are held, the last
	 * (oldest) record is removed before the new one goes in at index 0, so the size stays at 20.
	 */
	public void addRecord(HandleRecord hr) {
		if (handleRecords.size() + 1 > 20) {
			handleRecords.remove(handleRecords.size() - 1);
		}
		handleRecords.add(0, hr);
	}

	/**
	 * 初始化默认值与部分容器<br>
	 **/
	public SceneBean_old() {
		// Sets defaults only. allTCDImageItemMap, bandRelationMap and allTCDScriptInfoMap are left
		// null, so their setters must run before any query that walks from items to scripts.
		timeId = "";
		name = "";
		tc_scene_id = -1;
		tc_scene_name = "";
		authorName = "";
		sceneComplex = "";
		// 100 is the total that computeRbtValues shares out across the generated cases.
		currentRBT = 100f;
		projectID = 0;
		requirementID = 0;

		// 2 equals UPDATETYPE_MODIFYALREADY.
		updateType = 2;

		restrictionList = new ArrayList();
		parameterRelationList = new ArrayList();

		itemSequenceList = new ArrayList();
		// A LinkedHashMap keeps combine entries in insertion order, so loops over it visit slaves
		// in the order they were added.
		combineConfigMap = new LinkedHashMap();
		groupConfigList = new ArrayList();
		allDataBeanMap = new HashMap();
		allUserDataBeanMap = new HashMap();

		inputParamsUDBList = new ArrayList();
		// Starts empty; addRecord caps it at 20 entries.
		handleRecords = new ArrayList();
	}

	public String getUpdateTypeName() {
		// Codes at or past the end of UPDATE_TYPE_NAMES are logged and reset to
		// UPDATETYPE_NO_DEFINE, so this getter can change state. For example, 7 becomes 0 and the
		// first name is returned.
		if (updateType >= SceneBean_old.UPDATE_TYPE_NAMES.length) {
			logger.debug("SceneBean = " + timeId + " 修改类型名称未知 = " + updateType);
			updateType = 0;
		}
		return SceneBean_old.UPDATE_TYPE_NAMES[updateType];
	}

	//*************************get set*******************************************
	public int getTc_scene_id() {
		return tc_scene_id;
	}

	public void setTc_scene_id(int tc_scene_id) {
		this.tc_scene_id = tc_scene_id;
	}

	
	public String getTc_scene_name() {
		return tc_scene_name;
	}

	public void setTc_scene_name(String tc_scene_name) {
		this.tc_scene_name = tc_scene_name;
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

	/**
	 * Returns the live list rather than a copy. Its order of item timeIds fixes the field order
	 * that every test case uses, so reordering it changes case positions.
	 */
	public List getItemSequenceList() {
		return itemSequenceList;
	}

	public void setItemSequenceList(List itemSequenceList) {
		this.itemSequenceList = itemSequenceList;
	}

	/**
	 * Null until set. It is keyed by item timeId, and getItemListBySequence,
	 * updateRestrictionRelation and isAutoTestcase look items up here.
	 */
	public Map getAllTCDImageItemMap() {
		return allTCDImageItemMap;
	}

	public void setAllTCDImageItemMap(Map allTCDImageItemMap) {
		this.allTCDImageItemMap = allTCDImageItemMap;
	}

	/**
	 * Keyed by the script timeId that bandRelationMap stores for each item.
	 */
	public Map getAllTCDScriptInfoMap() {
		return allTCDScriptInfoMap;
	}

	public void setAllTCDScriptInfoMap(Map allTCDScriptInfoMap) {
		this.allTCDScriptInfoMap = allTCDScriptInfoMap;
	}

	/**
	 * Restrictions refer to user data ids; updateRestrictionRelation refreshes their display text,
	 * and filterByRestrictions applies them to generated cases.
	 */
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

	/**
	 * Keyed by the CSV bean timeId, so a user data bean and its CSV bean share one id.
	 */
	public Map getAllUserDataBeanMap() {
		return allUserDataBeanMap;
	}

	public void setAllUserDataBeanMap(Map allUserDataBeanMap) {
		this.allUserDataBeanMap = allUserDataBeanMap;
	}

	/**
	 * deleteGroupByCombine removes groups by index through this getter, which relies on it
	 * returning the field itself.
	 */
	public List getGroupConfigList() {
		return groupConfigList;
	}

	public void setGroupConfigList(List groupConfigList) {
		this.groupConfigList = groupConfigList;
	}

	/**
	 * Keyed by DataBean timeId. linkCombinedDataBeans adds generated copies here, and
	 * removeAllQuoteDataBean takes them out again.
	 */
	public Map getAllDataBeanMap() {
		return allDataBeanMap;
	}

	public void setAllDataBeanMap(Map allDataBeanMap) {
		this.allDataBeanMap = allDataBeanMap;
	}

	//********************************常规功能***************************************
	/**
	 * [查询] 依据 itemSequenceList中的元素顺序来生成List<br>
	 * List : UserDataBean <br>
	 **/
	public List getAllUserDataBeanListByCombineInfo() {
		// Collects, in item order, the user data of each item with combined slaves and hidden auto
		// labels removed.
		List user_list = new ArrayList();

		List itemList = getItemListBySequence();//按顺序排序的所有条目bean
		for (Iterator ite = itemList.iterator(); ite.hasNext();) {
			TCDImageItem item = (TCDImageItem) ite.next();
			user_list.addAll(getAllUserDataBeanListByTCDImageItemAndCombineInfo(item.getTimeId()));
		}
		return user_list;
	}

	/**
	 * [查询] 根据 条目timeId 取出此条目下未包含在合并指示表里的所有用户数据bean<br>
	 * @param item_timeId
	 **/
	public List getAllUserDataBeanListByTCDImageItemAndCombineInfo(String item_timeId) {
		List user_list = new ArrayList();

		// Resolves the item to its script in two lookups; an item without a script yields an empty
		// list rather than an error.
		String script_timeId = (String) bandRelationMap.get(item_timeId);
		TCDScriptInfo scriptBean = (TCDScriptInfo) allTCDScriptInfoMap.get(script_timeId);
		if (scriptBean == null) {
			return user_list;
		}

		List csvList = scriptBean.getAllTCDCsvBeanListBySequence();
		for (Iterator ite = csvList.iterator(); ite.hasNext();) {
			TCDCsvBean csvBean = (TCDCsvBean) ite.next();
			// Combined slaves are left out because linkCombinedDataBeans later overwrites their
			// values with the master's.
			if (this.isCombineConfigDefined(csvBean.getTimeId())) {
				continue;
			}
			//是否显示自动标签数据
			if (!displayAutoLabel) {
				// With displayAutoLabel false, CSV beans labelled tcd_auto_created are hidden from
				// this list.
				if (csvBean.getLabelName().equals("tcd_auto_created")) {
					continue;
				}
			}

			// A CSV bean timeId without a user data entry adds null to the result.
			UserDataBean userBean = (UserDataBean) allUserDataBeanMap.get(csvBean.getTimeId());
			user_list.add(userBean);
		}
		return user_list;
	}

	/**
	 * [查询] 根据 条目 取出此条目下未包含在合并指示表里的所有用户数据bean<br>
	 * @param item
	 **/
	public List getAllUserDataBeanListByTCDImageItemAndCombineInfo(TCDImageItem item) {
		return getAllUserDataBeanListByTCDImageItemAndCombineInfo(item.getTimeId());
	}

	/**
	 * [查询] 根据 条目timeId 取出此条目下所包含的所有用户数据bean<br>
	 * @param item_timeId
	 **/
	public List getAllUserDataBeanListByTCDImageItem(String item_timeId) {
		// Same walk as the combine-aware version, but combined slaves are kept, so the result can
		// be longer by the number of slave fields.
		List user_list = new ArrayList();

		String script_timeId = (String) bandRelationMap.get(item_timeId);
		TCDScriptInfo scriptBean = (TCDScriptInfo) allTCDScriptInfoMap.get(script_timeId);
		if (scriptBean == null) {
			return user_list;
		}
		List csvList = scriptBean.getAllTCDCsvBeanListBySequence();
		for (Iterator ite = csvList.iterator(); ite.hasNext();) {
			TCDCsvBean csvBean = (TCDCsvBean) ite.next();

			//是否显示自动标签数据
			if (!displayAutoLabel) {
				if (csvBean.getLabelName().equals("tcd_auto_created")) {
					continue;
				}
			}

			UserDataBean userBean = (UserDataBean) allUserDataBeanMap.get(csvBean.getTimeId());
			user_list.add(userBean);
		}
		return user_list;
	}

	/**
	 * [查询] 查询是否定义某个用户bean的合并<br>
	 * @param userbean_id
	 **/
	public boolean isCombineConfigDefined(String userbean_id) {
		// True only for user data merged into a master, since masters are stored as values, not
		// keys.
		return this.combineConfigMap.containsKey(userbean_id);
	}

	/**
	 * [查询] 查询该字段是否在分组中定义过<br>
	 * @param userData_id
	 **/
	public boolean isGroupConfigDefined(String userData_id) {
		// Linear scan over every group; it returns true as soon as any group lists the id among
		// the owners of its data beans.
		Iterator cont_ite = groupConfigList.iterator();
		while (cont_ite.hasNext()) {
			GroupConfig gc = (GroupConfig) cont_ite.next();
			if (gc.getUserData_timeId().contains(userData_id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * [查询] 查询某字段所在的分组情况 <br>
	 * @param dataTimeId
	 **/
	public List getGroupConfigDefined(String dataTimeId) {
		// Returns every group whose first data bean is dataTimeId, which may be several groups or
		// none. isGroupConfigMatches relies on this, so each group is checked once, from its first
		// member.
		List result_list = new ArrayList();
		
		Iterator cont_ite = groupConfigList.iterator();
		while (cont_ite.hasNext()) {
			GroupConfig gc = (GroupConfig) cont_ite.next();
			if (gc.getFirstDataBeanTimeId().equals(dataTimeId)) {
				result_list.add(gc);
			}
		}
		return result_list;
	}
	
	/**
	 * [查询] 获取所有在表格展示的所有字段(用户数据列)<br>
	 **/
	public List getAllSHowColumns() {
		// Column names follow getAllUserDataBeanListByItemSequence, so they line up with the slots
		// in each case's data bean list; equal names are kept twice.
		List all_columns = new ArrayList();

		List userDataList = this.getAllUserDataBeanListByItemSequence();//获得所有场景上的字段名
		for (Iterator ite_userDataBean = userDataList.iterator(); ite_userDataBean.hasNext();) {
			UserDataBean userDataBean = (UserDataBean) ite_userDataBean.next();
			all_columns.add(userDataBean.getName());
		}

		return all_columns;
	}

	public List getAllTCDScriptInfoListByTCDImageItemIdList(List itemIdList) {
		// The result has one entry per id, in input order; an id without a script adds null.
		List scriptList = new ArrayList();
		for (Iterator item_ite = itemIdList.iterator(); item_ite.hasNext();) {
			String item_id = (String) item_ite.next();
			String script_id = (String) bandRelationMap.get(item_id);
			scriptList.add(allTCDScriptInfoMap.get(script_id));
		}
		return scriptList;
	}

	/**
	 * [查询] 从场景中所有的控件对应的脚本上获得用户数据列表[排序]<br>
	 **/
	public List getAllUserDataBeanListByItemSequence() {
		// Defines field positions for test generation: entry i of this list is the field whose
		// chosen DataBean timeId sits at index i of every TestcaseInfo data list. Unlike the
		// combine-aware variants, it keeps slave fields, so generation, the filters and the case
		// lists all agree on length.
		List user_list = new ArrayList();
		// Scripts come back in itemSequenceList order, one per item.
		List scriptList = this.getAllTCDScriptInfoListByTCDImageItemIdList(itemSequenceList);
		for (Iterator iterator = scriptList.iterator(); iterator.hasNext();) {
			TCDScriptInfo scriptBean = (TCDScriptInfo) iterator.next();
			List csvList = scriptBean.getAllTCDCsvBeanListBySequence();
			for (Iterator ite = csvList.iterator(); ite.hasNext();) {
				TCDCsvBean csvBean = (TCDCsvBean) ite.next();

				//是否显示自动标签数据
				if (!displayAutoLabel) {
					if (csvBean.getLabelName().equals("tcd_auto_created")) {
						continue;
					}
				}

				UserDataBean userBean = (UserDataBean) allUserDataBeanMap.get(csvBean.getTimeId());
				user_list.add(userBean);
			}
		}
		return user_list;
	}

	/**
	 * [业务] 将关系数据转化为合并指示表<br>
	 * @param list		List : Integer[] {index, group};
	 **/
	public void transferRelationToCombineConfig(List list) {
		//记录用户数据信息
		List userDataTimeIdList = new ArrayList();
		// Index 0 is a placeholder, and each item adds its own placeholder before its CSV bean
		// timeIds, so indices count CSV beans across items. For item A with a1 and a2 and item B
		// with b1, the list is root, A, a1, a2, B, b1, and index 5 is b1. Auto-labelled CSV beans
		// are not skipped here. transferCombineConfigToRelation builds the same layout, and the
		// two must stay identical.
		userDataTimeIdList.add("根节点(无意义)");
		for (Iterator item_ite = itemSequenceList.iterator(); item_ite.hasNext();) {
			String item_timeId = (String) item_ite.next();
			userDataTimeIdList.add(item_timeId + "无意义");

			String fileName = (String) bandRelationMap.get(item_timeId);
			TCDScriptInfo scriptBean = (TCDScriptInfo) allTCDScriptInfoMap.get(fileName);
			// Each item in the sequence must have a bound script, since its CSV list is read
			// without a null test.
			List csvList = scriptBean.getAllTCDCsvBeanListBySequence();
			for (Iterator csv_ite = csvList.iterator(); csv_ite.hasNext();) {
				TCDCsvBean csvBean = (TCDCsvBean) csv_ite.next();
				userDataTimeIdList.add(csvBean.getTimeId());
			}
		}

		//对原有数组按索引排序(结果:主节点排列在前)
		for (int pre = 0; pre < list.size(); pre++) {
			for (int last = pre + 1; last < list.size(); last++) {
				Integer[] intArr_pre = (Integer[]) list.get(pre);
				Integer[] intArr_last = (Integer[]) list.get(last);
				if (intArr_pre[0] > intArr_last[0]) {
					list.set(last, intArr_pre);
					list.set(pre, intArr_last);
				}
			}
		}

		//建立新合并指示map
		Map key_map = new HashMap();
		// Groups the indices by group number, keeping the ascending order from the sort.
		for (Iterator int_ite = list.iterator(); int_ite.hasNext();) {
			Integer[] intArr = (Integer[]) int_ite.next();

			if (key_map.containsKey(intArr[1])) {
				List timeList = (List) key_map.get(intArr[1]);
				timeList.add(intArr[0]);
			} else {
				List timeList = new ArrayList();
				timeList.add(intArr[0]);
				key_map.put(intArr[1], timeList);
			}
		}

		// The old combine settings are dropped entirely; only pairs in the input survive.
		combineConfigMap.clear();
		for (Iterator dataTimeId_ite = key_map.entrySet().iterator(); dataTimeId_ite.hasNext();) {
			Map.Entry entry = (Map.Entry) dataTimeId_ite.next();
			List itemList = (List) entry.getValue();
			// The lowest index is the master and every later index maps to it. For example, pairs
			// {5,0} and {2,0} sort to 2 then 5, giving b1 -> a1 in the layout above. A group with
			// one pair adds nothing.
			String masterTimeId = (String) userDataTimeIdList.get((Integer) itemList.get(0));
			for (int i_list = 1; i_list < itemList.size(); i_list++) {
				String slaveTimeId = (String) userDataTimeIdList.get(((Integer) itemList.get(i_list)));
				combineConfigMap.put(slaveTimeId, masterTimeId);
			}
		}
	}

	/**
	 * [业务]将合并指示表转化为关系数据<br>
	 * @return			List : Integer[] {index, group};
	 **/
	public List transferCombineConfigToRelation() {
		// Rebuilds {index, group} pairs from combineConfigMap, with the master first in each
		// group.
		List intArrList = new ArrayList();

		//建立以主键DataId为索引的关系合集
		Map masterKey_map = new HashMap();
		//Map.Entry :<slave_timeId,master_timeId>
		for (Iterator combine_ite = this.combineConfigMap.entrySet().iterator(); combine_ite.hasNext();) {
			Map.Entry tempBean = (Map.Entry) combine_ite.next();
			String master_timeId = (String) tempBean.getValue();
			String slave_timeId = (String) tempBean.getKey();
			// Inverts the slave-to-master entries into master-to-slaves lists.
			if (masterKey_map.containsKey(master_timeId)) {
				List slaveIdList = (List) masterKey_map.get(master_timeId);
				slaveIdList.add(slave_timeId);
			} else {
				List slaveIdList = new ArrayList();
				slaveIdList.add(slave_timeId);
				masterKey_map.put(master_timeId, slaveIdList);
			}
		}

		// Must match the layout in transferRelationToCombineConfig so that indices round-trip.
		List userDataTimeIdList = new ArrayList();
		userDataTimeIdList.add("根节点(无意义)");
		for (Iterator item_ite = itemSequenceList.iterator(); item_ite.hasNext();) {
			String item_timeId = (String) item_ite.next();
			userDataTimeIdList.add(item_timeId + "无意义");

			String fileName = (String) bandRelationMap.get(item_timeId);
			TCDScriptInfo scriptBean = (TCDScriptInfo) allTCDScriptInfoMap.get(fileName);
			List csvList = scriptBean.getAllTCDCsvBeanListBySequence();
			for (Iterator csv_ite = csvList.iterator(); csv_ite.hasNext();) {
				TCDCsvBean csvBean = (TCDCsvBean) csv_ite.next();
				userDataTimeIdList.add(csvBean.getTimeId());
			}
		}

		// Group numbers start at 0 and follow the HashMap's iteration order rather than insertion
		// order; only which pairs share a number carries meaning.
		int group = 0;
		for (Iterator datakey_ite = masterKey_map.entrySet().iterator(); datakey_ite.hasNext();) {
			Map.Entry tempBean = (Map.Entry) datakey_ite.next();

			String master_timeId = (String) tempBean.getKey();
			// indexOf returns -1 when the id is not in the layout, for example a user data id
			// whose CSV bean is on no listed item.
			int intMaster = userDataTimeIdList.indexOf(master_timeId);
			Integer[] intArr = new Integer[] { intMaster, group };
			intArrList.add(intArr);

			for (Iterator slave_ite = ((List) tempBean.getValue()).iterator(); slave_ite.hasNext();) {
				String slave_timeId = (String) slave_ite.next();
				int intSlave = userDataTimeIdList.indexOf(slave_timeId);
				Integer[] intArr_slave = new Integer[] { intSlave, group };
				intArrList.add(intArr_slave);
			}

			group++;
		}
		return intArrList;
	}

	public String getTimeId() {
		return timeId;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}

	public Map getCombineConfigMap() {
		return combineConfigMap;
	}

	public void setCombineConfigMap(Map combineConfigMap) {
		this.combineConfigMap = combineConfigMap;
	}

	/**
	 * [业务] 将分组数据转化为关系数据<br>
	 * @return			List : Integer[] {index, group};
	 **/
	public List transferGroupConfigToRelation() {
		// Pairs here index data bean timeIds, not CSV beans, so the layout differs from the
		// combine one.
		List intArrList = new ArrayList();

		//记录用户数据信息
		List userDataTimeIdList = new ArrayList();
		// Layout: a placeholder root, then for each item a placeholder, then for each visible
		// non-slave user data a placeholder followed by its data bean timeIds. Slaves and, with
		// displayAutoLabel false, auto-labelled fields are left out. transferRelationToGroupConfig
		// builds the same list, and both must agree.
		userDataTimeIdList.add("根节点(无意义)");
		for (Iterator item_ite = itemSequenceList.iterator(); item_ite.hasNext();) {//根据itemSequence 顺序排列
			String item_timeId = (String) item_ite.next();
			userDataTimeIdList.add(item_timeId + "(无意义)");

			for (Iterator userData_ite = this.getAllUserDataBeanListByTCDImageItemAndCombineInfo(item_timeId).iterator(); userData_ite
					.hasNext();) {
				UserDataBean userData = (UserDataBean) userData_ite.next();
				userDataTimeIdList.add(userData.getTimeId() + "(无意义)");

				for (Iterator userDataBean_ite = userData.getDataTimeIdList().iterator(); userDataBean_ite.hasNext();) {
					String dataTimeId = (String) userDataBean_ite.next();
					userDataTimeIdList.add(dataTimeId);
				}
			}
		}

		int group = 0;
		// Each group is numbered by its position in groupConfigList, and every member data bean
		// yields one pair; a data bean not in the layout yields index -1.
		for (Iterator groupConfig_ite = groupConfigList.iterator(); groupConfig_ite.hasNext();) {
			GroupConfig gc = (GroupConfig) groupConfig_ite.next();
			List data_List = gc.getDataBeanList();
			for (Iterator data_ite = data_List.iterator(); data_ite.hasNext();) {
				String dataBeanTimeId = (String) data_ite.next();
				int index_int = userDataTimeIdList.indexOf(dataBeanTimeId);
				Integer[] intArr = new Integer[] { index_int, group };
				intArrList.add(intArr);
			}

			group++;
		}
		return intArrList;
	}

	/**
	 * [业务] 将关系数据转化为分组数据<br>
	 * @param intArrList		List : Integer[] {index, group};
	 **/
	public void transferRelationToGroupConfig(List intArrList) {
		//记录用户数据信息
		List userDataTimeIdList = new ArrayList();
		// Same layout as transferGroupConfigToRelation, which is required for indices to map back
		// to the same data beans.
		userDataTimeIdList.add("根节点(无意义)");
		for (Iterator item_ite = itemSequenceList.iterator(); item_ite.hasNext();) {//根据itemSequence 顺序排列
			String item_timeId = (String) item_ite.next();
			userDataTimeIdList.add(item_timeId + "(无意义)");

			for (Iterator userData_ite = this.getAllUserDataBeanListByTCDImageItemAndCombineInfo(item_timeId).iterator(); userData_ite
					.hasNext();) {
				UserDataBean userData = (UserDataBean) userData_ite.next();
				userDataTimeIdList.add(userData.getTimeId() + "(无意义)");

				for (Iterator userDataBean_ite = userData.getDataTimeIdList().iterator(); userDataBean_ite.hasNext();) {
					String dataTimeId = (String) userDataBean_ite.next();
					userDataTimeIdList.add(dataTimeId);
				}
			}
		}

		//对原有数组进行排序(结果:主节点排列在前)
		for (int pre = 0; pre < intArrList.size(); pre++) {
			for (int last = pre + 1; last < intArrList.size(); last++) {
				Integer[] intArr_pre = (Integer[]) intArrList.get(pre);
				Integer[] intArr_last = (Integer[]) intArrList.get(last);
				if (intArr_pre[0] > intArr_last[0]) {
					intArrList.set(last, intArr_pre);
					intArrList.set(pre, intArr_last);
				}
			}
		}

		Map groupMap = new HashMap();
		for (Iterator int_ite = intArrList.iterator(); int_ite.hasNext();) {
			Integer[] intArr = (Integer[]) int_ite.next();

			if (groupMap.containsKey(intArr[1])) {
				List timeList = (List) groupMap.get(intArr[1]);
				timeList.add(intArr[0]);
			} else {
				List timeList = new ArrayList();
				timeList.add(intArr[0]);
				groupMap.put(intArr[1], timeList);
			}
		}

		// Existing groups are discarded before the rebuilt ones are added.
		groupConfigList.clear();
		for (Iterator dataTimeId_ite = groupMap.entrySet().iterator(); dataTimeId_ite.hasNext();) {
			Map.Entry entry = (Map.Entry) dataTimeId_ite.next();

			// Only groups with two or more members are kept; a single-member group is logged and
			// dropped.
			if (entry.getValue() != null && ((List) entry.getValue()).size() > 1) {
				GroupConfig gc = new GroupConfig();
				// fodd records whether the first member has been seen. That first, lowest-index
				// data bean becomes firstDataBeanTimeId, which getGroupConfigDefined matches on.
				boolean fodd = false;
				for (Iterator dataTimeId_ite2 = ((List) entry.getValue()).iterator(); dataTimeId_ite2.hasNext();) {
					Integer saveInt = (Integer) dataTimeId_ite2.next();

					String dataBeanTimeId = (String) userDataTimeIdList.get(saveInt);
					// Each member's DataBean must exist in allDataBeanMap, since its owning user
					// data id is read from it.
					DataBean bd = (DataBean) allDataBeanMap.get(dataBeanTimeId);
					if (!fodd) {
						fodd = true;
						gc.setFirstDataBeanTimeId(dataBeanTimeId);
					}
					gc.getDataBeanList().add(dataBeanTimeId);
					gc.getUserData_timeId().add(bd.getUserDataBeanTimeId());
					// allDataAppendString becomes the member timeIds joined without separators in
					// layout order, so d1 then e2 gives d1e2. isGroupConfigMatches builds the same
					// string from a case, in the parallel order of getUserData_timeId, and
					// compares the two.
					gc.setAllDataAppendString(gc.getAllDataAppendString() + dataBeanTimeId);
				}
				groupConfigList.add(gc);
			} else {
				//单数据分组,排除
				logger.debug("单数据分组,排除~" + entry.getKey() + 1 + "组");
			}
		}
		logger.debug("转化数组-->分组 OK");
	}

	/**
	 * Returns data beans in the order of the user data's timeId list, with null for any id missing
	 * from allDataBeanMap.
	 */
	public List getDataBeanListByUserDataBean(UserDataBean userDataBean) {
		List list_dataBean = new ArrayList();
		for (Iterator ite = userDataBean.getDataTimeIdList().iterator(); ite.hasNext();) {
			String timeId = (String) ite.next();
			DataBean dataBean = (DataBean) allDataBeanMap.get(timeId);
			list_dataBean.add(dataBean);
		}
		return list_dataBean;
	}

	public void deleteRestrictionContains(String id) {
		// Collects matches first and removes them after the loop, since removing from an ArrayList
		// while iterating it would make the iterator throw.
		List res_list = new ArrayList();
		for (Iterator res_ite = this.restrictionList.iterator(); res_ite.hasNext();) {
			TCDRestrictionBean res_bean = (TCDRestrictionBean) res_ite.next();
			// A restriction goes if id equals either of its result ids, or, when it has a
			// condition, either of its condition ids.
			if (res_bean.isHasCondition()
					&& (id.equals(res_bean.getCon_name_timeId()) || id.equals(res_bean.getCon_value_timeId()))) {
				res_list.add(res_bean);
			} else if (id.equals(res_bean.getRes_name_timeId()) || id.equals(res_bean.getRes_value_timeId())) {
				res_list.add(res_bean);
			}
		}

		logger.debug("删除约束相关 " + res_list.size());
		for (Iterator res_ite = res_list.iterator(); res_ite.hasNext();) {
			TCDRestrictionBean res_bean = (TCDRestrictionBean) res_ite.next();
			this.restrictionList.remove(res_bean);

		}
	}

	public void deleteParameterRelationContains(String id) {
		System.out.println("SceneBean.deleteParameterRelationContains()空实现!~~~~");
	}

	/**
	 * Drops every group that lists id among the user data ids of its members.
	 */
	public void deleteGroupConfigContains(String id) {
		List list = new ArrayList();
		for (Iterator ite = this.groupConfigList.iterator(); ite.hasNext();) {
			GroupConfig groupBean = (GroupConfig) ite.next();
			List user_List = groupBean.getUserData_timeId();
			if (user_List.contains(id)) {
				list.add(groupBean);
			}
		}

		logger.debug("删除分组相关 " + list.size());
		for (Iterator ite = list.iterator(); ite.hasNext();) {
			GroupConfig groupBean = (GroupConfig) ite.next();
			this.groupConfigList.remove(groupBean);
		}
	}

	/**
	 * Removes id's own entry, where id is a slave, and every entry whose master is id, so deleting
	 * a master unmerges all of its slaves.
	 */
	public void deleteCombineConfigContains(String id) {
		List list = new ArrayList();
		list.add(id);

		for (Iterator ite = this.combineConfigMap.entrySet().iterator(); ite.hasNext();) {
			Map.Entry entry = (Map.Entry) ite.next();
			String value = (String) entry.getValue();
			if (value.equals(id)) {
				list.add((String) entry.getKey());
			}
		}

		logger.debug("删除合并相关 " + list.size());
		for (Iterator ite = list.iterator(); ite.hasNext();) {
			String key = (String) ite.next();
			this.combineConfigMap.remove(key);
		}
	}

	public void deleteDataBeansContains(String user_id) {
		// A null id removes nothing.
		if (user_id == null) {
			return;
		}
		List dataList = new ArrayList();
		// Matches data beans by their owning user data id; keys are gathered first and removed
		// after the loop.
		for (Iterator ite = this.allDataBeanMap.entrySet().iterator(); ite.hasNext();) {
			Map.Entry entry = (Map.Entry) ite.next();
			DataBean dataBean = (DataBean) entry.getValue();
			String user_id2 = dataBean.getUserDataBeanTimeId();
			if (user_id.equals(user_id2)) {
				dataList.add(dataBean.getTimeId());
			}
		}

		logger.debug("删除数据相关 " + dataList.size());
		for (Iterator ite = dataList.iterator(); ite.hasNext();) {
			String dataKey = (String) ite.next();
			this.allDataBeanMap.remove(dataKey);
		}
	}

	/**
	 * Recomputes each restriction's display text as the item text, a dot and the user data name,
	 * using the current maps. Every referenced user data bean and its item must exist. Literal
	 * values, which have a null value timeId, keep their existing text.
	 */
	public void updateRestrictionRelation() {
		for (Iterator ite = restrictionList.iterator(); ite.hasNext();) {
			TCDRestrictionBean bean = (TCDRestrictionBean) ite.next();

			UserDataBean con_name = null;
			UserDataBean con_value = null;
			UserDataBean res_name = null;
			UserDataBean res_value = null;

			if (bean.isHasCondition()) {
				con_name = (UserDataBean) allUserDataBeanMap.get(bean.getCon_name_timeId());
				TCDImageItem con_name_item = (TCDImageItem) allTCDImageItemMap.get(con_name.getItemTimeId());
				bean.setCon_name(con_name_item.getText() + "." + con_name.getName());
				if (bean.getCon_value_timeId() != null) {
					con_value = (UserDataBean) allUserDataBeanMap.get(bean.getCon_value_timeId());
					TCDImageItem con_value_item = (TCDImageItem) allTCDImageItemMap.get(con_value.getItemTimeId());
					bean.setCon_value(con_value_item.getText() + "." + con_value.getName());
				}
			}

			res_name = (UserDataBean) allUserDataBeanMap.get(bean.getRes_name_timeId());
			TCDImageItem res_name_item = (TCDImageItem) allTCDImageItemMap.get(res_name.getItemTimeId());
			bean.setRes_name(res_name_item.getText() + "." + res_name.getName());

			if (bean.getRes_value_timeId() != null) {
				res_value = (UserDataBean) allUserDataBeanMap.get(bean.getRes_value_timeId());
				TCDImageItem res_value_item = (TCDImageItem) allTCDImageItemMap.get(res_value.getItemTimeId());
				bean.setRes_value(res_value_item.getText() + "." + res_value.getName());
			}
		}
	}

	/**
	 * Removes only the user data entry; its data beans, groups, combine entries and restrictions
	 * are cleared by the separate delete methods.
	 */
	public void deleteUserDataBeanContains(String id) {
		allUserDataBeanMap.remove(id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Maps each item timeId to the timeId of its script, which is then looked up in
	 * allTCDScriptInfoMap.
	 */
	public Map getBandRelationMap() {
		return bandRelationMap;
	}

	public void setBandRelationMap(Map bandRelationMap) {
		this.bandRelationMap = bandRelationMap;
	}

	/**
	 * Created empty by the constructor, and otherwise only read and replaced through these
	 * accessors.
	 */
	public List getInputParamsUDBList() {
		return inputParamsUDBList;
	}

	public void setInputParamsUDBList(List inputParamsUDBList) {
		this.inputParamsUDBList = inputParamsUDBList;
	}

	/**
	 * Resolves itemSequenceList to item objects in order; an id with no item adds null.
	 */
	public List getItemListBySequence() {
		List itemList = new ArrayList();
		for (Iterator ite = itemSequenceList.iterator(); ite.hasNext();) {
			String timeId = (String) ite.next();
			TCDImageItem item = (TCDImageItem) allTCDImageItemMap.get(timeId);
			itemList.add(item);
		}
		return itemList;
	}

	public String getPngImagePath() {
		return pngImagePath;
	}

	public void setPngImagePath(String pngImagePath) {
		this.pngImagePath = pngImagePath;
	}

	/**
	 * Returns the first item in sequence order whose text equals itemText, or null if none
	 * matches.
	 */
	public TCDImageItem getTCDImageItemByText(String itemText) {
		for (Iterator ite = this.getItemListBySequence().iterator(); ite.hasNext();) {
			TCDImageItem item = (TCDImageItem) ite.next();
			if (item.getText().equals(itemText)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * True when any of the field's data beans has value type 2, the type that the generation
	 * filters count as negative.
	 */
	public boolean isUserDataBeanHasInvalidationValue(UserDataBean userDataBean) {
		List dataList = this.getDataBeanListByUserDataBean(userDataBean);
		for (Iterator ite = dataList.iterator(); ite.hasNext();) {
			DataBean db = (DataBean) ite.next();
			if (db.getDataValueType() == 2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * [查询] 根据 UserDataBean 实例 以及 allDataBeanMap 数组获得当前所包含的所有数据实例(排除反向用例)<br>
	 * @param userDataBean
	 **/
	public List getDataBeanListByUserDataBeanWithoutNegativationValue(UserDataBean userDataBean) {
		// Same order as getDataBeanListByUserDataBean, minus type-2 beans; each id must resolve,
		// because the type is read from the bean.
		List result_list = new ArrayList();

		DataBean dataBean = null;
		for (Iterator ite = userDataBean.getDataTimeIdList().iterator(); ite.hasNext();) {
			String dataBeanId = (String) ite.next();
			dataBean = (DataBean) allDataBeanMap.get(dataBeanId);

			//排除 Negativation value
			if (dataBean.getDataValueType() == 2) {
				continue;
			}
			result_list.add(dataBean);
		}

		return result_list;
	}

	/**
	 * [扩展功能] 在不更改主节点的情况下清除被合并的字段分组标签<br>
	 **/
	public void deleteGroupByCombine() {
		//1.依照 分组表01 记录 所有用户数据 内部关系
		List groupList = this.getGroupConfigList();
		// Entry i holds the owning user data ids of group i's data beans, so indices here match
		// groupConfigList positions.
		List groupDataUserBeanId_rel = new ArrayList();
		List userData_list = null;
		for (Iterator ite = groupList.iterator(); ite.hasNext();) {
			GroupConfig groupConfig = (GroupConfig) ite.next();

			List dataBeanTimeId_list = groupConfig.getDataBeanList();

			userData_list = new ArrayList();
			for (Iterator ite_dbti = dataBeanTimeId_list.iterator(); ite_dbti.hasNext();) {
				String dataBeanTimeId = (String) ite_dbti.next();
				DataBean dataBean = (DataBean) this.getAllDataBeanMap().get(dataBeanTimeId);
				userData_list.add(dataBean.getUserDataBeanTimeId());
			}

			groupDataUserBeanId_rel.add(userData_list);
		}

		//2.依照 合并表02 记录 所有用户数据 内部关系
		Map relation_map = this.getCombineConfigMap();
		//key : master ,value : List<slave>
		Map list_map = new HashMap();
		// Inverts the combine map into master-to-slaves lists.
		for (Iterator iterator = relation_map.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry tempBean = (Map.Entry) iterator.next();

			String master_timeId = (String) tempBean.getValue();
			String slave_timeId = (String) tempBean.getKey();
			if (list_map.containsKey(master_timeId)) {
				List tempList = (List) list_map.get(master_timeId);
				tempList.add(slave_timeId);
			} else {
				List tempList = new ArrayList();
				tempList.add(slave_timeId);
				list_map.put(master_timeId, tempList);
			}
		}
		List userDataTimeId_rel = new ArrayList();
		for (Iterator iterator = list_map.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry tempBean = (Map.Entry) iterator.next();
			List tempList = (List) tempBean.getValue();
			// Adding the master makes tempList the whole merge set, master plus slaves, before it
			// is compared with each group.
			tempList.add((String) tempBean.getKey());

			// Any group sharing at least two fields with a merge set (master plus slaves) has its
			// index recorded. A group matching several merge sets is recorded only once.
			for (int int_01 = 0; int_01 < groupDataUserBeanId_rel.size(); int_01++) {
				List tList = (List) groupDataUserBeanId_rel.get(int_01);
				if (this.matchesTwoOrMore(tempList, tList) && !userDataTimeId_rel.contains(int_01))
					userDataTimeId_rel.add(int_01);
			}
		}

		//3.根据 userDataTimeId_rel 去除被合并的字段分组
		//对原有数组进行排序(结果:从大到小排列)
		for (int int_05 = 0; int_05 < userDataTimeId_rel.size() - 1; int_05++) {
			for (int int_06 = 0; int_06 < userDataTimeId_rel.size() - 1 - int_05; int_06++) {
				int int_07 = (Integer) userDataTimeId_rel.get(int_06);
				int int_08 = (Integer) userDataTimeId_rel.get(int_06);
				if (int_07 < (Integer) userDataTimeId_rel.get(int_06 + 1)) {
					userDataTimeId_rel.set(int_06, (Integer) userDataTimeId_rel.get(int_06 + 1));
					userDataTimeId_rel.set(int_06 + 1, int_08);
				}
			}
		}
		for (Iterator ite_q = userDataTimeId_rel.iterator(); ite_q.hasNext();) {
			// Unboxing to int selects List.remove(int), which removes by position rather than by
			// object equality.
			int quoteGroupIndex = (Integer) ite_q.next();
			this.getGroupConfigList().remove(quoteGroupIndex);
		}

		//4.去除含有任何合并字段的分组
		List combineUserDataIdList = new ArrayList();
		for (Iterator iterator = relation_map.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry tempBean = (Map.Entry) iterator.next();
			String slave_timeId = (String) tempBean.getKey();
			String master_timeId = (String) tempBean.getValue();
			if (!combineUserDataIdList.contains(slave_timeId)) {
				combineUserDataIdList.add(slave_timeId);
			}
			if (!combineUserDataIdList.contains(master_timeId)) {
				combineUserDataIdList.add(master_timeId);
			}
		}
		List combineGroupIndexList = new ArrayList();
		// groupList is the same list object as groupConfigList, so this loop sees the groups left
		// after step 3, and its indices refer to that shortened list.
		for (int groupIndex = 0; groupIndex < groupList.size(); groupIndex++) {
			GroupConfig groupConfig = (GroupConfig) groupList.get(groupIndex);
			for (Iterator ite_ud = groupConfig.getUserData_timeId().iterator(); ite_ud.hasNext();) {
				String userDataTimeId = (String) ite_ud.next();
				if (combineUserDataIdList.contains(userDataTimeId)) {
					combineGroupIndexList.add(groupIndex);
					break;
				}
			}
		}
		//对原有数组进行排序(结果:从大到小排列)
		for (int int_05 = 0; int_05 < combineGroupIndexList.size() - 1; int_05++) {
			for (int int_06 = 0; int_06 < combineGroupIndexList.size() - 1 - int_05; int_06++) {
				int int_07 = (Integer) combineGroupIndexList.get(int_06);
				if (int_07 < (Integer) combineGroupIndexList.get(int_06 + 1)) {
					combineGroupIndexList.set(int_06, (Integer) combineGroupIndexList.get(int_06 + 1));
					combineGroupIndexList.set(int_06 + 1, int_07);
				}
			}
		}
		for (Iterator ite_q = combineGroupIndexList.iterator(); ite_q.hasNext();) {
			int quoteGroupIndex = (Integer) ite_q.next();
			this.getGroupConfigList().remove(quoteGroupIndex);
		}

	}

	/**
	 * 是否在两个list中存在两个以上相同bean<br>
	 * @param a_list
	 * @param b_list
	 **/
	private boolean matchesTwoOrMore(List a_list, List b_list) {
		// Counts equal pairs between the two lists and stops once two are found; a value repeated
		// in b_list counts once per repeat. For a = [u1,u2,u3] and b = [u2,u3], the count reaches
		// 2 and the result is true; b = [u2] gives false.
		int matchCount = 0;
		outer: for (Iterator ite_a = a_list.iterator(); ite_a.hasNext();) {
			String a_info = (String) ite_a.next();
			for (Iterator ite_b = b_list.iterator(); ite_b.hasNext();) {
				String b_info = (String) ite_b.next();
				if (a_info.equals(b_info))
					matchCount++;

				if (matchCount >= 2)
					break outer;
			}
		}
		if (matchCount >= 2)
			return true;
		else
			return false;
	}

	/**
	 * [核心业务] 生成所有测试用例<br>
	 **/
	public List createAllTestCase(int caseType) {

		// caseType decides what survives: 0 keeps all cases, 1 only cases with no type-2 value,
		// and 2 only cases with exactly one, per isTestcaseValid and filterByDataType. Any other
		// value ends with no cases.
		List testcaseList = new ArrayList();

		long startTime = 0;
		long endTime = 0;

		//USER：0.清空无效的克隆数据以防干扰用例
		logger.info("清空冗余数据...");
		startTime = System.currentTimeMillis();
		// Clears copies left by linkCombinedDataBeans from an earlier run before anything reads
		// allDataBeanMap, so old copies do not pile up across runs.
		int int_01 = this.removeAllQuoteDataBean();
		endTime = System.currentTimeMillis();
		logger.info("完毕 : " + int_01 + " 冗余数据被删除!耗时:" + (endTime - startTime) + "ms");

		//USER：1.该场景下所有带有用户数据（填充）的控件中的字段
		logger.info("数据维护...");
		startTime = System.currentTimeMillis();
		// This list fixes field positions for every later stage; the stages that rebuild it get
		// the same order as long as the scene is not changed during the run.
		List userDataBeanList = getAllUserDataBeanListByItemSequence();
		endTime = System.currentTimeMillis();
		logger.info("数据维护完毕 : " + userDataBeanList.size() + " 步骤维护完毕!" + "耗时:" + (endTime - startTime)
				+ "ms");

		//USER：2.根据参数替换生成用户数据
		tempCaseDataCount = 0;
		filteredCaseCount = 0;
		logger.info("数据正交维护...");
		startTime = System.currentTimeMillis();
		// Recursion starts at depth 0 with an empty case; with no fields it returns at once and
		// the list stays empty.
		generateTestcases(userDataBeanList, testcaseList, new TestcaseInfo(), 0, userDataBeanList.size(), this,
				caseType);
		endTime = System.currentTimeMillis();
		logger.info("完毕 : 临时用例数据 : " + tempCaseDataCount + " 初步过滤用例 : " + filteredCaseCount + " 剩余用例 : "
				+ testcaseList.size() + " 耗时:" + (endTime - startTime) + "ms");

		logger.info("M/S关系维护...");
		startTime = System.currentTimeMillis();
		// Each later stage takes and returns the list, and their order matters. Values are
		// refilled before groups are checked. Slaves get their master's values before the type and
		// restriction filters read them. RBT is shared out only over the final set.
		testcaseList = fillDataBeanValues(this, testcaseList, caseType);
		endTime = System.currentTimeMillis();
		logger.info("完毕 剩余用例 : " + testcaseList.size() + " 耗时:" + (endTime - startTime) + "ms");

		logger.info("分组关系维护...");
		startTime = System.currentTimeMillis();
		testcaseList = filterByGroupConfig(this, testcaseList);
		endTime = System.currentTimeMillis();
		logger.info("完毕 剩余用例 : " + testcaseList.size() + " 耗时:" + (endTime - startTime) + "ms");

		logger.info("合并关系维护...");
		startTime = System.currentTimeMillis();
		testcaseList = linkCombinedDataBeans(this, testcaseList);
		endTime = System.currentTimeMillis();
		logger.info("完毕 剩余用例 : " + testcaseList.size() + " 耗时:" + (endTime - startTime) + "ms");

		logger.info("数据类型过滤...");
		startTime = System.currentTimeMillis();
		testcaseList = filterByDataType(this, caseType, testcaseList);
		endTime = System.currentTimeMillis();
		logger.info("完毕 剩余用例 : " + testcaseList.size() + " 耗时:" + (endTime - startTime) + "ms");

		//USER：5.过滤不符合约束的数据
		logger.info("约束关系过滤...");
		startTime = System.currentTimeMillis();
		testcaseList = filterByRestrictions(this, testcaseList);
		endTime = System.currentTimeMillis();
		logger.info("完毕 剩余用例 : " + testcaseList.size() + " 耗时:" + (endTime - startTime) + "ms");

		//USER：6.去掉重复且无效且等价类数据
		logger.info("过滤重复无效等价类数据...");
		startTime = System.currentTimeMillis();
		// Receives the user data list from step 1, so positions match those used during
		// generation.
		testcaseList = removeEquivalentDuplicates(this, userDataBeanList, testcaseList);
		endTime = System.currentTimeMillis();
		logger.info("完毕 剩余用例 : " + testcaseList.size() + " 耗时:" + (endTime - startTime) + "ms");

		//USER：更新生成数据的RBT
		logger.info("RBT关系维护...");
		startTime = System.currentTimeMillis();
		testcaseList = computeRbtValues(this, testcaseList);
		endTime = System.currentTimeMillis();
		logger.info("完毕 剩余用例 : " + testcaseList.size() + " 耗时:" + (endTime - startTime) + "ms");

		logger.info("用例生成完毕!");
		return testcaseList;
	}

	/**
	 * [USER：	用例0.步骤--清空无效的克隆数据以防干扰用例 ] 清空所有 isAutoQuoteDataBean() 为 true 的DataBean,返回删除个数<br>
	 **/
	public int removeAllQuoteDataBean() {
		// Runs in two passes, collecting keys and then removing them, so the map is not changed
		// while being iterated. Returns the number removed, which is 0 when there were none.
		List keyList = new ArrayList();
		for (Iterator ite0 = this.allDataBeanMap.entrySet().iterator(); ite0.hasNext();) {
			Map.Entry tempBean = (Map.Entry) ite0.next();
			DataBean dataBean = (DataBean) tempBean.getValue();
			if (dataBean.isAutoQuoteDataBean()) {
				keyList.add((String) tempBean.getKey());
			}
		}
		for (Iterator ite_key = keyList.iterator(); ite_key.hasNext();) {
			String string = (String) ite_key.next();
			this.allDataBeanMap.remove(string);
		}
		return keyList.size();
	}

	/**
	 * [工具方法] 递归遍历 输入数据表,输出笛卡尔所有用例合集<br>
	 * @param userDataBs		用户数据数组
	 * @param testcaseList		临时数组(最终返回)
	 * @param testcaseInfo		临时用例对象
	 * @param step				当前层级(递归)
	 * @param userParamsBs		用户数据数量
	 **/
	private void generateTestcases(List userDataBs, List testcaseList, TestcaseInfo testcaseInfo, int step, int userParamsBs,
			SceneBean_old sceneBean, int caseType) {
		// No fields means no cases.
		if (userParamsBs == 0) {
			logger.info("当前无需要正交的数据!");
			return;
		}
		// Once the list holds IdGenerator.maxCaseCount cases, any new call returns without adding
		// more.
		if (testcaseList.size() >= IdGenerator.maxCaseCount) {
			logger.info("超出生成限制!" + IdGenerator.maxCaseCount);
			return;
		}
		//针对单个UserDataBean
		UserDataBean userDataBean = (UserDataBean) userDataBs.get(step++);

		// Decides which values of this field branch. A combined slave takes only its first value,
		// which is overwritten with the master's later. Under caseType 2, fields holding a type-2
		// value or belonging to a group branch on all values, and others take their first.
		// Otherwise, M/S fields and single-value fields branch on all values, and others take
		// their first for fillDataBeanValues to refill. Fields with 2, 4 and 3 values, where only
		// the first and last branch, give 2 × 1 × 3 = 6 leaves.
		List selectList = new ArrayList();
		//合并字段选择
		if (sceneBean.isCombineConfigDefined(userDataBean.getTimeId())) {
			selectList.add((DataBean) sceneBean.getDataBeanListByUserDataBean(userDataBean).get(0));
		} else if (caseType == 2) {
			//分组字段抽取
			if (sceneBean.isUserDataBeanHasInvalidationValue(userDataBean)) {
				selectList = sceneBean.getDataBeanListByUserDataBean(userDataBean);//反向用例数量与数据量一致
			} else if (sceneBean.isGroupConfigDefined(userDataBean.getTimeId())) {
				selectList = sceneBean.getDataBeanListByUserDataBean(userDataBean);//反向用例数量与数据量一致
			} else {
				selectList.add((DataBean) sceneBean.getDataBeanListByUserDataBean(userDataBean).get(0));
			}
		} else if (userDataBean.isMorS() || userDataBean.getDataTimeIdList().size() == 1) {
			//分组字段抽取
			selectList = sceneBean.getDataBeanListByUserDataBean(userDataBean);
		} else {
			selectList.add((DataBean) sceneBean.getDataBeanListByUserDataBean(userDataBean).get(0));
		}

		//取出 UserDataBean下面的选择数据数组
		for (int dataBean_step = 0; dataBean_step < selectList.size(); dataBean_step++) {
			DataBean dataBean = (DataBean) selectList.get(dataBean_step);
			// Each branch builds its own TestcaseInfo from the parent with a fresh time id, then
			// appends this field's choice, so the choice lands at index step-1.
			TestcaseInfo newTestcaseInfo = new TestcaseInfo(testcaseInfo);
			newTestcaseInfo.setTimeId(IdGenerator.nextTimeId() + "");
			//为当前用例对象选择数据
			newTestcaseInfo.getDataBeanTimeIdVList().add(dataBean.getTimeId());

			// A complete case has one choice per field; it is counted, checked by isTestcaseValid,
			// then either named and kept or counted as filtered.
			if (step >= userParamsBs) {
				//筛选舍去
				tempCaseDataCount++;
				if (isTestcaseValid(newTestcaseInfo, sceneBean, userDataBs, caseType)) {
					newTestcaseInfo.setTestcaseName(IdGenerator.nextTestcaseName());
					testcaseList.add(newTestcaseInfo);
				} else {
					filteredCaseCount++;
				}
			} else {
				generateTestcases(userDataBs, testcaseList, newTestcaseInfo, step, userParamsBs, sceneBean,
						caseType);
			}
		}
	}

	/**
	 * [工具方法] 根据生成类型确定用例是否有效<br>
	 * 	换言之,就是临时用例表数据筛选<br>
	 * 	筛选规则：用例中反向值多于一个时,该用例不保留<br>
	 * @param testcaseInfo
	 **/
	private boolean isTestcaseValid(TestcaseInfo testcaseInfo, SceneBean_old sceneBean, List userDataBs, int caseType) {

		//比较非普通值的数据,看是否相冲
		List dataTimeIdVList = testcaseInfo.getDataBeanTimeIdVList();
		// Counts type-2 values only in fields that branched on all values, using the same rules as
		// generateTestcases. Index i of the case is read against field i of userDataBs, and a
		// second counted value rejects the case at once.
		int noZeroValue_int = 0;
		for (int i_step = 0; i_step < dataTimeIdVList.size(); i_step++) {
			String dataBeanTimeId = (String) dataTimeIdVList.get(i_step);
			UserDataBean userDataBean = (UserDataBean) userDataBs.get(i_step);
			DataBean dataBean = (DataBean) sceneBean.getAllDataBeanMap().get(dataBeanTimeId);

			if (caseType == 2) {
				if (sceneBean.isUserDataBeanHasInvalidationValue(userDataBean)) {
					if (dataBean.getDataValueType() == 2) {
						noZeroValue_int++;
						if (noZeroValue_int > 1) {
							return false;
						}
					}
				} else if (sceneBean.isGroupConfigDefined(userDataBean.getTimeId())) {
					if (dataBean.getDataValueType() == 2) {
						noZeroValue_int++;
						if (noZeroValue_int > 1) {
							return false;
						}
					}
				}
			} else if (userDataBean.isMorS()) {
				if (dataBean.getDataValueType() == 2) {
					noZeroValue_int++;
					if (noZeroValue_int > 1) {
						return false;
					}
				}
			}
		}

		//当前用例是否存在两个非正向值
		switch (caseType) {
		// Reaching the switch means at most one counted value. Type 0 accepts the case, type 1
		// needs none, type 2 needs exactly one, and any other type is logged and rejected.
		case 0: {
			return true;
		}
		case 1: {
			if (noZeroValue_int == 0) {
				return true;
			}
			return false;
		}
		case 2: {
			if (noZeroValue_int == 1) {
				return true;
			}
			return false;
		}
		default: {
			logger.info("未知生成类型,请联系软件工程师解决问题!");
			return false;
		}
		}
	}

	/**
	 * [模型矫正] 步骤#2 数据填充 -- M/S等特殊字段的模型矫正,主要是独立性的测试字段检查填充临时用例<br>
	 * @param sceneBean
	 * @param testcaseList
	 **/
	private List fillDataBeanValues(SceneBean_old sceneBean, List testcaseList, int caseType) {
		// Rebuilt in the same order as the generation list, so indexUser_int addresses the same
		// slot in each case.
		List userDataBs = sceneBean.getAllUserDataBeanListByItemSequence();

		List selectList = null;
		DataBean dataBean = null;

		//这里取所有用户数据步骤
		for (int indexUser_int = 0; indexUser_int < userDataBs.size(); indexUser_int++) {
			UserDataBean user_bean = (UserDataBean) userDataBs.get(indexUser_int);
			// Fields that branched during generation are skipped so their enumerated values stay;
			// the rest still hold their first value and are refilled here.
			if (caseType == 2) {
				//分组字段排除
				if (sceneBean.isUserDataBeanHasInvalidationValue(user_bean) || sceneBean.isGroupConfigDefined(user_bean.getTimeId())) {
					continue;
				}
			} else if (user_bean.isMorS()) {
				continue;
			}
			// Type-2 values are dropped before filling, so refilled fields always carry non-type-2
			// values. If a field has only type-2 values, dataSize_int is 0 and its pinned value is kept.
			selectList = sceneBean.getDataBeanListByUserDataBeanWithoutNegativationValue(user_bean);
			int dataSize_int = selectList.size();
			if (dataSize_int == 0) {
				continue;
			}

			// Fill type 2, or any field under caseType 2, draws a separate value for each case via
			// IdGenerator.randomInt(0, dataSize_int - 1).
			if (user_bean.getDataFillType() == 2
					|| (caseType == 2)) {
				//宽泛
				for (int tempCaseIndex_int = 0; tempCaseIndex_int < testcaseList.size(); tempCaseIndex_int++) {
					TestcaseInfo caseBean = (TestcaseInfo) testcaseList.get(tempCaseIndex_int);
					//随机选取一个数据值
					int indexForMorS_int = IdGenerator.randomInt(0, dataSize_int - 1);

					dataBean = (DataBean) selectList.get(indexForMorS_int);
					caseBean.getDataBeanTimeIdVList().set(indexUser_int, dataBean.getTimeId());
				}
			} else if (user_bean.getDataFillType() == 1) {
				//顺序
				for (int tempCaseIndex_int = 0; tempCaseIndex_int < testcaseList.size(); tempCaseIndex_int++) {
					// This cycles through values in order. For example, with 3 values, cases 0..4
					// take values 0,1,2,0,1. dataSize_int is never 0 here.
					int indexForMorS_int = tempCaseIndex_int % dataSize_int;

					TestcaseInfo caseBean = (TestcaseInfo) testcaseList.get(tempCaseIndex_int);
					dataBean = (DataBean) selectList.get(indexForMorS_int);
					caseBean.getDataBeanTimeIdVList().set(indexUser_int, dataBean.getTimeId());
				}
			} else {
				// Any other fill type is logged, and the field keeps its generated value.
				logger.error("'扩展口'被侵占,请联系工程师解决处理!");
				continue;
			}
		}

		return testcaseList;
	}

	/**
	 * [模型矫正] 步骤#3 根据RBT值生成对应用例的最终rbt值(测试用例RBT)<br>
	 * @param testcaseList
	 **/
	private List computeRbtValues(SceneBean_old sceneBean, List testcaseList) {
		// Each case's raw weight is the product of its data beans' getRBVByType values. The final
		// values share currentRBT in proportion to those weights, rounded to two decimals. Raw
		// weights 0.5 and 1.5 with an RBT of 100 give a factor of 100 / 2.0 = 50, so the finals
		// are 25.00 and 75.00.
		float currentRBT = sceneBean.getCurrentRBT();

		//真实的数据
		float tempTotalRBV_allBeans = 0.0f;

		//处理用例
		for (Iterator iterator = testcaseList.iterator(); iterator.hasNext();) {
			TestcaseInfo testcaseInfo = (TestcaseInfo) iterator.next();

			// Starting at 1 makes a case with no data beans weigh 1.
			float tempTotalRBV = 1.0f;
			for (Iterator ite_05 = testcaseInfo.getDataBeanTimeIdVList().iterator(); ite_05.hasNext();) {
				String dataTimeId = (String) ite_05.next();

				DataBean dataBean = (DataBean) sceneBean.getAllDataBeanMap().get(dataTimeId);

				tempTotalRBV *= dataBean.getRBVByType();
			}

			tempTotalRBV_allBeans += tempTotalRBV;
			testcaseInfo.setRbtv_tmp(tempTotalRBV);//测试用例RBT暂时RBV
		}

		float divideParmas = 0.0f;
		// When the raw weights sum to 0, the factor stays 0 and every final value becomes 0.
		if (tempTotalRBV_allBeans != 0) {
			divideParmas = currentRBT / tempTotalRBV_allBeans;
		}

		//处理用例
		for (Iterator iterator = testcaseList.iterator(); iterator.hasNext();) {
			TestcaseInfo testcaseInfo = (TestcaseInfo) iterator.next();
			if (divideParmas == Float.NaN) {
				testcaseInfo.setRbtv_final(0.00f);
			} else {
				testcaseInfo.setRbtv_final(CommonUtils.roundFloat(divideParmas * testcaseInfo.getRbtv_tmp(), 2));
			}
		}

		return testcaseList;
	}

	/**
	 * [精细化过滤] 过滤不符合约束关系的数据<br>
	 * @param testcaseList
	 **/
	private List filterByRestrictions(SceneBean_old sceneBean, List testcaseList) {
		// Returns a new list of the cases that pass every restriction, in their original order;
		// the input list is not changed.
		List afterRestrictionsList = new ArrayList();
		// The rebuilt field list maps restriction user data ids to case slots.
		List userDataBs = sceneBean.getAllUserDataBeanListByItemSequence();

		//遍历用例
		for (Iterator iterator = testcaseList.iterator(); iterator.hasNext();) {
			TestcaseInfo testcaseInfo = (TestcaseInfo) iterator.next();
			boolean isOkay = isTestcaseOkay(testcaseInfo, sceneBean, userDataBs);
			if (isOkay) {
				afterRestrictionsList.add(testcaseInfo);
			}
		}

		return afterRestrictionsList;
	}

	/**
	 * [算法] 根据约束关系,判断用例是否符合约束规则<br>
	 * @param testcaseInfo
	 * @param sceneBean
	 * @param userDataBs
	 **/
	private boolean isTestcaseOkay(TestcaseInfo testcaseInfo, SceneBean_old sceneBean, List userDataBs) {
		// A case fails on the first restriction that fails. A restriction with a condition is
		// tested only when its condition holds, and otherwise passes. Each compared value comes
		// from the case when a value timeId is set, or from the literal value when it is not.
		for (Iterator res_ite = sceneBean.getRestrictionList().iterator(); res_ite.hasNext();) {
			TCDRestrictionBean resBean = (TCDRestrictionBean) res_ite.next();
			//取比较值
			boolean continueNext = true;
			if (resBean.isHasCondition()) {
				String con_name = getComparedValue(resBean.getCon_name_timeId(), userDataBs, testcaseInfo, sceneBean);
				Integer con_command = resBean.getCon_command();
				String con_value = null;
				if (resBean.getCon_value_timeId() != null) {
					con_value = getComparedValue(resBean.getCon_value_timeId(), userDataBs, testcaseInfo, sceneBean);
				} else {
					con_value = resBean.getCon_value();
				}
				//如果条件成立,再验证结果
				if (compareValues(con_name, con_value, con_command)) {
					continueNext = isRestrictionMatches(testcaseInfo, sceneBean, userDataBs, resBean);
				}
			} else {
				continueNext = isRestrictionMatches(testcaseInfo, sceneBean, userDataBs, resBean);
			}
			if (!continueNext) {
				return false;
			}
		}
		return true;
	}

	/**
	 * [算法-精细化过滤] 验证约束索引值是否成立匹配<br>
	 * @param testcaseInfo
	 * @param sceneBean
	 * @param userDataBs
	 * @param resBean
	 **/
	private boolean isRestrictionMatches(TestcaseInfo testcaseInfo, SceneBean_old sceneBean, List userDataBs, TCDRestrictionBean resBean) {
		// Compares the case's value for the result field against the other field's value or the
		// literal, using the result operator code.
		String res_name = getComparedValue(resBean.getRes_name_timeId(), userDataBs, testcaseInfo, sceneBean);
		Integer res_command = resBean.getRes_command();
		String res_value = null;
		if (resBean.getRes_value_timeId() != null) {
			res_value = getComparedValue(resBean.getRes_value_timeId(), userDataBs, testcaseInfo, sceneBean);
		} else {
			res_value = resBean.getRes_value();
		}
		return compareValues(res_name, res_value, res_command);
	}

	/**
	 * [精细化过滤-工具方法] [用例参数化] 根据userData_Bean_id 从 testcaseInfo 获取实时值<br>
	 * @param userData_Bean_id			用户数据索引值
	 * @param userDataBs				用户数据数组
	 * @param testcaseInfo				用例对象
	 **/
	private String getComparedValue(String userData_Bean_id, List userDataBs, TestcaseInfo testcaseInfo, SceneBean_old sceneBean) {
		// Finds the field's slot through indexOf on userDataBs and reads the DataBean the case
		// chose there. The field must be in userDataBs, since an index of -1 would make the get
		// call throw.
		UserDataBean userBean_con_name = (UserDataBean) sceneBean.getAllUserDataBeanMap().get(userData_Bean_id);
		int indexFor = userDataBs.indexOf(userBean_con_name);
		String dataBeanTimeId = (String) testcaseInfo.getDataBeanTimeIdVList().get(indexFor);
		DataBean dataBean = (DataBean) sceneBean.getAllDataBeanMap().get(dataBeanTimeId);
		return dataBean.getDataValue();
	}

	/**
	 * [模板工具方法] 比较 两个有序的值 + 比较符 返回 是否成立 <br>
	 * 	0.相等  1.不相等  2.大于  3.小于  4.大于等于  5.小于等于  6.正则匹配<br>
	 * @param val1
	 * @param val2
	 * @param predicate
	 **/
	private boolean compareValues(String val1, String val2, Integer predicate) {
		// result starts true, so an operator code outside 0 to 6 counts as satisfied.
		boolean result = true;
		switch (predicate) {
		case 0:
			//相等,相同长度，相同字符
			try {
				result = val1.equals(val2);
			} catch (RuntimeException re) {
				logger.info("输入错误的正则表达式" + val2);
			}
			break;
		case 1:
			//不相等
			result = !val1.equals(val2);
			break;
		case 2:
			// Numeric operators need both values to parse as doubles and are false otherwise. "10"
			// > "9" is true numerically, while "a" > "1" is false.
			if (CommonUtils.isDouble(val1) && CommonUtils.isDouble(val2)) {
				result = Double.parseDouble(val1) > Double.parseDouble(val2);
			} else {
				result = false;
			}
			break;
		case 3:
			if (CommonUtils.isDouble(val1) && CommonUtils.isDouble(val2)) {
				result = Double.parseDouble(val1) < Double.parseDouble(val2);
			} else {
				result = false;
			}
			break;
		case 4:
			if (CommonUtils.isDouble(val1) && CommonUtils.isDouble(val2)) {
				result = Double.parseDouble(val1) >= Double.parseDouble(val2);
			} else {
				result = false;
			}
			break;
		case 5:
			if (CommonUtils.isDouble(val1) && CommonUtils.isDouble(val2)) {
				result = Double.parseDouble(val1) <= Double.parseDouble(val2);
			} else {
				result = false;
			}
			break;
		case 6:
			try {
				// String.matches needs the whole value to match. An invalid pattern throws
				// PatternSyntaxException, which is caught and logged, leaving result true.
				result = val1.matches(val2);
			} catch (RuntimeException re) {
				logger.info("输入错误的正则表达式" + val2);
			}
			break;
		}

		return result;
	}

	/**
	 * [精细化过滤] 过滤不符合分组关系的数据<br>
	 * @param testcaseList
	 **/
	private List filterByGroupConfig(SceneBean_old sceneBean, List testcaseList) {
		// Returns a new list of the cases that satisfy every group, in their original order.
		List afterRestrictionsList = new ArrayList();
		List userDataBs = sceneBean.getAllUserDataBeanListByItemSequence();

		//遍历用例
		for (Iterator iterator = testcaseList.iterator(); iterator.hasNext();) {
			TestcaseInfo testcaseInfo = (TestcaseInfo) iterator.next();
			//取比较值
			boolean continueNext = isGroupConfigMatches(sceneBean, testcaseInfo.getDataBeanTimeIdVList(), userDataBs);

			if (continueNext) {
				afterRestrictionsList.add(testcaseInfo);
			}
		}

		return afterRestrictionsList;
	}

	/**
	 * [精细化过滤-过滤分组] 判断用例是否满足分组组合,若不满足则false<br>
	 * 		DataBean : 主键<br>
	 * 		GroupConfig.firstDataBeanTimeId 外键(索引关系跟随DataBean)<br>
	 * 		GroupConfig.allDataAppendString 三级组合码(索引关系跟随DataBean)<br>
	 * @param sceneBean
	 * @param dataBeanTimeIdVList
	 * @param userDataBs
	 **/
	private boolean isGroupConfigMatches(SceneBean_old sceneBean, List dataBeanTimeIdVList, List userDataBs) {

		// For each chosen data bean that is the first member of some groups, the case must match
		// at least one of those groups. Matching means the data bean ids the case chose for that
		// group's fields, joined in the group's order, equal allDataAppendString. A group of d1
		// (field F) and e2 (field G) stores d1e2. A case choosing d1 for F passes only with e2 for
		// G, while a case choosing d2 for F is not bound by this group.
		boolean matches = true;

		for (Iterator ite_little = dataBeanTimeIdVList.iterator(); ite_little.hasNext();) {
			String dataBeanTimeId = (String) ite_little.next();

			StringBuffer tempUseDataStr = null;//用户数据
			boolean ok = false;

			//取得所有的分组信息(分组字段)
			List config_list = sceneBean.getGroupConfigDefined(dataBeanTimeId);
			// Data beans that start no group impose nothing.
			if (config_list.size() == 0) {
				continue;
			}
			for (Iterator ite_config = config_list.iterator(); ite_config.hasNext();) {
				GroupConfig groupConfigBean = (GroupConfig) ite_config.next();

				tempUseDataStr = new StringBuffer();
				for (Iterator ite_userStr = groupConfigBean.getUserData_timeId().iterator(); ite_userStr.hasNext();) {
					String userDataTimeId = (String) ite_userStr.next();
					// Locates each group field's slot in the case through the field's position in
					// userDataBs.
					int dataBeanIndex = userDataBs.indexOf(sceneBean.getAllUserDataBeanMap().get(userDataTimeId));
					String dataTimeId = (String) dataBeanTimeIdVList.get(dataBeanIndex);
					tempUseDataStr.append(dataTimeId);
				}
				boolean ok_temp = groupConfigBean.getAllDataAppendString().toString().equals(tempUseDataStr.toString());
				// ok turns true once any group of this data bean matches and then stays true, so
				// groups that share a first member act as alternatives.
				ok = (ok==false && ok_temp==false)?false:true;
			}
			matches = matches && ok;
		}
		return matches;
	}

	/**
	 * [精细化过滤] 按数据类型过滤用例(反向值多于一个的用例剔除)<br>
	 **/
	private List filterByDataType(SceneBean_old sceneBean, int caseType, List testcaseList) {
		// Counts type-2 values outside combined slaves. More than one drops the case; otherwise
		// the case is marked type 0 (none) or 1 (one) and kept if that fits caseType. Any other
		// caseType keeps nothing.
		List afterDataTypeFilterList = new ArrayList();

		//遍历用例
		DataBean dataBean = null;
		for (Iterator iterator = testcaseList.iterator(); iterator.hasNext();) {
			TestcaseInfo testcaseInfo = (TestcaseInfo) iterator.next();
			int invalidCount = 0;
			List dataTimeIdVList = testcaseInfo.getDataBeanTimeIdVList();
			for (Iterator ite_y = dataTimeIdVList.iterator(); ite_y.hasNext();) {
				String dataBeanTimeId = (String) ite_y.next();
				dataBean = (DataBean) sceneBean.getAllDataBeanMap().get(dataBeanTimeId);

				String userDataBeanTimeId = dataBean.getUserDataBeanTimeId();

				if (dataBean.getDataValueType() == 2) {
					// Slave values are copies of their master's, so counting them would count the
					// same negative value a second time.
					if (!sceneBean.isCombineConfigDefined(userDataBeanTimeId)) {
						invalidCount++;
						if (invalidCount > 1) {
							// Counting can stop at two, the drop threshold.
							break;
						}
					}
				}
			}
			//非正向用例出现大于1个,证明用例错误,直接删除
			if (invalidCount > 1) {
				continue;
			}
			if (invalidCount == 0) {
				testcaseInfo.setType(0);
			} else if (invalidCount == 1) {
				testcaseInfo.setType(1);
			}
			//过滤类型
			if (caseType == 0) {
				afterDataTypeFilterList.add(testcaseInfo);
			} else if (caseType == 1) {
				if (testcaseInfo.getType() == 0) {
					afterDataTypeFilterList.add(testcaseInfo);
				}
			} else if (caseType == 2) {
				if (testcaseInfo.getType() == 1) {
					afterDataTypeFilterList.add(testcaseInfo);
				}
			}
		}

		return afterDataTypeFilterList;
	}

	/**
	 * [精细化过滤] [用例内部] 维护字段合并的复制值<br>
	 * @param sceneBean
	 * @param testcaseList
	 **/
	private List linkCombinedDataBeans(SceneBean_old sceneBean, List testcaseList) {
		//抽取所有的数据实体
		List userDataBs = sceneBean.getAllUserDataBeanListByItemSequence();

		//遍历所有数据实体
		for (Iterator iterator = testcaseList.iterator(); iterator.hasNext();) {
			TestcaseInfo testcaseInfo = (TestcaseInfo) iterator.next();

			// For every slave field, the master's currently chosen value is copied into a new
			// DataBean flagged as auto-quote, registered in allDataBeanMap and placed in the
			// slave's slot. The cases are changed in place, and removeAllQuoteDataBean clears
			// these copies on the next run.
			for (int i_step = 0; i_step < testcaseInfo.getDataBeanTimeIdVList().size(); i_step++) {
				String dataBeanTimeId = (String) testcaseInfo.getDataBeanTimeIdVList().get(i_step);
				DataBean dataBean = (DataBean) sceneBean.getAllDataBeanMap().get(dataBeanTimeId);

				// The field is found through the chosen DataBean's owner id; a DataBean whose
				// owner is no longer in the map is left as it is.
				UserDataBean userData = (UserDataBean) sceneBean.getAllUserDataBeanMap().get(dataBean.getUserDataBeanTimeId());
				if (userData != null) {
					if (sceneBean.isCombineConfigDefined(userData.getTimeId())) {
						String masterId = (String) sceneBean.getCombineConfigMap().get(userData.getTimeId());
						// The master's slot comes from its position in userDataBs, so the master
						// must be among the fields for this to resolve.
						int index_int = userDataBs.indexOf((UserDataBean) sceneBean.getAllUserDataBeanMap().get(masterId));
						String srcDataBeanTimeId = (String) testcaseInfo.getDataBeanTimeIdVList().get(index_int);
						DataBean srcDataBean = (DataBean) sceneBean.getAllDataBeanMap().get(srcDataBeanTimeId);
						DataBean addBean = new DataBean();
						addBean.setAutoQuoteDataBean(true);
						addBean.setDataValue(srcDataBean.getDataValue());
						addBean.setDataValueType(srcDataBean.getDataValueType());
						// A fresh time id keeps each copy distinct, so one master value yields a
						// new DataBean per slave per case.
						addBean.setTimeId(IdGenerator.nextTimeId() + "");
						addBean.setUserDataBeanTimeId(userData.getTimeId());
						sceneBean.getAllDataBeanMap().put(addBean.getTimeId(), addBean);

						testcaseInfo.getDataBeanTimeIdVList().set(i_step, addBean.getTimeId());
					}
				}
			}
		}
		return testcaseList;
	}

	/**
	 * [精细化过滤] [算法] 剔除等价类数据 + 重复无效数据<br>
	 * 		1.单个字段内部测试<br>
	 * 		2.同一个字段内,同样的反向用例只保留一个<br>
	 * @param sceneBean
	 * @param userDataBs
	 * @param testcaseInfoList
	 **/
	private List removeEquivalentDuplicates(SceneBean_old sceneBean, List userDataBs, List testcaseInfoList) {
		//反向测试的唯一记录(前提独立测试)
		List existOneStepList = new ArrayList();
		//被淘汰的复制用例
		List deleteItemList = new ArrayList();

		// For each field position, among the cases whose value there has type 2, the first case
		// holding a given DataBean keeps it, and later cases with the same DataBean are removed.
		// Cases c1, c2 and c3 choosing n1, n1 and n2 at field 0 lose c2. Removals take effect
		// before the next field is checked, and combined slave fields are skipped.
		for (int userDataBean_visit_int = 0; userDataBean_visit_int < userDataBs.size(); userDataBean_visit_int++) {
			// Both lists are reset for each field, so duplicates are judged one field at a time.
			existOneStepList.clear();
			deleteItemList.clear();
			for (Iterator ite_in = testcaseInfoList.iterator(); ite_in.hasNext();) {
				TestcaseInfo testcaseInfo = (TestcaseInfo) ite_in.next();

				String dataTimeId_in = (String) testcaseInfo.getDataBeanTimeIdVList().get(userDataBean_visit_int);
				DataBean dataBean_in = (DataBean) sceneBean.getAllDataBeanMap().get(dataTimeId_in);

				if (sceneBean.isCombineConfigDefined(((UserDataBean) userDataBs.get(userDataBean_visit_int)).getTimeId())) {
					continue;
				}
				if (dataBean_in.getDataValueType() == 2) {
					if (!existOneStepList.contains(dataTimeId_in)) {
						existOneStepList.add(dataTimeId_in);
					} else {
						deleteItemList.add(testcaseInfo);
					}
				}
			}
			// Removing after the loop keeps the iterator valid.
			testcaseInfoList.removeAll(deleteItemList);
		}

		return testcaseInfoList;
	}

	//************************************Get Set*****************************************************

	public List getHandleRecords() {
		// Newest-first record list as kept by addRecord; a list set through the setter is capped
		// only on later addRecord calls.
		return handleRecords;
	}

	public void setHandleRecords(List handleRecords) {
		this.handleRecords = handleRecords;
	}

	/**
	 * Returns false as soon as any item's script has component type 0, and true otherwise,
	 * including for an empty item sequence. Each item id must resolve to an item and that item to
	 * a script.
	 */
	public boolean isAutoTestcase() {
		boolean isAutoItem = true;
		for (Iterator ite = itemSequenceList.iterator(); ite.hasNext(); ) {
			String tcdImageItemTimeId = (String) ite.next();//ID
			TCDImageItem tcdImageItemBean = (TCDImageItem) allTCDImageItemMap.get(tcdImageItemTimeId);
			
			String tcd_script_timeId = (String)bandRelationMap.get(tcdImageItemBean.getTimeId());
			TCDScriptInfo scriptBean = (TCDScriptInfo)allTCDScriptInfoMap.get(tcd_script_timeId);
			//组件类型判断
			if (scriptBean.getComponentType() == 0) {
				return false;
			}
		}
		return isAutoItem;
	}
	
}
