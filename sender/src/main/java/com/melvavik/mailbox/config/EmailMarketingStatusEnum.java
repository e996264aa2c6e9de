/*
 * Lifecycle states of an email marketing, coded 0 to 7 with descriptions. EmailMarketingManager
 * will not set SENDING on a marketing that is already SENDING, and that update then returns 0.
 */
package com.melvavik.mailbox.config;

public enum EmailMarketingStatusEnum {
    INIT(0, "Init"),
    DATA_PREPARING(1, "Data preparing"),
    RECEIVING(2, "Receiving"),
    RECEIVED(3, "Received"),
    SCHEDULE(4, "Schedule"),
    SENDING(5, "Sending"),
    FINISH_SEND(6, "Finish send"),
    ABNORMAL(7, "Abnormal");

    private int status;
    private String description;

    EmailMarketingStatusEnum(int status, String description) {
        this.status = status;
        this.description = description;
    }

    public int getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }
}
