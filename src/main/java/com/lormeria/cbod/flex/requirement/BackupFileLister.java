package com.lormeria.cbod.flex.requirement;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists the database backups (DBBackTempFile/&lt;projectId&gt;.zip under the web root) written on a
 * given day.
 */
public class BackupFileLister {

	/**
	 * @param date day as yyyy-MM-dd
	 * @param realPath web root
	 * @return names of the backup files last written that day
	 */
	public List listFilesByDate(String date, String realPath) {
		List names = new ArrayList();
		File[] files = new File(realPath, "DBBackTempFile").listFiles();
		// listFiles returns null when the directory is missing or cannot be read, and the result
		// is then an empty list, as it is for a null date.
		if (files == null || date == null) {
			return names;
		}
		// A new formatter is made on each call because SimpleDateFormat instances must not be
		// shared between threads.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		for (int i = 0; i < files.length; i++) {
			// Only regular files count, whatever their names. The modification time is formatted
			// in the server's default time zone, so "that day" means the server-local day.
			if (files[i].isFile() && date.equals(format.format(new Date(files[i].lastModified())))) {
				names.add(files[i].getName());
			}
		}
		return names;
	}
}
