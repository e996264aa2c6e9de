/*
 * Sends one scheduled email per record that listUserFestival returns for the request's group id
 * and event id, reading the records in pages of 1000. Each record becomes its own single-recipient
 * request to MailAPIFeign, built from the record's own subject, template and sender key. The
 * request also carries the record's timerUTC as a schedule string. The check step requires only a
 * non-blank group id, and the event id goes to the manager as given. A send that throws is logged,
 * and processing continues with the next record.
 */
package com.melvavik.sender.logical.email;

import com.melvavik.feign.mailbox.MailAPIFeign;
import com.melvavik.mailbox.bean.api.request.mail.api.EmailReceiver;
import com.melvavik.mailbox.bean.api.request.mail.api.EmailSenderAPI;
import com.melvavik.mailbox.bean.api.request.mail.event.ReceiverFestivalEventMailRequest;
import com.melvavik.mailbox.bean.api.response.user.email.group.UserBirth;
import com.melvavik.mailbox.dao.manager.ReceiverGroupEventManager;
import com.melvavik.sender.logical.abs.AbstractLogical;
import com.melvavik.sender.utils.TimerSetting;
import com.common.object.exception.AgitgCode;
import com.common.object.exception.DocException;
import com.melvavik.utils.slf4j.log.ActionLog;
import com.common.object.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("receiverFestivalEventMailtriggerLogical")
@Slf4j
public class ReceiverFestivalEventMailtriggerLogical extends AbstractLogical<ReceiverFestivalEventMailRequest>{
	
	@Autowired
	private ReceiverGroupEventManager receiverGroupEventManager;
	
	@Autowired
	private MailAPIFeign mailAPIFeign;
	
	@Override
	protected void initial(ReceiverFestivalEventMailRequest payload) throws DocException, Exception {
		ActionLog.getInstance().debug("request="+payload);
	}

	@Override
	protected void check(ReceiverFestivalEventMailRequest payload) throws DocException, Exception {
		if (StringUtils.isBlank(payload.getGroupId())) {
			throw new DocException(AgitgCode.ILLEGAL_MAIL_MARKETING_ID.getStatus(),"Group Id is empty");
		}	
	}

	@Override
	protected Object logical(ReceiverFestivalEventMailRequest payload) throws DocException, Exception {
		mailFestival(payload);
		return null;
	}
	
	private void mailFestival(ReceiverFestivalEventMailRequest payload) throws Exception {
		// Page starts at 1 and grows by one per batch of up to 1000. The first empty page ends the
		// loop, so a group with no matching records sends nothing.
		int page = 1, limit = 1000;
		List<UserBirth> list = receiverGroupEventManager.listUserFestival(payload.getGroupId(), payload.getEventId(),page, limit);
		while(!list.isEmpty()) {
			for (UserBirth birth : list) {
				List<EmailReceiver> recipients = new ArrayList<EmailReceiver>();
				recipients.add(EmailReceiver.builder().email(birth.getEmail()).build());
				// A blank rndtemplate falls back to template; any non-blank rndtemplate replaces
				// it.
				String template = StringUtils.isBlank(birth.getRndtemplate()) ? birth.getTemplate() : birth.getRndtemplate();
				try {
					// Unlike the birthday sender, this request sets schedule from the record's
					// timerUTC, formatted with TimerSetting.STANDARD_API_TIMESTAMP.
					mailAPIFeign.sendMail(EmailSenderAPI.builder()
							.subject(birth.getTitle())
							.content(template)
							.senderKey(birth.getOauthKey())
							.address("192.168.1.38")
							.recipients(recipients)
							.schedule(TimeUtils.getInstance().toString(birth.getTimerUTC(),TimerSetting.STANDARD_API_TIMESTAMP))
							.build());
				} catch (Exception e) {
					// Logging and continuing here keeps one bad record from stopping the rest of
					// the group.
					ActionLog.getInstance().error(e, e.getMessage());
				}
				
				
			}
			page++;	
			list = receiverGroupEventManager.listUserFestival(payload.getGroupId(), payload.getEventId(), page, limit);
		}
		
	}

}
