/*
 * Chain step that passes the status given at construction, unchanged, to the marketing manager's
 * receiver-status update when logical() runs.
 */
package com.melvavik.sender.logical.email.chain;

import com.melvavik.mailbox.bean.api.request.mail.EmailMarketingStatus;
import com.melvavik.mailbox.dao.manager.EmailMarketingManager;
import com.melvavik.sender.logical.abs.AbsChain;
import com.common.object.exception.DocException;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class EmailSentHistoryChain extends AbsChain {

	private EmailMarketingManager emailMarketingManager;
	private EmailMarketingStatus emailMarketingStatus;

	public EmailSentHistoryChain(EmailMarketingManager emailMarketingManager, EmailMarketingStatus emailMarketingStatus) {
		this.emailMarketingManager = emailMarketingManager;
		this.emailMarketingStatus = emailMarketingStatus;
	}

	@Override
	protected void logical() throws DocException, Exception {

		try {
			emailMarketingManager.updateMarketingReceiverStatus(emailMarketingStatus);
		} catch (Exception ex) {
			// Any exception from the update is logged and not rethrown, so a failed status write
			// does not stop logical() from returning normally.
			log.error(ex.getMessage(), ex);
		}
	}
}
