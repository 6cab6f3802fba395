package com.ixvavex.scm.svn.Impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.io.diff.SVNDeltaGenerator;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/**
 * SVN 版本库操作工具 (SVNKit)。<br>
 * 配置文件 DEFAULT_CFG_DIR (scm_config.properties) 中 scm.url + scm.repository.root 为根地址,
 * 各方法的路径均相对此根地址, "\" 与 "/" 都可作分隔符。
 */
public class SVNClientUtils {
	private static Logger logger = Logger.getLogger(SVNClientUtils.class);

	public static String DEFAULT_CFG_DIR = "scm_config.properties";

	private static String svnUrl;
	private static String userName;
	private static String password;

	static {
		// These calls register the http(s), svn and file schemes. Without them,
		// SVNRepositoryFactory.create fails for those URLs.
		DAVRepositoryFactory.setup();
		SVNRepositoryFactoryImpl.setup();
		FSRepositoryFactory.setup();
	}

	/**
	 * 读取版本管理配置
	 */
	public static void loadSVNProperty() {
		// This must run before createSVNRepository, because svnUrl is null until then.
		Properties prop = new Properties();
		try {
			InputStream in = new FileInputStream(DEFAULT_CFG_DIR);
			try {
				prop.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A missing file is only logged. The URL parts then default to "" and the credentials
			// to null.
			logger.error("scm config properties was not found : " + e.getMessage());
		}
		String url = prop.getProperty("scm.url", "");
		String root = prop.getProperty("scm.repository.root", "");
		svnUrl = join(url, root);
		userName = prop.getProperty("scm.username");
		password = prop.getProperty("scm.password");
	}

	private static String join(String base, String path) {
		path = path == null ? "" : path.replace('\\', '/').replaceAll("/+", "/");
		path = path.replaceAll("^/|/$", "");
		if (path.length() == 0 || base.length() == 0)
			return base + path;
		return base.endsWith("/") ? base + path : base + "/" + path;
	}

	/**
	 * 打开根地址下 path 处的版本库连接
	 */
	public static SVNRepository createSVNRepository(String path) throws SVNException {
		// parseURIEncoded expects an already URI-encoded path, so the caller must encode spaces
		// and non-ASCII names.
		SVNRepository repository = SVNRepositoryFactory.create(SVNURL.parseURIEncoded(join(svnUrl, path)));
		repository.setAuthenticationManager(SVNWCUtil.createDefaultAuthenticationManager(userName, password));
		return repository;
	}

	/**
	 * 逐级创建 path 中尚不存在的目录, 一次提交
	 */
	public static void addAllDir(String logMessage, String path) throws SVNException {
		// An empty path splits into one empty name, which checkPath finds as the root, so nothing
		// is committed.
		String[] dirs = join("", path).split("/");
		SVNRepository repository = createSVNRepository("");
		try {
			int exist = 0;
			String cur = "";
			while (exist < dirs.length && repository.checkPath(join(cur, dirs[exist]), -1) == SVNNodeKind.DIR) {
				cur = join(cur, dirs[exist]);
				exist++;
			}
			if (exist == dirs.length)
				return;
			// Each open or add is matched by one closeDir, plus one for openRoot. For "a/b/c" with
			// only "a" present, that is openDir a, addDir a/b, addDir a/b/c, then four closeDir
			// calls.
			ISVNEditor editor = repository.getCommitEditor(logMessage, null);
			editor.openRoot(-1);
			String p = "";
			for (int i = 0; i < dirs.length; i++) {
				// Editor paths are full paths from the session root, which is why p accumulates.
				p = join(p, dirs[i]);
				if (i < exist)
					editor.openDir(p, -1);
				else
					editor.addDir(p, null, -1);
			}
			for (int i = 0; i <= dirs.length; i++)
				editor.closeDir();
			editor.closeEdit();
		} finally {
			repository.closeSession();
		}
	}

	/**
	 * 在版本库当前目录下新增文件 fileName, 内容取自 file
	 */
	public static void addFile(SVNRepository repository, String logMessage, String fileName, File file) throws Exception {
		InputStream in = new FileInputStream(file);
		try {
			ISVNEditor editor = repository.getCommitEditor(logMessage, null);
			editor.openRoot(-1);
			editor.addFile(fileName, null, -1);
			sendContents(editor, fileName, in);
			editor.closeDir();
			editor.closeEdit();
		} finally {
			in.close();
		}
	}

	/**
	 * 以 contents 的内容覆盖版本库当前目录下的文件 fileName (全文提交; base 仅为调用方保留, 不参与比较)
	 */
	public static void modifyFile(SVNRepository repository, String logMessage, String fileName, InputStream base,
			InputStream contents) throws SVNException {
		ISVNEditor editor = repository.getCommitEditor(logMessage, null);
		editor.openRoot(-1);
		// Base revision -1 overwrites the file with no out-of-date check. contents is read to the
		// end but left open for the caller to close.
		editor.openFile(fileName, -1);
		sendContents(editor, fileName, contents);
		editor.closeDir();
		editor.closeEdit();
	}

	private static void sendContents(ISVNEditor editor, String path, InputStream in) throws SVNException {
		// No base text is given, so the full content is sent. The returned checksum lets the
		// server verify that content on closeFile.
		editor.applyTextDelta(path, null);
		String checksum = new SVNDeltaGenerator().sendDelta(path, in, editor, true);
		editor.closeFile(path, checksum);
	}

	/**
	 * 删除版本库当前目录下的 name (文件或目录)
	 */
	public static void deleteDir(SVNRepository repository, String logMessage, String name) throws SVNException {
		ISVNEditor editor = repository.getCommitEditor(logMessage, null);
		editor.openRoot(-1);
		editor.deleteEntry(name, -1);
		editor.closeDir();
		editor.closeEdit();
	}

	/**
	 * 取版本库当前位置 (文件) 下 path 在 version 版本的内容
	 */
	public static void getFile(SVNRepository repository, String path, OutputStream out, long version) throws SVNException {
		try {
			// out is closed even on failure, so callers cannot keep writing to it. A version of -1
			// means HEAD.
			repository.getFile(path, version, null, out);
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
		}
	}

	/**
	 * 当前位置最后一次修改的版本号
	 */
	public static Long getCurrentVersion(SVNRepository repository) throws SVNException {
		// This returns the last changed revision of this location, not the repository's HEAD.
		return Long.valueOf(repository.info("", -1).getRevision());
	}

	/**
	 * 当前位置 startRevision 到 endRevision (-1 为最新) 的提交记录
	 */
	public static Collection getHistoryVersion(SVNRepository repository, long startRevision, long endRevision)
			throws SVNException {
		return repository.log(new String[] { "" }, null, startRevision, endRevision, true, true);
	}

	/**
	 * 把文件 path 恢复到 revision 版本的内容: 取出到本地目录 localDir, 再作为新版本提交
	 */
	public static void rollBackHistory(String path, long revision, String logMessage, String localDir) throws Exception {
		// "a/b/c.txt" gives dir "a/b" and fileName "c.txt". A name with no "/" gives dir "" and
		// keeps the whole name.
		String filePath = join("", path);
		int pos = filePath.lastIndexOf('/');
		String dir = pos < 0 ? "" : filePath.substring(0, pos);
		String fileName = filePath.substring(pos + 1);
		SVNRepository repository = createSVNRepository(dir);
		try {
			// The old content is held fully in memory and written locally before the commit, so a
			// failed commit still leaves the local copy.
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			repository.getFile(fileName, revision, null, content);
			File local = new File(localDir);
			local.mkdirs();
			OutputStream out = new FileOutputStream(new File(local, fileName));
			try {
				content.writeTo(out);
			} finally {
				out.close();
			}
			// This commits the old text as a new revision. Earlier history is not rewritten.
			modifyFile(repository, logMessage, fileName, null, new ByteArrayInputStream(content.toByteArray()));
		} finally {
			repository.closeSession();
		}
	}

	public static void close(SVNRepository repository) {
		if (repository != null)
			repository.closeSession();
	}
}
