/*
 * Moves one email marketing job through its receiver-building step and records the outcome as the
 * job's status. execute() first marks the job RECEIVING. It then saves receivers from the job's
 * email group as NORMAL type, counts every receiver of the job, and stores that count on the
 * dashboard under RECEIVERS. The finally block then writes the last status, RECEIVED or ABNORMAL,
 * together with any error text.
 */
package com.melvavik.sender.mail.register;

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

@Component
@Slf4j
public class EmailMarketingSendingStateChangable {

	@Autowired
	private EmailMarketingManager emailMarketingManager;
	@Autowired
	private EmailMarketingDashboardManager emailMarketingDashboardManager;
	@Autowired
	private EmailMarketingReceiverManager emailMarketingReceiverManager;

	public void execute(EmailMarketingReceiverConvert receiver) throws Exception {
		String error = "";
		EmailMarketingStatusEnum status = EmailMarketingStatusEnum.RECEIVING;
		try {
			emailMarketingManager.updateEmailMarketingStatus(receiver.getEmailMarketingId(), EmailMarketingStatusEnum.RECEIVING.getStatus(), EmailMarketingStatusEnum.RECEIVING.getDescription());
			int members = emailMarketingManager.saveEmailMarketingReceiverByEmailGroup(receiver.getEmailMarketingId(), EmailMarketingReceiverType.NORMAL.getType());
			log.debug(" EmailMarketingId [{}] has changable receivers [{}] in normal", receiver.getEmailMarketingId(), members);
			// The dashboard gets the total receiver count for the job, not just the members saved
			// by the call above; members is only logged.
			int receivers = emailMarketingReceiverManager.countAllMarketingReceiverByEmailMarketingId(receiver.getEmailMarketingId());
			log.debug("Email Marketing [{}] Receivers : {}", receiver.getEmailMarketingId(), receivers);
			emailMarketingDashboardManager
					.buildUserEmailDashboard(EmailMarketingDashboard.builder()
							.emailMarketingId(receiver.getEmailMarketingId())
							.param(EmailMarketingDashboardEnum.RECEIVERS.getParam())
							.score(receivers).build());
			status = EmailMarketingStatusEnum.RECEIVED;
		} catch (SQLException ex) {
			status = EmailMarketingStatusEnum.ABNORMAL;
			error = "Receiver Conver Fail" + ex.getMessage();
			throw ex;

		} catch (Exception ex) {
			status = EmailMarketingStatusEnum.ABNORMAL;
			error = "Receiver Conver Fail : " + ex.getMessage();
			log.error(ex.getMessage(), ex);
			throw ex;

		} finally {
			// A failure writing the final status is logged and swallowed, so it cannot replace the
			// exception already being rethrown; on success the stored error text is the empty
			// string.
			try {
				emailMarketingManager.updateEmailMarketingStatus(receiver.getEmailMarketingId(), status.getStatus(), error);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
	}
}
