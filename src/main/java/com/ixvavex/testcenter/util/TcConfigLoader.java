/*
 * Reads an XML file of display settings into the static configMap and then serves the list for a
 * numbered view type. For each child of the tccontrol element, load and parseConfig store a list
 * of name/is_show maps under that child's element name. getCaseList maps a number from 1 to 6 onto
 * one of those keys, so load must run before getCaseList can return data.
 */
package com.ixvavex.testcenter.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * 此类主要是为了加载 对应的配置文件<br>
 * 以方便绑定listitem对应key的Name，同时设置该Item是否展示<br>
 */
public class TcConfigLoader{

	/**
	 * Static and shared by all instances; each load adds or replaces entries by element name and
	 * never clears old ones.
	 */
	public static final Map configMap = new HashMap();
	public static final String CASE_KEY= "tccase";	//测试案例
	public static final String SET_KEY= "tcset";		//测试集合
	public static final String SET_RUN_KEY= "tcset_run";//测试集合 运行系统
	public static final String PLAN_KEY= "tcplan";	//测试计划
	public static final String PLAN_RUN_KEY= "tcplan_run";//测试计划 远程系统
	public static final String REQ_SCENE_KEY= "tcreqscene";//需求案例关联
	public static TcConfigLoader instance;

	public static TcConfigLoader getInstance() {
		if (instance == null)
			instance = new TcConfigLoader();
		return instance;
	}

	public void load(String path){
		try {
			File file = new File(path);
			// A missing file is silently skipped, leaving configMap as it was.
			if (file.exists()) {
				SAXBuilder saxbuilder = new SAXBuilder();
				// 禁止解析外部实体
				saxbuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxbuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				Document doc = saxbuilder.build(file);
				
				parseConfig(doc);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JDOMException e) {
			e.printStackTrace();
		}
	}

	private void parseConfig(Document doc){
		Element root = doc.getRootElement();
		// The root must contain a tccontrol element; without one, root becomes null and
		// getChildren throws NullPointerException.
		root = root.getChild("tccontrol");
		List controls = root.getChildren();
		for (int i = 0; i < controls.size(); i++) {
			Element typeRoot = (Element) controls.get(i);
			List list = new ArrayList();
			for (Iterator iter = typeRoot.getChildren().iterator(); iter.hasNext();) {
				Element fld = (Element) iter.next();
				Map<String, String> fldMap = new HashMap<String, String>();
				fldMap.put("name", fld.getName());
				// show holds the raw is_show text, or null when the attribute is absent.
				fldMap.put("show", fld.getAttributeValue("is_show"));
				list.add(fldMap);
			}
			configMap.put(typeRoot.getName(), list);
		}
	}

	public static List getCaseList(String selectCaseType) {
		String key="";
		// A non-numeric argument throws NumberFormatException. A number outside 1 to 6 keeps the
		// empty key, which no element name matches, so null is returned. For example, "4" returns
		// the tcplan list.
		switch (Integer.parseInt(selectCaseType)) {
			case 1 : key=CASE_KEY;break;
			case 2 : key=SET_KEY;break;
			case 3 : key=SET_RUN_KEY;break;
			case 4 : key=PLAN_KEY;break;
			case 5 : key=PLAN_RUN_KEY;break;
			case 6 : key=REQ_SCENE_KEY;break;
		}
		return (List) configMap.get(key);
	}
	

}
