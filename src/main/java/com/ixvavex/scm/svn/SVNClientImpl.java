package com.ixvavex.scm.svn;

import com.ixvavex.dbbackup.FileTreeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;
import org.tmatesoft.svn.core.internal.wc2.SvnWcGeneration;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.io.diff.SVNDeltaGenerator;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNUpdateClient;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/** Uses the SVNKit API for :
 * 1.)checking out from repository into a local directory
 * 2.)importing a file system directory to a repository directory
 * 3.)&4.) making a new directory and committing a file on the SVN repository
 * 5.)update
 * 
 */
public class SVNClientImpl implements ISCMClient {
	private static Logger logger = Logger.getLogger(SVNClientImpl.class);
	/**
	 * This is a relative path, so the file is looked up in the process working directory.
	 */
	public static String DEFAULT_CFG_DIR = "scm_config.properties";

	// 取得与scm直接通讯的url,即svn地址
	public static final String SVN_URL_KEY = "scm.url";
	
	public static final String SVN_USER_NAME_KEY = "scm.username";
	public static final String SVN_PASSWORD_KEY = "scm.password";
	
	public static final String SVN_REPOSITORY_ROOT_KEY = "scm.repository.root";
	private SVNRepository repository = null;
	private SVNClientManager clientManager;
	private SVNURL repositoryUrl = null;
	private String svnUrl = null;
	private String userName = null;
	private String password = null;
	
	private String repositoryRoot =null;
	
	
	
	public static void main(String[] args) {
		try {
			SVNClientImpl svn=new SVNClientImpl();
			
		    svn.setSVNClientManager();
            String dirName =
                        "/struts/we";
                svn.doMakeDir(dirName);
		} catch (Exception e) {
		}
		System.exit(0);
		
		
	}

	/**
	 * A missing or unreadable configuration file is only logged. In that case the URL, user,
	 * password and root are left null, and later URL parsing fails.
	 */
	public SVNClientImpl(){
		Properties prop=new Properties();
		try {
			prop.load(new FileInputStream(DEFAULT_CFG_DIR));
		} catch (FileNotFoundException e) {
			logger.error("scm config properties was not found : "
					+ e.getMessage());
            e.printStackTrace();
		} catch (IOException e) {
            e.printStackTrace();
		}
		this.svnUrl=prop.getProperty(SVN_URL_KEY);
		this.userName=prop.getProperty(SVN_USER_NAME_KEY);
		this.password=prop.getProperty(SVN_PASSWORD_KEY);
		// The repository root is appended to scm.url to form the working repository URL.
		this.repositoryRoot = prop.getProperty(SVN_REPOSITORY_ROOT_KEY);
	}

	
	public void init() throws Exception {
		logger.info("set library ,Credentials to use for authentication ");
		// 使用工厂设置库支持
		setupRepositoryFactory();
		// 取得与产品库中根节点生成SVNurl,即产品名称,如struts
		setRepository();
		// 权限认证
		doAuthenticate();
	}

	
	private void initRepositoryUrl()throws SVNException{
		// When scm.url ends in /repos and scm.repository.root is struts, the URL used ends in
		// /repos/struts.
		repositoryUrl = SVNURL.parseURIEncoded(this.svnUrl);
		repositoryUrl = repositoryUrl.appendPath(this.repositoryRoot, false);
		
		
	}

	public void setRepository() throws SVNException {
		initRepositoryUrl();
		// 定位仓库实例以便操作
		repository = SVNRepositoryFactory.create(repositoryUrl);
	}

	public void setSVNClientManager() {

			// The repository URL is built here as well, so doMakeDir and doCheckout work without
			// calling init.
			setupRepositoryFactory();
			try{
				initRepositoryUrl();
			clientManager = SVNClientManager.newInstance(SVNWCUtil
					.createDefaultOptions(true), userName, password);
			clientManager.getUpdateClient().getOperationsFactory().setPrimaryWcGeneration(SvnWcGeneration.V16);
			}catch(SVNException ex){
			// A malformed URL is only logged. In that case clientManager stays unset, and later
			// calls that use it fail.
			logger.error(ex.getErrorMessage());
				} 

	}
    /**
     * The connect argument is not used; this behaves the same as the no-argument form.
     */
    public void setSVNClientManager(String connect) {

        setupRepositoryFactory();
        try{
            initRepositoryUrl();
        clientManager = SVNClientManager.newInstance(SVNWCUtil
                .createDefaultOptions(true), userName, password);
        }catch(SVNException ex){
        logger.error(ex.getErrorMessage());
            } 

}


	private static void setupRepositoryFactory() {
		// for SVN (over svn and svn+xxx)
		SVNRepositoryFactoryImpl.setup();
	}

	/**
	 * implementation of server authentication
	 * 
	 * @throws Exception
	 */
	public void doAuthenticate() throws Exception {
		// setup the new Authentication Manager
		// arguments are : user name and password respectively
		ISVNAuthenticationManager authManager = SVNWCUtil
				.createDefaultAuthenticationManager(userName, password);

		this.repository.setAuthenticationManager(authManager);

		// Revision -1 checks HEAD. The configured location must exist and be a directory, or an
		// SVNException is thrown.
		SVNNodeKind nodeKind = this.repository.checkPath("", -1);

		if (nodeKind == SVNNodeKind.NONE) {
			SVNErrorMessage err = SVNErrorMessage.create(
					SVNErrorCode.UNKNOWN, "No entry at URL ''{0}''", svnUrl);
			logger.error(err.getMessage());

			throw new SVNException(err);
		} else if (nodeKind == SVNNodeKind.FILE) {
			SVNErrorMessage err = SVNErrorMessage
					.create(
							SVNErrorCode.UNKNOWN,
							"Entry at URL ''{0}'' is a file while directory was expected",
							svnUrl);
			logger.error(err.getMessage());
			throw new SVNException(err);
		}
	}

	/**
	 * this method for creating a directory in target filesystem and then
	 * importing it into the repository so that there will be a new directory in
	 * a repository location
	 * 
	 * @throws Exception
	 * @as svn import ${importAdress} svn.url
	 */
	public void doImport(String localDirName) throws Exception {
		// A placeholder file is written into the local directory so the import has content to
		// send.
		final String filePath = localDirName + "/importFile.txt";
		final String content = "This unversioned file is imported into a repository for testcenter 4.0";
		// The directory is imported directly at the repository URL and not under a subpath.
		final SVNURL dstURL = repositoryUrl;
		SVNClientManager manager = SVNClientManager.newInstance(SVNWCUtil
				.createDefaultOptions(true), userName, password);
		File localDir = new File(localDirName);
		File file = new File(localDir, SVNPathUtil.tail(filePath));
		// 在本地新建目录并写入文件
		createFilesWithContent(localDir, new File[] { file },
				new String[] { content });
		String commitMessage = "importing a new directory '"
				+ localDir.getAbsolutePath() + "'";
		try {
			final SVNCommitInfo info = manager.getCommitClient()
					.doImport(localDir, dstURL, commitMessage, null, true,
							false, SVNDepth.fromRecurse(true));
			logger
					.info("Imports an unversioned directory into a repository location : "
							+ info);
		} catch (SVNException e) {
			String errorMessage = "error while importing a new directory '"
					+ localDir.getAbsolutePath() + "' into '" + dstURL + "'";
			logger.error(errorMessage, e);
			SVNErrorMessage err = SVNErrorMessage
					.create(SVNErrorCode.UNKNOWN, errorMessage, svnUrl);
			logger.error(err.getMessage());
			throw new SVNException(err);
		}
	}

	/**
	 * this method for creating a directory in the version control repository
	 * i.e. svn.url/newDir doMakeDirectory()
	 * 
	 * @throws Exception
	 * @as svn ismdir newDir svn.url
	 */
	public void doMakeDir(String newDirName) throws Exception {
		// newDirName is taken as relative to the repository URL. Failures are logged and not
		// rethrown, so callers cannot tell whether the directory was created.
		SVNURL url = repositoryUrl.appendPath(newDirName, false);
        System.out.println(url);
		try {
			String commitMessage = "making a new directory at '" + url + "'";
			makeRemoteDir(url, commitMessage);
			logger.info(commitMessage);
		} catch (SVNException e) {
			logger.error("error while making a new directory at '"
					+ url + "'", e);
		}
	}

	/**
	 * this method for content ADDITION and COMMIT operations to the repository
	 * file this is to be used since the 'file' has not been created explicitl
	 * from the program running environment
	 * 
	 * @throws Exception
	 * 
	 */
	public void doAdd(String dirPath, String filePath, InputStream content)
			throws Exception {
		// because of the use of an editor later on the latest revision number
		// should be gotten from the repository

		long latestRevision = repository.getLatestRevision();
		logger
				.info("Repository latest revision (before committing): "
						+ latestRevision);
		System.out
				.println("Repository latest revision (before committing): "
						+ latestRevision);
		// 获取编辑器ISVNEditor,完成增加等操作
		SVNCommitInfo info = commitAddition(repository.getCommitEditor(
				"directory and file added", null),
				dirPath,

				filePath, content);
		logger.info("The directory was added: " + info);
	}

	/**
	 * this method updates the working copy at the given path to the HEAD
	 * revision
	 * 
	 * @throws Exception
	 * 
	 */
	public void doModify(String filePath) throws Exception {
		try {
			updateWorkingCopy(new File(filePath), SVNRevision.HEAD, true);

			logger.info("The file was modifief: " + filePath);
		} catch (SVNException e) {
			String message = "文件更新时发生错误'" + filePath + "'";
			logger.error(message, e);
			SVNErrorMessage err = SVNErrorMessage.create(
					SVNErrorCode.UNKNOWN, message, svnUrl);
			logger.error(err.getMessage());
			throw new SVNException(err);
		}
	}

	/**
	 * this method for deleting a greed directory in the version control
	 * repository i.e. svn.url/newDir deleteDirectory()
	 * 
	 * @throws Exception
	 * @as svn IsmDelete svn.url/newDir
	 */
	public void doDelete(String dirPath) throws Exception {

		// The editor commits at once on closeEdit, with no working copy involved.
		SVNCommitInfo info = commitDeletion(repository.getCommitEditor(
				"directory deleted", null), dirPath

		);

		logger.info("The directory was deleted: " + info);
	}

	public void doDelete(File localDir) throws Exception {

		// force lets the local delete go ahead even if the directory holds local changes.
		deleteWorkingCopy(localDir, true);

		logger.info("The directory was deleted: " + localDir);
	}

	/**
	 * this method for content modification and COMMIT operations to the
	 * repository file this is to be used since the 'file' has been created from
	 * the program running environment
	 * 
	 * @throws Exception
	 */
	public void doCommit(String dirPath, String filePath,
			InputStream oldContent, InputStream newContent) throws Exception {
		// lets commit file's modification
		SVNCommitInfo info = commitModification(repository.getCommitEditor(
				"file contents changed", null),
				dirPath,
				filePath, oldContent, newContent);
		logger.info("The file was changed: " + info);
	}

	public SVNCommitInfo doCommit(File localFile,boolean checkOrRecursive) throws SVNException {
		return clientManager.getCommitClient().doCommit(new File[]{localFile},
				 checkOrRecursive,"new remark were added", null,
				null, false ,false, SVNDepth.INFINITY);
	}


	/**
	 * this method illustrates how greed directory contents can be obtained from
	 * the repository repository location in this sample the location url is :
	 * svn.url/newDir doCheckout()
	 * 
	 * @throws Exception
	 */
	public void doCheckout(String localDirName) throws Exception {

		final File localDir;

		localDir = new File(localDirName);

		// An existing local directory is wiped first, so the checkout always starts from an empty
		// directory. Any local edits in it are lost.
		if (localDir.exists()) {
            FileTreeUtil ftu=new FileTreeUtil();
            ftu.deleteDirectory(localDirName);
			localDir.delete();
		}
		localDir.mkdirs();

		System.out.println("Checking out a working copy from '"+
		this.svnUrl +"'...");
		try {
		// A checkout failure is logged and rethrown; it can leave an empty directory
		// behind.
		checkoutRepository( repositoryUrl, SVNRevision.HEAD,
				localDir, true);
		} catch (SVNException e) {
			logger
					.error(
						"error while checking out a working copy for the location '" +
						repositoryUrl + "'",
						e);
			throw e;
		}

	}


	/**
	 * 删除工作副本中的目录
	 * 
	 * @param dir
	 * @param force
	 * @throws SVNException
	 */
	private void deleteWorkingCopy(File dir, boolean force)
			throws SVNException {
		clientManager.getWCClient().doDelete(dir, force,
				false);
	}

	private SVNCommitInfo makeRemoteDir(SVNURL url, String msg)
			throws SVNException {
		return clientManager.getCommitClient().doMkDir(
				new SVNURL[] { url}, msg);
	}

	private long updateWorkingCopy(File localDir, SVNRevision revision,
			boolean force) throws SVNException {
		SVNUpdateClient updateClient = clientManager
				.getUpdateClient();
		// Externals are fetched along with the working copy.
		updateClient.setIgnoreExternals(false);
		return updateClient.doUpdate(localDir, revision,
				SVNDepth.fromRecurse(force), false, false);
	}

	private long checkoutRepository(SVNURL url, SVNRevision revision,
			File localDir, boolean force) throws SVNException {
		SVNUpdateClient updateClient = clientManager
				.getUpdateClient();
		updateClient.setIgnoreExternals(false);

		return updateClient.doCheckout(url, localDir, revision, revision,
				SVNDepth.fromRecurse(force), false);
	}

	private static SVNCommitInfo commitAddition(ISVNEditor editor,
			String dirPath, String filePath, InputStream content)
			throws SVNException {
		// al paths in the methods' parameters are relative
		// dirPath - a new directory path
		// filePath - a new file path parent directories of those new paths
		// should already exist

		// open the root directory for editing in the repository
		editor.openRoot(// directory's revision.
				-1);
		// 增加目录,在根目录下
		editor.addDir(dirPath, null, -1);
		// 再在增加的目录下增加文件
		editor.addFile(filePath, null, -1);

		editor.applyTextDelta(filePath, null);

		SVNDeltaGenerator deltaGenerator = new SVNDeltaGenerator();
		String checksum = deltaGenerator.sendDelta(filePath, content, editor,
				true);
		// closing the added file
		editor.closeFile(filePath, checksum);
		// closing the added directory
		editor.closeDir();
		// The second closeDir closes the root opened by openRoot. Each open or add needs one
		// matching close before closeEdit.
		editor.closeDir();
		// closing all opened directories and committing changes to the
		// repository
		return editor.closeEdit();
	}

	private static SVNCommitInfo commitModification(ISVNEditor editor,
			String dirPath, String filePath, InputStream oldContent,
			InputStream newContent) throws SVNException {
		// al paths in the methods' parameters are relative
		// dirPath - an existing directory path
		// filePath - an existing file path inside that directory

		// open the root directory for editing in the repository
		editor.openRoot(-1);
		// 用openDir可打开多级目录,因为要改,故用openDir
		editor.openDir(dirPath, -1);

		editor.openFile(filePath, -1);

		editor.applyTextDelta(filePath, null);

		SVNDeltaGenerator deltaGenerator = new SVNDeltaGenerator();
		// The delta is computed from oldContent to newContent, so oldContent must match the file
		// currently at HEAD for the checksum to be accepted.
		String checksum = deltaGenerator.sendDelta(filePath, oldContent, 0,
				newContent, editor, true);

		editor.closeFile(filePath, checksum);

		editor.closeDir();
		// This closes the root; the previous line closes dirPath.
		editor.closeDir();
		// closing all opened directories and committing changes to the
		// repository
		return editor.closeEdit();
	}

	private static SVNCommitInfo commitDeletion(ISVNEditor editor,
			String dirPath) throws SVNException {

		editor.openRoot(-1);
		// 删除目录
		editor.deleteEntry(dirPath, -1);
		
		// Only the root was opened, so a single closeDir balances it.
		editor.closeDir();
		return editor.closeEdit();
	}

	private static final void createFilesWithContent(File rootDir,
			File[] regFiles, String[] contents) {
		// mkdirs returns false when the directory already exists, so this message is logged in
		// that case too.
		if (!rootDir.mkdirs()) {
			logger.info("create a new directory '"
					+ rootDir.getAbsolutePath() + "'.", null);
		}
		for (int i = 0; i < regFiles.length; i++) {
			File regFile = regFiles[i];
			try {
				if (!regFile.createNewFile()) {
					logger.info("create a new file '"
							+ regFile.getAbsolutePath() + "'.", null);
				}
			} catch (IOException e) {
				regFile.delete();
				logger.error("error while creating a new file '"
						+ regFile.getAbsolutePath() + "'", e);
			}
			String content = null;
			// Files beyond the length of the contents array are created but left empty.
			if (i <= contents.length - 1) {
				content = contents[i];
				OutputStream os = null;
				try {
					os = new FileOutputStream(regFile);
					os.write(content.getBytes());
				} catch (FileNotFoundException e) {
					logger.error("the file '" + regFile.getAbsolutePath()
							+ "' is not found", e);
				} catch (IOException e) {
					logger.error("error while writing into the file '"
							+ regFile.getAbsolutePath() + "'", e);
				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (IOException ignore) {

						}
					}
				}
			}
		}
	}

}
