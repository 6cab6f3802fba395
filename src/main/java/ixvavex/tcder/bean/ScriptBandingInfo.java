/*
 * Binds a script to a project, a requirement and a connect type, all -1 until set. Added image
 * beans are kept in a map keyed by id, plus a list of those ids in insertion order.
 * getAddTCDImageBeanList joins the two to return the beans in sequence order.
 */
package ixvavex.tcder.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ixvavex.tcder.bean.image.TCDImageBean;
import ixvavex.tcder.bean.image.TCDImageItem;

public class ScriptBandingInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private int projectId=-1;
	private int requirementId=-1;
	private int connectType=-1;
	private List addTCDImageBeanSequence=new ArrayList();
	private Map addTCDImageBeanMap=new HashMap();
	
	public int getProjectId() {
		return projectId;
	}
	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}
	public int getRequirementId() {
		return requirementId;
	}
	public void setRequirementId(int requirementId) {
		this.requirementId = requirementId;
	}
	public List getAddTCDImageBeanSequence() {
		return addTCDImageBeanSequence;
	}
	public void setAddTCDImageBeanSequence(List addTCDImageBeanSequence) {
		this.addTCDImageBeanSequence = addTCDImageBeanSequence;
	}
	public Map<String, TCDImageBean> getAddTCDImageBeanMap() {
		return addTCDImageBeanMap;
	}
	public void setAddTCDImageBeanMap(Map addTCDImageBeanMap) {
		this.addTCDImageBeanMap = addTCDImageBeanMap;
	}
	/**
	 * Looks up each id from the sequence in the map; an id with no map entry adds null, so the
	 * result always has the sequence's length.
	 */
	public List getAddTCDImageBeanList(){
		List returnValue=new ArrayList();
		for(Iterator it=addTCDImageBeanSequence.iterator();it.hasNext();){
			String ss=(String)it.next();
			returnValue.add((TCDImageBean)addTCDImageBeanMap.get(ss));
		}
		return returnValue;
	}
	public int getConnect_type() {
		return connectType;
	}
	public void setConnect_type(int connectType) {
		this.connectType = connectType;
	}
	/**
	 * Collects the items of the two requested types, drops cycle objects when keepCycleObject is
	 * false, then sorts ascending by numeric time id. Every time id must parse as a long, or
	 * NumberFormatException is thrown.
	 */
	public List getImageItemListByTCDImageOrderByTimeId(TCDImageBean image,boolean keepCycleObject){
		List imageItemList=new ArrayList();
		imageItemList.addAll(image.getAllImageItemByType(76));
		imageItemList.addAll(image.getAllImageItemByType(2));
		if(!keepCycleObject){
			List temp=new ArrayList();
			for(Iterator it=imageItemList.iterator();it.hasNext();){
				TCDImageItem item=(TCDImageItem)it.next();
				if(item.isCycleObject()){
					continue;
				}
				temp.add(item);
			}
			imageItemList=temp;
		}
		TCDImageItem item_obj1=null;
		TCDImageItem item_obj2=null;
		// Exchange sort: for each i, any later item with a smaller id is swapped into position i.
		// Ids 30,10,20 become 10,30,20 after i=0 and 10,20,30 after i=1.
		for(int i=0;i<imageItemList.size()-1;i++){
			for(int j=i+1;j<imageItemList.size();j++){
				item_obj1=(TCDImageItem)imageItemList.get(i);
				item_obj2=(TCDImageItem)imageItemList.get(j);
				if(Long.parseLong(item_obj1.getTimeId())>Long.parseLong(item_obj2.getTimeId())){
					imageItemList.set(i, item_obj2);
					imageItemList.set(j, item_obj1);
				}
			}
		}
		return imageItemList;
	}
}
