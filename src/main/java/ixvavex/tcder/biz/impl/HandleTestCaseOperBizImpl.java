/*
 * Moves a scene held in the session between the hand-editing canvas's view objects and its stored
 * beans. initHandleTestCaseDesignCanvasAction builds item, user-data, data-row and group view
 * lists from the SceneBean. clickSaveDataBeanVoChangedButtonAction writes edited lists back into
 * that same SceneBean, puts it back in the session and saves it.
 * clickCreateHandleTestCaseButtonAction records the chosen rows, generates test cases on a deep
 * clone, and copies only the clone's data-bean map back. The SceneBean in session attribute 7 is
 * the shared state every public action reads; data beans are keyed by time id in its map, and each
 * user-data bean's id list must name entries of that map.
 */
package ixvavex.tcder.biz.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import ixvavex.tcder.util.TimeUtil;
import ixvavex.tcder.bean.DataBean;
import ixvavex.tcder.bean.GroupConfig;
import ixvavex.tcder.bean.HandleRecord;
import ixvavex.tcder.bean.SceneBean;
import ixvavex.tcder.bean.ScriptBandingInfo;
import ixvavex.tcder.bean.TestcaseInfo;
import ixvavex.tcder.bean.UserDataBean;
import ixvavex.tcder.bean.image.TCDImageItem;
import ixvavex.tcder.bean.vo.TestcaseInfoVo;
import ixvavex.tcder.bean.vo.handle.GroupConfigVo;
import ixvavex.tcder.bean.vo.handle.HandleTCDImageItemVo;
import ixvavex.tcder.bean.vo.scene.DataBeanVo;
import ixvavex.tcder.bean.vo.scene.UserDataBeanVo;
import ixvavex.tcder.biz.HandleTestCaseService;

public class HandleTestCaseOperBizImpl extends BaseBizImpl implements
		HandleTestCaseService {

	private static final Logger logger = Logger.getLogger(HandleTestCaseOperBizImpl.class);
	
	/**
	 * The returned map has four keys; the combine map and record list are put in exactly as the
	 * scene's getters return them, with no copy made here.
	 */
	public Map initHandleTestCaseDesignCanvasAction(){
		Map rtnMap = new HashMap();
		SceneBean sceneBean = (SceneBean)this.getSessionAttr(7);
		List tcdImageItemVoList = this.createHandleTcdImageItemVoList(sceneBean);
		List groupConfigVoList = this.createGroupConfigVoList(sceneBean);
		rtnMap.put("handleTcdImageItemVoList",tcdImageItemVoList);
		rtnMap.put("groupConfigVoList",groupConfigVoList);
		rtnMap.put("combineConfigMap",sceneBean.getCombineConfigMap());
		rtnMap.put("runRecordList",sceneBean.getHandleRecords());
		return rtnMap;
	}
	
	
	/**
	 * User data is applied first because it clears and rebuilds the scene's data-bean map; groups
	 * and the combine map are applied independently. The session copy is set before saving, and
	 * the method returns true whenever saveSceneBean returns without throwing.
	 */
	public Boolean clickSaveDataBeanVoChangedButtonAction(List tcdImageItemVoList,
			List groupConfigVoList,Map combineConfigMap){
		ScriptBandingInfo scriptBandingInfo = (ScriptBandingInfo)this.getSessionAttr(3);
		SceneBean sceneBean = (SceneBean)this.getSessionAttr(7);
		this.applyUserDataBeanVoList(sceneBean, tcdImageItemVoList);
		this.applyGroupConfigVoList(sceneBean,groupConfigVoList);
		this.applyCombineConfigMap(sceneBean,combineConfigMap);
		this.setSessionAttr(7, sceneBean);
		
		this.saveSceneBean(scriptBandingInfo, sceneBean);
		
		return true;
	}
	
	/**
	 * Expects a list of UserDataBeanVo, each naming a user-data bean by time id and listing the
	 * chosen data rows.
	 */
	public Map clickCreateHandleTestCaseButtonAction(List tcdImageItemVoList) throws CloneNotSupportedException{
		Map rtnMap = new HashMap();
		ScriptBandingInfo scriptBandingInfo = (ScriptBandingInfo)this.getSessionAttr(3);
		SceneBean sceneBean = (SceneBean)this.getSessionAttr(7);
		// The record is added to the session scene before cloning, so the clone carries it too and
		// the returned list includes the new entry.
		rtnMap.put("runRecordList", this.addHandleRecord(tcdImageItemVoList,sceneBean));
		// MorS flags and data id lists are changed on the clone only; the session scene keeps its
		// own user-data settings, and only the clone's data-bean map is copied back afterwards.
		SceneBean newSceneBean = (SceneBean)this.deepCloneObject(sceneBean);
		UserDataBeanVo userDataBeanVo = null;
		DataBeanVo dataBeanVo = null;
		UserDataBean userDataBean = null;
		for(Iterator itUserDataBeanVo = tcdImageItemVoList.iterator();itUserDataBeanVo.hasNext();){
			
			userDataBeanVo = (UserDataBeanVo)itUserDataBeanVo.next();
			// The vo's time id must exist in the clone's user-data map, otherwise get returns null
			// and the next call throws NullPointerException.
			userDataBean = (UserDataBean)newSceneBean.getAllUserDataBeanMap().get(userDataBeanVo.getTimeId());
			userDataBean.setMorS(true);
			// Clearing first makes the clone's id list exactly the vo's rows in vo order; a vo
			// with no rows leaves it empty.
			userDataBean.getDataTimeIdList().clear();
			for(Iterator itDataBean = userDataBeanVo.getDataBeanVoList().iterator();itDataBean.hasNext();){
				dataBeanVo = (DataBeanVo)itDataBean.next();
				userDataBean.getDataTimeIdList().add(dataBeanVo.getTimeId());
			}
		}
		// The elements of the returned list are read as TestcaseInfo by createTestcaseInfoVoList.
		List dataBeanTimeIdList = newSceneBean.createAllTestCase(0);
		List testcaseInfoVoList = this.createTestcaseInfoVoList(dataBeanTimeIdList, newSceneBean);
		rtnMap.put("handleTestcaseInfoVoList",testcaseInfoVoList);
		// Only the data-bean map is taken from the clone; the session scene's user-data flags and
		// id lists stay as they were.
		sceneBean.setAllDataBeanMap(newSceneBean.getAllDataBeanMap());
		this.setSessionAttr(7, sceneBean);
		this.saveSceneBean(scriptBandingInfo, sceneBean);
		
		logger.info("生成数据返回前台(手工):"+testcaseInfoVoList.size());
		return rtnMap;
	}
	
	/**
	 * The time string comes from session attribute 11 and the information from attribute 9's
	 * toString, so attribute 9 must be set. Every data-row time id from every vo is collected in
	 * order, duplicates kept, and the scene's full record list is returned after appending.
	 */
	private List addHandleRecord(List tcdImageItemVoList,SceneBean sceneBean){
		
		HandleRecord record = new HandleRecord();
		record.setTimeString(TimeUtil.formatTime(2,(String)this.getSessionAttr(11)));
		record.setInformation(this.getSessionAttr(9).toString());
		Iterator itUserDataBeanVo = tcdImageItemVoList.iterator();
		UserDataBeanVo vo = null;
		for(;itUserDataBeanVo.hasNext();){
			vo = (UserDataBeanVo)itUserDataBeanVo.next();
			Iterator it = vo.getDataBeanVoList().iterator();
			DataBeanVo db = null;
			for(;it.hasNext();){
				db = (DataBeanVo)it.next();
				record.getIdList().add(db.getTimeId());
			}
			
		}
		
		sceneBean.addRecord(record);
		return sceneBean.getHandleRecords();
	}
	
	/**
	 * Each list element is read as a TestcaseInfo. Cases are numbered from 1 in list order, and
	 * data rows from 1 within each case; three cases get indexes 1, 2 and 3.
	 */
	private List createTestcaseInfoVoList(List dataBeanTimeIdList,SceneBean sceneBean){
		List testcaseInfoVoList = new ArrayList();
		Iterator it = dataBeanTimeIdList.iterator();
		int count = 1;
		TestcaseInfo testcaseInfo = null;
		TestcaseInfoVo testcaseInfoVo = null;
		DataBean dataBean;
		for(;it.hasNext();){
			testcaseInfo = (TestcaseInfo)it.next();
			
			testcaseInfoVo = new TestcaseInfoVo();
			testcaseInfoVo.setIndex(count++);
			testcaseInfoVo.setInsert(testcaseInfo.isInsert());
			testcaseInfoVo.setRbtv_final(testcaseInfo.getRbtv_final());
			testcaseInfoVo.setSelect(testcaseInfo.isSelect());
			testcaseInfoVo.setTestcaseName(testcaseInfo.getTestcaseName());
			testcaseInfoVo.setTimeId(testcaseInfo.getTimeId());
			testcaseInfoVo.setType(testcaseInfo.getType());
			// count is already past the current index, so the case given index 4999 logs "Creating
			// Testcase =5000".
			if(count%5000==0){
				logger.info("Creating Testcase ="+count);
			}
			DataBeanVo dataBeanVo = null;
			Iterator dataBeanIt = testcaseInfo.getDataBeanTimeIdVList().iterator();
			int dataBeanCount = 1;
			UserDataBean userDataBean;
			for(;dataBeanIt.hasNext();){
				
				// Every id must be in the scene's data-bean map and its owning user-data bean must
				// exist, else a NullPointerException is thrown.
				dataBean = (DataBean)sceneBean.getAllDataBeanMap().get((String)dataBeanIt.next());
				userDataBean = (UserDataBean)sceneBean.getAllUserDataBeanMap().get(dataBean.getUserDataBeanTimeId());
				dataBeanVo = new DataBeanVo();
				
				dataBeanVo.setIndex(dataBeanCount++);
				dataBeanVo.setDataValue(dataBean.getDataValue());
				dataBeanVo.setDataValueType(dataBean.getDataValueType());
				dataBeanVo.setTimeId(dataBean.getTimeId());
				dataBeanVo.setUserDataBeanTimeId(dataBean.getUserDataBeanTimeId());
				// Rows built for test cases are marked handled and take description, step
				// description and expected value from the owning user-data bean.
				dataBeanVo.setUserHandled(true);
				dataBeanVo.setDescription(userDataBean.getDescribe());
				dataBeanVo.setStepDescribe(userDataBean.getStepDescribe());
				dataBeanVo.setExpectedValue(userDataBean.getExpectedValue());
				
				testcaseInfoVo.getDataBeanVoList().add(dataBeanVo);
				
			}
			
			testcaseInfoVoList.add(testcaseInfoVo);
		}
		return testcaseInfoVoList;
	}
	
	/**
	 * Rebuilds the whole data-bean map from the edited items: it is cleared first, so only handled
	 * rows present in the list survive. For each user-data vo the stored bean, found by time id,
	 * gets the vo's input-parameter, data-pool and MorS settings, then its id list is replaced.
	 */
	private void applyUserDataBeanVoList(SceneBean sceneBean,List tcdImageItemVoList){
		Iterator it = tcdImageItemVoList.iterator();
		HandleTCDImageItemVo itemVo = null;
		UserDataBeanVo userDataBeanVo = null;
		DataBeanVo dataBeanVo = null;
		UserDataBean userDataBean = null;
		DataBean dataBean = null;
		sceneBean.getAllDataBeanMap().clear();
		for(;it.hasNext();){
			itemVo = (HandleTCDImageItemVo)it.next();
			Iterator itUserDataBeanVo = itemVo.getUserDataBeanVoList().iterator();
			for(;itUserDataBeanVo.hasNext();){
				userDataBeanVo = ((UserDataBeanVo)itUserDataBeanVo.next());
				
				userDataBean = (UserDataBean)sceneBean.getAllUserDataBeanMap().get(userDataBeanVo.getTimeId());
				userDataBean.setInputParameter( userDataBeanVo.isInputParameter() );
				userDataBean.setDataPoolColumnIndex(userDataBeanVo.getDataPoolColumnIndex());
				userDataBean.setDataPoolColumnName(userDataBeanVo.getDataPoolColumnName());
				userDataBean.setDataPoolId(userDataBeanVo.getDataPoolId());
				userDataBean.setDataPoolName(userDataBeanVo.getDataPoolName());
				userDataBean.setMorS(userDataBeanVo.isMorS());
				
				userDataBean.getDataTimeIdList().clear();
				for(Iterator itDataBeanVo = userDataBeanVo.getDataBeanVoList().iterator();itDataBeanVo.hasNext();){
					
					dataBeanVo = (DataBeanVo)itDataBeanVo.next();
					// only rows the user actually filled in are stored
					if(!dataBeanVo.getUserHandled())continue;
					
					// A fresh DataBean is built per handled row; a repeated time id overwrites the
					// earlier map entry but is still appended again to the id list.
					dataBean = new DataBean();
					dataBean.setTimeId(dataBeanVo.getTimeId());
					// "''" is the display marker for an empty value
					dataBean.setDataValue(dataBeanVo.getDataValue().equals("''")?"":dataBeanVo.getDataValue());
					dataBean.setDataValueType(dataBeanVo.getDataValueType());
					dataBean.setUserDataBeanTimeId(dataBeanVo.getUserDataBeanTimeId());
					
					sceneBean.getAllDataBeanMap().put(dataBean.getTimeId(), dataBean);
					userDataBean.getDataTimeIdList().add(dataBean.getTimeId());
					
				}
				
			}
			
		}
	}
	
	/**
	 * The caller's map is handed straight to the scene; this method makes no copy of its entries.
	 */
	private void applyCombineConfigMap(SceneBean sceneBean,Map combineConfigMap){
		sceneBean.setCombineConfigMap(combineConfigMap);
	}
	/**
	 * Replaces the scene's group list wholesale; an empty vo list leaves it empty. The four fields
	 * match those copied by createGroupConfigVoList, so a load and save round trip keeps them.
	 */
	private void applyGroupConfigVoList(SceneBean sceneBean,List groupConfigVoList){
		sceneBean.getGroupConfigList().clear();
		Iterator it = groupConfigVoList.iterator();
		GroupConfigVo vo = null;
		GroupConfig group = null;
		for(;it.hasNext();){
			vo = (GroupConfigVo)it.next();
			group = new GroupConfig();
			group.setAllDataAppendString(vo.getAllDataAppendString());
			group.setDataBeanList(vo.getDataBeanList());
			group.setFirstDataBeanTimeId(vo.getFirstDataBeanTimeId());
			group.setUserData_timeId(vo.getUserData_timeId());
			
			sceneBean.getGroupConfigList().add(group);
		}
	}
	
	private List createGroupConfigVoList(SceneBean sceneBean){
		List groupConfigVoList = new ArrayList();
		Iterator it = sceneBean.getGroupConfigList().iterator();
		GroupConfig groupConfig  = null;
		GroupConfigVo vo = null;
		for(;it.hasNext();){
			groupConfig = (GroupConfig)it.next();
			vo = new GroupConfigVo();
			vo.setAllDataAppendString(groupConfig.getAllDataAppendString());
			vo.setDataBeanList(groupConfig.getDataBeanList());
			vo.setFirstDataBeanTimeId(groupConfig.getFirstDataBeanTimeId());
			vo.setUserData_timeId(groupConfig.getUserData_timeId());
			
			groupConfigVoList.add(vo);
		}
		return groupConfigVoList;
	}
	
	/**
	 * One item vo per image item, in the scene's sequence order, each holding vos for that item's
	 * user-data beans.
	 */
	private List createHandleTcdImageItemVoList(SceneBean sceneBean){
		List tcdImageItemVoList = new ArrayList();
		Iterator it = sceneBean.getItemListBySequence().iterator();
		TCDImageItem item = null;
		HandleTCDImageItemVo vo = null;
		for(;it.hasNext();){
			item = (TCDImageItem)it.next();
			vo = new HandleTCDImageItemVo();
			vo.setText(item.getText());
			vo.setTimeId(item.getTimeId());
			vo.getUserDataBeanVoList().addAll( this.createUserDataBeanVoList( sceneBean, item) );
			
			tcdImageItemVoList.add(vo);
		}
		return tcdImageItemVoList;
	}
	
	/**
	 * The data rows come from createDataBeanVoList, so every user-data vo carries a padded row
	 * list.
	 */
	private List createUserDataBeanVoList(SceneBean sceneBean, TCDImageItem item){
		List userDataBeanVoList = new ArrayList();
		List userDataBeanList = sceneBean.getAllUserDataBeanListByTCDImageItem(item.getTimeId());
		Iterator  it = userDataBeanList.iterator();
		UserDataBean userDataBean = null;
		UserDataBeanVo vo = null;
		for(;it.hasNext();){
			userDataBean = (UserDataBean)it.next();
			vo = new UserDataBeanVo();
			vo.setTimeId(userDataBean.getTimeId());
			vo.setItemTimeId(userDataBean.getItemTimeId());
			vo.setName(userDataBean.getName());
			vo.setMorS(userDataBean.isMorS());
			vo.setDataFillType(userDataBean.getDataFillType());
			vo.setDataBeanVoList(createDataBeanVoList(sceneBean, userDataBean));
			vo.setInputParameter(userDataBean.isInputParameter());
			vo.setDataPoolId(userDataBean.getDataPoolId());
			vo.setDataPoolColumnName(userDataBean.getDataPoolColumnName());
			vo.setDataPoolColumnIndex(userDataBean.getDataPoolColumnIndex());
			vo.setDataPoolName(userDataBean.getDataPoolName());
			vo.setDescribe(userDataBean.getDescribe());
			vo.setStepDescribe(userDataBean.getStepDescribe());
			vo.setExpectedValue(userDataBean.getExpectedValue());
			userDataBeanVoList.add(vo);
		}
		return userDataBeanVoList;
	}
	/**
	 * Stored rows come first, in id-list order, marked handled, with an empty value shown as "''".
	 * With 3 stored rows, fillSize is 97 and the list ends at 100 entries; with 100 or more stored
	 * rows fillSize is zero or negative and no padding is added. Padding rows set no time id here
	 * and are marked unhandled, so the save path skips them.
	 */
	private List createDataBeanVoList(SceneBean sceneBean,UserDataBean userDataBean){
		List dataBeanVoList = new ArrayList();
		Iterator it = userDataBean.getDataTimeIdList().iterator();
		DataBean dataBean = null;
		DataBeanVo vo = null;
		for(;it.hasNext();){
			dataBean = (DataBean)sceneBean.getAllDataBeanMap().get((String)it.next());
			vo = new DataBeanVo();
			vo.setDataValue(dataBean.getDataValue().equals("")?"''":dataBean.getDataValue());
			vo.setDataValueType(dataBean.getDataValueType());
			vo.setTimeId(dataBean.getTimeId());
			vo.setUserDataBeanTimeId(dataBean.getUserDataBeanTimeId());
			vo.setUserHandled(true);
			vo.setDescription(userDataBean.getDescribe());
			vo.setStepDescribe(userDataBean.getStepDescribe());
			vo.setExpectedValue(userDataBean.getExpectedValue());
			dataBeanVoList.add(vo);
		}
		// pad with empty, unhandled rows up to 100 entries
		int fillSize = 100 - dataBeanVoList.size();
		
		for(int i=0;i<fillSize;i++){
			vo = new DataBeanVo();
			vo.setDataValue("");
			vo.setUserHandled(false);
			vo.setUserDataBeanTimeId(userDataBean.getTimeId());
			vo.setDataValueType(DataBeanVo.RBT_INNER_TYPE);
			dataBeanVoList.add(vo);
		}
		
		return dataBeanVoList;
	}
}
