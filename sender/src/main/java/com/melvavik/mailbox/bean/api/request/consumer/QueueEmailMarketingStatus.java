/*
 * Wraps one EmailMarketingStatus together with the QueueInfo of the queue it travels on. Lombok
 * supplies the accessors, equals, hashCode and a builder for both fields.
 */
package com.melvavik.mailbox.bean.api.request.consumer;

import com.melvavik.mailbox.bean.api.request.mail.EmailMarketingStatus;
import com.melvavik.mailbox.bean.api.request.producer.QueueInfo;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class QueueEmailMarketingStatus implements Serializable {

	private static final long serialVersionUID = 627167171306203145L;

	private EmailMarketingStatus emailMarketingStatus;
	private QueueInfo queueInfo;

}
