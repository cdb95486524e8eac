package org.quademex.core.util;

import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Date parsing, formatting and day bounds.
 */
public abstract class DateUtils {

	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Tries each pattern strictly, the whole text must match. Null text gives null.
	 * 
	 * @throws IllegalArgumentException when no pattern fits
	 */
	public static Date parseDate(String str, String[] patterns) {
		if (str == null) {
			return null;
		}
		for (String pattern : patterns) {
			// SimpleDateFormat is not thread-safe, so one is built per pattern per call. Patterns
			// are tried in the given order, and the first full match wins.
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			// Strict parsing rejects a 30th of February instead of rolling it into March.
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(str, position);
			// The index check rejects trailing text: "2020-01-01x" parses with "yyyy-MM-dd" but
			// stops one character short.
			if (date != null && position.getIndex() == str.length()) {
				return date;
			}
		}
		throw new IllegalArgumentException(new StringBuilder("Unable to parse the date: ").append(str)
				.append(", patterns: ").append(Arrays.toString(patterns)).toString());
	}

	public static String formatDate(Date date, String pattern) {
		// A new format per call for thread safety, in the default time zone.
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}

	public static String formatDate(Date date) {
		return formatDate(date, DEFAULT_PATTERN);
	}

	/**
	 * The bounds of the day: 00:00:00.000 and 23:59:59.995.
	 */
	public static Timestamp[] oneDay(Date date) {
		// Uses the default time zone.
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Timestamp begin = new Timestamp(calendar.getTimeInMillis());
		// Adding a day, rather than 24 hours, keeps days of 23 or 25 hours right. For 14:30 on any
		// day this gives 00:00:00.000 and 23:59:59.995 of that day.
		calendar.add(Calendar.DATE, 1);
		calendar.add(Calendar.MILLISECOND, -5);
		return new Timestamp[] { begin, new Timestamp(calendar.getTimeInMillis()) };
	}
}
