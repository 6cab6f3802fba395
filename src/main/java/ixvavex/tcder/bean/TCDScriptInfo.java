/*
 * Describes one script or component: its project, requirement and component identifiers, version,
 * description, image references, timeId, script type, and two integer codes for derivative and
 * component type. Its CSV beans are kept as a map from timeId to TCDCsvBean plus a separate list
 * of timeIds that fixes their order. The list-taking setAllTCDCsvBeanMap builds both together, and
 * getAllTCDCsvBeanListBySequence walks the order list and looks each timeId up in the map. The
 * other setters replace only one of the two structures, so a caller that uses them has to keep the
 * map and the order list in step.
 */
package ixvavex.tcder.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TCDScriptInfo implements Cloneable,Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Codes for derivativeType and componentType; the constructor starts an instance at
	 * DERIVATIVE_SOURCE and COMPONENT_TYPE_HANDLE, and the setters accept any int.
	 */
	public static final int DERIVATIVE_SOURCE = 0;
	public static final int DERIVATIVE_MODIFY = 1;
	public static final int COMPONENT_TYPE_TC = 1;
	public static final int COMPONENT_TYPE_HANDLE = 0;
	
	/**
	 * Object.clone copies field references, so the clone shares the same csvBeanSequence list and
	 * allTCDCsvBeanMap; mutating either one through one instance changes the other until a setter
	 * installs new collections.
	 */
	@Override
	public TCDScriptInfo clone() throws CloneNotSupportedException {
		return (TCDScriptInfo) super.clone();
	}
	
	/**
	 * 项目ID(projectID)
	 */
	private String projectId; 
	/**
	 * 需求ID(reqmIDStr)
	 */
	private String requirementId; 
	/**
	 * 脚本/组件ID
	 */
	private String componentId;
	/**
	 * 脚本/组件名称(scriptName)
	 */
	private String componentName; 
	/**
	 * 版本ID(versionID)
	 */
	private String componentVersion; 
	/**
	 * 脚本/组件描述(describe)
	 */
	private String componentDescript;
	
	private String imageBeanId;
	
	private String imageItemId;
	/**
	 * 衍生类型：创建/修改
	 */
	private int derivativeType ;
	/**
	 * 组件名(timeId)
	 */
	private String timeId;
	/**
	 * 脚本类型
	 */
	private String scriptType; 
	
	
	// 关系特性相关
	/**
	 * 所有CSV bean的timeId，按顺序排列
	 */
	private List csvBeanSequence;
	private Map allTCDCsvBeanMap=new HashMap();
	
	/**
	 * Rebuilds the order list and the map from scratch in the input list's order. A repeated
	 * timeId appears twice in the sequence while the map keeps the later bean: beans a(t1), b(t2),
	 * c(t1) give sequence [t1,t2,t1] and map {t1:c, t2:b}. A null list throws
	 * NullPointerException, and a non-TCDCsvBean element throws ClassCastException.
	 */
	public void setAllTCDCsvBeanMap(List allTCDCsvBeanList)
	{
		csvBeanSequence=new ArrayList();
		allTCDCsvBeanMap=new HashMap(); 
		for(Iterator i=allTCDCsvBeanList.iterator();i.hasNext();)
		{
			TCDCsvBean csvBean=(TCDCsvBean) i.next();
			this.csvBeanSequence.add(csvBean.getTimeId());
			this.allTCDCsvBeanMap.put(csvBean.getTimeId(), csvBean);
		}
	}
	
	private int componentType;
	
	public TCDScriptInfo()
	{
		this.csvBeanSequence = new ArrayList();
		this.derivativeType = TCDScriptInfo.DERIVATIVE_SOURCE;
		this.componentType = COMPONENT_TYPE_HANDLE;
	}
	

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getRequirementId() {
		return requirementId;
	}

	public void setRequirementId(String reqmIdStr) {
		this.requirementId = reqmIdStr;
	}


	public String getComponentId() {
		return componentId;
	}

	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public String getComponentVersion() {
		return componentVersion;
	}

	public void setComponentVersion(String componentVersion) {
		this.componentVersion = componentVersion;
	}


	public String getComponentDescript() {
		return componentDescript;
	}

	public void setComponentDescript(String componentDescript) {
		this.componentDescript = componentDescript;
	}

	public String getImageBeanId() {
		return imageBeanId;
	}

	public void setImageBeanId(String imageBeanId) {
		this.imageBeanId = imageBeanId;
	}

	public String getImageItemId() {
		return imageItemId;
	}

	public void setImageItemId(String imageItemId) {
		this.imageItemId = imageItemId;
	}

	public String getTimeId() {
		return timeId;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}

	public String getScriptType() {
		return scriptType;
	}

	public void setScriptType(String scriptType) {
		this.scriptType = scriptType;
	}
	
	/**
	 * 所有的CSV文件
	 */
	public Map getAllTCDCsvBeanMap() {
		return allTCDCsvBeanMap;
	}

	/**
	 * Replaces only the map; csvBeanSequence is left unchanged, so any timeId in it that is
	 * missing from the new map comes back as null from getAllTCDCsvBeanListBySequence.
	 */
	public void setAllTCDCsvBeanMap(Map allTCDCsvBeanMap) {
		this.allTCDCsvBeanMap = allTCDCsvBeanMap;
	}

	/**
	 * 所有CSV bean的timeId，按顺序排列
	 */
	public List getCsvBeanSequence() {
		return csvBeanSequence;
	}

	/**
	 * Replaces only the order list; the map is not touched.
	 */
	public void setCsvBeanSequence(List csvBeanSequence) {
		this.csvBeanSequence = csvBeanSequence;
	}
	
	/**
	 * 所有的CSVbean列表按顺序排列
	 */
	public List getAllTCDCsvBeanListBySequence() {
		// The result always has as many entries as csvBeanSequence, in the same order, with null
		// wherever a timeId has no map entry.
		List retList=new ArrayList();
		for (Iterator i=csvBeanSequence.iterator();i.hasNext();) {
			String timeId=(String) i.next();
			retList.add((TCDCsvBean)allTCDCsvBeanMap.get(timeId));
		}
		return retList;
	}


	/**
	 * Returns null when no component name has been set.
	 */
	@Override
	public String toString() {
		return componentName;
	}


	public int getDerivativeType() {
		return derivativeType;
	}


	public void setDerivativeType(int derivativeType) {
		this.derivativeType = derivativeType;
	}


	public int getComponentType() {
		return componentType;
	}


	public void setComponentType(int componentType) {
		this.componentType = componentType;
	}



}
