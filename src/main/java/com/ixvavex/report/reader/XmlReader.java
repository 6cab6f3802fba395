package com.ixvavex.report.reader;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

/**
 * 读取XML文件为 dom4j 文档
 */
public class XmlReader {

	/**
	 * This is a shared instance. read keeps no state and builds a new SAXReader on every call.
	 */
	public static final XmlReader instance = new XmlReader();

	public Document read(File file) throws DocumentException {
		return new SAXReader().read(file);
	}
}
