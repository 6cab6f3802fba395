/*
 * Backs up and restores one project: its MySQL schema testcenter_<projectId> and its file,
 * uploadfile and tcd_workspace folders under the web root named in the request. backupProject zips
 * those folders, gathers the zips and a mysqldump file in DBBackTempFile/<projectId>, and then
 * zips that folder. importProject reverses this from the same archive, restoring the file and
 * tcd_workspace zips and feeding testcenter.sql to mysql. Credentials and host come from the
 * Hibernate configuration at construction. setBackupConfig changes only the host, backupDir and
 * backupFileName, and the last two are what backupExists checks.
 */
package com.ixvavex.dbbackup;

import com.hibernate.mapping.ProjectTable;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.api.ProjectDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public class DbBackupManager implements BackupManager {

	private ProjectDao projectService = com.lormeria.cbod.flex.factory.DataServices
			.getInstance().getInvoiceDao();
	private static Logger logger = Logger.getLogger(DbBackupManager.class);

	private static final String charset = "utf8";
	// 账号、口令、主机取自 hibernate.cfg.xml 的 connection.username/password/url
	private String dbUser = HibernateSessionFactory.getConfiguration().getProperty("connection.username");
	private String dbPassword = HibernateSessionFactory.getConfiguration().getProperty("connection.password");
	private String dbHost = HibernateSessionFactory.getConfiguration().getProperty("connection.url").replaceAll("^jdbc:mysql://([^:/]+).*$", "$1");
	private String dbName = "testcenter";
	private String backupFileName = "";
	private String backupDir = "c:/TestCenter_Data_back/";
	/**
	 * backupProject dumps the schema <prefix>_<projectId>, while importProject writes to the
	 * literal testcenter_<projectId>, so the two match only while this stays testcenter.
	 */
	private String dbNamePrefix = "testcenter";

	private String dumpCommand = null;

	public DbBackupManager() {
		backupFileName = CommonUtils.formatCurrentDateTime("yyyy-MM-dd")
				+ ".sql";
	}

	public void setBackupConfig(String host, String userName, String password,
			String path) {
		// Keeps the text before the first backslash, e.g. D:\app\web gives
		// D:/TestCenter_Data_back/; with no backslash indexOf gives -1, which is clamped to 0 and
		// gives /TestCenter_Data_back/.
		backupDir = path.substring(0, Math.max(0, path.indexOf("\\"))).concat("/").concat(
				"TestCenter_Data_back/");
		// The file name is the user name, the current date string and the password argument joined
		// by underscores, plus .sql; backupExists looks for it.
		backupFileName = userName.concat("_").concat(
				CommonUtils.currentDateString()).concat("_").concat(password)
				.concat(".sql");
		this.dbHost = host;
	}

	/**
	 * Uses the same directory rule as the other overload; .sql is appended to the given name, so
	 * pass it without an extension.
	 */
	public void setBackupConfig(String backupFileName, String host, String path) {
		backupDir = path.substring(0, Math.max(0, path.indexOf("\\"))).concat("/").concat(
				"TestCenter_Data_back/");
		this.backupFileName = backupFileName + ".sql";
		this.dbHost = host;
	}

	/**
	 * Field initializers run before this body, so the given host replaces the one parsed from the
	 * Hibernate URL.
	 */
	public DbBackupManager(String dbHost) {
		backupFileName = CommonUtils.formatCurrentDateTime("yyyy-MM-dd")
				+ ".sql";
		this.dbHost = dbHost;
	}

	private String buildBackupCommand() {
		dumpCommand = "mysqldump  -h" + dbHost + " -u" + dbUser + " -p"
				+ dbPassword + " " + dbName;
		logger.info("Backup Database " + dbName + " from " + dbHost + " ::-->"
				+ dumpCommand);
		return dumpCommand;
	}

	private String buildRestoreCommand() {
		dumpCommand = "mysql  -h" + dbHost + " -u" + dbUser + " -p" + dbPassword
				+ " " + dbName;
		logger.info("recover Database " + dbName + " to " + dbHost
				+ " ::--> " + dumpCommand);
		return dumpCommand;
	}

	/**
	 * Expects obj to hold path (the web root) and projectId, and expects
	 * DBBackTempFile/<projectId>.zip, as written by backupProject, under that root. Returns true
	 * only when mysql exits with 0. An IOException while starting mysql is printed and yields
	 * false; unzip failures and interruption propagate.
	 */
	public boolean importProject(JSONObject obj) throws Exception {
		String workingPath = obj.getString("path");
		if (!workingPath.endsWith("/"))
			workingPath += "/"; // getRealPath("/") has no trailing slash on every container
		String projectId = obj.getString("projectId");
		String targetFolder = workingPath + "DBBackTempFile/" + projectId;
		// This must run first, because the nested file and tcd_workspace zips exist only after the
		// outer archive is extracted.
		this.unzipFile(targetFolder + ".zip", targetFolder);

		// Each nested zip goes back into its live folder, e.g. projectId 7 restores file_7.zip
		// into <root>file/7. unzipFile creates only the last level, so <root>file must already
		// exist.
		unzipFile(workingPath + "DBBackTempFile/" + projectId + "/file/"
				+ "file_" + obj.getString("projectId") + ".zip", workingPath
				+ "file" + "/" + projectId);
		unzipFile(workingPath + "DBBackTempFile/" + projectId
				+ "/tcd_workspace/" + "tcd_workspace_"
				+ obj.getString("projectId") + ".zip", workingPath
				+ "tcd_workspace" + "/" + projectId);
		boolean ok = false;
		String sqlFile = targetFolder + "/testcenter.sql";
		// This text is only printed, with the password masked; the process below receives the dump
		// through redirectInput.
		String cmd = "mysql -h " + dbHost + " -u " + dbUser + " -p****** " + "testcenter_"
				+ projectId + " < " + sqlFile;
		System.out.println(cmd);
		// The dump is replayed into testcenter_<projectId>, which the mysql client needs to exist
		// already; waitFor blocks until mysql ends.
		try {
			// arguments are passed directly, without a shell
			ok = new ProcessBuilder("mysql", "-h", dbHost, "-u", dbUser, "-p" + dbPassword,
					"testcenter_" + projectId).redirectInput(new File(sqlFile))
					.start().waitFor() == 0;
			logger.info("数据已从 " + backupFileName + " 导入到数据库中");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ok;
	}

	/**
	 * Expects obj with path and projectId. Returns true only after mysqldump exits with 0 and the
	 * final zip is written. Every failure, including the unchecked one that copyFile throws, is
	 * printed and turned into false.
	 */
	public boolean backupProject(JSONObject obj) throws Exception {
		String workingPath = obj.getString("path");
		if (!workingPath.endsWith("/"))
			workingPath += "/"; // getRealPath("/") has no trailing slash on every container
		String targetFolder = workingPath + "DBBackTempFile/"
				+ obj.getString("projectId");

		File mkdir = new File(targetFolder);
		if (!mkdir.exists()) {
			mkdir.mkdirs();
		}
		// The command dumps <prefix>_<projectId>, e.g. projectId 7 writes
		// <root>DBBackTempFile/7/testcenter.sql, the file that importProject replays.
		StringBuffer sb = new StringBuffer();
		sb.append("mysqldump ");
		sb.append("--opt ");
		sb.append("-h ");
		sb.append(dbHost);
		sb.append(" ");
		sb.append("--user=");
		sb.append(dbUser);
		sb.append(" ");
		sb.append("--password=");
		sb.append(dbPassword);
		sb.append(" ");
		sb.append("--single-transaction "); // InnoDB: a consistent dump of the one schema, without a server-wide read lock
		sb.append("--result-file=");
		sb.append(targetFolder + "/");
		sb.append("testcenter.sql");
		sb.append(" ");
		sb.append("--default-character-set=").append(charset).append(" ");
		sb.append(this.dbNamePrefix + "_" + obj.getString("projectId"));// 数据库名称

		Runtime runtime = Runtime.getRuntime();

		// Folder zips are built inside the live folders first and then copied into the staging
		// folder. zipFolder creates a missing source folder, so a project without files still
		// yields a zip.
		try {
			this.zipFolder(workingPath + "file/" + obj.getString("projectId"),
					workingPath + "file/" + "file_"
							+ obj.getString("projectId") + ".zip");
			this.zipFolder(workingPath + "uploadfile/"
					+ obj.getString("projectId"), workingPath + "uploadfile/"
					+ "uploadfile_" + obj.getString("projectId") + ".zip");
			this.zipFolder(workingPath + "tcd_workspace/"
					+ obj.getString("projectId"), workingPath
					+ "tcd_workspace/" + "tcd_workspace_"
					+ obj.getString("projectId") + ".zip");

			String fileTargetFolder = targetFolder + "/file";
			File fileTarget = new File(fileTargetFolder);
			if (!fileTarget.exists()) {
				fileTarget.mkdirs();
			}
			this.copyFile(workingPath + "file/" + "file_"
					+ obj.getString("projectId") + ".zip", fileTargetFolder
					+ "/file_" + obj.getString("projectId") + ".zip");
			String uploadTargetFolder = targetFolder + "/uploadfile";
			File uploadTarget = new File(uploadTargetFolder);
			if (!uploadTarget.exists()) {
				uploadTarget.mkdirs();
			}
			this.copyFile(workingPath + "uploadfile/" + "uploadfile_"
					+ obj.getString("projectId") + ".zip", uploadTargetFolder
					+ "/uploadfile_" + obj.getString("projectId") + ".zip");

			String workspaceTargetFolder = targetFolder + "/tcd_workspace";
			File workspaceTarget = new File(workspaceTargetFolder);
			if (!workspaceTarget.exists()) {
				workspaceTarget.mkdirs();
			}
			this.copyFile(workingPath + "tcd_workspace/" + "tcd_workspace_"
					+ obj.getString("projectId") + ".zip",
					workspaceTargetFolder + "/tcd_workspace_"
							+ obj.getString("projectId") + ".zip");
			System.out.println(sb.toString().replace(
					"--password=" + dbPassword, "--password=******"));
			// exec(String) splits the command at whitespace and starts mysqldump with no shell, so
			// output redirection would not work and the dump goes through --result-file. A
			// non-zero exit returns false before the staging folder is zipped.
			if (runtime.exec(sb.toString()).waitFor() != 0)
				return false;
			// The staging folder is zipped last, so <projectId>.zip beside it holds the dump and
			// all three copied zips.
			this.zipFolder(targetFolder, targetFolder + ".zip");
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * destFolder is the path of the zip file to write. A missing source folder is created first so
	 * that compressFile has a directory to walk.
	 */
	public void zipFolder(String srcFolder, String destFolder) throws Exception {

		File mkdir = new File(srcFolder);
		if (!mkdir.exists()) {
			mkdir.mkdirs();
		}

		compressFile(destFolder, mkdir);

	}

	/**
	 * Entry names are written in GBK. The root is added with an empty prefix, so the names of its
	 * children are relative to it.
	 */
	public void compressFile(String destpath, File srcFile) throws Exception {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(destpath));
		out.setEncoding("gbk");
		addToZip(out, srcFile, "");
		out.close();
	}

	/**
	 * Writes srcFile recursively under the name prefix. For a root holding a/b.txt, the entries
	 * are /, a/ and a/b.txt: the root's empty prefix yields the entry / and stays empty, so
	 * children carry no leading slash.
	 */
	public void addToZip(ZipOutputStream out, File srcFile, String prefix)
			throws Exception {
		int BUFFER_SIZE = 2 * 1024;
		byte[] buf = new byte[BUFFER_SIZE];
		if (srcFile.isDirectory()) {
			File[] fileArr = srcFile.listFiles();
			ZipEntry entry;
			entry = new ZipEntry(prefix + "/");
			out.putNextEntry(entry);
			prefix = prefix.length() == 0 ? "" : prefix + "/";
			for (int j = 0; j < fileArr.length; j++) { // 递归压缩文件
				addToZip(out, fileArr[j], prefix + fileArr[j].getName());
			}
		} else {
			out.putNextEntry(new org.apache.tools.zip.ZipEntry(prefix));
			FileInputStream in = new FileInputStream(srcFile);

			int len;
			while ((len = in.read(buf, 0, BUFFER_SIZE)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
		}
	}

	/**
	 * With an empty subDir, only decompDir itself is made, one level deep with mkdir, so its
	 * parent must exist. Otherwise each segment is created in turn, e.g. a/b makes decompDir/a and
	 * then decompDir/a/b. Failures are printed, not thrown.
	 */
	private void ensureDirectories(String decompDir, String subDir) {
		File f = new File(decompDir);
		try {
			if (subDir == "" && !f.exists()) {
				f.mkdir();
			} else if (subDir != "") {
				// Collapses doubled slashes before splitting, e.g. a//b becomes a/b.
				String[] dirs = subDir.replace("//", "/").split("/");
				for (int i = 0; i < dirs.length; i++) {
					File f2 = new File(decompDir + File.separator + dirs[i]);
					if (!f2.exists()) {
						f2.mkdir();

					}
					decompDir = decompDir + File.separator + dirs[i];
				}

			}
		} catch (Exception e) {
			System.out.println(e.getMessage());

		}
	}

	/**
	 * Extracts every entry of sourceZip under decompDir. Each entry path goes through
	 * resolveEntry, so a name leading outside decompDir stops extraction with an IOException; any
	 * error is printed and rethrown.
	 */
	@SuppressWarnings("unchecked")
	public void unzipFile(String sourceZip, String decompDir) throws Exception {
		try {
			ZipFile zipFile = new ZipFile(sourceZip);

			Enumeration<ZipEntry> entries = zipFile.getEntries();
			ZipEntry entry = null;
			this.ensureDirectories(decompDir, "");
			while (entries.hasMoreElements()) {
				entry = entries.nextElement();

				System.out.println("unziping " + entry.getName());

				if (entry.isDirectory()) {

					String dirName = entry.getName();
					// Drops the trailing slash. The root entry / written by addToZip becomes an
					// empty name, which resolves to decompDir itself, and mkdir leaves that
					// existing folder as it is.
					dirName = dirName.substring(0, dirName.length() - 1);
					File decompDirFile = resolveEntry(decompDir, dirName);
					decompDirFile.mkdir();
				} else {
					String entryName = entry.getName().replace("//", "/");
					File f = resolveEntry(decompDir, entry.getName());
					// Parent folders of a nested entry are made before the file, e.g.
					// file/file_7.zip creates decompDir/file.
					if (entryName.indexOf("/") != -1) {
						this.ensureDirectories(decompDir, entryName.substring(0, entryName
								.lastIndexOf("/")));
						String fileName = entryName.substring(
								entryName.lastIndexOf("/") + 1, entryName.length());
					}
					// createNewFile does nothing when the file already exists, but the
					// FileOutputStream below truncates it, so existing files are overwritten.
					f.createNewFile();

					InputStream in = zipFile.getInputStream(entry);
					FileOutputStream out = new FileOutputStream(f);
					byte b[] = new byte[1024];
					int c;
					while ((c = in.read(b)) != -1) {
						out.write(b, 0, c);
					}
					out.close();
					in.close();
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			throw e;
		}
	}

	/**
	 * Compares canonical paths: with decompDir /w/t, the entry ../x resolves to /w/x and is
	 * rejected. Appending the separator before startsWith keeps /w/t2/x from passing as inside
	 * /w/t; decompDir itself is allowed.
	 */
	private File resolveEntry(String decompDir, String entryName)
			throws IOException {
		File target = new File(decompDir + File.separator + entryName);
		String basePath = new File(decompDir).getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (!targetPath.equals(basePath)
				&& !targetPath.startsWith(basePath + File.separator)) {
			throw new IOException("Zip entry is outside of the target folder: "
					+ entryName);
		}
		return target;
	}

	/**
	 * Byte copy that overwrites newPath. Any failure is printed and rethrown unchecked, and
	 * backupProject's catch turns it into false.
	 */
	public void copyFile(String oldPath, String newPath) {
		try {
			InputStream inStream = new FileInputStream(oldPath);
			OutputStream fs = new FileOutputStream(newPath);
			byte[] buffer = new byte[4096];
			int length;
			while ((length = inStream.read(buffer)) != -1) {
				fs.write(buffer, 0, length);
			}
			inStream.close();
			fs.close();

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Checks backupDir plus backupFileName, e.g. by default a yyyy-MM-dd.sql for the current date
	 * in c:/TestCenter_Data_back/.
	 */
	@Override
	public boolean backupExists() {
		File f = new File(backupDir.concat(backupFileName));
		if (!f.exists()) {
			return false;
		}
		return true;
	}

	/**
	 * Returns an object whose jsonArr holds one entry per project from findProjects(0, 10000, -1).
	 * On any error, the trace is printed and an object without jsonArr is returned.
	 */
	@Override
	public JSONObject listProjects() {
		JSONObject returnObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		String projectIdString = null;
		String projectNameString = null;
		try {
			List list = projectService.findProjects(0, 10000, -1);

			for (int i = 0; i < list.size(); i++) {
				JSONObject project = new JSONObject();
				ProjectTable pt = (ProjectTable) list.get(i);

				project.put("id", pt.getId());
				project.put("name", pt.getName());
				project.put("status", pt.getStatus());
				project.put("enabled", pt.getStatus());
				project.put("view_state", pt.getViewState());
				project.put("access_min", pt.getAccessMin());
				project.put("description", pt.getDescription());
				project.put("createDate", CommonUtils.formatDateTime(pt
						.getCreateDate()));

				jsonArray.add(project);
			}
			returnObject.put("jsonArr", jsonArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObject;
	}

	/**
	 * Prints 0, because the string holds only semicolons and all of them are removed before
	 * measuring.
	 */
	public static void main(String[] args) {
		System.out.println(";;;;;;;;;;;;;;;;;;;;;".replaceAll(";", "").length());
	}

}
