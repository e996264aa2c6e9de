/*
 * Maps the schedule kinds DATE and DAILY to codes 1 and 2.
 */
package com.melvavik.sender.config;

public enum SchedlueTypeEnum {
    DATE(1),
    DAILY(2);

    private int status;

    SchedlueTypeEnum(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
