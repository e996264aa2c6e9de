/*
 * Declarative Feign client for the queue consumer service at platform.epc.url. createConsumer
 * posts an MQConsumerRequest and closeConsumer posts a QueueCloseRequest. Both exchange JSON and
 * return a ResponseEntity wrapping a ResponseMessage.
 */
package com.melvavik.feign.mailbox;

import com.melvavik.feign.mailbox.config.QueueCloseRequest;
import com.melvavik.mailbox.bean.api.request.consumer.MQConsumerRequest;
import com.melvavik.mailbox.bean.api.response.ResponseMessage;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * [Description]
 * The queue consumer service (epc) of the platform: starts and closes the consumers of a queue group.
 *
 */
@FeignClient(name = "platform-epc", url = "${platform.epc.url}")
public interface EpcFeign {

	@PostMapping(value = "/consumer/createConsumer", consumes = "application/json", produces = "application/json")
	ResponseEntity<ResponseMessage> createConsumer(@RequestBody MQConsumerRequest request);

	/**
	 * QueueCloseRequest has the same queueName, groupKey and groupValue fields as
	 * MQConsumerRequest, so a close request can name the group a create request set up.
	 */
	@PostMapping(value = "/consumer/closeConsumer", consumes = "application/json", produces = "application/json")
	ResponseEntity<ResponseMessage> closeConsumer(@RequestBody QueueCloseRequest request);

}
