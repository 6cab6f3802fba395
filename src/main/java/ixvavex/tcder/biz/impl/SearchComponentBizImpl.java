/*
 * Searches a project's workspace for a keyword and builds a result tree with four groups, matching
 * at a different level in each: image name ("imageBean"), scene name ("sceneBean"), component name
 * ("component") and user-data name ("label"). Each group nests requirement → image → scene →
 * component → user-data nodes, stops at its own level, and keeps only branches that contain a
 * match. search stores the full tree in session attribute 10 and returns a copy holding only the
 * group nodes. The other public methods need that stored tree: they find a node by the timeId
 * string assigned during the search, starting from the group at groupIndex, and read the objects
 * held on that node and its ancestors. backToMainFlow clears the stored tree.
 */
package ixvavex.tcder.biz.impl;

import com.ixvavex.manualtest.dao.module.Requirement;
import com.lormeria.cbod.servlet.SessionConfigListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import com.ralrivo.tc.lang.LanguageBundle;
import ixvavex.tcder.bean.DataBean;
import ixvavex.tcder.bean.ResultTreeNode;
import ixvavex.tcder.bean.SceneBean;
import ixvavex.tcder.bean.ScriptBandingInfo;
import ixvavex.tcder.bean.TCDCsvBean;
import ixvavex.tcder.bean.TCDScriptInfo;
import ixvavex.tcder.bean.UserDataBean;
import ixvavex.tcder.bean.image.TCDImageBean;
import ixvavex.tcder.bean.image.TCDImageItem;
import ixvavex.tcder.bean.image.TCDImagePath;
import ixvavex.tcder.bean.image.vo.TCDCsvBeanVo;
import ixvavex.tcder.bean.image.vo.TCDImageBeanVo;
import ixvavex.tcder.bean.image.vo.TCDImagePathVo;
import ixvavex.tcder.bean.vo.scene.DataBeanVo;
import ixvavex.tcder.bean.vo.scene.TCDSceneImageItemVo;
import ixvavex.tcder.biz.SearchService;
import ixvavex.tcder.dao.RequirementDao;
import ixvavex.tcder.factory.DataAccessProvider;
import ixvavex.tcder.factory.ServiceFactory2;
import ixvavex.tcder.store.ObjectFileStore;
import ixvavex.tcder.store.SpreadsheetAccess;
import ixvavex.tcder.util.CommonUtils;
import ixvavex.tcder.util.IdGenerator;
import ixvavex.tcder.util.WorkspaceHelper;

public class SearchComponentBizImpl extends BaseBizImpl implements SearchService {

	/**
	 * The logger is created with RequirementOperBizImpl's class, so this class's messages are
	 * logged under that category.
	 */
	private final static Logger logger = Logger
			.getLogger(RequirementOperBizImpl.class);
	
	/**
	 * Deserializes stored objects (script-binding info, scenes) and loads raw file bytes for the
	 * image and export methods.
	 */
	private ObjectFileStore fileStore;
	private RequirementDao requirementDao;
	/**
	 * Writes the temporary spreadsheet and CSV files that the download actions return URLs for.
	 */
	private SpreadsheetAccess dataExporter;
	
	public SearchComponentBizImpl() {
		this.fileStore = DataAccessProvider.getInstance().getFileStore();
		this.requirementDao = ServiceFactory2.getInstance().createBeanPool();
		this.dataExporter = DataAccessProvider.getInstance().getSheetAccess();
	}
	
	/**
	 * Each flag turns one group on; when it is off, the group gets an empty type string, so no
	 * level matches and the group ends with zero children, shown as "(0)". An empty keyword
	 * matches every name at an enabled level, because every string contains "". The workspace is
	 * scanned once per group, so four times per call.
	 */
	public ResultTreeNode search(String keyword,boolean isSearchBd, boolean isSearchSc,boolean isSearchComp,boolean isSearchLabel,int projectId) {
		// Session attribute 11 holds the language id that every translated node name in this class
		// is built with.
		String languageId = (String)this.getSessionAttr(11);
		ResultTreeNode finalResult = new ResultTreeNode();
		finalResult.setName(LanguageBundle.translate("searchComponent.searchResult", languageId));
		finalResult.setTargetState("DEFULT_STATE");
		File workSpaceDirFile = new File(WorkspaceHelper.workspaceDir);
		int userId = (Integer)this.getSessionAttr(1);
		
		
		//分组：搜索场景
		ResultTreeNode searchBandRoot = buildGroupNodes(workSpaceDirFile,projectId,userId,keyword,isSearchBd?"imageBean":"",0);
		searchBandRoot.setName(LanguageBundle.translate("searchComponent.sceneSetResult", languageId)+"("+searchBandRoot.getChildCount()+")");
		searchBandRoot.setTargetState("DEFULT_STATE");
		// These timeIds are the keys that findNodeByTimeId later matches, so every node that can
		// be looked up must get a unique one.
		searchBandRoot.setTimeId(IdGenerator.nextTimeId()+"");
		// The group index must equal the position at which the group is added to finalResult,
		// because the lookup methods fetch a group with getChildren().get(groupIndex).
		searchBandRoot.setGroupIndex(0);
		finalResult.add(searchBandRoot);
		
		//分组：搜索景
		ResultTreeNode searchSceneRoot = buildGroupNodes(workSpaceDirFile,projectId,userId,keyword,isSearchSc?"sceneBean":"",1);
		searchSceneRoot.setName(LanguageBundle.translate("searchComponent.sceneResult", languageId)+"("+searchSceneRoot.getChildCount()+")");
		searchSceneRoot.setTimeId(IdGenerator.nextTimeId()+"");
		searchSceneRoot.setTargetState("DEFULT_STATE");
		searchSceneRoot.setGroupIndex(1);
		finalResult.add(searchSceneRoot);
		
		//分组：搜索组件
		ResultTreeNode searchCompRoot = buildGroupNodes(workSpaceDirFile,projectId,userId,keyword,isSearchComp?"component":"",2);
		searchCompRoot.setName(LanguageBundle.translate("searchComponent.componentResult", languageId)+"("+searchCompRoot.getChildCount()+")");
		searchCompRoot.setTargetState("DEFULT_STATE");
		searchCompRoot.setTimeId(IdGenerator.nextTimeId()+"");
		searchCompRoot.setGroupIndex(2);
		finalResult.add(searchCompRoot);
		
		//分组：搜索检测项
		ResultTreeNode searchDataRoot = buildGroupNodes(workSpaceDirFile,projectId,userId,keyword,isSearchLabel?"label":"",3);
		searchDataRoot.setName(LanguageBundle.translate("searchComponent.testItem", languageId)+"("+searchDataRoot.getChildCount()+")");
		searchDataRoot.setTargetState("DEFULT_STATE");
		searchDataRoot.setTimeId(IdGenerator.nextTimeId()+"");
		searchDataRoot.setGroupIndex(3);
		finalResult.add(searchDataRoot);
		
		//完整结果树存入会话，返回只含分组节点的副本
		this.setSessionAttr(10, finalResult);
		// Only the root and its four group nodes reach the caller; deeper nodes are fetched later
		// through getChildrenByParentId.
		return copyNodeTree(finalResult);
	}
	
	/**
	 * Returns the live child list from the session tree, not a copy, so changes the caller makes
	 * to it change the stored tree. If parentId is not found under the group, findNodeByTimeId
	 * returns null and the getChildren call throws.
	 */
	public List getChildrenByParentId(int groupIndex,String parentId){
		ResultTreeNode targetNode = this.findNodeByTimeId(parentId,(ResultTreeNode)((ResultTreeNode)this.getSessionAttr(10)).getChildren().get(groupIndex));
		return targetNode.getChildren();
	}
	
	
	/**
	 * The id must be the timeId of a requirement node, because only those nodes hold a
	 * ScriptBandingInfo. Each image URL is the requirement's type URL followed by the image's own
	 * timeId, "_" and its name; for example, timeId "123" and name "a.png" give sbiPath +
	 * "123_a.png". Returns null when the requirement can no longer be found.
	 */
	public Map searchReqInfoById(String id,int groupIndex) {
		ResultTreeNode baseRoot = (ResultTreeNode)this.getSessionAttr(10);
		ResultTreeNode groupnode = (ResultTreeNode)baseRoot.getChildren().get(groupIndex);
		Map finalResult = new HashMap();
		Requirement req = null;
		List imageList = new ArrayList();
		//根据timeId查询目标Node
		ResultTreeNode targetReqNode = this.findNodeByTimeId(id,groupnode);
		System.out.println(targetReqNode.getUserObject());
		ScriptBandingInfo info = (ScriptBandingInfo)targetReqNode.getUserObject();
		
		req = requirementDao.findRequirement(info.getProjectId(), info.getRequirementId());
		if(req==null){
			return null;
		}
		//返回查询结果给UI
		TCDImageBeanVo vo = null;
		TCDImageBean bean = null;
		String sbiPath = WorkspaceHelper.getTypeUrl(1, info);
		// These children are image nodes in every group, since buildImageNode always stores the
		// TCDImageBean as the node's user object.
		for(ResultTreeNode node:((List<ResultTreeNode>)targetReqNode.getChildren())){
			bean = (TCDImageBean)node.getUserObject();
			vo = new TCDImageBeanVo();
			vo.setAddTime(bean.getAddTime());
			vo.setImageName(bean.getImageName());
			vo.setTimeId(bean.getTimeId());
			vo.setVkdOrVsdImageUrl(sbiPath.concat(bean.getTimeId().concat("_").concat(bean.getImageName())));
			imageList.add(vo);
		}
		finalResult.put("req", req);
		finalResult.put("imageList", imageList);
		finalResult.put("groupIndex",targetReqNode.getGroupIndex());
		finalResult.put("timeId", targetReqNode.getTimeId());
		return finalResult;
	}
	
	
	//按timeId在子树中递归查找节点
	private ResultTreeNode findNodeByTimeId(String timeId,ResultTreeNode parent){
		System.out.println(parent.getName());
		if(parent.getTimeId().equals(timeId)){
			return parent;
		}
		ResultTreeNode targetNode = null;
		for(ResultTreeNode child : (List<ResultTreeNode>)parent.getChildren()){
			if(!child.getTimeId().equals(timeId)){
				continue;
			}
			targetNode = child;
			if(targetNode!=null){
				break;
			}
		}
		// The recursion runs only when no direct child matched, so the direct-child scan above
		// decides first.
		if(targetNode == null){
			for(ResultTreeNode child : (List<ResultTreeNode>)parent.getChildren()){
				if(child.getChildren() == null){
					continue;
				}
				targetNode = findNodeByTimeId(timeId,child);
				if(targetNode!=null){
					break;
				}
			}
		}
		return targetNode;
	}
	
	/**
	 * The copy keeps only names, states, ids, types and group indices, so no stored beans are sent
	 * with it. A group that has results gets an empty child list, while an empty group keeps
	 * whatever child list a new ResultTreeNode starts with.
	 */
	private ResultTreeNode copyNodeTree(ResultTreeNode target){
		ResultTreeNode finalResult = new ResultTreeNode();
		finalResult.setName(target.getName());
		finalResult.setTargetState(target.getTargetState());
		ResultTreeNode copyNode = null;
		for(ResultTreeNode child:(List<ResultTreeNode>)target.getChildren()){
			copyNode = new ResultTreeNode();
			copyNode.setName(child.getName());
			copyNode.setGroupIndex(child.getGroupIndex());
			copyNode.setTargetState(child.getTargetState());
			copyNode.setTimeId(child.getTimeId());
			copyNode.setType(child.getType());
			if(child.getChildCount() > 0){
				copyNode.setChildren(new ArrayList());
			}
			finalResult.add(copyNode);
		}
		return finalResult;
	}
	
	/**
	 * Every requirement that yields a non-null node becomes a REQ_STATE child with a new timeId.
	 * The returned parent's name, state, timeId and group index are left for search to set.
	 */
	protected ResultTreeNode buildGroupNodes(File workSpaceDirFile, int projectId,
			int userId,String key,String type,int groupIndex){
		ResultTreeNode parent = new ResultTreeNode(); 
		ResultTreeNode temp = null;
		List<ScriptBandingInfo> infos = listScriptBandInfos(workSpaceDirFile, projectId, userId);
		for(ScriptBandingInfo info:infos){
			temp = this.buildRequirementNode(type,key,info,groupIndex);
			if(temp != null){
				temp.setTargetState("REQ_STATE");
				temp.setGroupIndex(groupIndex);
				temp.setTimeId(IdGenerator.nextTimeId()+"");
				parent.add(temp);
			}
		}
		return parent;
	}
	
	/**
	 * Returns the binding info from each qualifying project subdirectory that has a
	 * scriptBandInfo.xml file; a file whose load returns null is skipped.
	 */
	protected List listScriptBandInfos(File workSpaceFile,
			int projectId, int userId) {
		List returnList = new ArrayList();
		ScriptBandingInfo sbf = null;
		String SBIFileName = "scriptBandInfo.xml";
		// Only the project's workspace subdirectories are read: WorkspaceHelper names them
		// "<connectType>_<projectId>_<requirementId>", so project 5 matches "1_5_12" but not "1_15_12".
		String infix = "_" + projectId + "_";
		for (File subFile : workSpaceFile.listFiles()) {
			if (subFile.exists() && (!subFile.isFile())
					&& subFile.getName().replaceFirst("^[^_]*", "").startsWith(infix)) {
				String filePath = subFile.getAbsolutePath() + "//"
						+ SBIFileName;
				File temFile = new File(filePath);
				if (temFile.exists()) {
					logger.debug("Add SBI File : "
							+ subFile.getAbsoluteFile());
					sbf = (ScriptBandingInfo) fileStore
							.loadObject(temFile.getAbsolutePath());
					if(sbf != null){
						returnList.add(sbf);
					}
				}
			}
		}
		return returnList;
	}
	
	/**
	 * Keeps a requirement node only if at least one image under it yields a node and the
	 * requirement still exists. The child count is checked first, so requirements with no match
	 * cause no DAO lookup. The node's name is the requirement name followed by a translated
	 * suffix.
	 */
	protected ResultTreeNode buildRequirementNode(String type,String key,ScriptBandingInfo info,int groupIndex){
		ResultTreeNode returnNode = new ResultTreeNode(); 
		ResultTreeNode temp = null;
		List addTCDImageBeans = info.getAddTCDImageBeanList();
		String languageId = (String)this.getSessionAttr(11);
		for(Object obj:addTCDImageBeans){
			temp = this.buildImageNode(type,key,info,(TCDImageBean)obj,groupIndex);
			if(temp!=null){
				temp.setTargetState("IMAGE_STATE");
				temp.setGroupIndex(groupIndex);
				// This timeId replaces any that buildImageNode set, so the stored tree uses the
				// one assigned here; the same holds for the scene and component levels below.
				temp.setTimeId(IdGenerator.nextTimeId()+"");
				returnNode.add(temp);
			}
		}
		if(returnNode.getChildCount() == 0){
			return null;
		}
		Requirement req = requirementDao.findRequirement(info.getProjectId(), info.getRequirementId());
		if(req==null){
			return null;
		}
		returnNode.setName(req.getName()+LanguageBundle.translate("searchComponent.req", languageId));
		returnNode.setUserObject(info);
		return returnNode;
	}
	
	/**
	 * For "imageBean" the image itself is the leaf, matched by name. Any other type loads every
	 * scene found on the image's paths and keeps the image only if some scene yields a node. For
	 * example, key "Log" matches the image name "login.png".
	 */
	protected ResultTreeNode buildImageNode(String type,String key,ScriptBandingInfo info,TCDImageBean bean,int groupIndex){
		ResultTreeNode returnNode = new ResultTreeNode(); 
		String languageId = (String)this.getSessionAttr(11);
		ResultTreeNode temp = null;
		List sceneBeanList = null;
		// The name and the key are both lowercased, so matching ignores case.
		if(type.equals("imageBean")){
			if(bean.getImageName().toLowerCase().contains(key.toLowerCase())){
				temp = new ResultTreeNode();
				temp.setName(bean.getImageName()+LanguageBundle.translate("searchComponent.sceneSet", languageId));
				temp.setUserObject(bean);
				temp.setTimeId(IdGenerator.nextTimeId()+"");
				return temp;
			}else{
				return null;
			}
		}else{
			//加载该图对应的景并逐个查找
			sceneBeanList = this.loadSceneBeans(WorkspaceHelper.getImagePaths(bean, info));
			for(Object o:sceneBeanList){
				temp = this.buildSceneNode(type,key,info,bean,(SceneBean)o,groupIndex);
				if(temp!=null){
					temp.setTargetState("SCENE_STATE");
					temp.setGroupIndex(groupIndex);
					temp.setTimeId(IdGenerator.nextTimeId()+"");
					returnNode.add(temp);
				}
			}
			if(returnNode.getChildCount()==0){
				return null;
			}
			returnNode.setName(bean.getImageName()+LanguageBundle.translate("searchComponent.sceneSet", languageId));
			returnNode.setUserObject(bean);
			return returnNode;
		}
	}
	
	/**
	 * For "sceneBean" the scene name is matched and the scene is a leaf. Otherwise the scene's
	 * script infos, taken in item-sequence order, are searched one level deeper, and the scene is
	 * kept only if a component node results.
	 */
	protected ResultTreeNode buildSceneNode(String type,String key,ScriptBandingInfo info,TCDImageBean bean,SceneBean scene,int groupIndex){
		String languageId = (String)this.getSessionAttr(11);
		ResultTreeNode returnNode = new ResultTreeNode();
		ResultTreeNode temp = null;
		if(type.equals("sceneBean")){
			if(scene.getName().toLowerCase().contains(key.toLowerCase())){
				temp = new ResultTreeNode();
				temp.setName(scene.getName()+LanguageBundle.translate("searchComponent.scene", languageId));
				temp.setUserObject(scene);
				temp.setTimeId(IdGenerator.nextTimeId()+"");
				return temp;
			}else{
				return null;
			}
		}else{
			List allTCDScriptInfo = scene
			.getAllTCDScriptInfoListByTCDImageItemIdList(scene.getItemSequenceList());
			for (Object o : allTCDScriptInfo) {
				temp = this.buildComponentNode(type,key, info, bean, scene,(TCDScriptInfo) o,groupIndex);
				if (temp != null) {
					temp.setTargetState("COMP_STATE");
					temp.setGroupIndex(groupIndex);
					temp.setTimeId(IdGenerator.nextTimeId()+"");
					returnNode.add(temp);
				}
			}
			if(returnNode.getChildCount()==0){
				return null;
			}
			returnNode.setName(scene.getName()+LanguageBundle.translate("searchComponent.scene", languageId));
			returnNode.setUserObject(scene);
			return returnNode;
		}
	}

	/**
	 * For "component" a leaf is returned without a timeId, and the caller at the scene level
	 * assigns one. Otherwise the node's children are the user-data beans attached to the script's
	 * image item. These data nodes get their timeId from buildDataNode, because this loop sets
	 * none.
	 */
	private ResultTreeNode buildComponentNode(String type,String key,ScriptBandingInfo info,
			TCDImageBean bean,SceneBean scene,TCDScriptInfo script,int groupIndex) {
		String languageId = (String)this.getSessionAttr(11);
		ResultTreeNode returnNode = new ResultTreeNode();
		ResultTreeNode temp = null;
		if(type.equals("component")){
			if(script.getComponentName().toLowerCase().contains(key.toLowerCase())){
				temp = new ResultTreeNode();
				temp.setName(script.getComponentName()+LanguageBundle.translate("searchComponent.compoent", languageId));
				temp.setUserObject(script);
				return temp;
			}else{
				return null;
			}
		}else{
			List userDataBeans = scene.getAllUserDataBeanListByTCDImageItem(script
					.getImageItemId());
			for (Object obj : userDataBeans) {
				temp = this.buildDataNode(type,key, info, bean, scene, script,
						(UserDataBean) obj,groupIndex);
				if (temp != null) {
					temp.setTargetState("UDB_STATE");
					temp.setGroupIndex(groupIndex);
					returnNode.add(temp);
				}
			}
			if(returnNode.getChildCount()==0){
				return null;
			}
			returnNode.setName(script.getComponentName()+LanguageBundle.translate("searchComponent.compoent", languageId));
			returnNode.setUserObject(script);
			return returnNode;
		}
	}

	/**
	 * Only the "label" type can produce a node. For any other type that gets this far, which is
	 * only the empty type of a disabled group, it returns null, and so every ancestor branch is
	 * dropped.
	 */
	protected ResultTreeNode buildDataNode(String type,String key,ScriptBandingInfo info, TCDImageBean bean,
			SceneBean scene, TCDScriptInfo script,UserDataBean udb,int groupIndex) {
		ResultTreeNode returnNode = null;
		String languageId = (String)this.getSessionAttr(11);
		if(type.equals("label")){
			if(udb.getName().toLowerCase().contains(key.toLowerCase())){
				returnNode = new ResultTreeNode();
				returnNode.setTargetState("UDB_STATE");
				returnNode.setName(udb.getName()+LanguageBundle.translate("searchComponent.testItem", languageId));
				returnNode.setUserObject(udb);
				returnNode.setTimeId(IdGenerator.nextTimeId()+"");
				return returnNode;
			}else{
				return null;
			}
		}
		return returnNode;
	}

	/**
	 * Each path is loaded as a SceneBean, and paths whose load returns null are skipped.
	 */
	private List loadSceneBeans(List sceneBeanPaths) {
		List returnList = new ArrayList();
		SceneBean temp = null;
		for (Object o : sceneBeanPaths) {
			temp = (SceneBean) fileStore
					.loadObject((String) o);
			if (temp != null) {
				returnList.add(temp);
			}
		}
		return returnList;
	}
	
	/**
	 * parentTimeId is a requirement node's tree timeId, but timeId here is the image bean's own
	 * timeId (the one searchReqInfoById returns in each image VO), used as a key into the binding
	 * info's image map. Returns the bytes of the image's vkd file.
	 */
	public byte[] getImageDataById(String parentTimeId,String timeId,int groupIndex){
		ResultTreeNode baseRoot = (ResultTreeNode)this.getSessionAttr(10);
		ResultTreeNode groupnode = (ResultTreeNode)baseRoot.getChildren().get(groupIndex);
		ResultTreeNode targetReqNode = this.findNodeByTimeId(parentTimeId,groupnode);
		ScriptBandingInfo info = (ScriptBandingInfo)targetReqNode.getUserObject();
		TCDImageBean bean = info.getAddTCDImageBeanMap().get(timeId);
		File vkdFile = new File(WorkspaceHelper.getVkdFilePath(info, bean));
		return this.fileStore.loadBytes(vkdFile);
	}
	
	/**
	 * timeId is the tree timeId of an image node, and its parent requirement node supplies the
	 * binding info used to resolve scene file paths. The map holds the group index, the node's
	 * timeId, a root VO carrying the image name, and one VO per image path.
	 */
	public Map searchImageInfoById(String timeId,int groupIndex){
		Map result = new HashMap();
		ResultTreeNode baseRoot = (ResultTreeNode)this.getSessionAttr(10);
		ResultTreeNode groupnode = (ResultTreeNode)baseRoot.getChildren().get(groupIndex);
		ResultTreeNode targetImageNode = this.findNodeByTimeId(timeId,groupnode);
		TCDImagePathVo rootTCDImage = null;
		TCDImageBean bean = null;
		List imagePathVos = null;
		ResultTreeNode reqNode = targetImageNode.getParentNode();
		if(targetImageNode != null){
			System.out.println(targetImageNode.getUserObject());
			bean = (TCDImageBean)targetImageNode.getUserObject();
			imagePathVos = this.buildImagePathVos(bean,(ScriptBandingInfo)reqNode.getUserObject());
			rootTCDImage = new TCDImagePathVo();
			rootTCDImage.setSceneName(bean.getImageName());
		}
		result.put("groupIndex", targetImageNode.getGroupIndex());
		result.put("nodeTimeId", targetImageNode.getTimeId());
		result.put("rootNode", rootTCDImage);
		result.put("children", imagePathVos);
		return result;
	}

	/**
	 * Each path VO starts with defaults: not existing, RBT value 0 and the fourth entry of the
	 * update type names. These are replaced by the loaded scene's values only when its file exists
	 * and loads. Each unbanded image item is listed as "[<type text>]<item text>".
	 */
	private List buildImagePathVos(TCDImageBean bean,
			ScriptBandingInfo scriptInfo) {
		List imagePathList = new ArrayList();
		TCDImagePathVo vo = null;
		String scenePath = null;
		SceneBean tcdScene = null;
		List pathList = bean.getAllTCDImagePathList();
		String languageId = (String)this.getSessionAttr(11);
		TCDImageItem item = null;
		String imageItemText = null; 
		for (Object o : pathList) {
			TCDImagePath path = (TCDImagePath) o;
			vo = new TCDImagePathVo();
			vo.setCycle(path.isCycle());
			vo
					.setSceneName(path.getSceneName());
			vo.setSceneRBTValue(0f);
			vo.setSceneType(SceneBean
					.getUpdateTypeNames(languageId)[3]);
			vo.setTimeId(path.getTimeId());
			vo.setExist(false);
			vo.setItemSequenceList(path.getItemSequenceList());
			vo.setLineSequenceList(path.getLineSequenceList());
			scenePath = WorkspaceHelper.getSceneFilePath(path, scriptInfo);
			logger.info("find scene = " + scenePath);
			tcdScene = null;
			if (CommonUtils.fileExistsAt(scenePath)) {
				tcdScene = (SceneBean) fileStore.loadObject(scenePath);
				if (tcdScene != null) {
					vo.setExist(true);
					vo.setSceneType(tcdScene.getUpdateTypeName(languageId));
					vo.setSceneName(tcdScene.getName());
					vo.setSceneRBTValue(tcdScene.getCurrentRBT());
				}
			}
			
			vo.setFillFull(bean.isTCDImagePathBanded(path));
			List unbandedImageItems = bean.getAllunBandedTCDImageItem(path);

			for (Object unbandedImageItem : unbandedImageItems) {
				item = (TCDImageItem) unbandedImageItem;
				imageItemText = "["+item.getTypeToString(languageId)+"]"+item.getText();
				vo.getNeedFileImageItemList().add(imageItemText);
			}

			imagePathList.add(vo);
		}
		return imagePathList;
	}
	
	/**
	 * Same result as getImageDataById, but it takes the image node's tree timeId and gets the
	 * binding info from the node's parent. Returns null when the node is not found.
	 */
	public byte[] getSceneImageById(String timeId,int groupIndex){
		ResultTreeNode baseRoot = (ResultTreeNode)this.getSessionAttr(10);
		ResultTreeNode groupnode = (ResultTreeNode)baseRoot.getChildren().get(groupIndex);
		ResultTreeNode targetImageNode = this.findNodeByTimeId(timeId,groupnode);
		TCDImageBean bean = null;
		ScriptBandingInfo sbi = null;
		if(targetImageNode != null){
			bean = (TCDImageBean)targetImageNode.getUserObject();
			sbi = (ScriptBandingInfo)targetImageNode.getParentNode().getUserObject();
			File vkdFile = new File(WorkspaceHelper.getVkdFilePath(sbi, bean));
			return this.fileStore.loadBytes(vkdFile);
		}
		return null;
	}
	
	/**
	 * timeId must be a scene node's. Items are listed in the scene's item-sequence order and
	 * numbered from 1, so three items get 1, 2 and 3. The image data comes from the vkd file of
	 * the parent image node, and the grandparent requirement node supplies the binding info for
	 * its path.
	 */
	public Map searchSceneInfoById(String timeId,int groupIndex){
		Map result = new HashMap();
		ResultTreeNode baseRoot = (ResultTreeNode)this.getSessionAttr(10);
		ResultTreeNode groupnode = (ResultTreeNode)baseRoot.getChildren().get(groupIndex);
		ResultTreeNode targetNode = this.findNodeByTimeId(timeId,groupnode);
		List itemList = new ArrayList();
		TCDSceneImageItemVo vo = null;
		if(targetNode !=null){
			SceneBean sBean = (SceneBean)targetNode.getUserObject();
			int counter = 0;
			TCDImageItem item = null;
			for(String timeItemId : (List<String>)sBean.getItemSequenceList()){
				item = (TCDImageItem)sBean.getAllTCDImageItemMap().get(timeItemId);
				vo = new TCDSceneImageItemVo();
				vo.setImageItemText(item.getText());
				vo.setDescription("");
				counter++;
				vo.setIndex(counter);
				vo.setImageItemTimeId(item.getTimeId());
				itemList.add(vo);
			}
		}
		ResultTreeNode imageNode = targetNode.getParentNode();
		TCDImageBean imageBean = (TCDImageBean)imageNode.getUserObject();
		ScriptBandingInfo sbi = (ScriptBandingInfo)imageNode.getParentNode().getUserObject();
		File vkdFile = new File(WorkspaceHelper.getVkdFilePath(sbi, imageBean));
		byte[] imageData = this.fileStore.loadBytes(vkdFile);
		result.put("data", imageData);
		result.put("itemList", itemList);
		return result;
	}
	
	/**
	 * timeId must be a component node's. CSV rows are numbered from 1 in sequence order. A CSV
	 * export is then written, read back as bytes into "exportData" and deleted, so the temporary
	 * file is only used for the length of this call.
	 */
	public Map searchComponentInfoById(String timeId,int groupIndex){
		Map result = new HashMap();
		ResultTreeNode baseRoot = (ResultTreeNode)this.getSessionAttr(10);
		ResultTreeNode groupnode = (ResultTreeNode)baseRoot.getChildren().get(groupIndex);
		ResultTreeNode targetNode = this.findNodeByTimeId(timeId,groupnode);

		ResultTreeNode sceneNode = targetNode.getParentNode();
		TCDScriptInfo tsi = (TCDScriptInfo)targetNode.getUserObject();
		List dataBeans = tsi.getAllTCDCsvBeanListBySequence();
		List dataBeanVos = new ArrayList();
		int counter = 1;
		TCDCsvBeanVo vo = null;
		for(Object obj : dataBeans){
			TCDCsvBean db = (TCDCsvBean)obj;
			vo = new TCDCsvBeanVo();
			vo.setIndex(counter++);
			vo.setLabelName(db.getLabelName());
			vo.setTimeId(db.getTimeId());
			vo.setDescription(db.getDescription());
			vo.setLabelValue(db.getLabelValue());
			dataBeanVos.add(vo);
		}
		
		result.put("csvList", dataBeanVos);
		result.put("nodeTimeId", targetNode.getTimeId());
		result.put("groupIndex", targetNode.getGroupIndex());
		
		result.put("name", tsi.getComponentName());
		String exportPath = this.clickDownloadCSVButtonAction(timeId,groupIndex);
		// The substring assumes the URL starts with the context path; with context path "/app" and
		// URL "/app/tmp/9.csv", the file path is realPath + "/tmp/9.csv".
		if(exportPath != null){
			// The returned access URL, less the context path, is resolved against the web
			// application's real path to get a file path.
			exportPath = SessionConfigListener.realPath.concat(exportPath.substring(WorkspaceHelper.contextPath.length()));
			byte[] data = this.fileStore.loadBytesFromPath(exportPath);
			result.put("exportData", data);
			this.deleteFile(exportPath);
		}
		return result;
	}
	
	/**
	 * timeId must be a user-data node's. Its parent is the component node and its grandparent is
	 * the scene node, whose data-bean map resolves each id in the bean's list in list order,
	 * numbered from 1. The exported sheet is read back into "exportData" and then deleted, as in
	 * searchComponentInfoById.
	 */
	public Map searchDataInfoById(String timeId,int groupIndex){
		Map result = new HashMap();
		ResultTreeNode baseRoot = (ResultTreeNode)this.getSessionAttr(10);
		ResultTreeNode groupnode = (ResultTreeNode)baseRoot.getChildren().get(groupIndex);
		ResultTreeNode targetNode = this.findNodeByTimeId(timeId,groupnode);
		ResultTreeNode compNode = targetNode.getParentNode();
		ResultTreeNode sceneNode = compNode.getParentNode();
		UserDataBean udb = (UserDataBean)targetNode.getUserObject();
		SceneBean scene = (SceneBean)sceneNode.getUserObject();
		List dataTimeIdList =udb.getDataTimeIdList();
		DataBean tempDataBean = null;
		List dataList = new ArrayList();
		DataBeanVo vo = null;
		int counter = 1;
		for(Object dataTimeId : dataTimeIdList){
			tempDataBean = (DataBean)scene.getAllDataBeanMap().get((String)dataTimeId);
			vo = new DataBeanVo();
			vo.setIndex(counter++);
			vo.setTimeId(tempDataBean.getTimeId());
			vo.setDataValue(tempDataBean.getDataValue());
			vo.setDataValueType(tempDataBean.getDataValueType());
			dataList.add(vo);
			
		}
		result.put("dataList", dataList);
		result.put("nodeTimeId", targetNode.getTimeId());
		result.put("groupIndex", targetNode.getGroupIndex());
		String exportPath = this.clickDownloadDataButtonAction(timeId, groupIndex);
		exportPath = SessionConfigListener.realPath.concat(exportPath.substring(WorkspaceHelper.contextPath.length()));
		byte[] data = this.fileStore.loadBytesFromPath(exportPath);
		result.put("exportData", data);
		result.put("name", udb.getName());
		this.deleteFile(exportPath);
		return result;
	}
	
	
	/**
	 * Collects the same data beans as searchDataInfoById and writes them to a new .xls file in the
	 * temp directory. The file name comes from one generated timeId, and it is used both for the
	 * file path and to end the returned URL, so the two point to the same file. The project id
	 * used for the URL is session attribute 1 converted to a string.
	 */
	public String clickDownloadDataButtonAction(String timeId,int groupIndex){
		ResultTreeNode baseRoot = (ResultTreeNode)this.getSessionAttr(10);
		ResultTreeNode groupnode = (ResultTreeNode)baseRoot.getChildren().get(groupIndex);
		ResultTreeNode targetNode = this.findNodeByTimeId(timeId,groupnode);
		ResultTreeNode compNode = targetNode.getParentNode();
		ResultTreeNode sceneNode = compNode.getParentNode();
		UserDataBean udb = (UserDataBean)targetNode.getUserObject();
		SceneBean scene = (SceneBean)sceneNode.getUserObject();
		List dataTimeIdList =udb.getDataTimeIdList();
		DataBean tempDataBean = null;
		List dataList = new ArrayList();
		for(Object dataTimeId : dataTimeIdList){
			tempDataBean = (DataBean)scene.getAllDataBeanMap().get((String)dataTimeId);
			dataList.add(tempDataBean);
		}
		String projectId = getSessionAttr(1)+"";
		String accessUrl = WorkspaceHelper.getTempFileUrl(projectId);
		String filePath = IdGenerator.nextTimeId()+".xls";
		accessUrl = accessUrl.concat(filePath);
		
		filePath = WorkspaceHelper.tempFileDir
											.concat(File.separator).concat(filePath);
		this.dataExporter.exportDataInfoSheet(filePath, dataList);
		logger.info("export data path :" + filePath);
	
		return accessUrl;
	}
	
	/**
	 * Writes the component's CSV beans in sequence order to a new .csv file in the temp directory.
	 * It returns the matching access URL, built the same way as in clickDownloadDataButtonAction.
	 */
	public String clickDownloadCSVButtonAction(String timeId,int groupIndex){
		ResultTreeNode baseRoot = (ResultTreeNode)this.getSessionAttr(10);
		ResultTreeNode groupnode = (ResultTreeNode)baseRoot.getChildren().get(groupIndex);
		ResultTreeNode targetNode = this.findNodeByTimeId(timeId,groupnode);
		ResultTreeNode sceneNode = targetNode.getParentNode();
		TCDScriptInfo tsi = (TCDScriptInfo)targetNode.getUserObject();
		List dataBeans = tsi.getAllTCDCsvBeanListBySequence();
		String projectId = getSessionAttr(1)+"";
		String accessUrl = WorkspaceHelper.getTempFileUrl(projectId);
		String filePath = IdGenerator.nextTimeId()+".csv";
		accessUrl = accessUrl.concat(filePath);
		
		filePath = WorkspaceHelper.tempFileDir
											.concat(File.separator).concat(filePath);
		this.dataExporter.writeCsvList(filePath, dataBeans);
		logger.info("export CSV path :" + filePath);
		return accessUrl;
	}
	
	/**
	 * Drops the stored result tree, so the lookup methods cannot be used again until search runs.
	 * Returns the "_success" outcome string.
	 */
	public String backToMainFlow(){
		this.setSessionAttr(10, null);
		System.gc();
		return "_success";
	}
}
