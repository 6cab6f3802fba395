/*
 * Static string helpers that check input for forbidden punctuation, check for blank text, and
 * format percentages and dates. Of the three punctuation checks, one shows an error dialog, one
 * only returns a flag, and one throws with a translated message. The constructor wires up logging
 * through LoggingBase, but the static helpers need no instance.
 */
package com.lormeria.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

import com.ralrivo.tc.lang.LanguageBundle;

public class DateFormatUtil extends LoggingBase{

	public DateFormatUtil() {
		super("");
		this.category = DateFormatUtil.class.getName();
		// initLogger ignores its argument and reads the category field, so the logger it stores is
		// the one named after this class, replacing the one the super constructor fetched.
		initLogger("");
	}

	//if contained unpermitted char , return false
		public static boolean validateNoSpecialChars(String orgString) {
			// The empty if-branch is the passing case, falling through to return true; a null
			// argument throws NullPointerException at the first contains call.
			if (!orgString.contains(".") && !orgString.contains("'")
					&& !orgString.contains("\"") && !orgString.contains(",")
					&& !orgString.contains("?") && !orgString.contains(";")
					&& !orgString.contains(">")) {
			} else {
				// The dialog is modal and blocks the calling thread until closed; its result is
				// ignored and false is returned regardless.
				JOptionPane.showConfirmDialog(null,LanguageBundle.translateDefault("specialcharact"), LanguageBundle.translateDefault("Error"),
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			return true;
		}
	//if contained unpermitted char , return false
		public static boolean hasNoSpecialChars(String orgString) {
			// Unlike validateNoSpecialChars, a dot is allowed here, so "1.5" passes, and no dialog
			// is shown.
			if (!orgString.contains("'")
					&& !orgString.contains("\"") && !orgString.contains(",")
					&& !orgString.contains("?") && !orgString.contains(";")
					&& !orgString.contains(">")) {
			} else {
				return false;
			}
			return true;
		}

	public static boolean isBlank(String str) {
		// Whitespace-only text counts as blank: "   " trims to "" and returns true.
		if (str == null || str.trim().equals(""))
			return true;
		else
			return false;
	}

	public static void requireNoSpecialChars(String orgString)
			throws Exception {
		if (!orgString.contains(".") && !orgString.contains("'")
				&& !orgString.contains("\"") && !orgString.contains(",")
				&& !orgString.contains("?") && !orgString.contains(";")
				&& !orgString.contains(">")) {
		} else {
			throw new Exception(LanguageBundle.translateDefault("specialcharact"));
		}
	}
	public static String formatPercent(double percent) {
		// At most two fraction digits with no trailing zeros, and the value is not multiplied by
		// 100: 12.5 gives "12.5%", 3.14159 gives "3.14%", 0.5 gives "0.5%".
		DecimalFormat df = new DecimalFormat("######.##");
		return df.format(percent) + "%";
	}
	public static void requireNonBlank(String str) throws Exception {
		if (str == null || str.trim().equals(""))
			throw new Exception(LanguageBundle.translateDefault("cannotbenullstring"));
	}

	public static String formatDateTime(Date date) {
		// A fresh formatter is built on every call, so no SimpleDateFormat state is shared between
		// callers.
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdFormat.format(date);
	}

	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	public static String formatTime(Date date) {
		// Returns the full date and time, the same text as formatDateTime.
		return formatDateTime(date);
	}

	public static String formatRate(double rate) {
		return formatPercent(rate);
	}

	public static String formatDateCompact(Date date) {
		// toLocaleString follows the default locale, so the layout varies; removing dashes, spaces
		// and colons only yields pure digits where the locale uses those separators.
		String dateString = date.toLocaleString();
		return  dateString.replaceAll("-", "").replaceAll(" ", "").replaceAll(":", "");
	}
	public void logMessages(){
		// Writes 200,000 log lines through the shared static logger, one debug and one info per
		// pass.
		int i = 0;
		while(i < 100000){
		logger.debug("Entering application.");
		logger.info("Exiting application.");
		i++;
		}
	}
	public static void main(String []args){
		System.out.println(formatDateCompact(new Date()));
	}
}
