/*
 * Converts between the scene's combine configuration and the merge canvas's tree.
 * initMergeComponentCanvasAs builds a tree of scene root, one node per image item in sequence
 * order, and one node per user-data bean of the item's bound script, numbering all nodes with one
 * running index; each user-data node lists the indexes it is paired with. saveMergeConfigAction
 * takes index pairs back, passes them to the scene for conversion, calls deleteGroupByCombine and
 * saves. Both read the SceneBean from session attribute 7 and a state string from attribute 11.
 */
package ixvavex.tcder.biz.impl;

import com.ralrivo.tc.lang.LanguageBundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ixvavex.tcder.bean.DataTreeNode;
import ixvavex.tcder.bean.SceneBean;
import ixvavex.tcder.bean.ScriptBandingInfo;
import ixvavex.tcder.bean.TCDScriptInfo;
import ixvavex.tcder.bean.UserDataBean;
import ixvavex.tcder.bean.image.TCDImageItem;
import ixvavex.tcder.biz.MergeConfigService;

public class MergeComponentOperBizImpl extends BaseBizImpl implements
		MergeConfigService {

	
	/**
	 * A null list returns at once without touching the scene. Each element must be an Object[]
	 * with Integers at positions 0 and 1, and any further entries are ignored; {4, 7} becomes
	 * Integer[]{4, 7}.
	 */
	public String saveMergeConfigAction(List combineList) {
		if(combineList==null)return"success";
		SceneBean sceneBean = (SceneBean)this.getSessionAttr(7);
		String sceneCode = (String)this.getSessionAttr(11);
		List combineConfig = new ArrayList();
		Iterator it = combineList.iterator();
		for(Integer[] ia=null;it.hasNext();){
			Object[] oi = (Object[])it.next();
			
			ia = new Integer[]{
					(Integer)oi[0],
					(Integer)oi[1]
			};
			combineConfig.add(ia);
		}
		sceneBean.transferRelationToCombineConfig(combineConfig,sceneCode);
		sceneBean.deleteGroupByCombine();
		this.saveSceneBean((ScriptBandingInfo)this.getSessionAttr(3), sceneBean);
		return "success";
	}
	
	
	
	
	/**
	 * The root gets index 0, then item and user-data nodes take the next number in depth-first
	 * order: two items with two beans each give item A 1, its beans 2 and 3, item B 4, its beans 5
	 * and 6.
	 */
	public DataTreeNode initMergeComponentCanvasAs(){
		int index = 0;
		String sceneState = (String)this.getSessionAttr(11);
		DataTreeNode rootNode_scene = new DataTreeNode();
		rootNode_scene.setName(LanguageBundle.translate("merge.sceneStateInfo",sceneState));
		rootNode_scene.setType(DataTreeNode.TYPE_SENCE);
		rootNode_scene.setIndex(index++);
		
		
		
		SceneBean sceneBean = (SceneBean)this.getSessionAttr(7);
        List tcdImageItemListBySequence = sceneBean.getItemSequenceList();
        List combineConfigList = sceneBean.transferCombineConfigToRelation();
        TCDImageItem tcdImageItem;
        DataTreeNode tcdImageNode;
        String scriptInfoTimeId;
        TCDScriptInfo scriptInfo;
        for(Iterator it = tcdImageItemListBySequence.iterator();it.hasNext();){
        	tcdImageItem = (TCDImageItem)sceneBean.getAllTCDImageItemMap().get((String)it.next());
        	tcdImageNode = new DataTreeNode();
        	tcdImageNode.setName(tcdImageItem.getText());
        	tcdImageNode.setType(DataTreeNode.TYPE_COMP);
        	tcdImageNode.setIndex(index++);
        	// Each item must be bound to a script present in the scene's script map, otherwise
        	// scriptInfo is null and the inner loop throws.
        	scriptInfoTimeId = (String)sceneBean.getBandRelationMap().get(tcdImageItem.getTimeId());
        	scriptInfo = (TCDScriptInfo)sceneBean.getAllTCDScriptInfoMap().get(scriptInfoTimeId);
        	DataTreeNode userDataBeanNode;
        	int userDataIndex;
        	UserDataBean userDataBean;
	     	for(Iterator itCsvBean = scriptInfo.getCsvBeanSequence().iterator();itCsvBean.hasNext();){
	       		userDataIndex = index++;
	    		
	       		userDataBean = (UserDataBean)sceneBean.getAllUserDataBeanMap().get((String)itCsvBean.next());
	       		
	       		
	       		userDataBeanNode = new DataTreeNode();
	       		userDataBeanNode.setName(userDataBean.getName());
	       		userDataBeanNode.setType(DataTreeNode.TYPE_UDB);
	       		userDataBeanNode.setIndex(userDataIndex);
	       		
	       		// The bean's own tree index is matched against the first element of each pair from
	       		// transferCombineConfigToRelation.
	       		this.collectRelations(userDataIndex,userDataBeanNode.getRelation(),combineConfigList);
	       		tcdImageNode.getChildren().add(userDataBeanNode);
       		}
        	
	        rootNode_scene.getChildren().add(tcdImageNode);
        }
        
        return rootNode_scene;
	}
	
	/**
	 * Appends the second element of every pair whose first equals index, in list order with
	 * duplicates kept; pairs holding the index only in second position add nothing.
	 */
	private void collectRelations(int index, List relations,List data){
		Iterator it = data.iterator();
		Integer[] ia = null;
		for(;it.hasNext();){
			ia = (Integer[])it.next();
			if(ia[0].intValue() == index){
				relations.add(ia[1]);
			}
		}
	}
	

	
}
