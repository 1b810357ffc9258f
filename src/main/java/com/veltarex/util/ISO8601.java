package com.veltarex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads ISO 8601 dates and date-times, e.g. 2024-03-01, 2024-03-01T10:15, 2024-03-01T10:15:30.5Z
 * or 2024-03-01T10:15:30+02:00. Text without a zone is read in the zone given to the constructor,
 * or in the default zone when none is given.
 */
public class ISO8601 {

	private static final Pattern FORMAT = Pattern.compile(
			"(\\d{4})-(\\d{2})-(\\d{2})(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d{1,3})\\d*)?)?)?(Z|[+-]\\d{2}(?::?\\d{2})?)?");

	private final TimeZone timezone;

	public ISO8601(TimeZone timezone) {
		this.timezone = timezone != null ? timezone : TimeZone.getDefault();
	}

	public Date parseDate(String value) throws ParseException {
		Matcher m = FORMAT.matcher(value == null ? "" : value.trim());
		if (!m.matches()) {
			throw new ParseException("Not an ISO 8601 date: " + value, 0);
		}
		TimeZone zone = timezone;
		if (m.group(8) != null) {
			zone = TimeZone.getTimeZone(m.group(8).equals("Z") ? "UTC" : "GMT" + m.group(8));
		}
		Calendar c = Calendar.getInstance(zone);
		c.setLenient(false);
		c.clear();
		c.set(number(m, 1), number(m, 2) - 1, number(m, 3), number(m, 4), number(m, 5), number(m, 6));
		String fraction = m.group(7) != null ? (m.group(7) + "00").substring(0, 3) : "0";
		c.set(Calendar.MILLISECOND, Integer.parseInt(fraction));
		try {
			return c.getTime();
		} catch (IllegalArgumentException e) {
			throw new ParseException("Not a valid date: " + value, 0);
		}
	}

	// An absent time field counts as 0.
	private static int number(Matcher m, int group) {
		return m.group(group) != null ? Integer.parseInt(m.group(group)) : 0;
	}

	/**
	 * The text that parseString reads back, e.g. 2024-03-01T09:15:30.000Z.
	 */
	public static String formatUtc(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	/**
	 * Reads text written by formatUtc; generated code calls it, so a bad date fails unchecked.
	 */
	public static Date parseString(String value) {
		try {
			return new ISO8601(TimeZone.getTimeZone("UTC")).parseDate(value);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
