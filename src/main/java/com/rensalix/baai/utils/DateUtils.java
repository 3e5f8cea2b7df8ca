/*
 * Formats Calendar values for display as relative phrases (now, minutes, hours, days or months
 * ago) built from localized app strings, or as plain yyyy-MM-dd dates. It also checks whether a
 * date falls within the last seven days. Each interval is measured against the current time at the
 * moment of the call.
 */
package com.rensalix.baai.utils;

import com.rensalix.baai.BaAiApp;
import com.rensalix.baai.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtils {
	public final static DateFormat SHORT_DATE_FORMATOR = new SimpleDateFormat("yyyy-MM-dd");
	
	private static final long MS_PER_MIN = 60 * 1000;	
	private static final long MS_PER_HOUR = 60 * 60 * 1000;	
	private static final long MS_PER_DAY = 24 * 60 * 60 * 1000;	
	private static final long MS_PER_WEEK = 7 * 24 * 60 * 60 * 1000;
	private static final long MS_PER_MON = 30L * 24 * 60 * 60 * 1000;
	private static final long MS_PER_YEAR = 365L * 24 * 60 * 60 * 1000;
	
	public static String timeString(Calendar cal) {
		String timeString = null;
		
		Calendar curDate = Calendar.getInstance();
		// The interval is in milliseconds and each unit is truncated by integer division, so 90
		// minutes gives 1 hour and 45 days gives 1 month. A future date gives a negative interval
		// and falls into the first branch.
		long interval = curDate.getTime().getTime() - cal.getTime().getTime(); 
		if (interval < MS_PER_MIN) {
			timeString = BaAiApp.context.getText(R.string.datetime_now).toString();
		}
		else if (interval <= MS_PER_HOUR) {
			long mins = interval / MS_PER_MIN;
			timeString = "" + mins +  BaAiApp.context.getText(R.string.datetime_less_than_one_hour_mins);
		}
		else if (interval <= MS_PER_DAY) {
			long hh = interval / MS_PER_HOUR;
			timeString = hh + BaAiApp.context.getText(R.string.datetime_less_than_one_day_hours).toString();
		}
		else if(interval <= MS_PER_MON) {
			long days = interval / MS_PER_DAY;
			timeString = days + BaAiApp.context.getText(R.string.datetime_less_than_one_year_month).toString();
		}
		else if (interval <= MS_PER_YEAR) {
			long month = interval / MS_PER_MON;
			timeString = "" + month + BaAiApp.context.getText(R.string.datetime_less_than_one_year_months);
		}
		else {
			if (curDate.get(Calendar.YEAR) != cal.get(Calendar.YEAR)) {
				timeString = SHORT_DATE_FORMATOR.format(cal.getTime());
			} else {
				timeString = SHORT_DATE_FORMATOR.format(cal.getTime());
			}
		}
		
		return timeString;
	}
	
	public static String dateString(Calendar cal) {
		return SHORT_DATE_FORMATOR.format(cal.getTime());
	}
	
	public static boolean isActiNew(Calendar cal) {
		Calendar curDate = Calendar.getInstance();
		// Counts whole days with truncation: 6.9 days counts as 6 and returns true, and dates in
		// the future also return true.
		long interval = (curDate.getTimeInMillis() - cal.getTimeInMillis()) / MS_PER_DAY;
		return interval < 7;
	}
	
}
