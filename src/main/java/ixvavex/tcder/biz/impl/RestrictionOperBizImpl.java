/*
 * Backs the restriction design page by keeping one SceneBean per image path in session slot 7 and
 * editing it on each user action. initRestrictionDesingAction reads the script binding, image bean
 * and image path from session slots 3, 4 and 6, loads or builds the scene, and stores it in slot
 * 7. The scene-editing actions need that slot, so init must run first. Those actions change user
 * data beans and their data beans in place, write the scene back through saveSceneBean, and return
 * freshly built vos for the page. The data dictionary, data item and data pool lookups go through
 * dataPortService; they catch SQLException and return whatever list they have built so far.
 */
package ixvavex.tcder.biz.impl;

import com.ixvavex.manualtest.dao.module.DataPortColumn;
import com.lormeria.cbod.flex.api.ComponentService;
import com.lormeria.cbod.flex.factory.DataServices;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import ixvavex.tcder.bean.DataBean;
import ixvavex.tcder.bean.DataTreeNode;
import ixvavex.tcder.bean.SceneBean;
import ixvavex.tcder.bean.ScriptBandingInfo;
import ixvavex.tcder.bean.TCDCsvBean;
import ixvavex.tcder.bean.TCDDataDict;
import ixvavex.tcder.bean.TCDDataItem;
import ixvavex.tcder.bean.TCDRestrictionBean;
import ixvavex.tcder.bean.TCDScriptInfo;
import ixvavex.tcder.bean.UserDataBean;
import ixvavex.tcder.bean.image.TCDImageBean;
import ixvavex.tcder.bean.image.TCDImageItem;
import ixvavex.tcder.bean.image.TCDImagePath;
import ixvavex.tcder.bean.vo.DataPoolBeanVo;
import ixvavex.tcder.bean.vo.DataPoolNodeVo;
import ixvavex.tcder.bean.vo.scene.DataBeanVo;
import ixvavex.tcder.bean.vo.scene.SceneBeanVo;
import ixvavex.tcder.bean.vo.scene.TCDSceneImageItemVo;
import ixvavex.tcder.bean.vo.scene.UserDataBeanVo;
import ixvavex.tcder.biz.UserDataBeanService;
import ixvavex.tcder.factory.DataAccessProvider;
import ixvavex.tcder.store.ObjectFileStore;
import ixvavex.tcder.util.CommonUtils;
import ixvavex.tcder.util.IdGenerator;
import ixvavex.tcder.util.WorkspaceHelper;

/**
 * Business logic behind the restriction design page: scene, user data and data pool handling.
 */
public class RestrictionOperBizImpl extends BaseBizImpl implements
		UserDataBeanService{
	private static final Logger LOG = Logger
			.getLogger(RestrictionOperBizImpl.class);
	/**
	 * Serves three jobs: reading stored scene objects, reading image file bytes in loadImageBytes,
	 * and reading the scene file path check's target in loadOrCreateSceneBean. All instance
	 * methods share this one store.
	 */
	private ObjectFileStore sceneStorage = DataAccessProvider.getInstance().getFileStore();
	/**
	 * Database-facing service used for restrictions, data values, dictionaries, data items, data
	 * pools and pool columns; each call site catches its SQLException locally instead of
	 * propagating it.
	 */
	private ComponentService dataPortService = DataServices.getInstance().getTaskDao();

	/**
	 * Loads or creates the scene of the current image path and returns
	 * the scene vo ("scene") and the image bytes ("data").
	 */
	public Map initRestrictionDesingAction(String name ) {
		// Raw map with two keys, "scene" for the SceneBeanVo and "data" for the image file bytes.
		Map map = new HashMap();
		SceneBeanVo scene = null;
		// Slots 3, 4 and 6 must already hold the script binding, image bean and image path; a
		// missing script or image would fail below.
		ScriptBandingInfo script = (ScriptBandingInfo) getSessionAttr(3);
		TCDImageBean image = (TCDImageBean) getSessionAttr(
				4);
		TCDImagePath imagePath = (TCDImagePath) getSessionAttr(6);
	
		// Loading or creating also merges restrictions and saves the scene, so the file exists on
		// disk before the vo is built.
		SceneBean sceneBean = loadOrCreateSceneBean(script, image, imagePath);
		// Later actions such as the checkbox, add-data and navigation handlers all read the scene
		// from slot 7, so it must be stored here before any of them run.
		setSessionAttr(7,sceneBean);
		scene = createSceneBeanVo(script,image,sceneBean,imagePath);
		map.put("scene", scene);

		// loadImageBytes looks the image up again by this time id in the script's image map and
		// overwrites slot 4 with that bean before reading its file bytes.
		map.put("data",loadImageBytes(image.getTimeId()));
		return map;
	}

	/**
	 * Copies only the scene header fields; the per-item rows come from buildSceneImageItemVoList.
	 */
	private SceneBeanVo createSceneBeanVo(ScriptBandingInfo script,TCDImageBean image,SceneBean scene, TCDImagePath path){
		SceneBeanVo sceneBeanVo = new SceneBeanVo();
		sceneBeanVo.setTimeId(scene.getTimeId());
		sceneBeanVo.setName(scene.getName());
		sceneBeanVo.setPngImagePath(scene.getPngImagePath());
		sceneBeanVo.setCurrentRBT(scene.getCurrentRBT());
		List<TCDSceneImageItemVo> imageItemVoList = buildSceneImageItemVoList(script,image,scene,path);
		sceneBeanVo.setSceneImageItemVoList(imageItemVoList);
		return sceneBeanVo;
	}

	/**
	 * Builds one row per image item in the scene's sequence order, numbering rows from 1, so row
	 * order matches the item sequence list.
	 */
	private List buildSceneImageItemVoList(ScriptBandingInfo script,
			TCDImageBean image,SceneBean scene, TCDImagePath path) {
		List<TCDSceneImageItemVo> list = new ArrayList<TCDSceneImageItemVo>();
		TCDSceneImageItemVo vo = null;
		List<TCDImageItem> itemList = scene.getItemListBySequence();
		// session key 11 holds the current language
		String current = (String)this.getSessionAttr(11);
		int index = 1;
		for(TCDImageItem item : itemList){
			vo = new TCDSceneImageItemVo();
			vo.setIndex(index++);
			vo.setImageItemText(item.getText());
			vo.setImageItemTimeId(item.getTimeId());
			vo.setImageItemType(item.getTypeToString(current));
			// The description comes from the image path's description map keyed by item time id,
			// so an item without an entry gets whatever that map returns for a missing key.
			vo.setDescription(path.getDescriptionMap().get(item.getTimeId()));
			// Lists the swimlane names the image bean reports as containing this item.
			vo.setBeIncludeBySwinlaneNameList(image.getAllSubSwinlaneNameList(item));
			list.add(vo);
		}
		return list;
	}

	/**
	 * Builds the table rows for one image item, numbering from 1 in the order the scene returns
	 * its user data beans; fillDataRates adds the data count and the three value-type shares to
	 * each row.
	 */
	private List buildUserDataBeanVoList(ScriptBandingInfo script, TCDImageBean image, SceneBean scene, TCDImageItem item){
		List<UserDataBeanVo> list = new ArrayList<UserDataBeanVo>();
		UserDataBeanVo vo = null;
		List<UserDataBean> userDataBeanList = scene.getAllUserDataBeanListByTCDImageItemAndCombineInfo(item);
		UserDataBean userDataBean = null;
		int index = 1;
		for(int i = 0; i < userDataBeanList.size();i++){
			 userDataBean = userDataBeanList.get(i);
			 vo = new UserDataBeanVo();
			 vo.setIndex(index++);
			 vo.setTimeId(userDataBean.getTimeId());
			 vo.setMorS(userDataBean.isMorS());
			 vo.setName(userDataBean.getName());
			 vo.setDataFillType(userDataBean.getDataFillType());
			 vo.setStepDescribe(userDataBean.getStepDescribe());
			 vo.setExpectedValue(userDataBean.getExpectedValue());
			 vo.setDefaultValue(userDataBean.getDefaultValue());
			 vo.setDescribe(userDataBean.getDescribe());
			 fillDataRates(vo,userDataBean,scene);
			 vo.setInputParameter(userDataBean.isInputParameter());
			 vo.setDataPoolId(userDataBean.getDataPoolId());
			 vo.setDataPoolColumnName(userDataBean.getDataPoolColumnName());
			 vo.setDataPoolColumnIndex(userDataBean.getDataPoolColumnIndex());
			 vo.setDataPoolName(userDataBean.getDataPoolName());
			 list.add(vo);
		}
		return list;
	}
	/**
	 * Fills the data count and the share of inner, border and invalid values.
	 */
	private void fillDataRates(UserDataBeanVo vo,UserDataBean userDataBean, SceneBean scene){
		// The counters are floats so that the divisions below give fractions, not integer results
		// truncated to 0.
		float rate_inner = 0;
		float rate_border = 0;
		float rate_invalidation = 0;
		List<String> timeIdList = userDataBean.getDataTimeIdList();
		int size = timeIdList.size();
		DataBean dataBean = null;
		// Each id must resolve to a DataBean in the scene's data map. A type matching none of the
		// three constants counts toward size but toward no rate, so the three rates can sum to
		// less than 1.
		for(String timeId : timeIdList){
			dataBean = (DataBean) scene.getAllDataBeanMap().get(timeId);
			// value types: 1 border, 0 inner, 2 invalid
			if(dataBean.getDataValueType() == DataBean.RBT_BORDER_TYPE){
				rate_border++;
			}else if(dataBean.getDataValueType() == DataBean.RBT_INNER_TYPE){
				rate_inner++;
			}else if(dataBean.getDataValueType() == DataBean.RBT_INVALIDATION_TYPE){
				rate_invalidation++;
			}
		}
		// Example: four data ids with one border, two inner and one invalid value give a count of
		// 4 and rates 0.25 inner... border 0.25, inner 0.5, invalid 0.25.
		vo.setDataNumber(size);
		vo.setRate_inner(rate_inner/size);
		vo.setRate_border(rate_border/size);
		vo.setRate_invalidation(rate_invalidation/size);
	}

	/**
	 * Loads the stored scene file if present, otherwise builds a new scene;
	 * then fills the restrictions and saves it.
	 */
	private SceneBean loadOrCreateSceneBean(ScriptBandingInfo scriptBandingInfo,
			TCDImageBean image, TCDImagePath path){
		SceneBean scene = null;

		// The scene file location is derived from the image path together with the script binding,
		// so each path/script pair has its own stored scene.
		String sceneFilePath = WorkspaceHelper.getSceneFilePath(path,scriptBandingInfo);
		if(CommonUtils.fileExistsAt(sceneFilePath)){
			scene = (SceneBean) sceneStorage.loadObject(sceneFilePath);
		}else{
			scene = createSceneBean(scriptBandingInfo,image,path);
		}
		// Restrictions are merged on every load, so a stored scene also picks up restrictions
		// added to the database since it was saved. The boolean result is not used, so the scene
		// is saved whether or not the query succeeded.
		fillRestrictionList(scene, scriptBandingInfo.getProjectId());
		saveSceneBean(scriptBandingInfo,scene);
		return scene;
	}
	/**
	 * Builds a new SceneBean from the image path, with one user data bean per CSV bean.
	 */
	private SceneBean createSceneBean(ScriptBandingInfo script,
			TCDImageBean image, TCDImagePath path) {
		LOG.debug("\u65b0\u5efaSceneBean");
		SceneBean scene = new SceneBean();
		// The time id, display name and tc_scene_name all start as the image path's time id; the
		// display name can later be changed through sceneNameTextInputFocusOutAction.
		scene.setTimeId(path.getTimeId());
		scene.setName(path.getTimeId());
		scene.setTc_scene_name(path.getTimeId());
		scene.setPngImagePath(path.getImagePath());
		scene.setUpdateType(2);
		scene.setCurrentRBT(path.getSceneRBTValue());
		scene.setDisplayAutoLabel(false);
		scene.setProjectID(script.getProjectId());
		scene.setRequirementID(script.getRequirementId());
		scene.setSceneVersion("tc_tcdp_created");
		scene.setItemSequenceList(path.getItemSequenceList());
		// The item, band relation and script info maps are taken from the image bean; the user
		// data and data bean maps start empty and are filled by the loop below.
		scene.setAllTCDImageItemMap(image.getAllImageItemMap());
		scene.setBandRelationMap(image.getBandRelationMap());
		scene.setAllTCDScriptInfoMap(image.getAllScriptInfoMap());
		scene.setRestrictionList(new ArrayList());
		Map<String,UserDataBean> userDataBeanMap = new HashMap<String,UserDataBean>();
		Map<String, DataBean> allDataBeanMap = new HashMap<String, DataBean>();
		scene.setAllUserDataBeanMap(userDataBeanMap);
		scene.setAllDataBeanMap(allDataBeanMap);
		UserDataBean userDataBean = null;
		DataBean dataBean = null;
		// For each script info of the path and each of its CSV beans in sequence, one UserDataBean
		// is created. Its time id is the CSV bean's time id, so a later CSV bean with the same id
		// replaces the earlier entry in userDataBeanMap.
		for(TCDScriptInfo info : (List<TCDScriptInfo>) image.getallScriptInfoByTCDImagePath(path)){
			for(TCDCsvBean csvBean : (List<TCDCsvBean>) info.getAllTCDCsvBeanListBySequence()){
				dataBean = new DataBean();
				// Data beans get a freshly generated id as their key. They point back to their
				// owner through the CSV bean's time id, which is also the UserDataBean's key.
				dataBean.setTimeId(""+IdGenerator.generateId());
				dataBean.setUserDataBeanTimeId(csvBean.getTimeId());
				dataBean.setDataValueType(DataBean.RBT_INNER_TYPE);
				dataBean.setDataValue(csvBean.getLabelValue());
				allDataBeanMap.put(dataBean.getTimeId(), dataBean);
				
				// The new UserDataBean starts as not morS and not an input parameter, with an
				// empty expected value and the label name as step description.
				userDataBean = new UserDataBean();
				userDataBean.setTimeId(csvBean.getTimeId());
				userDataBean.setItemTimeId(info.getImageItemId());
				userDataBean.setScriptTimeId(info.getTimeId());
				userDataBean.setName(csvBean.getLabelName());
				userDataBean.setDefaultValue(csvBean.getLabelValue());
				userDataBean.setDescribe(csvBean.getDescription());
				userDataBean.setMorS(false);
				userDataBean.setInputParameter(false);
				userDataBean.setDataTimeIdList(new ArrayList<String>());
				userDataBean.setStepDescribe(csvBean.getLabelName());
				userDataBean.setExpectedValue("");
				// The label value's data bean is always first in the list. Example: a CSV bean
				// with label value "a" and default values "b" and "c" yields three inner-type data
				// beans in the order a, b, c.
				userDataBean.getDataTimeIdList().add(dataBean.getTimeId());
				
				// one more data bean for every default value of the CSV bean
				for(String defaultValue : (List<String>) csvBean.getDefaultValue()){
						dataBean = new DataBean();
						dataBean.setTimeId(""+IdGenerator.generateId());
						dataBean.setUserDataBeanTimeId(csvBean.getTimeId());
						dataBean.setDataValueType(DataBean.RBT_INNER_TYPE);
						dataBean.setDataValue(defaultValue);
						allDataBeanMap.put(dataBean.getTimeId(), dataBean);
						userDataBean.getDataTimeIdList().add(dataBean.getTimeId());
				}
				userDataBeanMap.put(userDataBean.getTimeId(), userDataBean);
			}
		}
		return scene;
	}
	/**
	 * Returns the data bean vos of the user data bean and the text of its image item.
	 */
	public Object[] onDoubleClickUserDataBeanTableAction(String timeId){
		// Slot 0 gets the data bean vos and slot 1 the text of the image item that owns the user
		// data bean; timeId must be a key of the scene's user data map.
		Object[] objects = new Object[2];
		objects[0] = getDataBeanVoList(timeId);
		SceneBean sceneBean = (SceneBean) this.getSessionAttr(
				7);
		UserDataBean userDataBean = (UserDataBean) sceneBean.getAllUserDataBeanMap().get(timeId);
		TCDImageItem imageItem = (TCDImageItem) sceneBean.getAllTCDImageItemMap().get(userDataBean.getItemTimeId());
		objects[1] = imageItem.getText();
		return objects;
	}
	
	/**
	 * Rows follow the order of the user data bean's data id list and are numbered from 1. Every id
	 * in that list must exist in the scene's data bean map.
	 */
	private List getDataBeanVoList(String timeId){
		List<DataBeanVo> list = new ArrayList<DataBeanVo>();
		SceneBean sceneBean = (SceneBean) this.getSessionAttr(
				7);
		List<String> dataIdList = ((UserDataBean) sceneBean.getAllUserDataBeanMap().get(timeId)).getDataTimeIdList();
		DataBean dataBean = null;
		int index = 1;
		for(String dataId : dataIdList){
			DataBeanVo vo = new DataBeanVo();
			dataBean = (DataBean) sceneBean.getAllDataBeanMap().get(dataId);
			vo.setAutoQuoteDataBean(dataBean.isAutoQuoteDataBean());
			vo.setDataValue(dataBean.getDataValue());
			vo.setDataValueType(dataBean.getDataValueType());
			vo.setTimeId(dataBean.getTimeId());
			// The owner id is set from the argument rather than from the stored data bean, so
			// every row reports the user data bean it was listed for.
			vo.setUserDataBeanTimeId(timeId);
			vo.setIndex(index++);
			list.add(vo);
		}
		return list;
	}

	/**
	 * Adds the given data bean vos to the user data bean; unless
	 * deleteOldDataBeans is set, the old data beans are removed first.
	 */
	public List clickAddDataButtonAction(List timeIdList,String userDataBeanTimeId,boolean deleteOldDataBeans) {
		ScriptBandingInfo script = (ScriptBandingInfo) getSessionAttr(
				3);
		SceneBean scene = (SceneBean) this.getSessionAttr(7);
		
		UserDataBean userDataBean = (UserDataBean) scene.getAllUserDataBeanMap().get(userDataBeanTimeId);
		// With the flag false, every existing data bean of this user data bean is removed from the
		// scene map and its id list is emptied. The incoming vos then become the whole list.
		if(!deleteOldDataBeans){	
			for(int i = 0 ; i < userDataBean.getDataTimeIdList().size() ; i++){
				scene.getAllDataBeanMap().remove(userDataBean.getDataTimeIdList().get(i));
			}
			userDataBean.getDataTimeIdList().clear();
		}
		DataBeanVo vo = null;
		DataBean dataBean = null;
		// Vos are renumbered 1..n in the order given, and this renumbering changes the caller's vo
		// objects.
		for(int i = 0; i < timeIdList.size();i++){
			vo = (DataBeanVo) timeIdList.get(i);
			vo.setIndex(i+1);
			dataBean = new DataBean();
			dataBean.setAutoQuoteDataBean(vo.isAutoQuoteDataBean());
			dataBean.setDataValue(vo.getDataValue());
			dataBean.setDataValueType(vo.getDataValueType());
			dataBean.setUserDataBeanTimeId(vo.getUserDataBeanTimeId());
			// only data beans not stored yet are added
			if(vo.getTimeId() == null){
				// The generated id is written back into the vo as well, so the caller's list now
				// carries the stored id.
				vo.setTimeId(IdGenerator.generateId()+"");
				dataBean.setTimeId(vo.getTimeId());
				scene.getAllDataBeanMap().put(dataBean.getTimeId(), dataBean);
				userDataBean.getDataTimeIdList().add(dataBean.getTimeId());;
			}
		}
		saveSceneBean(script,scene);
		// Returns the list rebuilt from the scene rather than the vos passed in, so the page shows
		// exactly what was stored.
		return getDataBeanVoList(userDataBeanTimeId);
	}

	public String sceneNameTextInputFocusOutAction(String name){
		ScriptBandingInfo script = (ScriptBandingInfo) getSessionAttr(
				3);
		SceneBean scene = (SceneBean) getSessionAttr(7);
		// Only the display name changes; the time id and tc_scene_name set at creation stay as
		// they were.
		scene.setName(name);
		saveSceneBean(script,scene);
		return "success";
	}
	
	public List changeUserDataBeanTableDataFillTypeCheckBoxAction(String morSUserDataBeanTimeId, boolean dataFillType){
		ScriptBandingInfo script = (ScriptBandingInfo) getSessionAttr(
				3);
		TCDImageBean image = (TCDImageBean) getSessionAttr(
				4);
		SceneBean scene = (SceneBean) this.getSessionAttr(
				7);
		// The user data bean must exist in the scene; its item is looked up so the returned table
		// is the one for that bean's image item.
		UserDataBean userDataBean = (UserDataBean) scene.getAllUserDataBeanMap().get(morSUserDataBeanTimeId);
		TCDImageItem imageItem = (TCDImageItem) scene.getAllTCDImageItemMap().get(userDataBean.getItemTimeId());
		// true maps to fill type 1 and false to 2.
		userDataBean.setDataFillType(dataFillType == true ?
				1:2);
		setSessionAttr(7,scene);
		saveSceneBean(script,scene);
		return buildUserDataBeanVoList(script, image, scene, imageItem);
	}

	/**
	 * Saves the edits of the previous item and returns the user data bean vos of the chosen item.
	 */
	public List sceneImageItemTableChangeAction(String swinglaneTimeId,List userDataBeanVoList){
		ScriptBandingInfo script = (ScriptBandingInfo) getSessionAttr(
				3);
		TCDImageBean image = (TCDImageBean) getSessionAttr(
				4);
		SceneBean scene = (SceneBean) this.getSessionAttr(
				7);
		// swinglaneTimeId is used as an image item time id, the key of the scene's item map.
		TCDImageItem imageItem = (TCDImageItem) scene.getAllTCDImageItemMap().get(swinglaneTimeId);
		
		// Writes the edited step descriptions and expected values of the previously shown item
		// before the new item's rows are built. This keeps text typed in the old table from being
		// lost when the selection changes.
		saveLastItemUserDataBeanListInfomationAction(userDataBeanVoList);
		
		return buildUserDataBeanVoList(script, image, scene, imageItem);
	}
	/**
	 * Stores step description and expected value of the given vos.
	 */
	public String saveLastItemUserDataBeanListInfomationAction(List userDataBeanVoList){
		LOG.info("saveLastItemUserDataBeanListInfomationAction");
		ScriptBandingInfo script = (ScriptBandingInfo) getSessionAttr(
				3);
		SceneBean scene = (SceneBean) this.getSessionAttr(
				7);
		UserDataBean bean = null;
		// Each vo's time id must be a key of the scene's user data map. Only step description and
		// expected value are copied back; all other vo fields are ignored here.
		for(Object o : userDataBeanVoList){
			UserDataBeanVo vo = (UserDataBeanVo) o;
			bean = (UserDataBean) scene.getAllUserDataBeanMap().get(vo.getTimeId());
			bean.setStepDescribe(vo.getStepDescribe());
			bean.setExpectedValue(vo.getExpectedValue());
		}
		saveSceneBean(script,scene);
		return "success";
	}

	public List changeUserDataBeanTableMorSCheckBoxAction(String userDataBeanTimeId, boolean morS){
		ScriptBandingInfo script = (ScriptBandingInfo) getSessionAttr(
				3);
		TCDImageBean image = (TCDImageBean) getSessionAttr(
				4);
		SceneBean scene = (SceneBean) this.getSessionAttr(
				7);
		UserDataBean userDataBean = (UserDataBean) scene.getAllUserDataBeanMap().get(userDataBeanTimeId);
		TCDImageItem imageItem = (TCDImageItem) scene.getAllTCDImageItemMap().get(userDataBean.getItemTimeId());
		userDataBean.setMorS(morS);
		// Marking a bean morS clears its input-parameter flag and any data pool binding, using -1
		// as the no-column index, and switches it to random fill. Unmarking leaves those fields
		// untouched.
		if(morS){
			userDataBean.setInputParameter(false);
			userDataBean.setDataPoolId(null);
			userDataBean.setDataPoolColumnName(null);
			userDataBean.setDataPoolColumnIndex(-1);
			userDataBean.setDataPoolName(null);
			userDataBean.setDataFillType(UserDataBean.DATAFILL_TYPE_RANDOM);
		}
		setSessionAttr(7,scene);
		saveSceneBean(script,scene);
		return buildUserDataBeanVoList(script, image, scene, imageItem);	
	}
	
	public List changeUserDataBeanTableInputParameterCheckBoxAction(String morSUserDataBeanTimeId, boolean inputParameter){
		ScriptBandingInfo script = (ScriptBandingInfo) getSessionAttr(
				3);
		TCDImageBean image = (TCDImageBean) getSessionAttr(
				4);
		SceneBean scene = (SceneBean) this.getSessionAttr(
				7);
		UserDataBean userDataBean = (UserDataBean) scene.getAllUserDataBeanMap().get(morSUserDataBeanTimeId);
		TCDImageItem imageItem = (TCDImageItem) scene.getAllTCDImageItemMap().get(userDataBean.getItemTimeId());
		userDataBean.setInputParameter(inputParameter);
		// Setting input parameter clears morS. Together with
		// changeUserDataBeanTableMorSCheckBoxAction, this keeps at most one of the two flags true
		// through these checkbox handlers.
		if(inputParameter){
			userDataBean.setMorS(false);
		}else{
			// no input parameter: drop the data pool binding
			userDataBean.setDataPoolId(null);
			userDataBean.setDataPoolColumnName(null);
			userDataBean.setDataPoolColumnIndex(-1);
			userDataBean.setDataPoolName(null);
		}
		setSessionAttr(7,scene);
		saveSceneBean(script,scene);
		return buildUserDataBeanVoList(script, image, scene, imageItem);	
	}

	public List clickBuildDataButtonAction(
			Object[] parameter){
			// parameter[0] is not read. Elements 1, 2, 4 and 5 must be Integers or the casts fail,
			// and element 3 is passed on as its string form.
			return IdGenerator.buildData(
					(Integer)parameter[1], 
					(Integer)parameter[2], 
					parameter[3].toString(), 
					(Integer)parameter[4], 
					(Integer)parameter[5]);
	}
	
	public List clickRemoveSelectedDatasAction(Object[] timeIds, String userDataBeanTimeId){ 
		ScriptBandingInfo script = (ScriptBandingInfo) getSessionAttr(
				3);
		SceneBean scene = (SceneBean) this.getSessionAttr(
				7);
		UserDataBean userDataBean = (UserDataBean) scene.getAllUserDataBeanMap().get(userDataBeanTimeId);
		// Each id is removed from both the scene's data map and the owner's id list. An id that is
		// in neither is simply skipped, since both removals then change nothing.
		for(Object obj : timeIds){
			String timeId = obj.toString();
			scene.getAllDataBeanMap().remove(timeId);
			userDataBean.getDataTimeIdList().remove(timeId);
		}
		saveSceneBean(script,scene);
		return getDataBeanVoList(userDataBeanTimeId);
	}
	/**
	 * Saves the current user data bean and moves to the previous ("LAST") or next one.
	 *
	 *@return [0]: 1 already at the first, 2 moved, 3 already at the last;
	 *         [1]: vo of the target; [2]: its data bean vos; [3]: text of the current item
	 */
	public Object[] clickGotoLastOrNextButtonAction(Boolean morS, String userDataBeanTimeId, String size, List dataBeanVoList){
		// The size argument is a direction flag: "LAST" moves back and any other value, including
		// null, moves forward.
		Object[] objects = null;
		ScriptBandingInfo scriptBandingInfo = (ScriptBandingInfo) getSessionAttr(
				3);
		SceneBean scene = (SceneBean) this.getSessionAttr(7);
		UserDataBean userDataBean = (UserDataBean) scene.getAllUserDataBeanMap().get(userDataBeanTimeId);
		TCDImageItem currentItem = (TCDImageItem) scene.getAllTCDImageItemMap().get(userDataBean.getItemTimeId());
		List<UserDataBean> userDataBeanList = new ArrayList<UserDataBean>();
		List<String> sequenceList = scene.getItemSequenceList();
		// The current bean is saved first: its data beans are replaced by the given vos, in their
		// order, before navigation is worked out.
		userDataBean.setMorS(morS);
		for(int i = 0;i < userDataBean.getDataTimeIdList().size();i++){
			scene.getAllDataBeanMap().remove(userDataBean.getDataTimeIdList().get(i));
		}
		userDataBean.getDataTimeIdList().clear();
		
		for(Object o : dataBeanVoList){
			DataBeanVo vo = (DataBeanVo) o;

			DataBean dataBean = new DataBean();
			dataBean.setAutoQuoteDataBean(vo.isAutoQuoteDataBean());
			dataBean.setDataValue(vo.getDataValue());
			dataBean.setDataValueType(vo.getDataValueType());
			// Vos without a time id get a generated one, written back into the vo, so a repeated
			// call with the same vos does not create new ids.
			if(vo.getTimeId() == null){
				vo.setTimeId(IdGenerator.generateId()+"");
			}
			dataBean.setTimeId(vo.getTimeId());
			dataBean.setUserDataBeanTimeId(userDataBeanTimeId);
			scene.getAllDataBeanMap().put(dataBean.getTimeId(), dataBean);
			userDataBean.getDataTimeIdList().add(dataBean.getTimeId());
		}
		// keep at least one (empty) data bean
		if(userDataBean.getDataTimeIdList().size() == 0){
			DataBean dataBean = new DataBean();
			dataBean.setDataValue("");
			dataBean.setDataValueType(DataBean.RBT_INNER_TYPE);
			dataBean.setTimeId(IdGenerator.generateId()+"");
			userDataBean.getDataTimeIdList().add(dataBean.getTimeId());
			scene.getAllDataBeanMap().put(dataBean.getTimeId(), dataBean);
		}
		saveSceneBean(scriptBandingInfo, scene);
		int result = 2;
		// Flattens the user data beans of every item in sequence order. This makes previous and
		// next cross item boundaries, not just move within one item's table.
		for(String s : sequenceList){
			List<UserDataBean> list = scene.getAllUserDataBeanListByTCDImageItemAndCombineInfo(s);
			userDataBeanList.addAll(list);
		}
		// indexOf relies on UserDataBean equality. The current bean is expected to appear in the
		// flattened list.
		int index = userDataBeanList.indexOf(userDataBean);
		UserDataBean targetUserDataBean = null;
		// Example with five beans: at position 0 with "LAST" the result is 1 and nothing moves; at
		// position 4 moving forward the result is 3; at position 2 moving back the target is
		// position 1 and the result stays 2.
		if("LAST".equals(size)){
			if(index == 0){
				result = 1;
			}else{
				targetUserDataBean = userDataBeanList.get(index - 1);
			}
		}else{
			if(index == userDataBeanList.size()-1){
				result = 3;
			}else{
				targetUserDataBean = userDataBeanList.get(index + 1);
			}
		}
		objects = new Object[4];
		objects[0] = result;
		// Slots 1 and 2 stay null when no move happens. The target vo carries fewer fields than
		// buildUserDataBeanVoList sets, with no expected value and no data pool binding.
		if(targetUserDataBean != null){
			UserDataBeanVo vo = new UserDataBeanVo();
			vo.setIndex(index++);
			vo.setTimeId(targetUserDataBean.getTimeId());;
			vo.setMorS(targetUserDataBean.isMorS());
			vo.setName(targetUserDataBean.getName());
			vo.setDataFillType(targetUserDataBean.getDataFillType());
			vo.setStepDescribe(targetUserDataBean.getStepDescribe());
			vo.setDefaultValue(targetUserDataBean.getDefaultValue());
			vo.setDescribe(targetUserDataBean.getDescribe());
			fillDataRates(vo, targetUserDataBean, scene);
			objects[1] = vo;
			objects[2] = getDataBeanVoList(targetUserDataBean.getTimeId());
		}
		// Slot 3 is the text of the item that owned the bean being left, not the target's item.
		objects[3] = currentItem.getText();
		return objects;
	}
	/**
	 * Adds the restrictions of all script infos of the scene that are not in its list yet.
	 * Returns false when the query fails.
	 */
	private boolean fillRestrictionList(SceneBean scene, int projectId){
		// Only script infos of items in the scene's sequence list are queried, one database call
		// per info, passing its CSV bean sequence and the "zh_CN" locale string.
		List<TCDScriptInfo> infoList = scene.getAllTCDScriptInfoListByTCDImageItemIdList(scene.getItemSequenceList());
		for(TCDScriptInfo info : infoList){
			List<TCDCsvBean> csvBeanList = info.getCsvBeanSequence();
			try{
				List<TCDRestrictionBean> restList = dataPortService.listRestrictionBeans(projectId,info.getComponentId(),csvBeanList,"zh_CN");
				for(TCDRestrictionBean b : restList){
					// Duplicates are skipped by list equality, so calling this on every load does
					// not grow the list with repeats.
					if(!scene.getRestrictionList().contains(b)){
						scene.getRestrictionList().add(b);
					}
				}
			}catch(SQLException e){
				// A failure stops at the first failing info; restrictions already added from
				// earlier infos stay in the scene.
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	/**
	 * Replaces the data beans of the user data bean with the given vos and
	 * sets the value type of the selected ones.
	 */
	public List clickUpdateSelectedDataTypeAction(int dataValueType, List selectedTimeIds,String userDataBeanTimeId,List dataBeanVoList){
		ScriptBandingInfo script = (ScriptBandingInfo) getSessionAttr(
				3);
		SceneBean scene = (SceneBean) this.getSessionAttr(7);
		UserDataBean userDataBean = (UserDataBean) scene.getAllUserDataBeanMap().get(userDataBeanTimeId);
		// All old data beans are removed first, so the vos become the complete data list of this
		// user data bean.
		for(int i = 0;i < userDataBean.getDataTimeIdList().size();i++){
			scene.getAllDataBeanMap().remove(userDataBean.getDataTimeIdList().get(i));
		}
		userDataBean.getDataTimeIdList().clear();
		for(Object o : dataBeanVoList){
			DataBeanVo vo = (DataBeanVo) o;
			DataBean dataBean = new DataBean();
			dataBean.setAutoQuoteDataBean(vo.isAutoQuoteDataBean());
			dataBean.setDataValue(vo.getDataValue());
			dataBean.setDataValueType(vo.getDataValueType());
			// Unlike the other rebuilds, the vo's own time id and owner id are taken as given,
			// with no id generated for a vo that has none.
			dataBean.setTimeId(vo.getTimeId());
			dataBean.setUserDataBeanTimeId(vo.getUserDataBeanTimeId());
			scene.getAllDataBeanMap().put(dataBean.getTimeId(), dataBean);
			userDataBean.getDataTimeIdList().add(dataBean.getTimeId());
		}
		// Runs after the rebuild because each selected id is looked up in the rebuilt map and must
		// match the time id of one of the vos.
		for(String timeId : (List<String>) selectedTimeIds){
			DataBean dataBean = (DataBean) scene.getAllDataBeanMap().get(timeId);
			dataBean.setDataValueType(dataValueType);
		}
		saveSceneBean(script, scene);
		return getDataBeanVoList(userDataBeanTimeId);	
	}
	
	
	public List getDataBeans(int id, int projectId){
		List<DataTreeNode> list = new ArrayList<DataTreeNode>();
		try {
			// Each returned node stores the data value type as its user object; toDataBean later
			// casts it back to Integer.
			List<DataBean> dataBeans = dataPortService.listDataValues(id,projectId); 
			DataTreeNode treeNode = null;
			for(DataBean db : dataBeans){
				treeNode = new DataTreeNode();
				treeNode.setName(db.getDataValue());
				treeNode.setTimeId(db.getTimeId());
				treeNode.setType(DataTreeNode.TYPE_DATA);
				treeNode.setUserObject(db.getDataValueType());
				list.add(treeNode);
			}
		}catch(Exception  e){
			e.printStackTrace();
		}
		return list;
	}
	
	public List getDataDictionary(){
		ScriptBandingInfo script = (ScriptBandingInfo) getSessionAttr(
				3);
		try {
			// On SQLException the error is printed and an empty list is returned.
			List<TCDDataDict> list = dataPortService.listDataDictTree(script.getProjectId());
			return buildDataDictTree(list);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList();
	}
	/**
	 * Builds the tree nodes of the data dictionaries recursively.
	 */
	private List buildDataDictTree(List<TCDDataDict> tcdDataDictList){
		// A null input yields an empty list rather than failing.
		if(tcdDataDictList == null){
			return new ArrayList();
		}
		List<DataTreeNode> list = new ArrayList<DataTreeNode>();
		DataTreeNode treeNode = null; 
		for(TCDDataDict tcd : tcdDataDictList){
			treeNode = new DataTreeNode();
			treeNode.setName(tcd.getDataDictName());
			// The node time id is the dictionary's numeric id as a string;
			// clickAddDataDictionaryDataButton parses it back with Integer.parseInt.
			treeNode.setTimeId(new StringBuilder(String.valueOf(tcd.getId())).toString());
			treeNode.setType(DataTreeNode.TYPE_DICT);
			// Children are set only for dictionaries with sub-dictionaries, built by the same
			// recursion, so leaf nodes keep whatever children default DataTreeNode has.
			if(tcd.getDictList().size() >0){
				treeNode.setChildren(buildDataDictTree(tcd.getDictList()));
			}
			list.add(treeNode);
		}
		return list;
	}

	public List getDataItems(int id,Integer projectId){
		List<TCDDataItem> list = new ArrayList<TCDDataItem>();
		try {
			// If the query throws, list keeps its empty initial value and an empty node list is
			// returned.
			list = dataPortService.listDataItems(id,projectId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		List<DataTreeNode> nodeList = new ArrayList<DataTreeNode>();
		DataTreeNode treeNode = null;
		for(TCDDataItem item : list){
			treeNode = new DataTreeNode();
			treeNode.setName(item.getDataItemName());
			// The item id is stored as a string time id, which collectDataBeansFromDict and
			// clickAddDataDictionaryDataButton parse back to int.
			treeNode.setTimeId(new StringBuilder(String.valueOf(item.getId())).toString());
			treeNode.setType(DataTreeNode.TYPE_ITEM);
			nodeList.add(treeNode);
		}
		return nodeList;
	}
	/**
	 * Collects the data values of the selected data beans (type 3), data items (type 5)
	 * and data dictionaries (type 4).
	 */
	public List clickAddDataDictionaryDataButton(List nodeList, String userDataBeanTimeId){
		ScriptBandingInfo script = (ScriptBandingInfo) getSessionAttr(
				3);
		List<String> valueList = new ArrayList<String>();
		// Every DataBean gets a freshly generated id, so the map never merges equal values. A
		// value reached twice, for example through an item and through its dictionary, appears
		// twice in the result.
		Map<String,DataBean> map = new HashMap<String,DataBean>();
		List<TCDDataDict> list = new ArrayList<TCDDataDict>();
		DataBean dateBean = null;
		int projectId = script.getProjectId();
		for(Object node : nodeList){
			DataTreeNode node_ = (DataTreeNode) node;
			if(node_.getType() == DataTreeNode.TYPE_DATA){
				dateBean = toDataBean(node_,userDataBeanTimeId);
				map.put(dateBean.getTimeId(), dateBean);
				continue;
			}
			if(node_.getType() == DataTreeNode.TYPE_ITEM){
				// For an item node the time id is parsed as the data item id, and all its data
				// values are fetched.
				List<DataTreeNode> dataNodeList = getDataBeans(Integer.parseInt(node_.getTimeId()),projectId);
				for(DataTreeNode n : dataNodeList){
					dateBean = toDataBean(n,userDataBeanTimeId);
					map.put(dateBean.getTimeId(), dateBean);
				}
				continue;
			}
			if(node_.getType() == DataTreeNode.TYPE_DICT){
				try {
					// A dictionary node is looked up by the parsed id, then walked recursively. A
					// bad number or SQL failure skips only this node.
					TCDDataDict dict = dataPortService.findDataDict(script.getProjectId(),Integer.parseInt(node_.getTimeId()));
					this.collectDataBeansFromDict(map, dict,userDataBeanTimeId,projectId);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		// Result order follows HashMap iteration, not selection order. Only the values are
		// returned; the scene in session is not changed here.
		for(Map.Entry<String, DataBean> dataBean : map.entrySet()){
			valueList.add(dataBean.getValue().getDataValue());
		}
		
		return valueList;
	}
	
	/**
	 * Depth-first: sub-dictionaries are collected before the dictionary's own data items, then
	 * each item's data values are added to the shared map.
	 */
	private void collectDataBeansFromDict(Map<String,DataBean> map,TCDDataDict dict, String userDataBeanTimeId,int projectId){
		for(TCDDataDict d : (List<TCDDataDict>) dict.getDictList()){
			collectDataBeansFromDict(map, d,userDataBeanTimeId,projectId);
		}
		List<DataTreeNode> dataNodeList = this.getDataItems(dict.getId(),projectId);
		for(DataTreeNode item : dataNodeList){
			List<DataTreeNode>  ns = getDataBeans(Integer.parseInt(item.getTimeId()),projectId);
			DataBean b = null;
			for(DataTreeNode n : ns){
				b = toDataBean(n,userDataBeanTimeId);
				map.put(b.getTimeId(), b);
			}
		}
	}
		
	
	
	/**
	 * The node's user object must be an Integer value type, as set by getDataBeans; the node name
	 * becomes the data value and a new id is generated.
	 */
	private DataBean toDataBean(DataTreeNode node, String userDataBeanTimeId){
		DataBean dateBean = new DataBean();
		dateBean.setDataValue(node.getName());
		dateBean.setTimeId(""+IdGenerator.generateId());
		dateBean.setDataValueType((Integer)node.getUserObject());
		dateBean.setUserDataBeanTimeId(userDataBeanTimeId);
		return dateBean;
	}
	/**
	 * Puts the image bean into the session and returns the bytes of its file.
	 */
	private byte[] loadImageBytes(String imageTimeId){
		ScriptBandingInfo script = 	(ScriptBandingInfo) getSessionAttr(3);
		// The image is resolved through the script's image map by time id, and that bean replaces
		// whatever slot 4 held.
		TCDImageBean image = script.getAddTCDImageBeanMap().get(imageTimeId);
		setSessionAttr(4,image);
		String vkdFilePath = WorkspaceHelper.getVkdFilePath(script,image);
		return sceneStorage.loadBytes(new File(vkdFilePath));
	}

	public String clickMOrSCheckBoxAction(String userDataBeanTimeId, Boolean morS){
		ScriptBandingInfo script = (ScriptBandingInfo) getSessionAttr(
				3);
		SceneBean scene = (SceneBean) this.getSessionAttr(7);
		UserDataBean userDataBean = (UserDataBean) scene.getAllUserDataBeanMap().get(userDataBeanTimeId);
		// Only the flag changes here; unlike changeUserDataBeanTableMorSCheckBoxAction, the
		// input-parameter flag and data pool binding are left as they are.
		userDataBean.setMorS(morS);
		saveSceneBean(script,scene);
		return "_success";
	}
	
	
	public List closeEditUserDataBeanFrame(String userDataBeanTimeId, Boolean morS, String userDataBeanTimeId_, List dataBeanVoList){
		SceneBean scene = (SceneBean) this.getSessionAttr(7);
		// The bean and the owner id of the rebuilt data beans both come from userDataBeanTimeId_;
		// the first string argument is not read.
		UserDataBean userDataBean = (UserDataBean) scene.getAllUserDataBeanMap().get(userDataBeanTimeId_);
		
		ScriptBandingInfo script = (ScriptBandingInfo) getSessionAttr(
				3);
		TCDImageItem image = (TCDImageItem) scene.getAllTCDImageItemMap().get(userDataBean.getItemTimeId());
		TCDImageBean imageBean = (TCDImageBean) getSessionAttr(
				4);
		
		userDataBean.setMorS(morS);
		// Old data beans are dropped from the scene map and the id list before the vos are added.
		// Unlike clickGotoLastOrNextButtonAction, there is no empty-bean fallback, so an empty vo
		// list leaves the bean with no data.
		for(int i = 0;i < userDataBean.getDataTimeIdList().size();i++){
			scene.getAllDataBeanMap().remove(userDataBean.getDataTimeIdList().get(i));
		}
		userDataBean.getDataTimeIdList().clear();
		for(Object o : dataBeanVoList){
			DataBeanVo vo = (DataBeanVo) o;
			DataBean dataBean = new DataBean();
			// Vos without a time id get a new one here. As in the other rebuilds, the auto quote
			// flag is copied into the new data bean.
			if(vo.getTimeId() == null){
				vo.setTimeId(""+IdGenerator.generateId());
			}
			dataBean.setTimeId(vo.getTimeId());
			dataBean.setAutoQuoteDataBean(vo.isAutoQuoteDataBean());
			dataBean.setDataValue(vo.getDataValue());
			dataBean.setDataValueType(vo.getDataValueType());
			dataBean.setUserDataBeanTimeId(userDataBeanTimeId_);
			scene.getAllDataBeanMap().put(dataBean.getTimeId(), dataBean);
			userDataBean.getDataTimeIdList().add(dataBean.getTimeId());
		}
		saveSceneBean(script,scene);
		// Returns the rows of the item that owns the edited bean, so the table refreshes with the
		// new data counts and rates.
		return buildUserDataBeanVoList(script,imageBean, scene, image);
	}
	/**
	 * Returns the data pools matching the keyword, each with a placeholder child.
	 */
	public List loadDataPoolTree(String keyword) {
		// The project id comes from session slot 1 and must be an Integer there.
		Integer projectId = (Integer) getSessionAttr(1);
		List<DataPoolNodeVo> nodeList = new ArrayList<DataPoolNodeVo>();
		DataPoolNodeVo node = null;
		// One placeholder node is shared as the child of every pool node, so each pool shows an
		// expandable entry before its columns are loaded.
		DataPoolNodeVo nodeDiv = new DataPoolNodeVo();
		nodeDiv.setName("...");
		try {
			List<DataPoolBeanVo> dataPoolList = dataPortService.listDataPools(keyword,projectId);
			// listDataPools gives null when the project has no data pool
			if (dataPoolList != null)
			for(DataPoolBeanVo poolVo : dataPoolList){
				node = new DataPoolNodeVo();
				node.setId(poolVo.getId());
				node.setName(poolVo.getName());
				// Type "1" marks pool nodes; loadDataPoolColumn marks column nodes with "2".
				node.setType("1");
				node.addChild(nodeDiv);
				nodeList.add(node);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return nodeList;
	}

	public List loadDataPoolColumn(int ID) {
		Integer projectId = (Integer) getSessionAttr(1);
		DataPoolNodeVo node = null;
		List<DataPoolNodeVo> nodeList = new ArrayList<DataPoolNodeVo>();
		try {
			// ID is the data pool id; each column node's id is its column sequence number as a
			// string.
			List<DataPortColumn> columnList = dataPortService.listDataPortColumns(ID,projectId);
			for(DataPortColumn column : columnList){
				node = new DataPoolNodeVo();
				node.setId(column.getColumnSeq().toString());
				node.setName(column.getColumnName());
				node.setType("2");
				nodeList.add(node);
			}
		} catch (SQLException e) {
			// On SQLException the columns built so far are returned, which is an empty list if the
			// query itself failed.
			e.printStackTrace();
		}
		return nodeList;
	}
	
	public List bindDataPoolRelation(UserDataBeanVo userDataBeanVo){

		ScriptBandingInfo script = (ScriptBandingInfo) getSessionAttr(
				3);
		SceneBean scene = (SceneBean) this.getSessionAttr(7);
		TCDImageBean image = (TCDImageBean) getSessionAttr(
				4);
		// The vo's time id must name an existing user data bean.
		UserDataBean userDataBean = (UserDataBean) scene.getAllUserDataBeanMap().get(userDataBeanVo.getTimeId());
		TCDImageItem imageItem = (TCDImageItem) scene.getAllTCDImageItemMap().get(userDataBean.getItemTimeId());
		// Copies the four binding fields from the vo. The morS and input-parameter flags are left
		// unchanged.
		userDataBean.setDataPoolId(userDataBeanVo.getDataPoolId());
		userDataBean.setDataPoolColumnIndex(userDataBeanVo.getDataPoolColumnIndex());
		userDataBean.setDataPoolColumnName(userDataBeanVo.getDataPoolColumnName());
		userDataBean.setDataPoolName(userDataBeanVo.getDataPoolName());
		saveSceneBean(script,scene);
		return buildUserDataBeanVoList(script, image, scene, imageItem);	
	}
	
	public List cleanDataPoolRelationAction(String userDataBeanTimeId){
		ScriptBandingInfo script = (ScriptBandingInfo) getSessionAttr(
				3);
		SceneBean scene = (SceneBean) this.getSessionAttr(7);
		TCDImageBean image = (TCDImageBean) getSessionAttr(
				4);
		UserDataBean userDataBean = (UserDataBean) scene.getAllUserDataBeanMap().get(userDataBeanTimeId);
		TCDImageItem imageItem = (TCDImageItem) scene.getAllTCDImageItemMap().get(userDataBean.getItemTimeId());
		// Clears the binding with the same values the morS and input-parameter handlers use: null
		// fields and column index -1.
		userDataBean.setDataPoolId(null);
		userDataBean.setDataPoolColumnIndex(-1);
		userDataBean.setDataPoolColumnName(null);
		userDataBean.setDataPoolName(null);
		saveSceneBean(script,scene);
		return buildUserDataBeanVoList(script, image, scene, imageItem);	
	}
}
