/*
 * Fills an email marketing's receiver list from its email groups, then counts all of its receivers
 * and stores that count as the RECEIVERS dashboard score. The status starts as RECEIVING and
 * becomes RECEIVED only after all three steps succeed. Any exception turns it into ABNORMAL with
 * an error message. The finally block always attempts to write the resulting status and message,
 * so every call ends with one status update.
 */
package com.melvavik.sender.logical.email;

import com.melvavik.mailbox.bean.api.request.mail.receiver.EmailMarketingReceiverConvert;
import com.melvavik.mailbox.bean.dao.email.marketing.dashboard.EmailMarketingDashboard;
import com.melvavik.mailbox.config.EmailMarketingDashboardEnum;
import com.melvavik.mailbox.config.EmailMarketingReceiverType;
import com.melvavik.mailbox.config.EmailMarketingStatusEnum;
import com.melvavik.mailbox.dao.manager.EmailMarketingDashboardManager;
import com.melvavik.mailbox.dao.manager.EmailMarketingManager;
import com.melvavik.mailbox.dao.manager.EmailMarketingReceiverManager;

import java.sql.SQLException;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class ReceiversConverter {
	
	@Autowired
	private EmailMarketingManager emailMarketingManager;
	
	@Autowired
	private EmailMarketingDashboardManager emailMarketingDashboardManager;
	
	@Autowired
	private EmailMarketingReceiverManager emailMarketingReceiverManager;
	
	public void execute(final EmailMarketingReceiverConvert receiver) {
		// On success the error stays an empty string, and that empty message is what the status
		// update stores.
		String error = "";
		EmailMarketingStatusEnum status = EmailMarketingStatusEnum.RECEIVING;		
		try {
			
			// The returned count is used only for the debug log below.
			int members = emailMarketingManager.saveEmailMarketingReceiverByEmailGroup(receiver.getEmailMarketingId(), EmailMarketingReceiverType.NORMAL.getType());
			log.debug("Email Marketing[{}] has changable receivers: {}", receiver.getEmailMarketingId(), members);
			// The dashboard score is taken from this fresh count of the marketing's receivers, not
			// from members.
			int receivers = emailMarketingReceiverManager.countAllMarketingReceiverByEmailMarketingId(receiver.getEmailMarketingId());
			log.debug("Total of receivers= {}", receivers);
			emailMarketingDashboardManager.buildUserEmailDashboard(EmailMarketingDashboard.builder().emailMarketingId(receiver.getEmailMarketingId())
					.param(EmailMarketingDashboardEnum.RECEIVERS.getParam()).score(receivers).build());
			// Reached only when saving, counting and the dashboard write have all returned without
			// an exception.
			status = EmailMarketingStatusEnum.RECEIVED;
		} catch (SQLException ex) {
			// SQL failures store the fixed text "System Error" instead of the driver's message;
			// the full exception goes only to the log.
			status = EmailMarketingStatusEnum.ABNORMAL;
			error = "System Error";
			log.error(ex.getMessage(), ex);
		}  catch (Exception ex) {
			status = EmailMarketingStatusEnum.ABNORMAL;
			// Other exceptions store their own message, which can be null when the exception has
			// none.
			error = ex.getMessage();
			log.error(ex.getMessage(), ex);
		} finally {
			// the final status is recorded whatever the outcome
			try {
				emailMarketingManager.updateEmailMarketingStatus(receiver.getEmailMarketingId(), status.getStatus(), error);
			} catch (Exception e) {
				// A failed status write is only logged, so execute returns normally whatever
				// happened in the try block.
				log.error(e.getMessage(), e);
			}
		}
	}

}
