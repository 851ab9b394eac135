/*
 * Serializable holder for a community's guid, name, tenant code and address, all strings passed
 * through plain accessors; UserHouse keeps one of these as its community.
 */
package com.android.silin.beans;

import java.io.Serializable;

public class Community implements Serializable {

    private String communityGuid;
    private String communityName;
    private String tenantCode;
    private String address;


    public String getCommunityGuid() {
        return communityGuid;
    }

    public void setCommunityGuid(String communityGuid) {
        this.communityGuid = communityGuid;
    }

    public String getCommunityName() {
        return communityName;
    }

    public void setCommunityName(String communityName) {
        this.communityName = communityName;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        // Builds a debug string from all four fields; string concatenation turns a null field into
        // the text null, so an empty instance prints communityGuid='null' and likewise for the
        // rest.
        return "Community{" +
                "communityGuid='" + communityGuid + '\'' +
                ", communityName='" + communityName + '\'' +
                ", tenantCode='" + tenantCode + '\'' +
                ", address='" + address + '\'' +
                '}';
    }
}
