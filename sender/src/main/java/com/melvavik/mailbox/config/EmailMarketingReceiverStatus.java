/*
 * Receiver states with numeric codes and messages. The managers treat SUCCESS as final and
 * HANDLING as in progress, and count any other state as not yet sent.
 */
package com.melvavik.mailbox.config;

public enum EmailMarketingReceiverStatus {
    INIT(0, "Init"),
    HANDLING(100, "Handling"),
    SUCCESS(200, "Success"),
    ERROR(500, "Error");

    private int status;
    private String message;

    EmailMarketingReceiverStatus(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
