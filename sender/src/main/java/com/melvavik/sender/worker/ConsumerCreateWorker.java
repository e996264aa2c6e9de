/*
 * Runs one remote create-consumer request on its own thread, using the client, queue name, config
 * id and total given to the constructor. run hands the stored id and total to startConsumer, which
 * builds and sends the request.
 */
package com.melvavik.sender.worker;

import com.melvavik.feign.mailbox.EpcFeign;
import com.melvavik.mailbox.bean.api.request.consumer.MQConsumerRequest;
import com.melvavik.sender.bean.queue.QueueName;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ConsumerCreateWorker extends Thread {

    private EpcFeign epcFeign;
    private QueueName queueName;
    private String emailConfigId;
    private int total;

    public ConsumerCreateWorker(EpcFeign epcFeign, QueueName queueName, String emailConfigId, int total) {
        this.epcFeign = epcFeign;
        this.queueName = queueName;
        this.emailConfigId = emailConfigId;
        this.total = total;
    }

    @Override
    public void run() {
        startConsumer(emailConfigId, total);
    }

    private void startConsumer(String emailConfigId, int total) {
        // The handle pool is fixed at one, while total sets the consumer pool size and the config
        // id becomes the group value.
        int handlePoolSize = 1;
        try {
            epcFeign.createConsumer(MQConsumerRequest
                                                .builder()
                                                .queueName(queueName.getName())
                                                .groupKey(queueName.getGroupKey())
                                                .groupValue(emailConfigId)
                                                .handlePoolSize(handlePoolSize)
                                                .consumerPoolSize(total)
                                                .isSingleThread(true)
                                                .build());
        } catch (Exception ex) {
            // The exception is logged and swallowed, so run ends normally even when the remote
            // call fails.
            log.error(ex.getLocalizedMessage(), ex);
        }
    }

}
