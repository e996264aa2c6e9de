/*
 * Body of EppFeign.sendMessage. The queueName in queueInfo picks the target queue, and the message
 * goes as a single string.
 */
package com.melvavik.mailbox.bean.api.request.queue;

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
public class MessageSender implements Serializable {

	private static final long serialVersionUID = 6607651348776367765L;

	private QueueInfo queueInfo;
	private String message;

}
