package com.lormeria.cbod.flex.api;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.FileManage;
import com.ralrivo.tc.dao.UserDataHolder;

import java.sql.SQLException;
import java.util.List;

/**
 * File records for bugs. Both save methods return an Integer.
 */
public abstract interface BugFileService extends UserDataHolder{
	Integer saveFileManage(FileManage fileManage)throws SQLException;
	/**
	 * This save takes a primitive userId, while deleteBugFiles takes an Integer one.
	 */
	Integer saveBugFile(BugFileTable bugFileTable, int userId)throws SQLException;
	List listBugFiles(Integer moduleId, Integer projectId, Integer isCol)throws SQLException;
	void deleteBugFiles(List ids, Integer userId)throws SQLException;
	Integer attachFile(Integer moduleId, String description, Integer parentId)throws SQLException;
}
