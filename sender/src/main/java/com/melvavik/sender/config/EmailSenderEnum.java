package com.melvavik.sender.config;

public enum EmailSenderEnum {

    GOOGLE("Google", "smtp.gmail.com", "gmail.com"),
    YAHOO("Yahoo", "smtp.mail.yahoo.com", "yahoo.com"),
    AMAZON("Amazon", "amazonaws.com", "amazonaws.com");

    private String compay;
    private String domain;
    private String group;

    EmailSenderEnum(String compay, String domain, String group) {
        this.compay = compay;
        this.domain = domain;
        this.group = group;
    }

    public String getCompay() {
        return compay;
    }

    public String getDomain() {
        return domain;
    }

    public String getGroup() {
        return group;
    }

    public static EmailSenderEnum fetchDomain(String d) {
        for (EmailSenderEnum e : EmailSenderEnum.values()) {
            if (d.contains(e.domain)) {
                return e;
            }
        }
        return null;
    }

}
