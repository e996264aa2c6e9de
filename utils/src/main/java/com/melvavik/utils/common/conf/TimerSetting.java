/*
 * Shared date pattern strings for offset timestamps, millisecond system timestamps and cron
 * expressions.
 */
package com.melvavik.utils.common.conf;

public interface TimerSetting {

	final static String STANDARD_TIMESTAMP 			= "yyyy-MM-dd'T'HH:mm:ssZ";
	final static String STANDARD_SYSTEM_TIMESTAMP 	= "yyyy-MM-dd HH:mm:ss.SSS";
	final static String CRON_DATETIME 				= "ss mm HH dd MM ? yyyy";

}
