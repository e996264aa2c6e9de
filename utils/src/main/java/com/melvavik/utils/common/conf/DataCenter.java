package com.melvavik.utils.common.conf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide holder of the data loaded at start (e.g. the system parameters).
 */
public class DataCenter {

	private final Map<String, Object> data = new ConcurrentHashMap<>();

	private DataCenter() {
	}

	private static class LazyHolder {
		public static final DataCenter INSTANCE = new DataCenter();
	}

	public static DataCenter getInstance() {
		return LazyHolder.INSTANCE;
	}

	public void put(String key, Object value) {
		data.put(key, value);
	}

	public Object get(String key) {
		return data.get(key);
	}
}
