package com.upload.multipart;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;

/**
 * 解析 multipart/form-data 请求，把上传的文件保存到 saveDir 下（commons-fileupload）。
 * 请求超过 maxPostSize 字节时抛出 IOException。
 */
public class UploadRequest {
	/** 文件域名 -> 保存的文件（未选文件的域为 null） */
	private Map files = new LinkedHashMap();

	public UploadRequest(HttpServletRequest request, String saveDir, int maxPostSize, String encoding) throws IOException {
		this(request, saveDir, maxPostSize, encoding, null);
	}

	/** 保存的文件名为 "id_userName_原文件名" */
	public UploadRequest(HttpServletRequest request, String saveDir, int maxPostSize, String encoding, long id, String userName) throws IOException {
		// For example, id 7, userName "bob" and file "a.txt" are saved as "7_bob_a.txt".
		this(request, saveDir, maxPostSize, encoding, id + "_" + userName + "_");
	}

	private UploadRequest(HttpServletRequest request, String saveDir, int maxPostSize, String encoding, String prefix) throws IOException {
		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
		// Limits the whole request, not each file; a larger request fails in parseRequest and
		// surfaces as an IOException.
		upload.setSizeMax(maxPostSize);
		// Decodes non-ASCII field and file names in the part headers.
		upload.setHeaderEncoding(encoding);
		List items;
		try {
			items = upload.parseRequest(request);
		} catch (FileUploadException e) {
			throw new IOException(e.getMessage(), e);
		}
		for (Iterator it = items.iterator(); it.hasNext();) {
			FileItem item = (FileItem) it.next();
			if (item.isFormField()) {
				// Plain form fields are dropped, and this class gives no way to read them.
				continue;
			}
			// Keeps only the last path part of the client's name, so "C:\dir\a.txt" is saved as
			// "a.txt" inside saveDir.
			String name = FilenameUtils.getName(item.getName());
			File file = null;
			// An empty name means the file field was sent without a file. It stays listed, mapped
			// to null.
			if (name != null && name.length() > 0) {
				file = new File(saveDir, (prefix == null ? "" : prefix) + name);
				try {
					item.write(file);
				} catch (Exception e) {
					throw new IOException(e.getMessage(), e);
				}
			}
			// A repeated field name replaces the earlier entry, though both files stay on disk.
			files.put(item.getFieldName(), file);
		}
	}

	/** 文件域名 */
	public Enumeration getFileNames() {
		return Collections.enumeration(files.keySet());
	}

	public Enumeration getFileParameterNames() {
		return getFileNames();
	}

	public File getFile(String name) {
		return (File) files.get(name);
	}

	/** 保存在服务器上的文件名 */
	public String getFilesystemName(String name) {
		File file = getFile(name);
		// null for an unknown field or a field without a file.
		return (file == null) ? null : file.getName();
	}

	public String getFileSystemName(String name) {
		return getFilesystemName(name);
	}

	public String getFileName(String name) {
		return getFilesystemName(name);
	}

	public String getSavedFileName(String name) {
		return getFilesystemName(name);
	}
}
