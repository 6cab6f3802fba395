package mypack;

import java.io.File;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 数据库选择配置：读取 WEB-INF/testcenterConfig/DB_sqlormysql.xml
 * db_name 为 "mysql" 或 "sqlserver"；hibernate_name、workflow_name 为 WEB-INF 下的文件名
 */
public class DBconfig {
	public static String db_name;
	public static String hibernate_name;
	public static String workflow_name;

	/**
	 * If parsing fails, the error is only printed and the fields keep their earlier values, null
	 * at first.
	 */
	public static void addDBConfig(String path) {
		try {
			Element root = new SAXReader().read(new File(path)).getRootElement();
			// elementTextTrim returns null for a missing element.
			db_name = root.elementTextTrim("db_name");
			hibernate_name = root.elementTextTrim("hibernate_name");
			workflow_name = root.elementTextTrim("workflow_name");
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}
}
