/*
 * Sends one email per record that listUserBirthday returns for the request's group and birth
 * value, reading the records in pages of 1000. Each record supplies its own subject, template and
 * sender key, so every record becomes a separate single-recipient request to MailAPIFeign. The
 * check step rejects a blank group id and any birth value that is not exactly five characters. A
 * send that throws is logged and skipped, so the rest of the page and later pages are still
 * processed.
 */
package com.melvavik.sender.logical.email;

import com.melvavik.feign.mailbox.MailAPIFeign;
import com.melvavik.mailbox.bean.api.request.mail.api.EmailReceiver;
import com.melvavik.mailbox.bean.api.request.mail.api.EmailSenderAPI;
import com.melvavik.mailbox.bean.api.request.mail.event.ReceiverBirthEventMailRequest;
import com.melvavik.mailbox.bean.api.response.user.email.group.UserBirth;
import com.melvavik.mailbox.dao.manager.ReceiverGroupEventManager;
import com.melvavik.sender.logical.abs.AbstractLogical;
import com.common.object.exception.AgitgCode;
import com.common.object.exception.DocException;
import com.melvavik.utils.slf4j.log.ActionLog;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("receiverBirthEventMailtriggerLogical")
@Slf4j
public class ReceiverBirthEventMailtriggerLogical extends AbstractLogical<ReceiverBirthEventMailRequest>{
	
	@Autowired
	private ReceiverGroupEventManager receiverGroupEventManager;
	
	@Autowired
	private MailAPIFeign mailAPIFeign;
	
	@Override
	protected void initial(ReceiverBirthEventMailRequest payload) throws DocException, Exception {
		ActionLog.getInstance().debug("request="+payload);
	}

	@Override
	protected void check(ReceiverBirthEventMailRequest payload) throws DocException, Exception {
		if (StringUtils.isBlank(payload.getGroupId())) {
			throw new DocException(AgitgCode.ILLEGAL_MAIL_MARKETING_ID.getStatus(),"Group Id is empty");
		}
		
		if (StringUtils.isBlank(payload.getBirth())) {
			throw new DocException(AgitgCode.ILLEGAL_MAIL_MARKETING_ID.getStatus(),"Birth is empty");
		}
		
		// ReceiverEventLogical fills birth with today's date formatted "MM-dd", for example
		// "03-14", which is five characters long and passes this check.
		if (payload.getBirth().length() != 5) {
			throw new DocException(AgitgCode.ILLEGAL_MAIL_MARKETING_ID.getStatus(),"Birth is illegal number");
		}
	}

	@Override
	protected Object logical(ReceiverBirthEventMailRequest payload) throws DocException, Exception {
		mail(payload);
		// The mails are the only effect, so there is no result to return.
		return null;
	}
	
	private void mail(ReceiverBirthEventMailRequest payload) throws Exception {
		// Paging starts at page 1 and grows by one per batch of up to 1000. The loop ends at the
		// first empty page, so an empty first page sends nothing. The manager must return an empty
		// list rather than null to end the loop.
		int page = 1, limit = 1000;
		List<UserBirth> list = receiverGroupEventManager.listUserBirthday(payload.getGroupId(), payload.getBirth(), page, limit);
		while(!list.isEmpty()) {
			for (UserBirth birth : list) {
				// A fresh single-entry recipient list per record keeps each email addressed to one
				// person only.
				List<EmailReceiver> recipients = new ArrayList<EmailReceiver>();
				recipients.add(EmailReceiver.builder().email(birth.getEmail()).build());
				// A non-blank rndtemplate wins over template; when rndtemplate is null, empty or
				// whitespace, template is sent instead.
				String template = StringUtils.isBlank(birth.getRndtemplate()) ? birth.getTemplate() : birth.getRndtemplate();
				try {
					mailAPIFeign.sendMail(EmailSenderAPI.builder()
							.subject(birth.getTitle())
							.content(template)
							.senderKey(birth.getOauthKey())
							.address("192.168.1.38")
							.recipients(recipients)
							.build());
				} catch (Exception e) {
					// Catching per record means one failing send is only logged and the loop moves
					// on to the next address.
					ActionLog.getInstance().error(e, e.getMessage());
				}
				
				
			}
			page++;	
			list = receiverGroupEventManager.listUserBirthday(payload.getGroupId(), payload.getBirth(), page, limit);
		}
		
	}

}
