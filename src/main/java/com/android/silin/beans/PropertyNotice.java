/*
 * Holds a property notice parsed from JSON, and the same class also holds the page of notices. The
 * page fills content and last, and each notice fills annGuid, title and gmtCreate.
 */
package com.android.silin.beans;

import java.util.List;

/**
 * A property notice, and a page of them: the page holds content and last, each notice annGuid,
 * title and gmtCreate.
 */
public class PropertyNotice {
    /**
     * Set only on the page object.
     */
    private List<PropertyNotice> content;
    /**
     * True on the final page; only meaningful on the page object.
     */
    private boolean last;
    private String annGuid;
    private String title;
    private String gmtCreate;

    public List<PropertyNotice> getContent() {
        return content;
    }

    public void setContent(List<PropertyNotice> content) {
        this.content = content;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public String getAnnGuid() {
        return annGuid;
    }

    public void setAnnGuid(String annGuid) {
        this.annGuid = annGuid;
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
}
