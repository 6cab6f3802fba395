/*
 * Binds test scripts to items of an image, where a script is an ordered list of CSV step rows, and
 * moves those steps to and from CSV files. Callers share session slots. From the casts, slot 3
 * holds the ScriptBandingInfo, slot 4 the current TCDImageBean and slot 5 the current
 * TCDImageItem, so loadTCDCsvBeanListAndImageByTCDScriptInfoId must run before either bind action
 * reads slot 5. A bind either creates a new script record or replaces the existing one in the
 * image's script map. When saved scenes contain the item, updateScenes diffs the old and new step
 * ids and rewrites each scene's user data and data beans. After a bind the whole ScriptBandingInfo
 * goes back into the session and is saved to disk.
 */
package ixvavex.tcder.biz.impl;

import com.lormeria.cbod.servlet.SessionConfigListener;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import ixvavex.tcder.dao.ScriptDao;
import ixvavex.tcder.bean.DataBean;
import ixvavex.tcder.bean.SceneBean;
import ixvavex.tcder.bean.ScriptBandingInfo;
import ixvavex.tcder.bean.TCDCsvBean;
import ixvavex.tcder.bean.TCDScriptInfo;
import ixvavex.tcder.bean.UserDataBean;
import ixvavex.tcder.bean.image.TCDImageBean;
import ixvavex.tcder.bean.image.TCDImageItem;
import ixvavex.tcder.bean.image.vo.TCDCsvBeanVo;
import ixvavex.tcder.bean.image.vo.TCDImageItemVo;
import ixvavex.tcder.biz.CsvImportService;
import ixvavex.tcder.factory.ServiceFactory2;
import ixvavex.tcder.factory.DataAccessProvider;
import ixvavex.tcder.store.SpreadsheetAccess;
import ixvavex.tcder.store.ObjectFileStore;
import ixvavex.tcder.util.WorkspaceHelper;
import ixvavex.tcder.util.IdGenerator;
import com.ralrivo.tc.lang.LanguageBundle;

/**
 * 脚本关联操作类
 */
public class ScriptOperBizImpl extends BaseBizImpl implements CsvImportService {
	/**
	 * The DAO and the file and sheet stores are fetched from the factories when each instance is
	 * built, and all persistence here goes through these three.
	 */
	private ScriptDao scriptDao = ServiceFactory2.getInstance().createObjectStore();
	private ObjectFileStore fileService = DataAccessProvider.getInstance().getFileStore();
	private SpreadsheetAccess csvFileService = DataAccessProvider.getInstance().getSheetAccess();
	private static final Logger log = Logger.getLogger(ScriptOperBizImpl.class);
	
	public List getComponentBeanChildrenByParentId(Integer projectId, Integer parentId) {		
		return scriptDao.findScripts(projectId, parentId);
	}

	/**
	 * 加载TCDCsvBean列表
	 */
	public Map loadTCDCsvBeanListByTCComponentBeanId(Integer componentType,
			Integer projectId) {
		// The result holds "resultList" with the DAO's step rows and, when the CSV export
		// succeeds, "exportData" with the file's bytes. A SQLException is printed and leaves the
		// map empty.
		Map result = new HashMap();
		List list = null;
		try {
			list = scriptDao.findSteps(projectId, componentType);
			result.put("resultList", list);
			String path = null;
			// exportCsvBeanAction returns a web-relative path, and prefixing the application real
			// path and a separator turns it back into a filesystem path. The bytes are read from
			// there, and then the temp file is deleted.
			path = this.exportCsvBeanAction(list);			
			if (path != null) {				
				path = SessionConfigListener.realPath.concat(File.separator)
						.concat(path);
				
				result.put("exportData", fileService.loadBytesFromPath(path));
				this.deleteFile(path);
			}
		} catch (SQLException e) { e.printStackTrace(); }
		return result;
	}
	
	/**
	 * Builds the view of one image item. It reads the image bean from slot 4, finds the item by id
	 * and stores it in slot 5 for the later bind actions. It loads the image bytes into "data" and
	 * fills "csvList" with rows numbered from 1, taken from the bound script's steps in sequence
	 * order. With no script bound it returns early with an empty list and no "exportData".
	 */
	@SuppressWarnings("unchecked")
	public Map loadTCDCsvBeanListAndImageByTCDScriptInfoId(String TCDScriptInfoId) {
		Map result = new HashMap();
		List list = new ArrayList();
		TCDImageBean tcdImageBean = (TCDImageBean)this.getSessionAttr(4);
		TCDImageItem tcdImageItem = tcdImageBean.getAllImageItemMap().get(TCDScriptInfoId);
		this.setSessionAttr(5, tcdImageItem);
		// 加载脚本
		TCDScriptInfo tcdScriptInfo = tcdImageBean.getTCDScriptInfoByImageItem(tcdImageItem);
		//加载脚本中的图片
		result.put("data", loadImageBytes(tcdImageBean.getTimeId()));
		// "csvList" is put before the loop fills it, but the map holds the same list object, so
		// the rows still appear in the result.
		result.put("csvList", list);
		if (tcdScriptInfo == null) {// 未绑定脚本
			return result;
		}
		List<TCDCsvBean> tcdCsvBeanList = tcdScriptInfo.getAllTCDCsvBeanListBySequence();
		TCDCsvBeanVo vo = null;
		int c = 1;
		for (TCDCsvBean bean : tcdCsvBeanList) {
			vo = new TCDCsvBeanVo();
			vo.setIndex(c++);
			vo.setTimeId(bean.getTimeId());
			vo.setLabelName(bean.getLabelName());
			vo.setLabelValue(bean.getLabelValue());
			vo.setDescription(bean.getDescription());
			list.add(vo);
		}
		vo = null;
		
		String path = null;
		// Same export round trip as in loadTCDCsvBeanListByTCComponentBeanId, this time using the
		// view rows built above.
		path = this.exportCsvBeanAction(list);			
		if (path != null) {				
			path = SessionConfigListener.realPath.concat(File.separator)
					.concat(path);
			
			result.put("exportData", fileService.loadBytesFromPath(path));
			this.deleteFile(path);
		}
		
		log.info("loadTCDCsvBeanListByTCDScriptInfoId   " + list.size());
		return result;
	}
	/**
	 * 加载该脚本对应的图片
	 * @param tcdImageBeanId
	 * @return
	 */
	private byte[] loadImageBytes(String tcdImageBeanId) {
	
		// Looks up the image bean by id in the ScriptBandingInfo from slot 3 and stores it in slot
		// 4. It then reads the image file at the path WorkspaceHelper derives from both objects.
		ScriptBandingInfo sBI = (ScriptBandingInfo) this.getSessionAttr(3);
		
		TCDImageBean  bean = sBI.getAddTCDImageBeanMap().get(tcdImageBeanId);
		this.setSessionAttr(4,bean);
		
		String path = WorkspaceHelper.getVkdFilePath(sBI, bean);;
		
		return fileService.loadBytes(new File(path));
	}

	

	/**
	 * Builds one row per item of the current image in slot 4, in the order the binding set returns
	 * them. Items with no bound script get empty name and id strings, and each row carries
	 * getAllSubSwinlaneNameList for its item.
	 */
	public List loadTCDImageItemVoList() {
		List list = new ArrayList();
		ScriptBandingInfo scriptBandingInfo = (ScriptBandingInfo) this.getSessionAttr(3); 
		TCDImageBean tcdImageBean = (TCDImageBean) this.getSessionAttr(4);
		List<TCDImageItem> list_tcdImageItem = scriptBandingInfo.getImageItemListByTCDImageOrderByTimeId(tcdImageBean, true);
		TCDImageItemVo tcdImageItemVo = null;
		TCDScriptInfo scriptInfo = null;
		for (TCDImageItem item : list_tcdImageItem) {
			tcdImageItemVo = new TCDImageItemVo();
			tcdImageItemVo.setImageBeanId(tcdImageBean.getTimeId());
			tcdImageItemVo.setTimeId(item.getTimeId());
			tcdImageItemVo.setType(item.getType());
			tcdImageItemVo.setText(item.getText());
			scriptInfo = tcdImageBean.getTCDScriptInfoByImageItem(item);
			tcdImageItemVo.setTCDScriptInfoName(scriptInfo == null ? "" : scriptInfo.getComponentName());
			tcdImageItemVo.setTCDScriptInfoTimeId(scriptInfo ==null ? "" : scriptInfo.getTimeId());
			tcdImageItemVo.setBeIncludeBySwinlaneNameList(tcdImageBean.getAllSubSwinlaneNameList(item));
			list.add(tcdImageItemVo);
		}
		
		return list;		
	}

	/**
	 * 将本地脚本loacal导入绑定到image中
	 */
	public String bandHandelCSVToItemAction(List list, String scriptName) throws CloneNotSupportedException {
		// Slots 3, 4 and 5 must all be filled; slot 5 is set when an item is loaded by
		// loadTCDCsvBeanListAndImageByTCDScriptInfoId.
		ScriptBandingInfo scriptBandingInfo = (ScriptBandingInfo) this.getSessionAttr(3); 
		TCDImageBean tcdImageBean = (TCDImageBean) this.getSessionAttr(4);
		TCDImageItem tcdImageItem = (TCDImageItem) this.getSessionAttr(5);
		// Rows keep the time ids the UI sent, so updateScenes can tell edited steps from added
		// ones.
		List<TCDCsvBean> tcdCsvBeans = this.toTCDCsvBeans(list);
		TCDScriptInfo tcdScriptInfo = tcdImageBean.getTCDScriptInfoByImageItem(tcdImageItem);
		if (tcdScriptInfo != null) {// 	已关联脚本, 进行更新操作
			// bindScriptInfoWithClone never touches the band relation map, so the item keeps
			// pointing at its existing script id. The clone only replaces an entry in the script
			// map, under its own time id.
			TCDScriptInfo newTCDScriptInfo = tcdScriptInfo.clone();
			newTCDScriptInfo.setComponentName(scriptName);
			newTCDScriptInfo.setAllTCDCsvBeanMap(tcdCsvBeans);
			this.bindScriptInfoWithClone(scriptBandingInfo,tcdImageBean, tcdImageItem, newTCDScriptInfo,tcdScriptInfo);
			
		} else {// 未关联脚本, 新建绑定
			this.createScriptInfo(scriptBandingInfo,tcdImageBean, tcdImageItem, scriptName, tcdCsvBeans);
		}
		// The changed objects go back into the session, and the whole binding set is saved to the
		// directory WorkspaceHelper gives for type 4.
		this.setSessionAttr(4, tcdImageBean);
		this.setSessionAttr(3, scriptBandingInfo);
		fileService.saveObject(WorkspaceHelper.getTypeDir(4, scriptBandingInfo), scriptBandingInfo);
		// Reached on both paths; a CloneNotSupportedException from the clone path propagates to
		// the caller instead.
		return "success";
	}
	
	/**
	 * 为脚本创建一个ScriptInfo, 以跟图片中的ITEM建立关联关系
	 * @param imageBean
	 * @param imageItem
	 * @param scriptName
	 * @param tcdCsvBeans 既是步骤集合的位置
	 */
	protected void createScriptInfo(ScriptBandingInfo scriptBandingInfo,TCDImageBean imageBean, TCDImageItem imageItem, 
			String scriptName, List tcdCsvBeans) {
		// The new script gets a fresh id, project and requirement ids from the binding set,
		// component type 0, and empty strings for the other component fields.
		TCDScriptInfo tcdScriptInfo = new TCDScriptInfo();
		tcdScriptInfo.setTimeId(IdGenerator.nextId()+"");
		tcdScriptInfo.setProjectId(scriptBandingInfo.getProjectId()+"");
		tcdScriptInfo.setRequirementId(scriptBandingInfo.getRequirementId()+"");
		tcdScriptInfo.setComponentType(0);
		tcdScriptInfo.setComponentId("");
		tcdScriptInfo.setComponentName(scriptName);
		tcdScriptInfo.setComponentDescript("");
		tcdScriptInfo.setComponentVersion("");
		tcdScriptInfo.setImageBeanId(imageBean.getTimeId());
		tcdScriptInfo.setImageItemId(imageItem.getTimeId());
		tcdScriptInfo.setScriptType("");

		tcdScriptInfo.setAllTCDCsvBeanMap(tcdCsvBeans);
		//绑定包含图片ITEM与脚本之间的关系
		imageBean.getBandRelationMap().put(imageItem.getTimeId(), tcdScriptInfo.getTimeId());
		//绑定包含脚本ID与脚本
		imageBean.getAllScriptInfoMap().put(tcdScriptInfo.getTimeId(), tcdScriptInfo);
		log.debug("普通 绑定成功!");
	}

	/**
	 * 
	 * @param list 界面传输过来 的VO
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List toTCDCsvBeans(List list) {
		// Converts UI rows to step beans in order. A null or empty time id gets a fresh id, and
		// existing ids are kept so unchanged steps still match the scenes that reference them.
		List tcdCsvBeans = new ArrayList();
		TCDCsvBean bean = null;
		String timeId = "";
		for (TCDCsvBeanVo vo : (List<TCDCsvBeanVo>)list) {
			bean = new TCDCsvBean();
			timeId = vo.getTimeId();			
			if (timeId == null || timeId.equals("")) {
				timeId = IdGenerator.nextId()+"";
			}
			bean.setTimeId(timeId);
			bean.setLabelValue(vo.getLabelValue());
			bean.setLabelName(vo.getLabelName());
			bean.setDescription(vo.getDescription());
			tcdCsvBeans.add(bean);
		}
		return tcdCsvBeans;
	}

	/**
	 * 绑定服务端脚本到本地图片
	 */
	public String bandServerComponentToItemAction(Integer componentId) {
		// Reads the project id from slot 1, the language for error text from slot 11, and the
		// binding objects from slots 3 to 5.
		Integer projectId = (Integer)this.getSessionAttr(1);
		ScriptBandingInfo scriptBandingInfo = (ScriptBandingInfo) this.getSessionAttr(3);
		TCDImageBean tcdImageBean = (TCDImageBean) this.getSessionAttr(4);
		TCDImageItem tcdImageItem = (TCDImageItem) this.getSessionAttr(5);
		String	language = (String)this.getSessionAttr(11);
		TCDScriptInfo componentInfo = null;
		try {
			// On a SQLException the translated error text is returned instead of "success", and
			// nothing is changed.
			componentInfo = scriptDao.findScriptInfo(projectId, componentId);
		} catch (SQLException e1) {
			e1.printStackTrace();
			return LanguageBundle.translate("scriptBiz.getComponentInfoFails", language);
		}
		// The server script is relabelled for this item: a new id, the binding set's requirement,
		// and the current item and image ids.
		componentInfo.setTimeId(IdGenerator.nextId()+"");
		componentInfo.setRequirementId(scriptBandingInfo.getRequirementId()+"");
		componentInfo.setImageItemId(tcdImageItem.getTimeId());
		componentInfo.setImageBeanId(tcdImageBean.getTimeId());
		//克隆一个图片步骤集合对象
		this.cloneCsvBeans(componentInfo);
		//下面建立关联
		TCDScriptInfo originalTCDScriptInfo = tcdImageBean.getTCDScriptInfoByImageItem(tcdImageItem);
		if (originalTCDScriptInfo != null) {// 已进行过绑定的操作, 执行更新/克隆操作
			// Reusing the original time id keeps the item's band relation entry valid, because the
			// clone path only replaces the script map entry. cloneCsvBeans gave every step a new
			// id, so updateScenes finds no shared ids. With old steps [a, b] and new [x, y], each
			// matching scene loses a and b and gains x and y.
			componentInfo.setTimeId(originalTCDScriptInfo.getTimeId()); 
			componentInfo.setDerivativeType(1);
			try {
				this.bindScriptInfoWithClone(scriptBandingInfo, tcdImageBean, tcdImageItem, componentInfo,originalTCDScriptInfo);
			} catch (Exception e) {
				e.printStackTrace();
				// Scenes already saved by updateScenes stay written, but the session slots and the
				// binding set file are not updated on this path.
				return LanguageBundle.translate("scriptBiz.cloneFails", language);
			}
		} else {// 未进行过设置
			this.bindScriptInfo(scriptBandingInfo, tcdImageBean, tcdImageItem, componentInfo);
		}
		this.setSessionAttr(4, tcdImageBean);
		this.setSessionAttr(3, scriptBandingInfo);
		fileService.saveObject(WorkspaceHelper.getTypeDir(4, scriptBandingInfo), scriptBandingInfo);
		return "success";
	}
	
	/**
	 * 绑定普通脚本
	 * @param scriptBandingInfo
	 * @param tcdImageBean
	 * @param tcdImageItem
	 * @param componentInfo
	 */
	protected void bindScriptInfo(ScriptBandingInfo scriptBandingInfo, TCDImageBean tcdImageBean, 
			TCDImageItem tcdImageItem, TCDScriptInfo componentInfo) {
		//绑定包含图片ITEM与脚本之间的关系
		tcdImageBean.getBandRelationMap().put(tcdImageItem.getTimeId(), componentInfo.getTimeId());
		//绑定包含脚本ID与脚本
		tcdImageBean.getAllScriptInfoMap().put(componentInfo.getTimeId(), componentInfo);		
	}
	
	/**
	 * 绑定克隆脚本
	 * @param scriptBandingInfo
	 * @param tcdImageBean
	 * @param tcdImageItem
	 * @param tcdScriptInfo 克隆的对象
	 * @param originScriptInfo 原有关联关系的脚本对象
	 * @throws CloneNotSupportedException
	 */
	protected void bindScriptInfoWithClone(ScriptBandingInfo scriptBandingInfo, TCDImageBean tcdImageBean,
			TCDImageItem tcdImageItem, TCDScriptInfo tcdScriptInfo,TCDScriptInfo originScriptInfo) throws CloneNotSupportedException {
		// Three cases all end with the same script map put: the image has no scene paths, its
		// scenes don't contain the item, or they do. Only the last case rewrites scene contents
		// first. The band relation map is left as it is.
		List<String> list = WorkspaceHelper.getImagePaths(tcdImageBean, scriptBandingInfo);
		if ( list.size() == 0) {//无场景  操作依然不能改变ITEM
			//尚无场景关联,无关联关系
			tcdImageBean.getAllScriptInfoMap().put(tcdScriptInfo.getTimeId(), tcdScriptInfo);
			log.debug("无场景关联 处理完毕...");
			return;
		}//有场景关联
		//要先分清ITEM, 判断场景中数据是否存在于当前有关联的items中
		List<SceneBean> sceneBeans = this.filterScenesByItem(list, tcdImageItem);
		log.debug("有场景 .....");
		if (sceneBeans.size() == 0) {//场景中本身不存在现在涉及的item  
			//有场景关联,图片无关联 场景还是依然故我
			tcdImageBean.getAllScriptInfoMap().put(tcdScriptInfo.getTimeId(), tcdScriptInfo);
			log.debug("有场景关联 无实际关联  处理完毕....");
			return;
		}
		//克隆, 此时要更新场景中的步骤
		this.updateScenes(scriptBandingInfo, sceneBeans, tcdImageItem, originScriptInfo, tcdScriptInfo);
		tcdImageBean.getAllScriptInfoMap().put(tcdScriptInfo.getTimeId(), tcdScriptInfo);
		log.debug("有场景关联 有实际关联  处理完毕....");
	}
	
	/**
	 * 场景的准备调整方法， 业务比较繁杂。
	 * @param scriptBandingInfo
	 * @param sceneBeans
	 * @param item
	 * @param originScriptInfo
	 * @param tcdScriptInfo
	 * @throws CloneNotSupportedException 
	 */
	@SuppressWarnings({"static-access","unchecked"})
	protected void updateScenes(ScriptBandingInfo scriptBandingInfo, List<SceneBean> sceneBeans, TCDImageItem item,
			TCDScriptInfo originScriptInfo, TCDScriptInfo tcdScriptInfo) throws CloneNotSupportedException {
		// For each scene, step ids are split into equal (in both scripts), add (only in the new
		// one) and remove (only in the old one). For example, old [a, b, c] and new [b, c, d] give
		// equal [b, c], add [d] and remove [a].
		List<String> updateList = tcdScriptInfo.getCsvBeanSequence();//克隆对象的步骤集合
		List<String> originTimeIdList = null;//原有脚本的步骤集合
		List<String> addList = null;//该场景中所包含的要添加到的步骤数据对象
		List<String> removeList = null;//该场景中所有应该被移除的步骤数据对象
		List<String> equalList = null;//该场景中应该被更新的步骤数据对象
		UserDataBean userDataBean = null;
		TCDCsvBean csvBean = null;
		DataBean dataBean = null;
		for (SceneBean bean : sceneBeans) {//遍历所有的场景
			originTimeIdList = originScriptInfo.getCsvBeanSequence();
			// Fresh copies are made per scene because the remove calls below change these lists.
			addList = new ArrayList<String>(updateList); 
			removeList = new ArrayList<String>(originTimeIdList);
			equalList = new ArrayList<String>();
			for (String string : updateList) {
				if (originTimeIdList.contains(string)) {
					equalList.add(string);
					removeList.remove(string);
					addList.remove(string);
				}
			} 
			log.debug("初始化更新信息 完毕");
			for (String string : equalList) {//先处理更新步骤信息
				// Each equal id must have a UserDataBean in the scene and a step in the new
				// script. Only name, default value and description are refreshed.
				userDataBean = (UserDataBean) bean.getAllUserDataBeanMap().get(string);
				csvBean = (TCDCsvBean) tcdScriptInfo.getAllTCDCsvBeanMap().get(string);
				userDataBean.setDefaultValue(csvBean.getLabelValue());
				userDataBean.setDescribe(csvBean.getDescription());
				userDataBean.setName(csvBean.getLabelName());
				log.debug("更新的栏位 " + string +"\t" + csvBean.getLabelName());
			}
			for (String string : addList) {//处理新增的步骤信息
				csvBean = (TCDCsvBean) tcdScriptInfo.getAllTCDCsvBeanMap().get(string);
				// Each added step gets one DataBean for its label value, plus one per entry of its
				// getDefaultValue list. All of them are listed in a new UserDataBean whose id
				// equals the step id, so later diffs match it again.
				dataBean = new DataBean();
				dataBean.setTimeId(IdGenerator.nextId()+"");
				dataBean.setUserDataBeanTimeId(csvBean.getTimeId());
				dataBean.setDataValueType(DataBean.RBT_INNER_TYPE);
				dataBean.setDataValue(csvBean.getLabelValue());
				bean.getAllDataBeanMap().put(dataBean.getTimeId(), dataBean);
				
				userDataBean = new UserDataBean();
				userDataBean.setTimeId(csvBean.getTimeId());
				userDataBean.setItemTimeId(tcdScriptInfo.getImageItemId());
				userDataBean.setScriptTimeId(tcdScriptInfo.getTimeId());
				userDataBean.setName(csvBean.getLabelName());
				userDataBean.setDefaultValue(csvBean.getLabelValue());
				userDataBean.setDescribe(csvBean.getDescription());
				userDataBean.setMorS(false);
				userDataBean.setInputParameter(false);
				userDataBean.setDataTimeIdList(new ArrayList<String>());
				userDataBean.getDataTimeIdList().add(dataBean.getTimeId());
				for (String s : (List<String>)csvBean.getDefaultValue()) {
					dataBean = new DataBean();
					dataBean.setTimeId(IdGenerator.nextId()+"");
					dataBean.setUserDataBeanTimeId(csvBean.getTimeId());
					dataBean.setDataValueType(DataBean.RBT_INNER_TYPE);
					dataBean.setDataValue(s);
					bean.getAllDataBeanMap().put(dataBean.getTimeId(), dataBean);
					userDataBean.getDataTimeIdList().add(dataBean.getTimeId());
				}
				bean.getAllUserDataBeanMap().put(userDataBean.getTimeId(), userDataBean);
				log.debug("加入新的栏位 " + string);
			}
			for (String string : removeList) {//处理删除的栏位和数据
				// Everything in the scene that refers to a removed step id is deleted:
				// restrictions, parameter relations, group and combine configs and data beans,
				// then the UserDataBean itself.
				bean.deleteRestrictionContains(string);
				bean.deleteParameterRelationContains(string);
				bean.deleteGroupConfigContains(string);
				bean.deleteCombineConfigContains(string);
				bean.deleteDataBeansContains(string);
				bean.deleteUserDataBeanContains(string);
			}
			// The scene's update type is set to 1 and each scene is saved to its own file here;
			// the binding set is saved by the caller.
			bean.getAllTCDScriptInfoMap().put(tcdScriptInfo.getTimeId(), tcdScriptInfo);// 已存在则更新，不存在则加入
			bean.setUpdateType(1);
			fileService.saveObject(WorkspaceHelper.getSceneFileByBean(bean,scriptBandingInfo), bean);
			log.debug("场景处理完毕 " + bean.getTimeId());
		}
	}
	/**
	 * 过滤场景
	 * @param scenePaths 场景的文件路径列表
	 * @param item 要过滤的ITEM
	 * @return
	 */
	protected List<SceneBean> filterScenesByItem(List<String> scenePaths, TCDImageItem item) {
		List<SceneBean> list = new ArrayList<SceneBean>();
		
		SceneBean bean = null;
		for (String string : scenePaths) {
			// Loads each scene file and keeps those whose item sequence contains the item's time
			// id; an empty path list gives an empty result.
			bean = (SceneBean) fileService.loadObject(new File(string));
			String filterText = item.getTimeId();
			if (bean.getItemSequenceList().contains(filterText)) {
				list.add(bean);
			}
		}
		return list;
	}

	/**
	 * Replaces the script's steps with clones in sequence order, each with a new time id. A step
	 * whose clone throws is printed and left out.
	 */
	@SuppressWarnings("unchecked")
	protected void cloneCsvBeans(TCDScriptInfo componentInfo) {
		List<TCDCsvBean> list = new ArrayList<TCDCsvBean>();
		TCDCsvBean tcdCsvBean = null;
		for (TCDCsvBean bean : (List<TCDCsvBean>) componentInfo.getAllTCDCsvBeanListBySequence()) {
			try {
				tcdCsvBean = bean.clone();
				tcdCsvBean.setTimeId(IdGenerator.nextId()+"");
				list.add(tcdCsvBean);
			} catch (CloneNotSupportedException e) { e.printStackTrace(); }
		}
		componentInfo.setAllTCDCsvBeanMap(list);
	}
	
	

	/**
	 * Writes the rows to a uniquely named CSV in the temp directory and returns that file's
	 * relative URL under the project from slot 1. It returns null when the export reports failure,
	 * and callers rebuild the file path and delete the file.
	 */
	public String exportCsvBeanAction(List list) {
		String path = null;
		// concat binds to the empty literal first, so the name is the next id followed by ".csv".
		String fileName = IdGenerator.nextId()+"".concat(".csv");
		path = WorkspaceHelper.tempFileDir;
		path = path.concat(File.separator).concat(fileName);
		String projectIdText = this.getSessionAttr(1) + "";
		if( !csvFileService.exportCsvFile(list, new File(path))) {
			return null;
		} 
		path = WorkspaceHelper.getRelativeTempFileUrl(projectIdText).concat(fileName);	
		return path;
	}

	/**
	 * Saves the uploaded bytes to a temp CSV, parses it, deletes the file and returns view rows
	 * numbered from 1. Any exception returns null.
	 */
	public List importCSVFileAction(byte[] data) {
		String path = null;
		String tempFileName = IdGenerator.nextId()+"".concat(".csv");
		path = WorkspaceHelper.tempFileDir;
		path = path.concat(File.separator).concat(tempFileName);
		List list = null;
		try {
			fileService.saveBytes(data, new File(path));
			list = csvFileService.readCsvList(new File(path));
		} catch (Exception e) { 
			e.printStackTrace(); 
			return null;
		}
		this.fileService.deleteFile(path);
		return this.toCsvBeanVos(list);
	}

	/**
	 * Copies parsed steps to view rows numbered from 1 in the order they were read.
	 */
	@SuppressWarnings("unchecked")
	private List toCsvBeanVos(List list) {
		List csvBeanVos = new ArrayList();
		TCDCsvBeanVo vo = null;
		int c = 1;
		for (TCDCsvBean bean : (List<TCDCsvBean>)list) {
			vo = new TCDCsvBeanVo();
			vo.setTimeId(bean.getTimeId());
			vo.setLabelName(bean.getLabelName());
			vo.setLabelValue(bean.getLabelValue());
			vo.setDescription(bean.getDescription());
			vo.setIndex(c++);
			csvBeanVos.add(vo);
		}
		return csvBeanVos;
	}
	
}
