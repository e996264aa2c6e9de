/*
 * Enum of Redis field names for email states: handling, sent and fail.
 */
package com.melvavik.sender.config;

public enum RedisFieldKey {
    EMAIL_HANDLING("handling"),
    EMAIL_SENT("sent"),
    EMAIL_FAIL("fail");

    private String key;

    RedisFieldKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
