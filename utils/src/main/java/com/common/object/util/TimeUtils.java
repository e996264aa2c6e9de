package com.common.object.util;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * Time formatting. Patterns are those of SimpleDateFormat, so that cron patterns such as "ss mm HH * * ?" keep their
 * other characters as they are.
 */
public class TimeUtils {

	private TimeUtils() {
	}

	private static class LazyHolder {
		public static final TimeUtils INSTANCE = new TimeUtils();
	}

	public static TimeUtils getInstance() {
		return LazyHolder.INSTANCE;
	}

	/** the current time in milliseconds */
	public long localMillis() {
		return System.currentTimeMillis();
	}

	public String toString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public String toString(LocalDateTime dateTime, String pattern) {
		return toString(Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant()), pattern);
	}

	public LocalDateTime toLocalDateTime(String text, String pattern) {
		return LocalDateTime.parse(text, DateTimeFormatter.ofPattern(pattern));
	}
}
