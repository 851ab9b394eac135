package com.android.silin.beans;

/**
 * State of one photo slot of the repair form: url is null for a slot never used, "del" for an
 * emptied one, else the cache name of its picture; status is 1 while it holds a picture, else 0.
 */
public class UpLoadTag {

    private String url;
    private int status;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "UpLoadTag{url=" + url + ", status=" + status + "}";
    }
}
