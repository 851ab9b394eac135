/*
 * Holds one advertisement entry, or a wrapper of several, as plain mutable fields with getters and
 * setters and no logic. The advs list holds instances of this same class, so one object can carry
 * a list of entries, and each entry may leave its own advs unset.
 */
package com.android.silin.beans;

import java.util.List;

public class Advert {
    private List<Advert> advs;
    /**
     * The only int field; it defaults to 0 until setPointerPosition is called.
     */
    private int pointerPosition;
    private String communityGuid;
    private String gmtBegin;
    private String gmtEnd;
    /**
     * Kept as text, so compared as strings '10' comes before '9'.
     */
    private String advOrder;
    private String url;
    private String pic;
    private String title;

    public List<Advert> getAdvs() {
        return advs;
    }

    public String getCommunityGuid() {
        return communityGuid;
    }

    public String getGmtBegin() {
        return gmtBegin;
    }

    public String getGmtEnd() {
        return gmtEnd;
    }

    public String getAdvOrder() {
        return advOrder;
    }

    public String getUrl() {
        return url;
    }

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public int getPointerPosition() {
        return pointerPosition;
    }

    public void setPointerPosition(int pointerPosition) {
        this.pointerPosition = pointerPosition;
    }

    public void setAdvs(List<Advert> advs) {
        this.advs = advs;

    }

    public void setCommunityGuid(String communityGuid) {
        this.communityGuid = communityGuid;
    }

    public void setGmtBegin(String gmtBegin) {
        this.gmtBegin = gmtBegin;
    }

    public void setGmtEnd(String gmtEnd) {
        this.gmtEnd = gmtEnd;
    }

    public void setAdvOrder(String advOrder) {
        this.advOrder = advOrder;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
