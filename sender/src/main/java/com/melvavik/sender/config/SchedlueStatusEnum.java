/*
 * Gives each schedule state an integer code, 0 for WAIT, 1 for FINISH and 2 for REVOKE, plus a
 * capitalised display message.
 */
package com.melvavik.sender.config;

public enum SchedlueStatusEnum {
    WAIT(0, "Wait"),
    FINISH(1, "Finish"),
    REVOKE(2, "Revoke");

    private int status;
    private String message;

    SchedlueStatusEnum(int status, String message) {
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
