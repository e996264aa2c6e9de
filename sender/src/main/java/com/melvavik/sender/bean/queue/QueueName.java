/*
 * Enum of message queue names, each with a group key and a group value, where an empty string
 * stands in for a missing one.
 */
package com.melvavik.sender.bean.queue;

public enum QueueName {
    /**
     * JMSXGroupID is the standard JMS message-group property name.
     */
    EmailSender("email-sender", "JMSXGroupID", ""),
    EmailSenderAPI("email-sender-api", "JMSXGroupID", ""),
    UserAsset("user-asset","asset",""),
    Telegram("telegram-sender","","" ),
    UserEmail("user-email","JMSXGroupID","" ),
    /**
     * EmailReceiver is the only queue with a non-empty group value.
     */
    EmailReceiver("email-receiver","convert","emailMarketing" ),
    EmailSchedulde("email-schedule","","" );

    private String name;
    private String groupKey;
    private String groupValue;

    QueueName(String name, String groupKey, String groupValue){
        this.name = name;
        this.groupKey = groupKey;
        this.groupValue = groupValue;
    }

    public String getName(){
        return name;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public String getGroupValue() {
        return groupValue;
    }
}
