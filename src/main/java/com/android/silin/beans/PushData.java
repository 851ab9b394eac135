/*
 * Mutable record of four strings (community guid, permission, house guid and business id) read and
 * written through plain accessors with no checks. It does not implement Serializable.
 */
package com.android.silin.beans;

public class PushData {

    private String communityGuid;
    private String permission;

    private String houseGuid;
    /**
     * Each getter returns null until the matching setter is called.
     */
    private String businessId;

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getCommunityGuid() {
        return communityGuid;
    }

    public void setCommunityGuid(String communityGuid) {
        this.communityGuid = communityGuid;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getHouseGuid() {
        return houseGuid;
    }

    public void setHouseGuid(String houseGuid) {
        this.houseGuid = houseGuid;
    }
}
