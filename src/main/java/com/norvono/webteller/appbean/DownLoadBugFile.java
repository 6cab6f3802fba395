/*
 * Serves bug attachments stored on disk and checks whether such a file exists. Both methods look
 * up the BugFileTable row by id with HQL, append its folder value to a base directory, and close
 * the session through HibernateSessionFactory.closeSession() in finally.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 功能描述：下载Bug附件
 */
public class DownLoadBugFile {

	private Logger logger = Logger.getLogger(DownLoadBugFile.class);
	/**
	 * A generic binary type makes browsers save the response as a file instead of rendering it.
	 */
	private static final String CONTENT_TYPE = "application/octet-stream;charset=UTF-8";
	private static final Exception NO_EXCEPTION = null;

	/**
	 * 下载文件
	 * @param response
	 * @param request
	 * @param fileId
	 * @throws IOException
	 */
	public void downloadfile(HttpServletResponse response, HttpServletRequest request, Integer fileId)
			throws IOException {
		// If no row matches the id, nothing is written and the method returns normally with only
		// the content type set.
		String hql = "from BugFileTable bft where bft.id=?";
		Session session = null;
		OutputStream os = null;
		String downFileFn = null;				//下载时候显示的文件名

		FileInputStream fis = null;
		response.setContentType(CONTENT_TYPE);
		try {
			session = HibernateSessionFactory.getSession();
			Query query = session.createQuery(hql);
			query.setInteger(0, fileId.intValue());
			List list = query.list();
			if (list.size() > 0) {
				BugFileTable bft = new BugFileTable();
				bft = (BugFileTable) list.get(0);
				// The stored folder value is appended to the application's real root plus
				// /file/handfile/, so it must be a path relative to that directory.
				File file = new File(request.getRealPath("/") + "/file/handfile/" + bft.getFolder());
				if (file.exists()) {
					os = response.getOutputStream();
					// The name is URL-encoded as UTF-8 so non-ASCII names fit in the header;
					// URLEncoder turns spaces into +.
					downFileFn = URLEncoder.encode(bft.getFilename(), "UTF-8");
					
					// 指定下载的文件名
					response.setHeader("Content-Disposition", "attachment;filename=" + downFileFn);
					fis = new FileInputStream(file);
					// The buffer is sized by available() and filled with a single read, then sent
					// with a single write.
					byte[] buffer = new byte[fis.available()];
					fis.read(buffer, 0, buffer.length);
					os.write(buffer);
					os.flush();
				} else {
					throw new IOException("down bug file not exist");
				}
			}
		} catch (Exception e) {
			// Every failure, including the missing-file IOException above, is logged and rethrown
			// as the same generic IOException, so callers cannot tell the causes apart.
			logger.error("down bug image error");
			throw new IOException("down bug image error");
		} finally {
			if (os != null) {
				// The response stream is closed here, so nothing more can be written to the
				// response after this method.
				os.close();
			}
			if(fis != null) {
				fis.close();
			}
			HibernateSessionFactory.closeSession();
		}
	}

	/**
	 * 校验BUG附件是否存在
	 * @param fileId
	 * @return
	 */
	public boolean isBugFileExist(int fileId, String fullUrl) {
		// Unlike downloadfile, the base directory comes from fullUrl. The folder is appended with
		// no separator, so fullUrl must end with one. Any lookup error yields false.
		boolean result = false;
		String hql = "from BugFileTable bft where bft.id=?";
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			Query query = session.createQuery(hql);
			query.setInteger(0, fileId);
			List list = query.list();
			if (list.size() > 0) {
				BugFileTable bft = new BugFileTable();
				bft = (BugFileTable) list.get(0);
				String strUrl = fullUrl + bft.getFolder();
				File file = new File(strUrl);
				if (file.exists()) {
					result = true;
				}
			}
		} catch (Exception e) {
			logger.error("check image error");
		} finally {
			HibernateSessionFactory.closeSession();
		}
		return result;
	}
}
