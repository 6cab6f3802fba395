/*
 * Ties a scene to its column names and its list of TestcaseInfo entries. It turns a test case's
 * data-bean timeIds into DataBean objects through the scene's data-bean map, and it picks selected
 * test cases out of the list, optionally only those not yet inserted. sceneInfo has to be set
 * before data beans are resolved.
 */
package ixvavex.tcder.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TCDTestcase implements Serializable {
	
	private static final long serialVersionUID = 816180763172882274L;
	
	private SceneBean sceneInfo;
	private List columsNames;
	private List testcaseInfoList=new ArrayList();
	
	
	public SceneBean getSceneInfo() {
		return sceneInfo;
	}
	public void setSceneInfo(SceneBean sceneInfo) {
		this.sceneInfo = sceneInfo;
	}
	public List getColumsNames() {
		return columsNames;
	}
	public void setColumsNames(List columsNames) {
		this.columsNames = columsNames;
	}
	public List getTestcaseInfoList() {
		return testcaseInfoList;
	}
	public void setTestcaseInfoList(List testcaseInfoList) {
		this.testcaseInfoList = testcaseInfoList;
	}
	
	
	
	/**
	 * Keeps the order of testcaseInfo's timeId list, casting each entry of sceneInfo's data-bean
	 * map to DataBean; calling this while sceneInfo is null throws NullPointerException.
	 */
	public List getAllDataBeanListByTestcaseInfo(TestcaseInfo testcaseInfo)
	{
		List list=new ArrayList();
		for(Iterator i=testcaseInfo.getDataBeanTimeIdVList().iterator();i.hasNext(); )
		{
			String timeId=(String) i.next();
			list.add((DataBean)sceneInfo.getAllDataBeanMap().get(timeId));
		}
		return list;
	}
	
	/**
	 * Keeps list order and leaves out entries already flagged as inserted; getSelectTestCase below
	 * keeps them.
	 */
	public List getSelectTestCaseForTCInsert()
	{
		List list=new ArrayList();
		for(Iterator i=testcaseInfoList.iterator();i.hasNext(); )
		{
			TestcaseInfo info=(TestcaseInfo) i.next();
			// 已选中且尚未插入的测试组合
			if(info.isSelect()&&!info.isInsert())
				list.add(info);
		}
		return list;
	}
	public List getSelectTestCase()
	{
		List list=new ArrayList();
		for(Iterator i=testcaseInfoList.iterator();i.hasNext(); )
		{
			TestcaseInfo info=(TestcaseInfo) i.next();
			if(info.isSelect())
				list.add(info);
		}
		return list;
	}
	
	
}
