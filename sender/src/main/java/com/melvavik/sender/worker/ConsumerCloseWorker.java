/*
 * Runs one remote close-consumer call on its own thread, using the client and request given to the
 * constructor.
 */
package com.melvavik.sender.worker;

import com.melvavik.feign.mailbox.EpcFeign;
import com.melvavik.feign.mailbox.config.QueueCloseRequest;

public class ConsumerCloseWorker extends Thread {

    private EpcFeign epcFeign;
    private QueueCloseRequest close;

    public ConsumerCloseWorker(EpcFeign epcFeign, QueueCloseRequest close) {
        this.epcFeign = epcFeign;
        this.close = close;
    }

    @Override
    public void run() {
        // Not caught here; a failure ends only this thread.
        epcFeign.closeConsumer(close);
    }

}
