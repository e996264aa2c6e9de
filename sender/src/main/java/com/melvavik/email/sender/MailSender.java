/*
 * Builds a UTF-8 HTML MimeMessage from a MailInfo and sends it over smtp or smtps, using the host,
 * port, credentials and From address in a MailConfiguration. send checks its input first. It then
 * gets a Session from createSession, fills in the message, opens a Transport for the same protocol
 * and sends to every recipient it parsed. The instance has no fields, so the lazy singleton from
 * getInstance holds no state between calls.
 */
package com.melvavik.email.sender;

import com.melvavik.email.bean.MailInfo;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * [Description]
 * Sends a mail over SMTP (Jakarta Mail) with a sender's setting.
 *
 */
public class MailSender {

	/**
	 * The value is in milliseconds and is kept as a string because it goes into Session
	 * properties. createSession uses it for the connect, read and write timeouts.
	 */
	private static final String TIMEOUT = "30000";

	private MailSender() {
	}

	/**
	 * Holder idiom: INSTANCE is created the first time getInstance touches LazyHolder, and JVM
	 * class initialisation makes sure that happens only once.
	 */
	private static class LazyHolder {
		public static final MailSender INSTANCE = new MailSender();
	}

	public static MailSender getInstance() {
		return LazyHolder.INSTANCE;
	}

	/**
	 * Sends the mail with the setting.
	 * 
	 * @param config
	 *            the SMTP setting
	 * @param info
	 *            the mail
	 * @throws Exception
	 *             when the setting or the mail is not valid, or the server refuses it
	 */
	public void send(MailConfiguration config, MailInfo info) throws Exception {
		// These checks run before a Session is built, so a missing host or an empty recipient list
		// fails at once with a MessagingException.
		if (config == null || StringUtils.isBlank(config.getHost()))
			throw new MessagingException("SMTP host is not set.");
		if (info == null || info.getRecipients() == null || info.getRecipients().isEmpty())
			throw new MessagingException("No recipient.");

		Session session = createSession(config);
		MimeMessage message = new MimeMessage(session);
		// When sender is blank, From falls back to the username; for example, a blank sender with
		// a set username gives a From equal to that username. If both are blank, the next check
		// throws.
		String from = StringUtils.isNotBlank(config.getSender()) ? config.getSender() : config.getUsername();
		if (StringUtils.isBlank(from))
			throw new MessagingException("No sender.");
		if (StringUtils.isNotBlank(config.getSenderName())) {
			// The personal name is encoded as UTF-8, so a non-ASCII sender name survives in the
			// From header.
			message.setFrom(new InternetAddress(from, config.getSenderName(), StandardCharsets.UTF_8.name()));
		} else {
			message.setFrom(new InternetAddress(from));
		}
		List<InternetAddress> to = new ArrayList<>();
		for (String recipient : info.getRecipients()) {
			// Blank entries are skipped and the rest are trimmed. A malformed address makes
			// InternetAddress throw, which aborts the whole send.
			if (StringUtils.isNotBlank(recipient))
				to.add(new InternetAddress(recipient.trim()));
		}
		// This second check is needed because a list holding only blank strings passes the first
		// check but yields no address.
		if (to.isEmpty())
			throw new MessagingException("No recipient.");
		message.setRecipients(Message.RecipientType.TO, to.toArray(new InternetAddress[0]));
		// A null subject or content becomes an empty string, and the content always goes out as
		// UTF-8 HTML.
		message.setSubject(StringUtils.defaultString(info.getSubject()), StandardCharsets.UTF_8.name());
		message.setContent(StringUtils.defaultString(info.getContent()), "text/html; charset=UTF-8");
		message.setSentDate(new Date());
		// saveChanges sets headers such as Message-ID and Content-Type. The instance method
		// Transport.sendMessage does not call it, unlike the static Transport.send.
		message.saveChanges();

		String protocol = protocol(config);
		// try-with-resources closes the connection even when connect or sendMessage throws.
		try (Transport transport = session.getTransport(protocol)) {
			if (config.isAuth()) {
				// A port of 0 or less is passed as -1, so Jakarta Mail uses the protocol's default
				// port.
				transport.connect(config.getHost(), config.getPort() > 0 ? config.getPort() : -1, config.getUsername(),
						config.getPassword());
			} else {
				// Without auth, connect() takes the host and port from the session properties set
				// in createSession.
				transport.connect();
			}
			transport.sendMessage(message, message.getAllRecipients());
		}
	}

	private Session createSession(final MailConfiguration config) {
		String protocol = protocol(config);
		// The property keys are scoped to the protocol (mail.smtps.host for smtps), so they match
		// the Transport that send opens.
		String prefix = "mail." + protocol + ".";
		Properties props = new Properties();
		props.put("mail.transport.protocol", protocol);
		props.put(prefix + "host", config.getHost());
		if (config.getPort() > 0)
			props.put(prefix + "port", String.valueOf(config.getPort()));
		props.put(prefix + "auth", String.valueOf(config.isAuth()));
		props.put(prefix + "starttls.enable", String.valueOf(config.isStartTls()));
		props.put(prefix + "connectiontimeout", TIMEOUT);
		props.put(prefix + "timeout", TIMEOUT);
		props.put(prefix + "writetimeout", TIMEOUT);
		// The Authenticator hands back the same username and password that send also passes to
		// connect explicitly.
		if (config.isAuth()) {
			return Session.getInstance(props, new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(config.getUsername(), config.getPassword());
				}
			});
		}
		return Session.getInstance(props);
	}

	private String protocol(MailConfiguration config) {
		// Any value other than smtps, including null, maps to smtp. Case and surrounding spaces
		// are ignored, so " SMTPS " gives smtps.
		return "smtps".equalsIgnoreCase(StringUtils.trim(config.getProtocol())) ? "smtps" : "smtp";
	}

}
