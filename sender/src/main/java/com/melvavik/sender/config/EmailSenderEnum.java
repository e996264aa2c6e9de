/*
 * Maps email providers to an SMTP host, stored in the domain field, and a group domain.
 * fetchDomain looks up a provider by substring match.
 */
package com.melvavik.sender.config;

public enum EmailSenderEnum {

    GOOGLE("Google", "smtp.gmail.com", "gmail.com"),
    YAHOO("Yahoo", "smtp.mail.yahoo.com", "yahoo.com"),
    AMAZON("Amazon", "amazonaws.com", "amazonaws.com");

    private String company;
    private String domain;
    private String group;

    EmailSenderEnum(String company, String domain, String group) {
        this.company = company;
        this.domain = domain;
        this.group = group;
    }

    public String getCompany() {
        return company;
    }

    public String getDomain() {
        return domain;
    }

    public String getGroup() {
        return group;
    }

    /**
     * Returns the first constant in declaration order whose domain occurs anywhere in d, or null
     * when none does. For example, "smtp.gmail.com:587" matches GOOGLE, while a bare "gmail.com"
     * matches nothing. A null d throws NullPointerException.
     */
    public static EmailSenderEnum fetchDomain(String d) {
        for (EmailSenderEnum e : EmailSenderEnum.values()) {
            if (d.contains(e.domain)) {
                return e;
            }
        }
        return null;
    }

}
