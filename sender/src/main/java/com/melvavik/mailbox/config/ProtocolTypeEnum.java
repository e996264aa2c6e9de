/*
 * Protocol types with an int code; EMAIL, code 1, is the only one.
 */
package com.melvavik.mailbox.config;

public enum ProtocolTypeEnum {
    EMAIL(1);

    private int type;

    ProtocolTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
