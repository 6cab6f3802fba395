/*
 * Reads an XML config file once into static maps. Each property element's name and value pair goes
 * into the property map. Each function under fuction-mapping maps a name to a Class loaded with
 * Class.forName. classFor looks up a function id and returns BaseService.class when no class is
 * mapped. getProperty returns null for unknown names. load must run before the lookups return
 * configured values, and later calls return at once because of the loaded flag.
 */
package com.lormeria.cbod.bean;

import java.io.FileReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ConfigLoader {
	public static String dataSourceName = "java:comp/env/jdbc/zzbug";
	
	private static Map functionClasses = new HashMap();
	private static Map properties = new HashMap();
	private static Class defaultClass = BaseService.class;
	
	private static boolean loaded = false;
	/**
	 * 获取class
	 * @param functionId
	 * @return
	 */
	public static Class classFor(String functionId){
		Class c = (Class)functionClasses.get(functionId);
    	if(c==null)
    		return defaultClass;
    	return c;
	}
	
	/**
	 * 获取系统属性
	 * @param propName
	 * @return
	 */
	public static String getProperty(String propName){
		return (String)properties.get(propName);
	}
	
	
	/**
	 * sysrealpath is stored first, so a property element named sysrealpath in the file overrides
	 * it. If parsing or Class.forName throws, loaded stays false and a later call retries, while
	 * entries already put into the maps remain.
	 */
	public static void load(String sysrealpath,String configPath) throws Exception{
		if(loaded)
			return;
		properties.put("sysrealpath", sysrealpath);
		SAXBuilder builder = new SAXBuilder();
		// no external entities are resolved while reading the config
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = null;
		doc = builder.build(new FileReader(configPath));
		
		Element root = doc.getRootElement();
		
		List propertyList = root.getChildren("property");
		for(int i=0; i<propertyList.size(); i++){
			Element propertyElement = (Element)propertyList.get(i);
			String name = propertyElement.getChildTextTrim("name");
			String value = propertyElement.getChildTextTrim("value");
			properties.put(name, value);
		}
		
		Element functionMap = root.getChild("fuction-mapping");
		if(functionMap!=null){
			List functionList = functionMap.getChildren("function");
			for(int i=0; i<functionList.size(); i++){
				Element functionElement = (Element)functionList.get(i);
				String name = functionElement.getChildTextTrim("name");
				String clazz = functionElement.getChildTextTrim("class");
				functionClasses.put(name, Class.forName(clazz));
			}
		}
		loaded=true;
	}
}
