/*
 * Receiver types with an int code; NORMAL, code 1, is the only one.
 */
package com.melvavik.mailbox.config;

public enum EmailMarketingReceiverType {
    NORMAL(1);

    private int type;

    EmailMarketingReceiverType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
