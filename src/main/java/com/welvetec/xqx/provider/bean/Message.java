/*
 * Plain mutable holder for one message, filled field by field through its setters with sender,
 * text, status and type strings.
 */
package com.welvetec.xqx.provider.bean;

/**
 * An instant message received from the intercom service.
 */
public class Message {

    /**
     * Every field stays null until its setter runs.
     */
    private String msgByUser;
    private String msgText;
    private String msgStatus;
    private String msgType;

    public void setMsgByUser(String msgByUser) {
        this.msgByUser = msgByUser;
    }

    public String getMsgText() {
        return msgText;
    }

    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }

    public void setMsgStatus(String msgStatus) {
        this.msgStatus = msgStatus;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }
}
