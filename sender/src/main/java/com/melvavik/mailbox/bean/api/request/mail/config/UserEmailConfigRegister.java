/*
 * SMTP setting as registered by a user. Unlike MailConfiguration, isAuth and isStartTls are
 * strings here, so they must be converted to boolean before MailSender can use them.
 */
package com.melvavik.mailbox.bean.api.request.mail.config;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UserEmailConfigRegister implements Serializable {

	private static final long serialVersionUID = 444080339914571742L;

	private String host;
	private int port;
	private String isAuth;
	private String isStartTls;
	private String username;
	private String password;
	private String sender;
	private String senderName;

}
