/*
 * Turns a directory into a nested JSON tree and empties directories recursively.
 */
package com.ixvavex.dbbackup;

import java.io.File;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class FileTreeUtil {

	/**
	 * Sets zj on parent to the folder's file names, even when there are none. Each subfolder
	 * becomes an object with zjzName and its own subtree, added under zjz, and .svn is skipped.
	 * json-lib accumulate stores the first subfolder as an object and turns zjz into an array from
	 * the second on. A non-directory path leaves parent untouched.
	 */
	public void fillDirectoryTree(String dirTreePath, JSONObject parent)
	{
        File file = new File(dirTreePath);
        if (file.isDirectory())
        {
            JSONArray files = new JSONArray();
            File temp = null;
            String[] filesStrs = file.list();
            for (String fileName : filesStrs)
            {
            	if(".svn".equals(fileName)){
            		continue; //已过滤SVN文件目录
            	}
                temp = new File(dirTreePath + "/" + fileName);
                if (temp.isDirectory())
                {
                	JSONObject directory = new JSONObject();
                    directory.put("zjzName", temp.getName());
                    fillDirectoryTree(temp.getPath(), directory);
                    parent.accumulate("zjz", directory);
                } else{
                    files.add(temp.getName());
                }
            }
            parent.put("zj", files);
        }
        
	}

	/**
	 * Returns an empty object when the path is not a directory.
	 */
	public JSONObject getDirectoryTree(String dirTreePath)
	{
		JSONObject parent = new JSONObject();
			fillDirectoryTree(dirTreePath, parent);
		return parent;
	}
	
	/**
	 * Deletes everything inside dirTreePath depth first but keeps the folder itself. Returns true
	 * even when a delete fails, and false only when an exception is thrown.
	 */
	public boolean deleteDirectory(String dirTreePath){
		try {
			File file = new File(dirTreePath);
			if (file.isDirectory())
			{
				String[] fileNames = file.list();
				File temp = null;
				for(String fileName : file.list()){
					temp = new File(dirTreePath+"/"+fileName);
					if(temp.isDirectory()){
						this.deleteDirectory(temp.getPath());
						temp.delete();
					}else{
						temp.delete();
					}
				}
			}
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}
}
