package com.melvavik.email.sender;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * [Description]
 * The SMTP setting of a sender (the decrypted setting of a protocol).
 *
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MailConfiguration implements Serializable {

	private static final long serialVersionUID = -2630719873514069524L;

	private String host;
	/**
	 * A value of 0 or less leaves the port unset, so the protocol default is used.
	 */
	private int port;
	/** smtp or smtps */
	private String protocol;
	/**
	 * Lombok names the getter isAuth() for this primitive boolean, and MailSender relies on that
	 * name.
	 */
	private boolean isAuth;
	private String username;
	private String password;
	/** the address of From */
	private String sender;
	/** the personal name of From */
	private String senderName;
	private boolean isStartTls;

}
