/*
 * Serializable, read-only view of a community record with getters only; the community field of the
 * same type can hold a nested community.
 */
package com.android.silin.beans;

import java.io.Serializable;

public class UserCommunity implements Serializable {
    private UserCommunity community;
    private String communityPinYin;
    private String appId;
    private String communityGuid;
    private String communityName;
    private String etag;
    private String gmtCreate;
    /**
     * With no setters or constructor, every field keeps its Java default (null or false) unless
     * filled by reflection or deserialization.
     */
    private boolean checked;

    public UserCommunity getCommunity() {
        return community;
    }

    public String getCommunityPinYin() {
        return communityPinYin;
    }

    public String getAppId() {
        return appId;
    }

    public String getCommunityGuid() {
        return communityGuid;
    }

    public String getCommunityName() {
        return communityName;
    }

    public String getEtag() {
        return etag;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public boolean isChecked() {
        return checked;
    }
}
