/*
 * Declares storage of whole objects and raw bytes in files addressed either by File or by path
 * string, plus file deletion, with save methods reporting success as a boolean.
 */
package ixvavex.tcder.store;

import java.io.File;

public interface ObjectFileStore {
	public boolean saveObject(File file, Object obj);

	public Object loadObject(File file);

	public boolean saveObject(String absolutePath, Object obj);

	public Object loadObject(String absolutePath);

	public boolean saveBytes(byte[] bytes, File file);
	
	public byte[] loadBytes(File file);
	
	public byte[] loadBytesFromPath(String path);

	public void deleteFile(String absolutePath);

}
