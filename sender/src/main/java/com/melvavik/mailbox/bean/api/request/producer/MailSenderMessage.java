/*
 * Body of EppFeign.send: the receiver, marketing and config ids, a list of addresses, a param map
 * with Object values, and the QueueInfo of the target queue group.
 */
package com.melvavik.mailbox.bean.api.request.producer;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MailSenderMessage implements Serializable {

	private static final long serialVersionUID = 8695076752761496034L;

	private String receiverId;
	private String emailMarketingId;
	private String emailConfigId;
	private List<String> email;
	private Map<String, Object> param;
	private QueueInfo queueInfo;

}
