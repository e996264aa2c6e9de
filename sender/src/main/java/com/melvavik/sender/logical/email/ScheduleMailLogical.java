/*
 * Validates a request to register a schedule and passes it unchanged to
 * BulkEmailScheduleHandler.handle. The check step requires a non-blank user id, email marketing id
 * and cron. The first two fail with ILLEGAL_MAIL_MARKETING_ID and a blank cron fails with
 * ILLEGAL_ARGUMENT. The logical step returns null, so callers get no result from the handler.
 */
package com.melvavik.sender.logical.email;

import com.melvavik.schedule.bean.api.request.schedule.ScheduleRegisterRequest;
import com.melvavik.sender.logical.abs.AbstractLogical;
import com.common.object.exception.AgitgCode;
import com.common.object.exception.DocException;

import java.sql.SQLException;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class ScheduleMailLogical extends AbstractLogical<ScheduleRegisterRequest> {
	
	@Autowired
	private BulkEmailScheduleHandler bulkEmailScheduleHandler;

	@Override
	protected void initial(ScheduleRegisterRequest request) throws DocException, Exception {
		log.debug("Request="+request);
	}

	@Override
	protected Object logical(ScheduleRegisterRequest request) throws DocException, Exception {
		// Any exception from the handler propagates out of logical, since nothing here catches it.
		bulkEmailScheduleHandler.handle(request);
		return null;
	}


	@Override
	protected void check(ScheduleRegisterRequest request) throws SQLException, DocException, Exception {
		if (StringUtils.isBlank(request.getUserId())) {
			throw new DocException(AgitgCode.ILLEGAL_MAIL_MARKETING_ID.getStatus(),"User is illegal");
		}
		
		if (StringUtils.isBlank(request.getEmailMarketingId())) {
			throw new DocException(AgitgCode.ILLEGAL_MAIL_MARKETING_ID.getStatus(),"EmailMarketingId is illegal");
		}
		
		// Cron is only tested for blankness; any non-blank text, even an invalid expression,
		// passes on to the handler.
		if (StringUtils.isBlank(request.getCron())) {
			throw new DocException(AgitgCode.ILLEGAL_ARGUMENT.getStatus(),"Cron is illegal");
		}
	}
	
}
