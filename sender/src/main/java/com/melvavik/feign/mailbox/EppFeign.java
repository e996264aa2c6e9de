package com.melvavik.feign.mailbox;

import com.melvavik.mailbox.bean.api.request.producer.MailSenderMessage;
import com.melvavik.mailbox.bean.api.request.queue.MessageSender;
import com.melvavik.mailbox.bean.api.response.ResponseMessage;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * [Description]
 * The queue producer (epp) of the platform: puts messages on its queues.
 *
 */
@FeignClient(name = "platform-epp", url = "${platform.epp.url}")
public interface EppFeign {

	/**
	 * Puts a message on the queue named by {@code queueInfo.queueName}.
	 */
	@PostMapping(value = "/producer/sendMessage", consumes = "application/json", produces = "application/json")
	ResponseEntity<ResponseMessage> sendMessage(@RequestBody MessageSender request);

	/**
	 * Puts one mail to send on the email-sender queue.
	 */
	@PostMapping(value = "/producer/send", consumes = "application/json", produces = "application/json")
	ResponseEntity<ResponseMessage> send(@RequestBody MailSenderMessage request);

}
