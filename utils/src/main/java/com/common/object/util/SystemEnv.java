/*
 * Shares one default Gson instance for JSON conversion across the process.
 */
package com.common.object.util;

import com.google.gson.Gson;

/**
 * Process-wide shared objects.
 */
public interface SystemEnv {

	final static Gson GSON = new Gson();

}
