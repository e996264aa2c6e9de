/*
 * Date and time format patterns shared as constants.
 */
package com.melvavik.sender.utils;

public interface TimerSetting {

	public static final String STANDARD_API_TIMESTAMP = "yyyy-MM-dd HH:mm:ss.SSS";
	/**
	 * The ? is not a pattern letter, so it prints literally between month and year.
	 */
	public static final String CRON_DATETIME = "ss mm HH dd MM ? yyyy";
	public static final String MONTH = "yyyy-MM";
	public static final String DATE = "yyyy-MM-dd";
	public static final String MONTH_FIRST = "yyyy-MM-01";
}
