/*
 * Supplies the default implementations: a TestCaseExcel for BackupStore and a DbBackupManager for
 * BackupManager.
 */
package com.ixvavex.dbbackup;

import com.ixvavex.data.excel.TestCaseExcel;

public class BackupFactory {
    	
	public static BackupStore createBackupStore() {
		return new TestCaseExcel();
	}
	
	public static BackupManager createBackupManager() {
		return new DbBackupManager();
	}
}
