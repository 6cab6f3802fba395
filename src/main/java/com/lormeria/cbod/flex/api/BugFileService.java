/*
 * Declares persistence calls for bug files and file-manage records, all of which may throw
 * SQLException.
 */
package com.lormeria.cbod.flex.api;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.FileManage;
import com.ralrivo.tc.dao.UserDataHolder;

import java.sql.SQLException;
import java.util.List;

public abstract interface BugFileService extends UserDataHolder{
	Integer saveFileManage(FileManage fileManage)throws SQLException;
	/**
	 * This save takes a primitive projectId, while deleteBugFiles takes an Integer one.
	 */
	Integer saveBugFile(BugFileTable bugFileTable, int projectId)throws SQLException;
	/**
	 * The three filters are boxed Integers, so a caller can pass null for any of them.
	 */
	List listBugFiles(Integer exchangerId, Integer exchangerType, Integer projectId)throws SQLException;
	void deleteBugFiles(List fileManages, Integer projectId)throws SQLException;
	/**
	 * attachId is a String while fileManageId is an Integer, so the two ids cannot be passed in
	 * each other's place.
	 */
	Integer attachFile(Integer fileManageId, String attachId, Integer projectId)throws SQLException;
}
