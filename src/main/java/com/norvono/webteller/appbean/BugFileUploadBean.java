/*
 * Accepts a multipart upload, checks every file part, writes accepted files under the web root and
 * records each one as a BugFileTable row. uploadFiles first walks the parsed parts to check name
 * length, size and extension, and stops at the first failure. Only if every part passes does a
 * second walk store the files, insert the rows and append each new row id to fields of the
 * UserContext. The static helpers format dates, compute the next bug id from BugTable and delete
 * attachment rows by bug id, each with its own session.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.bean.UserContext;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class BugFileUploadBean {

	/**
	 * <b>方法描述</b>
	 * <li>功能描述：实现附件的上传业务</li>
	 * <li>使用说明：结合文件流实现</li>
	 */

	public synchronized String uploadFiles(HttpServletRequest request,
			HttpServletResponse response, UserContext ctx,String value) {

		// Returns the name of the last plain form field when at least one exists and every check
		// and write succeeded. Otherwise it returns the collected tip text, which is empty when
		// nothing failed but no form field was sent. The method is synchronized, so uploads
		// through one instance run one at a time.
		boolean uploadFlag = true;
		StringBuffer tip = new StringBuffer();
		// 附件的主节点用于拼装
		StringBuffer bugFileNodeList = new StringBuffer();

		// 上传日期
		String uploadDate = formatDate(new Date());

		// 创建上传文件组件对象
		DiskFileUpload diskFileUpload = new DiskFileUpload();
		// 判断文件大小
		long sizemax = 5242880;
		// The limit is in bytes and caps the whole request; parts up to 4096 bytes are held in
		// memory and larger ones spill to the temp directory.
		diskFileUpload.setSizeMax(sizemax);
		// 设置缓存大小
		diskFileUpload.setSizeThreshold(4096);
		// 设置缓存文件夹
		diskFileUpload.setRepositoryPath(System.getProperty("java.io.tmpdir"));

		List fileList = null;
		try {
			// 解析出请求中的所有表单项
			fileList = diskFileUpload.parseRequest(request);
		}

		catch (FileUploadException e) {
			// Every FileUploadException, not only an oversize request, is reported with this
			// too-large message.
			tip.append("您上传的文件过大!");
			return tip.toString();
		}
		// 将表单里面的一个域即<input type="file" name="" />看做一个选项，即FileItem
		Iterator it = fileList.iterator();
		// Two iterators over the same list let the checking pass and the storing pass each walk
		// every part from the start.
		Iterator fileUp = fileList.iterator();

		// In the compiled pattern the optional group consumes everything up to the last backslash,
		// so group 1 is the bare name that follows a Windows path.
		String strReg = "(?:.*\\\\)?(.+)$"; // 浏览器给出 Windows 全路径或仅文件名
		// 允许上传的文件扩展名
		String allowList[] = { ".gif", ".jpg", ".jpeg", ".bmp", ".png", ".doc",
				".xls", ".pdf", ".txt", ".rar", ".zip" };

		Pattern ptn = Pattern.compile(strReg, Pattern.CASE_INSENSITIVE);
		Pattern pattern = Pattern.compile(strReg, Pattern.CASE_INSENSITIVE);
		// 这里一个用于检验一个用于持久化存储
		while (it.hasNext()) {
			// 用于获得域的信息
			FileItem fileItem = (FileItem) it.next();

			if (fileItem.isFormField())
				continue;
			String fileName = fileItem.getName();

			// 判断文件名长度
			int le = fileName.lastIndexOf("\\");

			int pp = 0;
			// Only the part from the last backslash onward is measured, backslash included, and a
			// name with no backslash gets pp 1 and always passes. For example, C:\a\report.doc has
			// its last backslash at index 4, which gives \report.doc of length 11.
			if (le < 0) {
				pp = 1;
			} else {
				pp = fileName.substring(le, fileName.length()).length();
			}

			if (pp > 30) {
				tip.append("文件名长度过长！");
				uploadFlag = false;
				break;
			}

			// The check below uses >=, so a part of exactly the size limit is also rejected.
			long fileSize = fileItem.getSize();

			// 判断文件大小是否超出所设大小
			if (fileSize >= diskFileUpload.getSizeMax()) {
				tip.append("上传的文件过大!");
				uploadFlag = false;
				break;
			}

			// 如果没有超出文件的属性范围,正式检验文件的格式。
			if (fileName == null || fileName.equals("")) {
				// An empty name with zero size, such as a file input left blank, is skipped
				// instead of failing the extension check.
				if (fileSize == 0) {
					continue;
				}
			}
			Matcher mch = ptn.matcher(fileName);

			// indexOf returns 0 for a leading dot and -1 for no dot, so both are rejected before
			// the extension is cut from the last dot onward.
			if (fileName.indexOf(".") <= 0) {
				tip.append("上传文件格式限制为: gif、jpg、jpeg、bmp、png、doc、xls、pdf、txt!");
				uploadFlag = false;
				break;
			}

			String extended = fileName.substring(fileName.lastIndexOf("."),
					fileName.length());
			int i = 0;
			// 判断文件格式是否符合预定义的格式
			if (mch.find()) {
				// The comparison ignores case, so .JPG matches .jpg. When no entry matches, the
				// loop ends with i equal to the list length, which is the rejection test below.
				for (i = 0; i < allowList.length; i++) {
					if (extended.equalsIgnoreCase(allowList[i])) {
						uploadFlag = true;
						break;
					}

				}
				if (i == allowList.length) {
					tip.append("上传文件格式限制为: gif、jpg、jpeg、bmp、png、doc、xls、pdf、txt!");
					uploadFlag = false;
					break;
				}
			}
		}
		String id = null;
		if (uploadFlag)// 如果所上传的文件符合条件正式上传
		{
			while (fileUp.hasNext()) {
				FileItem fileItem = (FileItem) fileUp.next();
				File uploadedFile = null;
				if (fileItem.isFormField()) {
					// id is overwritten by each plain form field, so the last such field name in
					// the request is the one returned.
					id = fileItem.getFieldName();
				}
				if (!fileItem.isFormField()) // 文件域还有普通表单域的属性 item.isFormField() ==
				// false 表示是文件域 true 则表示普通的表单域
				{
					Matcher m = pattern.matcher(fileItem.getName());
					if (m.find()) {
						Date d = new Date();

						String baseName = m.group(1);
						// Also strips everything up to the last forward slash, so names sent with
						// Unix-style paths are reduced too.
						baseName = baseName.substring(baseName.lastIndexOf('/') + 1);

						// The current milliseconds are prefixed to set apart names uploaded at
						// different moments; for millis 123 and report.doc the stored name is
						// 123_report.doc.
						String fileMark = new String(String.valueOf(d
								.getTime())
								+ "_" + baseName);
						try {
							String realPath = request.getRealPath("/");
							// 上传目录，此目录如果不存在，则需要创建相应的目录 否则会报找不到路径的异常
							String page = realPath + "/file/handfile";

							File file = new File(page);
							if (!file.exists()) {
								file.mkdirs();
							}
							uploadedFile = new File(page + "/" + fileMark); // 存放到物理磁盘
							fileItem.write(uploadedFile);
						} catch (Exception e) {
							e.printStackTrace();
							tip.append("上传文件失败!");
							uploadFlag = false;
							// A failed write marks the upload failed but moves on to the next
							// part, so the other files may still be stored and recorded.
							continue;
						}

						// 将上传文件的相关信息写入数据库
						Session session = HibernateSessionFactory.getSession();
						// Each stored file gets its own session and transaction. bugId stays 0,
						// and folder holds the stored disk name, which ties the row to the file on
						// disk.
						Transaction tx = session.beginTransaction();

						BugFileTable bug_file_table = new BugFileTable();
						bug_file_table.setBugId(0);
						bug_file_table.setTitle("bug");
						bug_file_table.setDateAdded(uploadDate);
						bug_file_table.setDescription("");
						bug_file_table.setDiskfile("");
						bug_file_table.setFilename(baseName);
						bug_file_table.setFilesize((int) fileItem.getSize());
						bug_file_table.setFileType(fileItem.getContentType());
						bug_file_table.setFolder(fileMark);

						session.save(bug_file_table);
						tx.commit();
						// 上传附件进入系统
						bugFileNodeList.setLength(0);
						// The buffer, cleared for each file, holds "name:id;" built from the
						// client-sent name. It is prepended to the additional-information field,
						// so after two files the field reads second:id2;first:id1; followed by its
						// old text.
						bugFileNodeList.append(fileItem.getName()).append(":")
								.append(bug_file_table.getId()).append(";");

						session.close();
						ctx.getField("bug_text_table_additional_information")
								.setValue(
										bugFileNodeList
												.append(
														ctx
																.getField(
																		"bug_text_table_additional_information")
																.getValue())
												.toString());
						// The bugfiletableId field gathers row ids joined by semicolons; when it
						// is null or empty it is set to this id alone.
						if (ctx.getField("bugfiletableId").getValue() != null
								&& !""
										.equals(ctx.getField("bugfiletableId")
												.getValue()))
							ctx.getField("bugfiletableId").setValue(
									ctx.getField("bugfiletableId").getValue()
											+ ";" + bug_file_table.getId());
						else
							ctx.getField("bugfiletableId").setValue(
									bug_file_table.getId());
					}
				}

			}

		}

		// Both conditions are needed, because a failed check or write returns tip even when a form
		// field was seen.
		if (id != null && uploadFlag)
			return id;
		else
			return tip.toString();

	}

	/**
	 * Formats as yyyy-MM-dd in the default time zone, with a new formatter per call because
	 * SimpleDateFormat is not thread-safe.
	 */
	public static String formatDate(Date d) {

		// 默认模式

		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		return f.format(d);
	}

	/**
	 * Returns one more than the highest BugTable id, or 0 when the query fails or yields no rows;
	 * any exception is printed and swallowed.
	 */
	public static int getNextBugId() {

		int maxvalue = 0;

		String value = "";

		Session session = null;

		try {

			session = HibernateSessionFactory.getSession();

			List list = session.createQuery(
					"select max(bug.id) from BugTable bug").list();

			if (list.size() > 0) {
				maxvalue = (Integer) list.get(0);
				maxvalue++;
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (session != null) {
				session.close();
			}
		}

		return maxvalue;
	}

	
	
	/**
	 * Deletes every BugFileTable row whose bugId equals id in one bulk HQL update and returns a
	 * success or failure message. Files on disk are left as they are.
	 */
	public static String deleteAttachments(int id) {
		String info = "";
		Session session = null;
		Transaction tx = null;
	
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();

			int result = session
					.createQuery(
							"delete BugFileTable bug where bug.bugId=" + id)
					.executeUpdate();
			tx.commit();
			info = "删除附件成功";
			
		} catch (Exception e) {
			if (tx != null) {
				tx.rollback();
			}
			e.printStackTrace();
			info = "删除附件失败";
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return info;
	}
	
}
