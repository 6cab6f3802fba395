/*
 * Stores objects as JavaBeans XML through XMLEncoder and XMLDecoder, and raw byte arrays through
 * plain file streams, logging each path with log4j. The String-path overloads wrap the path in a
 * File and delegate, so both forms behave alike. Errors opening a file are printed and turned into
 * a null or false result rather than thrown.
 */
package ixvavex.tcder.store.impl;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

import ixvavex.tcder.store.ObjectFileStore;

public class ObjectFileStoreImpl implements ObjectFileStore {

	private static final Logger logger = Logger.getLogger(ObjectFileStoreImpl.class);

	/**
	 * Return <code>Object</code> only. The file will not be deleted.
	 */
	public Object loadObject(File path) {

		Object vo = null;
		XMLDecoder d = null;
		logger.info("readObject =  "+path.getAbsolutePath());
		try {
			d = new XMLDecoder(new BufferedInputStream(
					new FileInputStream(path)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		// Only the first object in the XML stream is decoded; a missing file has already returned
		// null before this point.
		vo = d.readObject();
		d.close();
		return vo;
	}

	/**
	 * save <code>Object</code> to persistence.
	 */
	public boolean saveObject(File path, Object vo) {
		XMLEncoder e = null;
		logger.info("saveObject =  "+path.getAbsolutePath());
		try {
			// Opening the output stream creates the file or truncates an existing one, so an
			// earlier object is replaced, not appended to.
			e = new XMLEncoder(new BufferedOutputStream(
					new FileOutputStream(path)));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return false;
		}
		e.writeObject(vo);
		e.close();
		return true;
	}

	public Object loadObject(String path) {
		return this.loadObject(new File(path));
	}

	public boolean saveObject(String path, Object vo) {
		return this.saveObject(new File(path), vo);
	}

	public boolean saveBytes(byte[] bytes, File path) {
		FileOutputStream fs = null;
		try {
			fs = new FileOutputStream(path);
			// A null array still opens and truncates the file, leaving it empty and returning
			// true.
			if (bytes != null)
				fs.write(bytes);
			fs.close();
			logger.info(path.getAbsolutePath());
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public byte[] loadBytes(File file) {
		byte[] bs = null;
		logger.info("loadFile =  "+file.getAbsolutePath());
		try {
			InputStream is = new BufferedInputStream(new FileInputStream(file));
			// The buffer length comes from available() and the buffer is filled by a single read
			// call.
			bs = new byte[is.available()];
			is.read(bs);
			is.close();
			return bs;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public byte[] loadBytesFromPath(String filePath) {
		return this.loadBytes(new File(filePath));
	}
	
	public void deleteFile(String absolutePath) {
		logger.info("delete =  "+absolutePath);
		File f = new File(absolutePath);
		// Deletion is only scheduled for JVM exit; the file stays on disk until then.
		f.deleteOnExit();
	}	

}
