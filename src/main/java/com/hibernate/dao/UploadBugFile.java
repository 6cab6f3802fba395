package com.hibernate.dao;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 缺陷附件上传的辅助方法
 */
public class UploadBugFile {

	/**
	 * 附件的添加时间，格式 yyyy-MM-dd HH:mm:ss（bug_file_table.date_added 为字符串）
	 */
	public static String getFormatDate(Date date) {
		// A new formatter per call, since SimpleDateFormat is not thread-safe. Uses the JVM
		// default time zone and a 24-hour clock; date must not be null.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
