/*
 * Exposes four POST endpoints under /event/ that bind a JSON body to a request type and hand it
 * unchanged to an injected AbstractLogical bean, returning that bean's execute result as the HTTP
 * response. Each endpoint has its own bean, picked by name through @Qualifier. The controller
 * keeps no state of its own and does no checking of the payload. Any exception thrown by execute
 * leaves the handler and is dealt with by Spring's error handling.
 */
package com.melvavik.sender.controller.email;

import com.melvavik.mailbox.bean.api.request.event.EventCalendarTrigger;
import com.melvavik.mailbox.bean.api.request.mail.event.ReceiverBirthEventMailRequest;
import com.melvavik.mailbox.bean.api.request.mail.event.ReceiverEventRequest;
import com.melvavik.mailbox.bean.api.request.mail.event.ReceiverFestivalEventMailRequest;
import com.melvavik.mailbox.bean.api.response.ResponseMessage;
import com.melvavik.sender.logical.abs.AbstractLogical;

import java.sql.SQLException;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/event/", produces = "application/json")
@Slf4j
public class EmailEventController {

	/**
	 * The qualifier names must match registered bean names exactly; if a named bean is missing,
	 * injection fails and the application context does not start.
	 */
	@Autowired
	@Qualifier("receiverBirthEventMailtriggerLogical")
	private AbstractLogical<ReceiverBirthEventMailRequest> receiverBirthEventMailtriggerLogical;

	@Autowired
	@Qualifier("receiverEventLogical")
	private AbstractLogical<ReceiverEventRequest> receiverEventLogical;
	
	@Autowired
	@Qualifier("receiverFestivalEventMailtriggerLogical")
	private AbstractLogical<ReceiverFestivalEventMailRequest> receiverFestivalEventMailtriggerLogical;
	
	@Autowired
	@Qualifier("eventCalendarTriggerLogical")
	private AbstractLogical<EventCalendarTrigger> eventCalendarTriggerLogical;
	
	/**
	 * Resolves to /event/triggerEvnetCalendear. The headers and consumes conditions, shared by
	 * every mapping in this class, let the method match only requests that accept JSON and send a
	 * JSON Content-Type. Other requests are turned away before the method runs.
	 */
	@RequestMapping(value = "triggerEvnetCalendear", method = RequestMethod.POST, headers = "Accept=application/json", consumes = "application/json")
	public ResponseEntity<ResponseMessage> triggerEvnetCalendear(@RequestBody EventCalendarTrigger payload)
			throws Exception {
		return eventCalendarTriggerLogical.execute(payload);
	}
	
	@RequestMapping(value = "mailFestivalEvenet", method = RequestMethod.POST, headers = "Accept=application/json", consumes = "application/json")
	public ResponseEntity<ResponseMessage> mailFestivalEvenet(@RequestBody ReceiverFestivalEventMailRequest payload)
			throws Exception {
		return receiverFestivalEventMailtriggerLogical.execute(payload);
	}
	
	/**
	 * Declares SQLException beside Exception, but the only work done is the delegation to
	 * receiverBirthEventMailtriggerLogical, so whatever it throws reaches the caller as is.
	 */
	@RequestMapping(value = "mailBirthEvenet", method = RequestMethod.POST, headers = "Accept=application/json", consumes = "application/json")
	public ResponseEntity<ResponseMessage> mailBirthEvenet(@RequestBody ReceiverBirthEventMailRequest payload)
			throws SQLException, Exception {
		return receiverBirthEventMailtriggerLogical.execute(payload);
	}

	/**
	 * /event/trigger takes a ReceiverEventRequest and is the one endpoint here wired to
	 * receiverEventLogical rather than to a bean named for a mail trigger.
	 */
	@RequestMapping(value = "trigger", method = RequestMethod.POST, headers = "Accept=application/json", consumes = "application/json")
	public ResponseEntity<ResponseMessage> trigger(@RequestBody ReceiverEventRequest payload)
			throws SQLException, Exception {
		return receiverEventLogical.execute(payload);
	}

}
