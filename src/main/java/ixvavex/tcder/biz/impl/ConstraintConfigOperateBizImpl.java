/*
 * Maintains the restriction list of the scene bean held in the Flex session, on behalf of the Flex
 * client. Add, delete and modify edit that list in place at a 0-based position. Each then persists
 * the scene through saveSceneBean and returns the whole list converted to VOs numbered from 1.
 * updateConstraint instead drops every entry marked from "TC" and reloads component restrictions
 * from the database through the ComponentService DAO. getConstraintByCurrentScene pairs the VO
 * list with a display tree of image items and their user data beans. Every public method reads the
 * scene bean (code 7) from the session, and the saving ones also read sBI (code 3), so both must
 * have been set earlier.
 */
package ixvavex.tcder.biz.impl;

import com.ralrivo.tc.lang.LanguageBundle;
import com.lormeria.cbod.flex.api.ComponentService;
import com.lormeria.cbod.flex.factory.DataServices;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ixvavex.tcder.bean.DataTreeNode;
import ixvavex.tcder.bean.SceneBean;
import ixvavex.tcder.bean.ScriptBandingInfo;
import ixvavex.tcder.bean.TCDRestrictionBean;
import ixvavex.tcder.bean.TCDScriptInfo;
import ixvavex.tcder.bean.UserDataBean;
import ixvavex.tcder.bean.image.TCDImageItem;
import ixvavex.tcder.bean.image.vo.TCDRestrictionBeanVo;
import ixvavex.tcder.biz.ConstraintService;
import ixvavex.tcder.util.IdGenerator;

/**
 * @see 约束配置的后台业务处理类
 *
 */
public class ConstraintConfigOperateBizImpl extends BaseBizImpl implements ConstraintService {
	/**
	 * Taken from the DataServices task DAO in the constructor; only loadRestrictionsFromDb queries
	 * it.
	 */
	private ComponentService restrictionDao;

	public ConstraintConfigOperateBizImpl() {
		restrictionDao = DataServices.getInstance().getTaskDao();
	}
	/**
	 * A null VO returns null and changes nothing. Otherwise the VO's fields are copied into a new
	 * TCDRestrictionBean, which is appended at the end; the scene is saved and the refreshed VO
	 * list is returned.
	 */
	@SuppressWarnings("unchecked")
	public List addConstraint(TCDRestrictionBeanVo _rBean) {
		ScriptBandingInfo sBI = (ScriptBandingInfo) getSessionAttr(3);
		SceneBean configBean = (SceneBean) getSessionAttr(7);
		TCDRestrictionBean rBean = new TCDRestrictionBean();
		if (null == _rBean) {
			return null;
		}
		rBean.setCon_command(_rBean.getCon_command());
		rBean.setCon_name(_rBean.getCon_name());
		rBean.setCon_name_timeId(_rBean.getCon_name_timeId());
		rBean.setCon_value(_rBean.getCon_value());
		rBean.setCon_value_timeId(_rBean.getCon_value_timeId());
		rBean.setFrom(_rBean.getFrom());
		rBean.setHasCondition(_rBean.isHasCondition());
		rBean.setRes_command(_rBean.getRes_command());
		rBean.setRes_desc(_rBean.getRes_desc());
		rBean.setRes_name(_rBean.getRes_name());
		rBean.setRes_name_timeId(_rBean.getRes_name_timeId());
		rBean.setRes_value(_rBean.getRes_value());
		rBean.setRes_value_timeId(_rBean.getRes_value_timeId());
		((List<TCDRestrictionBean>)configBean.getRestrictionList()).add(rBean);
		saveSceneBean(sBI, configBean);
		List<TCDRestrictionBean> restrictionlist = configBean.getRestrictionList();
		return toRestrictionVoList(restrictionlist);
	}

	/**
	 * index is a 0-based list position, but the returned VOs carry 1-based index values, so VO
	 * index n sits at position n-1. An out-of-range index makes List.remove throw before anything
	 * is saved.
	 */
	@SuppressWarnings("unchecked")
	public List deleteConstraint(int index) {
		ScriptBandingInfo sBI = (ScriptBandingInfo) getSessionAttr(3);
		SceneBean configBean = (SceneBean) getSessionAttr(7);
		((List<TCDRestrictionBean>)configBean.getRestrictionList()).remove(index);
		saveSceneBean(sBI, configBean);
		List<TCDRestrictionBean> restrictionlist = configBean.getRestrictionList();
		return toRestrictionVoList(restrictionlist);
	}

	@SuppressWarnings("unchecked")
	public List updateConstraint() {
		ScriptBandingInfo sBI = (ScriptBandingInfo) getSessionAttr(3);
		SceneBean configBean = (SceneBean) getSessionAttr(7);
		// The snapshot is taken before any removal; it is what gets put back if the database load
		// fails.
		List<TCDRestrictionBean> previous = new ArrayList<TCDRestrictionBean>(configBean.getRestrictionList());
		List<Integer> needRemoved = new ArrayList<Integer>();
		// Collects the positions of entries whose from is "TC", which the database reload
		// regenerates; every other entry survives the refresh.
		for( int i=0;i<configBean.getRestrictionList().size();i++){
			if(((TCDRestrictionBean) configBean.getRestrictionList().get(i)).getFrom().equals("TC")){
				needRemoved.add(i);
			}
		}
		// Removes in descending order so that each removal leaves the still-pending lower
		// positions unshifted. For TC entries at positions 1 and 3, position 3 goes first, then 1.
		for( int i=needRemoved.size()-1;i>=0;i--){
			// The (int) cast selects List.remove(int), which removes by position; passing the
			// Integer would call remove(Object) and search for an equal element instead.
			configBean.getRestrictionList().remove((int)needRemoved.get(i));
		}
		// After an SQL error the previous restriction list is put back and nothing is saved.
		if (!loadRestrictionsFromDb(configBean,sBI.getProjectId())) {
			configBean.getRestrictionList().clear();
			configBean.getRestrictionList().addAll(previous);
			throw new IllegalStateException("Failed to load restrictions from database");
		}
		// The scene is written only after a successful reload, so this method never persists a
		// partly refreshed list.
		saveSceneBean(sBI, configBean);
		List<TCDRestrictionBean> restrictionlist = configBean.getRestrictionList();
		return toRestrictionVoList(restrictionlist);
	}

	/**
	 * 从DB更新脚本约束到SceneBean的相关方法
	 * @param configBean SceneBean实体类对象
	 * @param projectId 项目ID
	 * @return 数据库出错时返回false
	 */
	@SuppressWarnings("unchecked")
	private boolean loadRestrictionsFromDb(SceneBean configBean,int projectId) {
		// Scripts come in item-sequence order, so restrictions are appended in that order. For
		// each script the DAO gets four inputs: the project, the component id, the script's CSV
		// column sequence, and the session user language (code 11) as a string. That string is
		// "null" when the language is unset.
		List<TCDScriptInfo> sortedTCScriptInfos = configBean.getAllTCDScriptInfoListByTCDImageItemIdList(configBean.getItemSequenceList());
		for (TCDScriptInfo info : sortedTCScriptInfos) {
			List<String> columnList = info.getCsvBeanSequence();
			List<TCDRestrictionBean> restrictionList;
			try {
				restrictionList = restrictionDao.listRestrictionBeans(projectId,info.getComponentId(),columnList,getSessionAttr(11)+"");
				for (TCDRestrictionBean tcdRestrictionBean : restrictionList) {
					// contains relies on TCDRestrictionBean equality, so a restriction that is
					// already present is not added a second time. This covers entries kept from
					// the client and entries loaded for an earlier script.
					if(!configBean.getRestrictionList().contains(tcdRestrictionBean))
						configBean.getRestrictionList().add(tcdRestrictionBean);
				}
			} catch (SQLException e) {
				e.printStackTrace();
				// The first SQL failure stops the loop. Restrictions already added for earlier
				// scripts stay in the list, so updateConstraint restores its snapshot.
				return false;
			}
		}
		return true;
	}
	/**
	 * Copies each bean field by field into a VO and numbers the VOs from 1 in list order; three
	 * restrictions give indexes 1, 2 and 3. An empty list gives an empty result.
	 */
	private List toRestrictionVoList(List<TCDRestrictionBean> restrictionlist) {
		List<TCDRestrictionBeanVo> restrictionlistVo = new ArrayList<TCDRestrictionBeanVo>();
		int index = 1;
		for (TCDRestrictionBean tcdRestrictionBean : restrictionlist) {
			TCDRestrictionBeanVo vo = new TCDRestrictionBeanVo();
			vo.setCon_command(tcdRestrictionBean.getCon_command());
			vo.setCon_name(tcdRestrictionBean.getCon_name());
			vo.setCon_name_timeId(tcdRestrictionBean.getCon_name_timeId());
			vo.setCon_value(tcdRestrictionBean.getCon_value());
			vo.setCon_value_timeId(tcdRestrictionBean.getCon_value_timeId());
			vo.setFrom(tcdRestrictionBean.getFrom());
			vo.setHasCondition(tcdRestrictionBean.isHasCondition());
			vo.setRes_command(tcdRestrictionBean.getRes_command());
			vo.setRes_desc(tcdRestrictionBean.getRes_desc());
			vo.setRes_name(tcdRestrictionBean.getRes_name());
			vo.setRes_name_timeId(tcdRestrictionBean.getRes_name_timeId());
			vo.setRes_value(tcdRestrictionBean.getRes_value());
			vo.setRes_value_timeId(tcdRestrictionBean.getRes_value_timeId());
			vo.setIndex(index++);
			restrictionlistVo.add(vo);
		}
		return restrictionlistVo;
	}
	public Map getConstraintByCurrentScene() {
		// The result has two keys: "constrList" holds the VO list and "compRootNode" holds the
		// component tree.
		Map resultMap = new HashMap();
		List restrictionlistVo = toRestrictionVoList(((SceneBean) getSessionAttr(7)).getRestrictionList());
		resultMap.put("constrList", restrictionlistVo);
		resultMap.put("compRootNode", buildComponentTree());
		return resultMap;
	}

	/**
	 * 用于构建相关组件的树形展示结构DataTreeNode，用于界面展示。
	 * @return 组件树的根节点
	 */
	@SuppressWarnings("unchecked")
	private DataTreeNode buildComponentTree() {
		SceneBean configBean = (SceneBean) getSessionAttr(7);
		String nodeId = (String) getSessionAttr(11);
		Object[] params = new Object[2];
		params[0] = IdGenerator.nextId().toString();
		// One counter numbers the nodes depth first: the root, then each item followed by its user
		// data beans. Two items with two beans and one bean give root 0, item A 1, its beans 2 and
		// 3, item B 4, and its bean 5.
		int count = 0;
		List itemSequenceList = null;
		List allRelations = null;
		itemSequenceList = configBean.getItemSequenceList();
		
		DataTreeNode compRootNode = new DataTreeNode();
		// nodeId holds session code 11, the user language, which selects the translation of the
		// root label.
		compRootNode.setName(LanguageBundle.translate("tcdConfiger.componentInfo", nodeId));
		compRootNode.setType(DataTreeNode.TYPE_SENCE);
		compRootNode.setIndex(count++);
		for (Iterator itemIter = itemSequenceList.iterator(); itemIter
				.hasNext();) {
			String imageItemTimeId = (String) itemIter.next();
			// Each sequence entry is a time id used as the key into the scene's image item map.
			TCDImageItem item = (TCDImageItem) configBean.getAllTCDImageItemMap().get(imageItemTimeId);
			DataTreeNode tempItemNode = new DataTreeNode();
			tempItemNode.setName(item.getText());
			tempItemNode.setType(DataTreeNode.TYPE_COMP);
			tempItemNode.setIndex(count++);
			// User data beans are found by the item's time id and become leaf nodes under the item
			// node.
			List<UserDataBean> udbs = configBean.getAllUserDataBeanListByTCDImageItemAndCombineInfo(item.getTimeId());
			for (Iterator udbsIter = udbs.iterator(); udbsIter
					.hasNext();) {
				UserDataBean udb = (UserDataBean) udbsIter.next();
				DataTreeNode tempUdbNode = new DataTreeNode();
				tempUdbNode.setName(udb.getName());
				tempUdbNode.setType(DataTreeNode.TYPE_UDB);
				tempUdbNode.setIndex(count++);
				tempUdbNode.setTimeId(udb.getTimeId());
				
				tempItemNode.addChild(tempUdbNode);
			}
			compRootNode.addChild(tempItemNode);
		}
		
		
		return compRootNode;
	}
	/**
	 * Replaces the restriction at a 0-based index. Removing and then adding at the same index
	 * leaves every other entry where it was. A null VO returns null with nothing changed, and an
	 * index outside the list throws from remove.
	 */
	public List modifyConstraint(int index, TCDRestrictionBeanVo _rBean) {
		ScriptBandingInfo sBI = (ScriptBandingInfo) getSessionAttr(3);
		SceneBean configBean = (SceneBean) getSessionAttr(7);
		TCDRestrictionBean rBean = new TCDRestrictionBean();
		if (null == _rBean) {
			return null;
		}
		rBean.setCon_command(_rBean.getCon_command());
		rBean.setCon_name(_rBean.getCon_name());
		rBean.setCon_name_timeId(_rBean.getCon_name_timeId());
		rBean.setCon_value(_rBean.getCon_value());
		rBean.setCon_value_timeId(_rBean.getCon_value_timeId());
		rBean.setFrom(_rBean.getFrom());
		rBean.setHasCondition(_rBean.isHasCondition());
		rBean.setRes_command(_rBean.getRes_command());
		rBean.setRes_desc(_rBean.getRes_desc());
		rBean.setRes_name(_rBean.getRes_name());
		rBean.setRes_name_timeId(_rBean.getRes_name_timeId());
		rBean.setRes_value(_rBean.getRes_value());
		rBean.setRes_value_timeId(_rBean.getRes_value_timeId());
		configBean.getRestrictionList().remove(index);
		configBean.getRestrictionList().add(index, rBean);
		saveSceneBean(sBI, configBean);
		List<TCDRestrictionBean> restrictionlist = configBean.getRestrictionList();
		return toRestrictionVoList(restrictionlist);
	}
	
}
