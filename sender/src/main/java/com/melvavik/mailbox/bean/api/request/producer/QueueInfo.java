/*
 * Names a user's queue group by queueName plus a groupKey and groupValue pair. It is embedded in
 * MailSenderMessage, MessageSender, EmailSentEndRequest and QueueEmailMarketingStatus.
 */
package com.melvavik.mailbox.bean.api.request.producer;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class QueueInfo implements Serializable {

	private static final long serialVersionUID = 1329010741766749070L;

	private String userId;
	private String queueName;
	private String groupKey;
	private String groupValue;

}
