/*
 * Contract for version-control operations on an SVN repository: adding, changing and deleting
 * directories and files by path or stream, making directories, checking out and committing a
 * working-copy file. In the implementation, init or setSVNClientManager must run first to prepare
 * the repository or client manager the operations use.
 */
package com.ixvavex.scm.svn;

import java.io.File;
import java.io.InputStream;

import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNException;

/**
 * 配置管理包,封装SVN的相关操作
 * 
 */
public interface ISCMClient {
	public void setSVNClientManager();
    public void setSVNClientManager(String connect);
	/**
	 * 主要做下认证,并读取库名称
	 * @throws Exception
	 */
	public abstract void init() throws Exception;
	
	/**
	 * 用于建立库路径
	 * @throws Exception
	 */
	public abstract void doImport(String dirPath) throws Exception;
	
	/**
	 * Adds dirPath and filePath as new entries in one commit, with content supplying the new
	 * file's bytes.
	 */
	public abstract void doAdd(String dirPath, String filePath,
			InputStream content) throws Exception;
	
	/**
	 * 仅用于同步
	 * @param filePath
	 * @throws Exception
	 */
	public abstract void doModify(String filePath) throws Exception;
	
	public abstract void doDelete(String dirPath) throws Exception;
	
	/**
	 * oldContent is the base the delta is computed against, and newContent is the replacement
	 * text.
	 */
	public abstract void doCommit(String dirPath, String filePath,
			InputStream oldContent, InputStream newContent) throws Exception;
	
	public abstract void doMakeDir(String dirPath) throws Exception;
	
	public abstract void doCheckout(String localDirName) throws Exception;
	
	/**
	 * Commits a local working-copy file and returns the resulting commit info.
	 */
	public abstract SVNCommitInfo doCommit(File file,boolean ckeDupslicated) throws SVNException;
}
