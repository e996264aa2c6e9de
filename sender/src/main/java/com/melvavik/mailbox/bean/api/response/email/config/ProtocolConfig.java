/*
 * Nested in EmailMarketingSendInfo. It holds sender and email strings, an encryptSetting byte
 * array and a setting string, and any of them may be null.
 */
package com.melvavik.mailbox.bean.api.response.email.config;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ProtocolConfig implements Serializable {

	private static final long serialVersionUID = 640576627621377045L;

	private String sender;
	private String email;
	private byte[] encryptSetting;
	private String setting;

}
