/*
 * User dashboard fields with string params; LAST_SEND_NUM, "last_send_num", is the only one.
 */
package com.melvavik.mailbox.config;

public enum UserDashboardEnum {
    LAST_SEND_NUM("last_send_num");

    private String param;

    UserDashboardEnum(String param) {
        this.param = param;
    }

    public String getParam() {
        return param;
    }
}
