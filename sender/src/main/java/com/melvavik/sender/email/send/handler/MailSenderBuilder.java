package com.melvavik.sender.email.send.handler;

import com.melvavik.mailbox.bean.api.response.user.email.EmailSendableConfig;
import com.melvavik.sender.config.EmailSenderEnum;
import com.melvavik.sender.config.QueueFormule;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * [Description]
 * if the sender domain is a known sender domain, no extra consumers are started 
 *
 */
@Component
public class MailSenderBuilder {

	/**
	 * Extra consumers are returned only for blank or unknown domains, and only above three. For
	 * example, with consumerScale 200, a total of 1000 gives ceil(5.0) = 5, while 600 gives 3 and
	 * so returns 0.
	 */
	public int resizeConsumer(EmailSendableConfig config, int total) {
		EmailSenderEnum emailSenderEnum = null;
		if (StringUtils.isNotBlank(config.getDomain()))
			emailSenderEnum = EmailSenderEnum.fetchDomain(config.getDomain());
		if (emailSenderEnum == null) {
			// depend on total receivers and made up the consumers number
			int consumers = (int) Math.ceil((double) total / QueueFormule.consumerScale);
			if (consumers > 3)
				return consumers;
			else
				return 0;
		}
		return 0;
	}

}
