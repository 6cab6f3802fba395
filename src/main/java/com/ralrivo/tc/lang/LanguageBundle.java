/*
 * Loads language property files from baseDir/lang/<name>.properties into a static cache, once per
 * name, and translates keys through them, falling back to the key itself. setBaseDir must run
 * before the first loadBundle. translate never loads anything, so a bundle that was never loaded,
 * or failed to load, leaves keys as they are.
 */
package com.ralrivo.tc.lang;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.jfree.util.Log;

/**
 * 语言包读取。
 */
public class LanguageBundle {

	public static final String LANG_FOLDER = "tc_lang";

	// 语言配置存放文件夹
	private static String baseDir = null;

	/**
	 * Cache from bundle name to its Properties, shared by every caller in the JVM.
	 */
	private static Map bundles = new HashMap();

	/**
	 * 设置语言包的工程路径。
	 * 
	 * @param dir
	 *            语言文件保存的工程路径
	 */
	public static void setBaseDir(String dir) {
		baseDir = dir;
	}

	/**
	 * 将埋在程序中的字符串根据语言配置转换。
	 */
	public static String translate(String key, String bundleName) {

		Properties bundle = (Properties) bundles.get(bundleName);
		String value = null;

		if (bundle != null) {
			value = bundle.getProperty(key);
		}

		// A missing bundle, a missing key or a blank value returns the key itself:
		// translate("Save", "en_US") gives "Save" unless en_US defines a non-blank Save.
		if (value == null || value.trim().equals("")) {
			return key;
		} else {
			return value;
		}
	}

	/**
	 * 加载语言。
	 * 
	 * @param bundleName
	 *            例如：zh_CN或者en_US
	 */
	public static void loadBundle(String bundleName) {

		InputStream in = null;

		try {
			// A name already cached is never read again, so later changes to its file are not
			// picked up.
			if (!bundles.containsKey(bundleName)) {

				String fileName = baseDir.concat(File.separator).concat("lang").concat(File.separator)
						.concat(bundleName).concat(".properties");

				Properties bundle = new Properties();
				in = new BufferedInputStream(new FileInputStream(fileName));
				bundle.load(in);
				in.close();

				org.jfree.util.Log.info("load language：".concat(bundleName));

				bundles.put(bundleName, bundle);
			}
		} catch (IOException e) {
			// On a read failure nothing is cached, so a later call tries the file again.
			e.printStackTrace();
		}
	}

	/**
	 * 获取默认语言转换的值。
	 */
	public static String translateDefault(String key) {
		// Returns keys unchanged unless zh_CN was loaded first.
		return translate(key, "zh_CN");
	}
}
