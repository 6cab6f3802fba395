/*
 * Declares JSON-driven project backup and import, backup configuration, a backupExists check and a
 * project listing; BackupFactory supplies DbBackupManager as its implementation.
 */
package com.ixvavex.dbbackup;

import net.sf.json.JSONObject;

public interface BackupManager {

	public void setBackupConfig(String host, String userName, String password,
			String menuPath);

	public void setBackupConfig(String backupFileName, String host,
			String menuPath);

	public boolean backupProject(JSONObject obj) throws Exception;

	public boolean importProject(JSONObject obj) throws Exception;

	public boolean backupExists();

	public JSONObject listProjects();

}
