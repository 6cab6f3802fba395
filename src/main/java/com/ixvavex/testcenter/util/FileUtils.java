/*
 * Static file helpers that create one subdirectory, test whether a path exists, and copy a file in
 * 1024-byte chunks. Every method is synchronized on the class, so concurrent callers run them one
 * at a time.
 */
package com.ixvavex.testcenter.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 目录管理和文件管理工具类<br>
 */
public class FileUtils{
	
	/**
	 * 在当前目录下 创建文件目录
	 * @param currentdir
	 * @param childdir
	 */
	public synchronized static void createDirectory(String currentdir,String childdir ){		
		// Joins the two parts with a slash; mkdir creates only this last level, so currentdir must
		// already exist.
		File file = new File(currentdir.concat("/").concat(childdir));
		if(!file.exists()){
			file.mkdir();
		}
	}
	
	/**
	 * 判断文件是否存在
	 * @param filePath
	 */
	public synchronized static boolean exists2(String filePath){
		File file = new File(filePath);
		return file.exists()?true:false;
	}
	
	/**
	 * 复制文件
	 * @param src
	 * @param desc
	 */
	public synchronized static void copyFile(File src,String desc){
		FileInputStream fis = null;
		FileOutputStream fos = null;
		int len=-1;
		byte[] buffer = new byte[1024];
		try {
			fis = new FileInputStream(src);
			fos = new FileOutputStream(desc);
			// read returns -1 at end of input, and only the len bytes actually read are written on
			// each pass.
			while((len = fis.read(buffer))!=-1){
				fos.write(buffer, 0, len);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}finally{
			// Each stream is closed in its own try, so a failure closing the input still lets the
			// output close.
			if(fis!=null){
				try {
					fis.close();
				} catch (IOException e) { 
					e.printStackTrace();
				}
			}
			if(fos!=null){
				try {
					fos.close();
				} catch (IOException e) { 
					e.printStackTrace();
				}
			}
		}
	}
	
}
