/*
 * Email marketing types with an int code; NORMAL, code 1, is the only one.
 */
package com.melvavik.mailbox.config;

public enum EmailMarketingTypeEnum {
    NORMAL(1);

    private int type;

    EmailMarketingTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
