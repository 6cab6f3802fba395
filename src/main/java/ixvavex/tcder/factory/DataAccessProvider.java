/*
 * Lazily creates one shared provider that hands out data-access objects for object files and
 * spreadsheets.
 */
package ixvavex.tcder.factory;

import ixvavex.tcder.store.ObjectFileStore;
import ixvavex.tcder.store.SpreadsheetAccess;
import ixvavex.tcder.store.impl.ObjectFileStoreImpl;
import ixvavex.tcder.store.impl.SpreadsheetAccessImpl;

public class DataAccessProvider {
	private DataAccessProvider() {
	}
	
	private static DataAccessProvider instance = null;
	
	private ObjectFileStore fileStore = null;
	private SpreadsheetAccess sheetAccess = null;
	

	public static DataAccessProvider getInstance() {
		if (instance == null) {
			instance = new DataAccessProvider();
		}
		return instance;
	}
	
	/**
	 * Each call builds a new ObjectFileStoreImpl; the field only keeps the latest one and is never
	 * read back in this class, so callers share no instance.
	 */
	public ObjectFileStore getFileStore() {
		fileStore = new ObjectFileStoreImpl();
		return fileStore;
	}
	
	/**
	 * Like getFileStore, this returns a fresh SpreadsheetAccessImpl on every call.
	 */
	public SpreadsheetAccess getSheetAccess() {
		this.sheetAccess = new SpreadsheetAccessImpl();
		return sheetAccess;
	}
	
}
