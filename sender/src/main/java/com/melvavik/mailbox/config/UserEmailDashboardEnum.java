/*
 * Per-sender dashboard fields; EmailMarketingManager subtracts the monthly "send" value of SEND
 * from each sender's limit.
 */
package com.melvavik.mailbox.config;

public enum UserEmailDashboardEnum {
    SEND("send");

    private String param;

    UserEmailDashboardEnum(String param) {
        this.param = param;
    }

    public String getParam() {
        return param;
    }
}
