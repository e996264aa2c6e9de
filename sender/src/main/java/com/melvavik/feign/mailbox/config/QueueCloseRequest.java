/*
 * JSON body that EpcFeign.closeConsumer posts. queueName, together with the groupKey and
 * groupValue pair, says which consumer group to close.
 */
package com.melvavik.feign.mailbox.config;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class QueueCloseRequest implements Serializable {

	private static final long serialVersionUID = 2792052769307256816L;

	private String queueName;
	private String groupKey;
	private String groupValue;

}
