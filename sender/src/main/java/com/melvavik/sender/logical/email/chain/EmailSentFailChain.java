/*
 * Records one failed send for an email marketing job as a chain step. logical() takes the
 * marketing id from the status given at construction. It hands the dashboard manager an entry
 * under the FAIL param with score 1.0.
 */
package com.melvavik.sender.logical.email.chain;

import com.melvavik.mailbox.bean.api.request.mail.EmailMarketingStatus;
import com.melvavik.mailbox.bean.dao.email.marketing.dashboard.EmailMarketingDashboard;
import com.melvavik.mailbox.config.EmailMarketingDashboardEnum;
import com.melvavik.mailbox.dao.manager.EmailMarketingDashboardManager;
import com.melvavik.sender.logical.abs.AbsChain;
import com.common.object.exception.DocException;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class EmailSentFailChain extends AbsChain {

	private EmailMarketingDashboardManager emailMarketingDashboardManager;
	private EmailMarketingStatus emailMarketingStatus;

	public EmailSentFailChain(EmailMarketingDashboardManager emailMarketingDashboardManager, EmailMarketingStatus emailMarketingStatus) {
		this.emailMarketingDashboardManager = emailMarketingDashboardManager;
		this.emailMarketingStatus = emailMarketingStatus;
	}

	@Override
	protected void logical() throws DocException, Exception {

		try {
			emailMarketingDashboardManager.incrementEmailMarketingDashboard(EmailMarketingDashboard.builder().emailMarketingId(emailMarketingStatus.getEmailMarketingId())
					.param(EmailMarketingDashboardEnum.FAIL.getParam()).score(1.0).build());
		} catch (Exception ex) {
			// Errors from the dashboard call are logged and swallowed, so logical() does not throw
			// for them and later handling is not interrupted.
			log.error(ex.getMessage(), ex);
		}
	}
}
