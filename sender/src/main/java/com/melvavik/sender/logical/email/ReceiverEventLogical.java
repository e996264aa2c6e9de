/*
 * Starts the mailings for one event by reading its groups in pages of 1000 and asking
 * SenderReportFeign to mail each group. The logical step only requires an event id and hands it to
 * execute through the self proxy, returning null straight away. A group of type 1 gets a birthday
 * mailing with today's date as "MM-dd". A group of type 2 gets a festival mailing with the event
 * id. Each remote call is wrapped on its own, so one failing group is logged and the others still
 * run.
 */
package com.melvavik.sender.logical.email;

import com.melvavik.feign.mailbox.SenderReportFeign;
import com.melvavik.mailbox.bean.api.request.mail.event.ReceiverBirthEventMailRequest;
import com.melvavik.mailbox.bean.api.request.mail.event.ReceiverEventRequest;
import com.melvavik.mailbox.bean.api.request.mail.event.ReceiverFestivalEventMailRequest;
import com.melvavik.mailbox.bean.api.response.email.ReceiverEventGroup;
import com.melvavik.mailbox.dao.manager.ReceiverGroupEventManager;
import com.melvavik.sender.logical.abs.AbstractLogical;
import com.common.object.exception.AgitgCode;
import com.common.object.exception.DocException;
import com.melvavik.utils.slf4j.log.ActionLog;
import com.common.object.util.TimeUtils;

import java.util.Date;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component("receiverEventLogical")
@Slf4j
public class ReceiverEventLogical extends AbstractLogical<ReceiverEventRequest>{
	
	@Autowired
	private ReceiverGroupEventManager receiverGroupEventManager;
	
	@Autowired
	private SenderReportFeign senderReportFeign;

	// this bean through its proxy, so that execute runs async
	@Lazy
	@Autowired
	private ReceiverEventLogical self;
	
	@Override
	protected void initial(ReceiverEventRequest payload) throws DocException, Exception {}

	@Override
	protected void check(ReceiverEventRequest payload) throws DocException, Exception {
		if (payload.getEventId() == null) {
			throw new DocException(AgitgCode.ILLEGAL_MAIL_MARKETING_ID.getStatus(),"Event is empty");
		}
	}

	@Override
	protected Object logical(ReceiverEventRequest payload) throws DocException, Exception {
		ActionLog.getInstance().debug("request="+payload);
		// The caller gets null back without waiting for the groups. Exceptions inside execute do
		// not reach this method when the proxy runs it asynchronously.
		self.execute(payload.getEventId());
		return null;
	}
	
	@Async
	public void execute(final int eventId) {
		ActionLog.getInstance().initial(log, getClass().getSimpleName());
		int page = 1, limit = 1000;
		List<ReceiverEventGroup> list = receiverGroupEventManager.listEvent(eventId, page, limit);
		// The date is computed once before paging, so every group in one run gets the same "MM-dd"
		// value, for example "12-31" even if the run passes midnight. Its five characters match
		// the length check in the birthday mail handler.
		String birth = TimeUtils.getInstance().toString(new Date(), "MM-dd");
		
		while(!list.isEmpty()) {
			for (ReceiverEventGroup group : list) {
				// Only types 1 and 2 are handled; a group with any other type value is passed over
				// with no call and no log.
				if (group.getType() == 1) {
					try {
						senderReportFeign.mailBirthEvenet(ReceiverBirthEventMailRequest.builder().groupId(group.getGroupId()).birth(birth).build());
					} catch (Exception e) {
						ActionLog.getInstance().error(e, e.getMessage());
					}
				} else if (group.getType() == 2) {
					try {
						senderReportFeign.mailFestivalEvenet(ReceiverFestivalEventMailRequest.builder().groupId(group.getGroupId()).eventId(eventId).build());
					} catch (Exception e) {
						ActionLog.getInstance().error(e, e.getMessage());
					}
				}
			}
			
			// Paging stops at the first empty page; listEvent must return an empty list rather
			// than null for the loop to end.
			page++;	
			list = receiverGroupEventManager.listEvent(eventId, page, limit);
		}
	}

}
