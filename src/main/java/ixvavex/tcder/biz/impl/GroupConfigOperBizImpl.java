/*
 * Backs the group configuration screen for the scene bean held in the Flex session.
 * initGroupConfigCanvasAction builds a tree of image items, user data beans and data values,
 * numbering every node with a single depth-first counter. It attaches to each data node the
 * partners listed for that node's number in the scene's stored relation pairs.
 * saveGroupConfigAction takes pairs of those same numbers back, has the scene bean turn them into
 * group config, and persists the scene. The pair numbers keep their meaning only while the tree is
 * numbered the same way.
 */
package ixvavex.tcder.biz.impl;

import com.ralrivo.tc.lang.LanguageBundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ixvavex.tcder.bean.DataBean;
import ixvavex.tcder.bean.DataTreeNode;
import ixvavex.tcder.bean.SceneBean;
import ixvavex.tcder.bean.ScriptBandingInfo;
import ixvavex.tcder.bean.UserDataBean;
import ixvavex.tcder.bean.image.TCDImageItem;
import ixvavex.tcder.biz.GroupConfigService;

/**
 * @see 集合配置的后台业务处理类
 *
 */
public class GroupConfigOperBizImpl extends BaseBizImpl implements GroupConfigService{

	/**
	 * 存储集合关系列表
	 * @param lst 集合关系列表
	 * @return 固定返回"success"
	 */
	@SuppressWarnings("unchecked")
	public String saveGroupConfigAction(List lst) {
		// A null list counts as nothing to save: the scene is neither changed nor written, and
		// "success" is still returned.
		if(null == lst){
			return "success";
		}
		SceneBean sceneBean = (SceneBean)this.getSessionAttr(7);
		List<Integer[]> relationList = new ArrayList<Integer[]>();
		Integer[] _int = null;
		// Each element must be an Object[] whose first two entries are Integers; other types fail
		// the casts, and any entries past the second are ignored.
		for(Iterator i=lst.iterator();i.hasNext();){
			_int = new Integer[2];
			Object[] tempInt = (Object[]) i.next();
			_int[0] = (Integer)tempInt[0];
			_int[1] = (Integer)tempInt[1];
			relationList.add(_int);
		}
		sceneBean.transferRelationToGroupConfig(relationList);
		// The save uses sBI from session code 3 together with the updated scene.
		saveSceneBean((ScriptBandingInfo) getSessionAttr(3),sceneBean);
		return "success";
	}
	
	/**
	 * 初始化集合配置界面
	 * @return 集合配置树的根节点
	 */
	@SuppressWarnings("unchecked")
	public DataTreeNode initGroupConfigCanvasAction() {
		// One numbering is shared by all three levels and advances once per node in depth-first
		// order; stored relation pairs refer to these numbers.
		Integer count = 0;
		String nodeId = (String) getSessionAttr(11);
		DataTreeNode rootNode = new DataTreeNode();
		rootNode.setName(LanguageBundle.translate("groupconfiger.sceneDataInfo", nodeId));
		rootNode.setType(DataTreeNode.TYPE_SENCE);
		rootNode.setIndex(count++);
		DataTreeNode tempItemNode = null;
		SceneBean configBean = (SceneBean) getSessionAttr(7);
		DataBean db = null;
		List<UserDataBean> UserDatas = null;
		List<String> dataIds = null;
		List itemSequenceList = null;
		List allConfigs = null;
		
		itemSequenceList = configBean.getItemSequenceList();
		// Relation pairs are rebuilt from the scene's group config; each is an Integer[] that
		// caculateRelation reads.
		allConfigs = configBean.transferGroupConfigToRelation();
		
		for (Iterator itemIter = itemSequenceList.iterator(); itemIter
				.hasNext();) {
			String imageItemTimeId = (String) itemIter.next();
			TCDImageItem item = (TCDImageItem) configBean.getAllTCDImageItemMap().get(imageItemTimeId);
			tempItemNode = new DataTreeNode();
			tempItemNode.setName(item.getText());
			tempItemNode.setType(DataTreeNode.TYPE_COMP);
			tempItemNode.setIndex(count++);
			DataTreeNode userNode;
			UserDatas = configBean.getAllUserDataBeanListByTCDImageItemAndCombineInfo(item);
			for (Iterator userIter = UserDatas.iterator(); userIter
					.hasNext();) {
				UserDataBean udb = (UserDataBean) userIter.next();
				userNode = new DataTreeNode();
				userNode.setName(udb.getName());
				userNode.setType(DataTreeNode.TYPE_UDB);
				userNode.setIndex(count++);
				DataTreeNode dataNode = null;
				dataIds = udb.getDataTimeIdList();
				for (Iterator dataIter = dataIds.iterator(); dataIter
						.hasNext();) {
					// With root 0, one item at 1 and one user data bean at 2 holding two data ids,
					// the data nodes get 3 and 4. Inserting or reordering nodes shifts these
					// numbers and changes which nodes the stored pairs attach to.
					int thisIndex = count++;
					db = (DataBean) configBean.getAllDataBeanMap().get(dataIter.next());
					dataNode = new DataTreeNode();
					dataNode.setName(db.getDataValue());
					dataNode.setType(DataTreeNode.TYPE_DATA);
					dataNode.setIndex(thisIndex);
					// Fills this data node's own relation list from the pairs whose first number
					// matches this node's number.
					this.caculateRelation(thisIndex, dataNode.getRelation(), allConfigs);
					userNode.addChild(dataNode);
				}
				tempItemNode.addChild(userNode);
			}
			rootNode.addChild(tempItemNode);
		}
		return rootNode;
	}
	
	/**
	 * 计算集合关系
	 * @param thisIndex 数据节点的序号
	 * @param relation 存放关联序号的列表
	 * @param allLinks 全部集合关系
	 */
	private void caculateRelation(int thisIndex,List relation,List allLinks){
		// tt[0] == thisIndex unboxes the Integer, so numeric values are compared. Each matching
		// pair adds its second number, in pair order. For index 5 and pairs [5,8], [6,5], [5,9],
		// the list gains 8 and then 9; the pair [6,5] is not read in reverse.
		for(Iterator i=allLinks.iterator();i.hasNext();){
			Integer[] tt = (Integer[])i.next();
			if(tt[0] == thisIndex){
				relation.add(tt[1]);
			}
		}
	}
}
