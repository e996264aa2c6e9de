/*
 * Enum of message channels, each with a fixed integer type code.
 */
package com.melvavik.sender.config;

public enum ProtocolType {
	Email(1),Telegram(2),Line(3);
	
	private int type;
	
	ProtocolType(int type)
	{
		this.type = type;
	}

	public int getType() {
		return type;
	}
	

}
