/*
 * Body of EpcFeign.createConsumer. It names the queue group and two int pool sizes, which read 0
 * when not set.
 */
package com.melvavik.mailbox.bean.api.request.consumer;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MQConsumerRequest implements Serializable {

	private static final long serialVersionUID = 1425055537703680341L;

	private String queueName;
	private String groupKey;
	private String groupValue;
	private int handlePoolSize;
	private int consumerPoolSize;
	/**
	 * isSingleThread is a Boolean wrapper, so it can be null. Lombok names its getter
	 * getIsSingleThread, not isSingleThread.
	 */
	private Boolean isSingleThread;

}
