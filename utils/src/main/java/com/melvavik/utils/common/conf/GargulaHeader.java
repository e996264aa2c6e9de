/*
 * Defines three shared header-name constants for client, secret and operation values.
 */
package com.melvavik.utils.common.conf;

public interface GargulaHeader {
	
	final static String AUTH_CLIENT = "x-ipos-client";
	final static String AUTH_SECRET = "x-ipos-secret";
	final static String AUTH_OPERATION = "x-ipos-operation";
	
}
