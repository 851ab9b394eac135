/*
 * Holds one message as parsed from a message list, with its link id, title, time, body and
 * picture.
 */
package com.android.silin.beans;

/**
 * One message of a message list ("notify.content"); for a bill message businessId is the bill
 * number.
 */
public class Message {
    private String businessId;
    private String title;
    /**
     * Creation time as the server sends it, kept unparsed.
     */
    private String gmtCreate;
    private String content;
    /**
     * Picture reference of the message as the server sends it; it may be absent.
     */
    private String pic;

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
