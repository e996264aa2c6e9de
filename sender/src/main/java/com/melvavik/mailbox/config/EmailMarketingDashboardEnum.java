/*
 * Dashboard params of an email marketing, each mapped to the lowercase string that getParam
 * returns.
 */
package com.melvavik.mailbox.config;

public enum EmailMarketingDashboardEnum {
    RECEIVERS("receivers"),
    START("start"),
    END("end"),
    TRANSACTION("transaction"),
    FAIL("fail");

    private String param;

    EmailMarketingDashboardEnum(String param) {
        this.param = param;
    }

    public String getParam() {
        return param;
    }
}
