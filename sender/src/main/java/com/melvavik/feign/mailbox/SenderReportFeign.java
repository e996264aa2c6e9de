/*
 * Feign client that calls this service's own sender and event endpoints over HTTP at
 * platform.sender-report.url, rather than invoking the controllers in process. Each call posts
 * JSON and returns a ResponseEntity of ResponseMessage.
 */
package com.melvavik.feign.mailbox;

import com.melvavik.mailbox.bean.api.request.mail.EmailMarketingStatusRequest;
import com.melvavik.mailbox.bean.api.request.mail.config.EmailSenderFinder;
import com.melvavik.mailbox.bean.api.request.mail.event.ReceiverBirthEventMailRequest;
import com.melvavik.mailbox.bean.api.request.mail.event.ReceiverFestivalEventMailRequest;
import com.melvavik.mailbox.bean.api.response.ResponseMessage;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * [Description]
 * This service (sender report) itself: the endpoints of EmailSenderController and EmailEventController.
 *
 */
@FeignClient(name = "sender-report", url = "${platform.sender-report.url}")
public interface SenderReportFeign {

	/**
	 * EmailSenderFinder sends a userId, a groupId and an int number. The number is 0 when the
	 * caller leaves it unset.
	 */
	@PostMapping(value = "/sender/findSender", consumes = "application/json", produces = "application/json")
	ResponseEntity<ResponseMessage> findSender(@RequestBody EmailSenderFinder request);

	@PostMapping(value = "/sender/updateEmailMarketingStatus", consumes = "application/json", produces = "application/json")
	ResponseEntity<ResponseMessage> updateEmailMarketingStatus(@RequestBody EmailMarketingStatusRequest request);

	/**
	 * The path mailBirthEvenet must match the controller mapping character for character. A change
	 * on one side only breaks the call.
	 */
	@PostMapping(value = "/event/mailBirthEvenet", consumes = "application/json", produces = "application/json")
	ResponseEntity<ResponseMessage> mailBirthEvenet(@RequestBody ReceiverBirthEventMailRequest request);

	/**
	 * The same exact-match rule applies to mailFestivalEvenet.
	 */
	@PostMapping(value = "/event/mailFestivalEvenet", consumes = "application/json", produces = "application/json")
	ResponseEntity<ResponseMessage> mailFestivalEvenet(@RequestBody ReceiverFestivalEventMailRequest request);

}
