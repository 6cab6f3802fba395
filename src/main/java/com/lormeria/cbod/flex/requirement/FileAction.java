/*
 * Stores uploaded files under a caller-given root directory and keeps a metadata record for each
 * through the DAO in fileManageDao, answering with a JSONObject whose "flag" starts true and turns
 * false when a step fails. uploadFile picks a module folder from the primary number, adds a unique
 * millisecond subfolder, writes each non-form item there under its base name and saves a
 * FileManage record. uploadBugFile does the same under root + "bug/" + moduleDir, using a
 * generated file name and a BugFileTable record. listFiles, addFileRecord, updateFileRemark and
 * updateFileList read, add, annotate and delete records, and readFileBytes loads a stored file
 * from root, relative path and name.
 */
package com.lormeria.cbod.flex.requirement;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.FileManage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.jfree.util.Log;

import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.api.BugFileService;
import com.lormeria.cbod.flex.factory.DataServices;
import com.lormeria.cbod.flex.service.ExportService;

public class FileAction extends BaseController implements ExportService {
	/**
	 * Obtained once per instance from DataServices and shared by every method that reads or writes
	 * file records.
	 */
	private BugFileService fileManageDao = DataServices.getInstance().getAuditDao();

	/**
	 * Handles a parsed multipart list: primary selects the module folder, parentId becomes the
	 * module id, lastModify is parsed as a date-time and fileSize is stored as given; the reply
	 * describes the saved record.
	 */
	@SuppressWarnings("deprecation")
	public JSONObject uploadFile(List items, String root, String user, Integer projectId, Integer primary,
			Integer parentId, String lastModify, String note, String fileSize) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			// The reply object is reused for every file, so with several files only the last saved
			// one's fields remain; a failure on one file sets flag false and the loop goes on with
			// the next.
			for (Iterator it = items.iterator(); it.hasNext();) {
				FileItem item = (FileItem) it.next();
				if (!item.isFormField()) {
					// Keeps only the last path segment of the client name, e.g. "C:\\docs\\a.txt"
					// becomes "a.txt", so no client directory part is joined to fileDir.
					String fileName = baseName(item.getName());
					System.out.println(fileName);
					try {
						// primary is unboxed here, so a null primary throws NullPointerException,
						// which the inner catch turns into flag false.
						String path = getModuleDir(primary);
						File moduleDir = new File(root.concat("/").concat(path));
						if (!moduleDir.exists()) {
							moduleDir.mkdirs();
						}
						// savePath is relative to root and always ends with "/", e.g. primary 2
						// gives "requirement/" + millis + "/"; this is what the record stores.
						path = path.concat(CommonUtils.nextUniqueMillis() + "/");
						String fileDir = root.concat("/").concat(path);
						File dirs = new File(fileDir);
						if (!dirs.exists()) {
							dirs.mkdirs();
						}
						FileManage manage = new FileManage();
						manage.setFileName(fileName);
						manage.setSavePath(path);
						manage.setCreateDate(CommonUtils.nowTimestamp());
						manage.setCreateUser(user);
						manage.setModuleType(primary);
						manage.setModuleId(parentId);
						manage.setProjectId(projectId);
						manage.setFileType(Integer.valueOf(resolveFileType(manage.getFileName())));
						manage.setRemark(note);
						manage.setSize(fileSize);
						manage.setLastModified(CommonUtils.parseDateTime(lastModify));
						// fileDir already ends with "/", so the name is appended directly.
						String outputPath = fileDir + fileName;
						// The file is written before the record is saved; the id in the reply
						// comes from saveFileManage.
						item.write(new File(outputPath));
						Integer id = fileManageDao.saveFileManage(manage);
						result.put("id", id.intValue());
						result.put("savePath", manage.getSavePath());
						result.put("fileName", manage.getFileName());
						result.put("size", manage.getSize());
						result.put("createUser", manage.getCreateUser());
						result.put("createDate", CommonUtils.formatDateTime(manage.getCreateDate()));
						result.put("fileType", manage.getFileType());
						result.put("savePath", manage.getSavePath());
					} catch (Exception e) {
						e.printStackTrace();
						result.put("flag", false);
					}
				}
			}
		} catch (Exception e) {
			// Reached only for failures outside the per-file try, such as a null list or an
			// element that is not a FileItem; it prints the trace and leaves flag unchanged.
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Cuts at whichever separator, '/' or '\\', comes last; with none, sep is -1 and the whole
	 * name is kept, e.g. "dir/sub\\x.doc" gives "x.doc". Null stays null, and "." or ".." become
	 * "".
	 */
	private static String baseName(String name) {
		if (name == null) {
			return null;
		}
		int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String base = name.substring(sep + 1);
		if (".".equals(base) || "..".equals(base)) {
			return "";
		}
		return base;
	}

	/**
	 * Maps module numbers 1 to 7 to a folder name ending in "/"; any other value, including 0 or a
	 * negative number, falls back to "tmpFile/".
	 */
	private String getModuleDir(int rootId) {
		switch (rootId) {
		case 1: {
			return "testplan/";
		}
		case 2: {
			return "requirement/";
		}
		case 3: {
			return "component/";
		}
		case 4: {
			return "test_case/";
		}
		case 5: {
			return "dict/";
		}
		case 6: {
			return "data_pool/";
		}
		case 7: {
			return "user_role/";
		}
		}
		return "tmpFile/";
	}

	/**
	 * The extension is the text after the last '.', lowercased; with no '.', lastIndexOf gives -1
	 * and the whole name is used. Codes: 1 doc/docx, 2 xls/xlsx, 3 rar, 4 gif/jpg, 5 ppt, 6 txt, 7
	 * anything else, so "Report.DOCX" gives 1 and "README" gives 7; the initial 0 is always
	 * replaced.
	 */
	private Integer resolveFileType(String fileName) {
		Integer type = Integer.valueOf(0);
		String nameType = fileName.substring(fileName.lastIndexOf(".") + 1);
		nameType = nameType.toLowerCase();
		if ("doc".equals(nameType) || "docx".equals(nameType)) {
			type = Integer.valueOf(1);
		} else {
			if ("xls".equals(nameType)) {
				type = Integer.valueOf(2);
			} else {
				if ("xlsx".equals(nameType)) {
					type = Integer.valueOf(2);
				} else {
					if ("rar".equals(nameType)) {
						type = Integer.valueOf(3);
					} else {
						if ("gif".equals(nameType)) {
							type = Integer.valueOf(4);
						} else {
							if ("jpg".equals(nameType)) {
								type = Integer.valueOf(4);
							} else {
								if ("ppt".equals(nameType)) {
									type = Integer.valueOf(5);
								} else {
									if ("txt".equals(nameType)) {
										type = Integer.valueOf(6);
									} else {
										type = Integer.valueOf(7);
									}
								}
							}
						}
					}
				}
			}
		}
		return type;
	}

	/**
	 * A missing projectId, moduleId or moduleType key makes getInt throw, which is caught as flag
	 * false; a null list from the DAO still yields an empty returnInfo array.
	 */
	public JSONObject listFiles(JSONObject param) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			int projectId = param.getInt("projectId");
			int moduleId = param.getInt("moduleId");
			int moduleType = param.getInt("moduleType");
			List<FileManage> fileList = fileManageDao.listBugFiles(moduleId, moduleType, projectId);
			JSONArray array = new JSONArray();
			if (fileList != null) {
				JSONObject json;
				for (FileManage fileManageTable : fileList) {
					json = new JSONObject();
					json.put("id", fileManageTable.getId());
					json.put("savePath", fileManageTable.getSavePath());
					json.put("fileName", fileManageTable.getFileName());
					json.put("size", fileManageTable.getSize());
					json.put("createUser", fileManageTable.getCreateUser());
					json.put("createDate", CommonUtils.formatDateTime(fileManageTable.getCreateDate()));
					json.put("fileType", fileManageTable.getFileType());
					json.put("modifyDate", CommonUtils.formatDateTime(fileManageTable.getLastModified()));
					json.put("remark", fileManageTable.getRemark());
					array.add(json);
				}
			}
			result.put("returnInfo", array);
		} catch (Exception e) {
			e.printStackTrace();
			result.put("flag", false);
		}
		return result;
	}

	/**
	 * Saves a record with fileType 0, a value resolveFileType never returns, and with no savePath,
	 * size or modified date; only the new id is returned.
	 */
	public JSONObject addFileRecord(JSONObject param) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			int pid = param.getInt("projectId");
			int mid = param.getInt("moduleId");
			int type = param.getInt("moduleType");
			String fileName = param.getString("fileName");
			String user = param.getString("userName");
			String remark = param.getString("remark");
			FileManage manage = new FileManage();
			manage.setProjectId(pid);
			manage.setFileType(0);
			manage.setModuleId(mid);
			manage.setModuleType(type);
			manage.setFileName(fileName);
			manage.setCreateUser(user);
			manage.setCreateDate(CommonUtils.nowTimestamp());
			manage.setRemark(remark);
			Integer id = fileManageDao.saveFileManage(manage);
			result.put("id", id.intValue());
		} catch (Exception e) {
			e.printStackTrace();
			result.put("flag", false);
		}
		return result;
	}

	/**
	 * On failure the reply also carries errorInfo "update fail".
	 */
	public JSONObject updateFileRemark(JSONObject param) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			int id = param.getInt("id");
			String remark = param.getString("remark");
			Integer pid = Integer.valueOf(param.getInt("projectId"));
			fileManageDao.attachFile(Integer.valueOf(id), remark, pid);
		} catch (Exception e) {
			e.printStackTrace();
			result.put("flag", false);
			result.put("errorInfo", "update fail");
		}
		return result;
	}

	/**
	 * root is path + projectId + "/" with no separator added after path, so path must already end
	 * with one. "detail" is a JSON array string whose elements supply id, savePath, fileName and
	 * fileType.
	 */
	public JSONObject updateFileList(JSONObject param) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			String root = param.getString("path");
			root += param.getString("projectId") + "/";
			JSONArray detail = JSONArray.fromObject(param.getString("detail"));
			List<FileManage> list = new ArrayList<FileManage>();
			if (detail != null) {
				for (int i = 0; i < detail.size(); i++) {
					JSONObject obj = detail.getJSONObject(i);
					FileManage file = new FileManage();
					file.setId(Integer.valueOf(obj.getInt("id")));
					file.setSavePath(obj.getString("savePath"));
					file.setFileName(obj.getString("fileName"));
					file.setFileType(obj.getInt("fileType"));
					list.add(file);
				}
				// Records are deleted through the DAO first, and the files under root are deleted
				// afterwards.
				int projectId = param.getInt("projectId");
				fileManageDao.deleteBugFiles(list, projectId);
				deleteProjectFiles(root, list);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.put("flag", false);
		}
		return result;
	}

	/**
	 * Joins root, relPath and fileName with no separators added, so root and relPath must end with
	 * one. It sizes the buffer from available() and fills it with a single read call; it returns
	 * null when the file does not exist or reading throws.
	 */
	public byte[] readFileBytes(String root, String relPath, String fileName) {
		byte[] data = null;
		File file = new File(root.concat(relPath).concat(fileName));
		if (file.exists()) {
			try {
				InputStream inputStream;
				inputStream = new FileInputStream(file);
				try {
					int length = inputStream.available();
					data = new byte[length];
					inputStream.read(data, 0, length);
				} finally {
					inputStream.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * The directories are made with mkdir, which creates only the last level, so root, root +
	 * "bug/" and the module folder are created in that order; root must end with a separator
	 * because "bug/" is appended directly.
	 */
	@SuppressWarnings({ "rawtypes", "deprecation" })
	public JSONObject uploadBugFile(List files, String root, String moduleDir, String fileName, Integer pId) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			String resourcePath = root;
			File resourceDir = new File(resourcePath);
			if (!resourceDir.exists())
				resourceDir.mkdir();
			String bugPath = resourcePath.concat("bug/");
			File bugDir = new File(bugPath);
			if (!bugDir.exists()) {
				bugDir.mkdir();
			}
			String localPath = bugPath.concat(moduleDir).concat("/");
			File localDir = new File(localPath);
			if (!localDir.exists()) {
				localDir.mkdir();
			}
			try {
				for (Iterator it = files.iterator(); it.hasNext();) {
					FileItem item = (FileItem) it.next();
					if (!item.isFormField()) {
						// The stored name is a unique millisecond value plus the original
						// extension, e.g. "shot.png" gives "<millis>.png", and a name with no dot
						// gets no extension; the original name goes into the record's filename
						// field and the stored name into its title.
						String fileNamezhen = item.getName();
						int dot = fileNamezhen.lastIndexOf('.');
						String filename = CommonUtils.nextUniqueMillis().toString()
								+ (dot >= 0 ? fileNamezhen.substring(dot) : "");
						System.out.println(filename);
						item.write(new File(localPath.concat(filename)));
						BugFileTable bug = new BugFileTable();
						// The fileName parameter carries the bug id, so non-numeric text throws
						// NumberFormatException and the inner catch sets flag false.
						bug.setBugId(Integer.parseInt(fileName));
						bug.setTitle(filename);
						bug.setDateAdded(CommonUtils.currentDateTimeString());
						bug.setDescription("");
						bug.setDiskfile("");
						bug.setFilename(fileNamezhen);
						bug.setFilesize(item.getSize());
						bug.setFileType("");
						bug.setFolder(moduleDir);
						Integer id = fileManageDao.saveBugFile(bug, pId.intValue());
						result.put("pkId", id.intValue());
						result.put("filePath", filename);
					}
				}
			} catch (Exception e) {
				// The inner catch covers the per-file steps and the outer catch covers directory
				// creation; both only log the message.
				result.put("flag", false);
				Log.error(e.getMessage());
			}
		} catch (Exception e) {
			Log.error(e.getMessage());
			result.put("flag", false);
		}
		return result;
	}
	
}
