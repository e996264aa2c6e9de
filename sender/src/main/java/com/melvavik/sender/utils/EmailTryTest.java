/*
 * Sends one fixed test mail over SMTP with the settings a user submits, so a bad host, port or
 * credential surfaces as an exception from tryEmail. The single instance is created lazily through
 * the holder class.
 */
package com.melvavik.sender.utils;

import com.melvavik.email.bean.MailInfo;
import com.melvavik.email.sender.MailConfiguration;
import com.melvavik.email.sender.MailSender;
import com.melvavik.mailbox.bean.api.request.mail.config.UserEmailConfigRegister;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;

public class EmailTryTest {

	private EmailTryTest() {
	}

	private static class LazyHolder {
		public static final EmailTryTest INSTANCE = new EmailTryTest();
	}

	public static EmailTryTest getInstance() {
		return LazyHolder.INSTANCE;
	}

	public void tryEmail(UserEmailConfigRegister request) throws Exception {

		List<String> recipients = new ArrayList<>();
		// The login username is also the only recipient, so the test mail goes back to the account
		// being configured.
		recipients.add(request.getUsername());

		MailInfo mailInfo = MailInfo.builder()
				.subject("Testing").content("This is a testing to send a mail to you your MailBox")
				.recipients(recipients).build();

		MailConfiguration config = MailConfiguration.builder()
				.host(request.getHost()).port(request.getPort()).protocol("smtp").isAuth(BooleanUtils.toBoolean(request.getIsAuth()))
				.username(request.getUsername()).password(request.getPassword()).sender(request.getSender()).senderName(request.getSenderName())
				.isStartTls(BooleanUtils.toBoolean(request.getIsStartTls())).build();

		MailSender.getInstance().send(config, mailInfo);
	}
}
