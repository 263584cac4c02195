/*
 * Formats a millisecond timestamp as an abbreviated relative time span, measured from the current
 * clock with the platform's DateUtils.
 */
package com.miderio.myndquest;

import android.text.format.DateUtils;

import java.util.Calendar;

public class DateConvert {
	protected static Calendar c;
	protected static String time = null;
	
	public static String dateConvert(long timestamp) {
		Calendar c = Calendar.getInstance();
		
		long now = c.getTimeInMillis();
		
		return DateUtils.getRelativeTimeSpanString(timestamp, now, 0, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
	}
}
