/*
 * Enum of system configuration keys, each carrying its lookup string.
 */
package com.melvavik.sender.bean.config;

public enum SystemKey {
	 AMQConfig("AMQConfig"),
	 Param("param");
	 
	 private String key;
	 
	 SystemKey(String key)
	 {
		 this.key  = key;
	 }

	public String getKey() {
		return key;
	}
	
}
