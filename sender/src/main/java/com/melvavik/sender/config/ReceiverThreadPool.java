/*
 * Defines two named async executors, senderExecutor and startBulkExecutor, which are configured
 * the same except for the maximum pool size, 200 versus 100.
 */
package com.melvavik.sender.config;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
public class ReceiverThreadPool {

    @Bean("senderExecutor")
    public Executor sendExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // With one core thread and a 200-slot queue, extra threads start only after the queue
        // fills. When the queue and all threads are busy, CallerRunsPolicy runs the task on the
        // submitting thread instead of rejecting it.
        executor.setCorePoolSize(1);
        executor.setMaxPoolSize(200);
        executor.setQueueCapacity(200);
        executor.setKeepAliveSeconds(60);
        executor.setThreadNamePrefix("Email Receiver-");
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
        return executor;
    }

    @Bean("startBulkExecutor")
    public Executor startBulkExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(1);
        executor.setMaxPoolSize(100);
        executor.setQueueCapacity(200);
        executor.setKeepAliveSeconds(60);
        // Both pools use this prefix, so their thread names look the same in logs.
        executor.setThreadNamePrefix("Email Receiver-");
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
        return executor;
    }
}
