/*
 * Exposes two POST endpoints under /receiver/ that accept only JSON and pass the bound payload to
 * one of two logic beans injected by concrete class. Each returns that bean's ResponseEntity
 * unchanged.
 */
package com.melvavik.sender.controller.email;

import com.melvavik.mailbox.bean.api.request.consumer.EmailSentEndRequest;
import com.melvavik.mailbox.bean.api.request.consumer.QueueEmailMarketingStatus;
import com.melvavik.mailbox.bean.api.response.ResponseMessage;
import com.melvavik.sender.logical.email.EmailSentEndLogical;
import com.melvavik.sender.logical.email.EmailSentRefreshHistoryLogical;

import java.sql.SQLException;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/receiver/", produces = "application/json")
@Slf4j
public class MarketingReceiverController {

	@Autowired	
	private EmailSentRefreshHistoryLogical emailSentRefreshHistoryLogical;
	
	@Autowired	
	private EmailSentEndLogical emailSentEndLogical;

	/**
	 * /receiver/refreshEmailSentHistory passes a QueueEmailMarketingStatus straight to
	 * emailSentRefreshHistoryLogical, with no logging or checks in between.
	 */
	@RequestMapping(value = "refreshEmailSentHistory", method = RequestMethod.POST, headers = "Accept=application/json", consumes = "application/json")
	public ResponseEntity<ResponseMessage> refreshEmailSentHistory(@RequestBody QueueEmailMarketingStatus payload)
			throws SQLException, Exception {
		return emailSentRefreshHistoryLogical.execute(payload);
	}
	
	@RequestMapping(value = "endEmailSent", method = RequestMethod.POST, headers = "Accept=application/json", consumes = "application/json")
	public ResponseEntity<ResponseMessage> endEmailSent(@RequestBody EmailSentEndRequest payload)
			throws SQLException, Exception {
		// Logging the payload's toString at debug level before delegating means the incoming
		// request is recorded even when execute then throws.
		log.debug("Request="+payload);
		return emailSentEndLogical.execute(payload);
	}	
	
}
