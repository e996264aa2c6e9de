package com.melvavik.feign.mailbox;

import com.melvavik.mailbox.bean.api.request.mail.api.EmailSenderAPI;
import com.melvavik.mailbox.bean.api.response.ResponseMessage;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * [Description]
 * The mail API of the platform: sends a mail with the sender of an OAuth key.
 *
 */
@FeignClient(name = "platform-mail-api", url = "${platform.mail-api.url}")
public interface MailAPIFeign {

	/**
	 * The sender is picked by senderKey in the body; the outcome comes back in ResponseMessage.
	 */
	@PostMapping(value = "/mail/sendMail", consumes = "application/json", produces = "application/json")
	ResponseEntity<ResponseMessage> sendMail(@RequestBody EmailSenderAPI request);

}
