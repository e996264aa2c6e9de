/*
 * Exposes eleven POST endpoints under /sender/, each a one-line handler that binds the JSON body
 * to its request type and returns the ResponseEntity from its own logic bean's execute without
 * changing it. Most beans are typed as AbstractLogical with a request type parameter and chosen by
 * @Qualifier name. EmailBulkSenderLogical, ScheduleMailLogical and EmailMarketingEndLogical are
 * injected by concrete class alone, and AssetManagementLogical by concrete class plus a qualifier.
 * The controller holds no request state and applies no validation, so all behaviour and error
 * reporting come from those beans.
 */
package com.melvavik.sender.controller.email;

import com.melvavik.mailbox.bean.api.request.MarketingReceiverResendRequest;
import com.melvavik.mailbox.bean.api.request.consumer.EmailSentEndRequest;
import com.melvavik.mailbox.bean.api.request.email.send.EmailSendQuery;
import com.melvavik.mailbox.bean.api.request.mail.EmailMarketingRequest;
import com.melvavik.mailbox.bean.api.request.mail.EmailMarketingStatusRequest;
import com.melvavik.mailbox.bean.api.request.mail.EmailTryReceiver;
import com.melvavik.mailbox.bean.api.request.mail.MailsReceiver;
import com.melvavik.mailbox.bean.api.request.mail.config.EmailSenderFinder;
import com.melvavik.mailbox.bean.api.request.user.UserEmailAsset;
import com.melvavik.mailbox.bean.api.response.ResponseMessage;
import com.melvavik.schedule.bean.api.request.schedule.ScheduleRegisterRequest;
import com.melvavik.schedule.bean.api.request.schedule.ScheduleReportRequest;
import com.melvavik.sender.logical.abs.AbstractLogical;
import com.melvavik.sender.logical.email.AssetManagementLogical;
import com.melvavik.sender.logical.email.EmailBulkSenderLogical;
import com.melvavik.sender.logical.email.EmailMarketingEndLogical;
import com.melvavik.sender.logical.email.ScheduleMailLogical;

import java.sql.SQLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/sender/", produces = "application/json")
public class EmailSenderController {

	/**
	 * A qualifier name that matches no bean makes injection fail and stops startup, so renaming a
	 * logic bean means updating the string here.
	 */
	@Autowired
	@Qualifier("emailReSenderLogical")
	private AbstractLogical<MarketingReceiverResendRequest> emailReSenderLogical;
	
	@Autowired
	@Qualifier("emailMarketingStatusChangeLogical")
	private AbstractLogical<EmailMarketingStatusRequest> emailMarketingStatusChangeLogical;
	
	@Autowired
	@Qualifier("emailTrySenderLogical")
	private AbstractLogical<EmailTryReceiver> emailTrySenderLogical;

	/**
	 * With no qualifier, injection needs a single matching bean of this class. startMails hands it
	 * a MailsReceiver, a request type that none of the AbstractLogical fields here is declared
	 * with.
	 */
	@Autowired
	private EmailBulkSenderLogical emailBulkSenderLogical;
	
	@Autowired
	private ScheduleMailLogical scheduleMailLogical;
	
	@Autowired
	@Qualifier("emailScheduleRefreshLogical")
	private AbstractLogical<ScheduleReportRequest> emailScheduleRefreshLogical;
	
	@Autowired
	@Qualifier("emailReceiverNumberLogical")
	private AbstractLogical<EmailSendQuery> emailReceiverNumberLogical;
	
	@Autowired
	@Qualifier("senderFindLogical")
	private AbstractLogical<EmailSenderFinder> senderFindLogical;	
	
	@Autowired	
	@Qualifier("emailMarketingFindLogical")
	private AbstractLogical<EmailMarketingRequest> emailMarketingFindLogical;
	
	/**
	 * Both the concrete field type and the qualifier name must fit the same bean for injection to
	 * succeed.
	 */
	@Autowired	
	@Qualifier("assetManagementLogical")
	private AssetManagementLogical assetManagementLogical;
	
	@Autowired
	private EmailMarketingEndLogical emailMarketingEndLogical;
	
	/**
	 * Mappings in this class set only the Accept header condition and, apart from
	 * endEmailMarketing, no consumes. So they do not filter on the request Content-Type
	 * themselves, and the body only needs to be readable by a configured message converter.
	 */
	@RequestMapping(value = "resendEmail", method = RequestMethod.POST, headers = "Accept=application/json")
	public ResponseEntity<ResponseMessage> resendEmail(@RequestBody MarketingReceiverResendRequest payload)
			throws Exception {
		return emailReSenderLogical.execute(payload);
	}

	@RequestMapping(value = "tryEmailSend", method = RequestMethod.POST, headers = "Accept=application/json")
	public ResponseEntity<ResponseMessage> tryEmailSend(@RequestBody EmailTryReceiver payload) throws Exception {
		return emailTrySenderLogical.execute(payload);
	}
	
	@RequestMapping(value = "startMails", method = RequestMethod.POST, headers = "Accept=application/json")
	public ResponseEntity<ResponseMessage> startMails(@RequestBody MailsReceiver payload) throws Exception {
		return emailBulkSenderLogical.execute(payload);
	}
	
	/**
	 * A ScheduleRegisterRequest goes to ScheduleMailLogical, while schedule refreshes below go
	 * through emailScheduleRefreshLogical with a ScheduleReportRequest, so registering and
	 * refreshing use separate beans.
	 */
	@RequestMapping(value = "scheduleMail", method = RequestMethod.POST, headers = "Accept=application/json")
	public ResponseEntity<ResponseMessage> scheduleMail(@RequestBody ScheduleRegisterRequest payload) throws Exception {
		return scheduleMailLogical.execute(payload);
	}
	
	@RequestMapping(value = "refreshScheduleInfo", method = RequestMethod.POST, headers = "Accept=application/json")
	public ResponseEntity<ResponseMessage> refreshScheduleInfo(@RequestBody ScheduleReportRequest payload) throws SQLException, Exception {
		return emailScheduleRefreshLogical.execute(payload);
	}
	
	/**
	 * Declares no checked exceptions, unlike most handlers here; a runtime exception from execute
	 * still propagates to Spring's error handling.
	 */
	@RequestMapping(value = "findPreparingEmailMarketing", method = RequestMethod.POST, headers = "Accept=application/json")
	public ResponseEntity<ResponseMessage> findPreparingEmailMarketing(@RequestBody EmailMarketingRequest request) {
		return emailMarketingFindLogical.execute(request);
	}	
	
	@RequestMapping(value = "emailReceiverNumber", method = RequestMethod.POST, headers = "Accept=application/json")
	public ResponseEntity<ResponseMessage> emailReceiverNumber(@RequestBody EmailSendQuery payload) {
		return emailReceiverNumberLogical.execute(payload);
	}
	
	@RequestMapping(value = "findSender", method = RequestMethod.POST, headers = "Accept=application/json")
	public ResponseEntity<ResponseMessage> findSender(@RequestBody EmailSenderFinder entity) throws SQLException, Exception {
		return senderFindLogical.execute(entity);
	}
	
	/**
	 * /sender/assetManagement passes a UserEmailAsset to assetManagementLogical and returns its
	 * response untouched.
	 */
	@RequestMapping(value = "assetManagement", method = RequestMethod.POST, headers = "Accept=application/json")
	public ResponseEntity<ResponseMessage> assetManagement(@RequestBody UserEmailAsset entity) throws SQLException, Exception {
		return assetManagementLogical.execute(entity);
	}

	@RequestMapping(value = "updateEmailMarketingStatus", method = RequestMethod.POST, headers = "Accept=application/json")
	public ResponseEntity<ResponseMessage> updateEmailMarketingStatus(@RequestBody EmailMarketingStatusRequest entity) throws SQLException, Exception {
		return emailMarketingStatusChangeLogical.execute(entity);
	}	
	
	/**
	 * This is the only mapping in this class that also sets consumes, so a request whose
	 * Content-Type is not JSON gets no match (415 Unsupported Media Type) instead of reaching the
	 * handler. The same EmailSentEndRequest type is accepted at /receiver/endEmailSent but routed
	 * to a different bean there.
	 */
	@RequestMapping(value = "endEmailMarketing", method = RequestMethod.POST, headers = "Accept=application/json", consumes = "application/json")
	public ResponseEntity<ResponseMessage> endEmailMarketing(@RequestBody EmailSentEndRequest payload) throws SQLException, Exception {
		return emailMarketingEndLogical.execute(payload);
	}		
	
}
