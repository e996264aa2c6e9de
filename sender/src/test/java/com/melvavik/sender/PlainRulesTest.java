/*
 * Checks helpers and rules that run without the service: a PGP encrypt and decrypt round trip of a
 * setting, a test mail sent to an in-process GreenMail SMTP server, the consumer count rule of
 * MailSenderBuilder, and how AbstractLogical turns a thrown exception into a response status and
 * message. Only the SMTP extension is shared, as a static field registered through
 * RegisterExtension; the other tests build their own objects.
 */
package com.melvavik.sender;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.common.object.exception.AgitgCode;
import com.common.object.exception.DocException;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.melvavik.mailbox.bean.api.request.mail.config.UserEmailConfigRegister;
import com.melvavik.mailbox.bean.api.response.ResponseMessage;
import com.melvavik.mailbox.bean.api.response.user.email.EmailSendableConfig;
import com.melvavik.sender.email.send.handler.MailSenderBuilder;
import com.melvavik.sender.logical.abs.AbstractLogical;
import com.melvavik.sender.utils.EmailTryTest;
import com.melvavik.sender.utils.MelvavikEncrypt;

import jakarta.mail.internet.MimeMessage;

import java.sql.SQLException;

import org.bouncycastle.openpgp.PGPException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The library calls and the rules that need no service. */
class PlainRulesTest {

	@RegisterExtension
	static GreenMailExtension smtp = new GreenMailExtension(ServerSetupTest.SMTP); // port 3025, no TLS

	@Test
	void settingEncryptionRoundTrip() throws Exception {
		String setting = "{\"host\":\"smtp.example.org\",\"port\":25}";
		byte[] encrypted = MelvavikEncrypt.getInstance().encryptSetting(ServiceTest.PUBLIC_KEY, setting);
		assertThat(new String(encrypted)).startsWith("-----BEGIN PGP MESSAGE-----").doesNotContain("smtp.example.org");
		assertThat(MelvavikEncrypt.getInstance().decryptSetting(ServiceTest.SECRET_KEY, ServiceTest.PASS, encrypted)).isEqualTo(setting);
		// The same ciphertext with a wrong pass phrase must raise PGPException, so decryption
		// depends on the pass phrase and not only on the secret key.
		assertThatThrownBy(() -> MelvavikEncrypt.getInstance().decryptSetting(ServiceTest.SECRET_KEY, "wrong", encrypted))
				.isInstanceOf(PGPException.class);
	}

	@Test
	void tryEmailSendsTheTestMail() throws Exception {
		// The server listens on localhost port 3025 and isAuth is the text false; the checks below
		// expect one message, addressed to the username rather than the sender.
		EmailTryTest.getInstance().tryEmail(UserEmailConfigRegister.builder().host("localhost").port(3025).isAuth("false")
				.username("owner@example.org").sender("sender@example.org").senderName("Sender").build());
		MimeMessage[] mails = smtp.getReceivedMessages();
		assertThat(mails).hasSize(1);
		assertThat(mails[0].getSubject()).isEqualTo("Testing");
		assertThat(mails[0].getAllRecipients()[0].toString()).isEqualTo("owner@example.org");
	}

	/** extra consumers only for a sender of no known domain: ceil(total / 20) when more than 3 */
	@Test
	void resizeConsumer() {
		MailSenderBuilder builder = new MailSenderBuilder();
		// The first domain counts as known, so even 1000 receivers get no extra consumers.
		assertThat(builder.resizeConsumer(EmailSendableConfig.builder().domain("smtp.gmail.com").build(), 1000)).isZero();
		assertThat(builder.resizeConsumer(EmailSendableConfig.builder().domain("mail.example.org").build(), 60)).isZero();
		// 60 / 20 = 3 is not more than 3, giving 0, while 61 / 20 = 3.05 rounds up to 4; with no
		// domain at all, 101 / 20 = 5.05 rounds up to 6.
		assertThat(builder.resizeConsumer(EmailSendableConfig.builder().domain("mail.example.org").build(), 61)).isEqualTo(4);
		assertThat(builder.resizeConsumer(EmailSendableConfig.builder().build(), 101)).isEqualTo(6);
	}

	/** DocException: its status and message; SQLException: SQL_ERROR; any other: GENERAL_ERROR with its message */
	@Test
	void abstractLogicalMapsExceptionsToStatuses() {
		assertThat(run(null)).extracting("status", "message", "data").containsExactly(0, "Success", "request");
		assertThat(run(new DocException(AgitgCode.MAIL_SENT_ALL.getStatus(), "all sent"))).extracting("status", "message")
				.containsExactly(1005, "all sent");
		// The SQL message is dropped; the status is 501 with the fixed text Database error.
		assertThat(run(new SQLException("table"))).extracting("status", "message").containsExactly(501, "Database error");
		assertThat(run(new IllegalStateException("boom"))).extracting("status", "message").containsExactly(500, "boom");
	}

	/**
	 * Executes an anonymous AbstractLogical on the text request whose initial and check do nothing
	 * and whose logical throws the given exception, or returns the request when it is null, and
	 * hands back the response body; null therefore drives the success case.
	 */
	private static ResponseMessage run(Exception failure) {
		return new AbstractLogical<String>() {
			protected void initial(String request) {
			}

			protected void check(String request) {
			}

			protected Object logical(String request) throws Exception {
				if (failure != null)
					throw failure;
				return request;
			}
		}.execute("request").getBody();
	}
}
