/*
 * Lombok data class pairing an emailMarketingId with the QueueInfo that names a user, a queue and
 * a group. Neither field is checked for null.
 */
package com.melvavik.mailbox.bean.api.request.consumer;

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
public class EmailSentEndRequest implements Serializable {

	private static final long serialVersionUID = 3599627143350058124L;

	private String emailMarketingId;
	private QueueInfo queueInfo;

}
