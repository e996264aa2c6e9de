/*
 * Names queue keys; its one constant, MANUAL, has the key text MANUAL.
 */
package com.melvavik.sender.config;

public enum QueueKey {
    MANUAL("MANUAL");

    private String key;

    QueueKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
