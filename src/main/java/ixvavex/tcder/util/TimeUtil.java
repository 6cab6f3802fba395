/*
 * Formats the current local date and time in one of three layouts. The weekday name is looked up
 * through LanguageBundle for a language code. Each call to formatTime takes a fresh Calendar and
 * reads every field from that single snapshot.
 */
package ixvavex.tcder.util;

import java.util.Calendar;

import com.ralrivo.tc.lang.LanguageBundle;

public class TimeUtil {

	public static final int FORMAT_WITH_WEEKDAY = 0;

	public static final int FORMAT_SHORT = 1;

	public static final int FORMAT_WITH_SECONDS = 2;

	/**
	 * Holds the Calendar from the most recent formatTime call and is replaced on every call.
	 */
	private static Calendar cal = null;

	/**
	 * Index 0 is a placeholder because Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
	 * This lets the field value index the array directly.
	 */
	public static final String[] WEEKDAY_NAMES = {"VIKIDAY", "SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};


	
	public static String[] getWeekdayNames (String lan){
		return new String[]{
				"VIKIDAY",
				LanguageBundle.translate("timeUtil.sunday", lan),
				LanguageBundle.translate("timeUtil.monday",lan),
				LanguageBundle.translate("timeUtil.tuseday",lan),
				LanguageBundle.translate("timeUtil.wednesday",lan),
				LanguageBundle.translate("timeUtil.thursday",lan),
				LanguageBundle.translate("timeUtil.friday",lan),
				LanguageBundle.translate("timeUtil.saturday",lan)};
	}
	
	/**
	 * A FLAG outside 0 to 2 matches no case and returns an empty string. At hour 9, minute 5,
	 * second 7, FORMAT_WITH_SECONDS gives "09:05:07", while the other two formats give "9:5",
	 * because only that case pads with zeros.
	 */
	public static String formatTime(int FLAG, String lan) {

		cal = Calendar.getInstance();
		String[] WEEKDAY_NAMES = getWeekdayNames(lan);
		StringBuffer result = new StringBuffer();
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so adding one gives 1 to 12.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		String weekday = WEEKDAY_NAMES[cal.get(Calendar.DAY_OF_WEEK)];
		switch (FLAG) {
		case FORMAT_WITH_WEEKDAY:
			result.append(String.valueOf(year));
			result.append("/");
			result.append(String.valueOf(month));
			result.append("/");
			result.append(String.valueOf(day));
			result.append(" ");
			result.append(weekday);
			result.append("  ");
			result.append(String.valueOf(hour));
			result.append(":");
			result.append(String.valueOf(min));
			break;
		case FORMAT_SHORT:
			result.append(String.valueOf(year));
			result.append("/");
			result.append(String.valueOf(month));
			result.append("/");
			result.append(String.valueOf(day));
			result.append(" ");
			result.append(String.valueOf(hour));
			result.append(":");
			result.append(String.valueOf(min));
			break;
		case FORMAT_WITH_SECONDS:
			result.append(String.valueOf(year));
			result.append("/");
			result.append(String.valueOf(month));
			result.append("/");
			result.append(String.valueOf(day));
			result.append(" ");
			if (hour < 10)
				result.append(0);
			result.append(String.valueOf(hour));
			result.append(":");
			if (min < 10)
				result.append(0);
			result.append(String.valueOf(min));
			result.append(":");
			if (second < 10)
				result.append(0);
			result.append(String.valueOf(second));
			break;
		}
		return result.toString();
	}
}
