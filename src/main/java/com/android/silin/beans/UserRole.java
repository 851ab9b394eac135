/*
 * Serializable record joining a Role object with guid strings for community, area, building, unit,
 * house and user, two descriptive strings, a house number and an authentication flag. House keeps
 * a list of these in userHouse. Every accessor stores or returns the value as given, with no
 * validation or cross-check between the guids.
 */
package com.android.silin.beans;

import java.io.Serializable;

public class UserRole implements Serializable {

    /**
     * Serializing a UserRole also serializes this object, so writing fails with
     * NotSerializableException if Role's type does not support Java serialization.
     */
    private Role role;
    private String areaGuid;
    private String buildingGuid;
    private String communityDesc;
    private String communityGuid;
    private String houseDesc;
    private String houseGuid;
    /**
     * Held as text, so leading zeros or letters in a house number are kept.
     */
    private String houseNo;
    private String unitGuid;
    /**
     * All guid fields stay null until set.
     */
    private String userGuid;

    /**
     * Public, so it can be set directly or through setAuthentication; defaults to false.
     */
    public boolean authentication;

    public boolean isAuthentication() {
        return authentication;
    }

    public void setAuthentication(boolean authentication) {
        this.authentication = authentication;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public String getAreaGuid() {
        return areaGuid;
    }

    public void setAreaGuid(String areaGuid) {
        this.areaGuid = areaGuid;
    }

    public String getBuildingGuid() {
        return buildingGuid;
    }

    public void setBuildingGuid(String buildingGuid) {
        this.buildingGuid = buildingGuid;
    }

    public String getCommunityDesc() {
        return communityDesc;
    }

    public void setCommunityDesc(String communityDesc) {
        this.communityDesc = communityDesc;
    }

    public String getCommunityGuid() {
        return communityGuid;
    }

    public void setCommunityGuid(String communityGuid) {
        this.communityGuid = communityGuid;
    }

    public String getHouseDesc() {
        return houseDesc;
    }

    public void setHouseDesc(String houseDesc) {
        this.houseDesc = houseDesc;
    }

    public String getHouseGuid() {
        return houseGuid;
    }

    public void setHouseGuid(String houseGuid) {
        this.houseGuid = houseGuid;
    }

    public String getHouseNo() {
        return houseNo;
    }

    public void setHouseNo(String houseNo) {
        this.houseNo = houseNo;
    }

    public String getUnitGuid() {
        return unitGuid;
    }

    public void setUnitGuid(String unitGuid) {
        this.unitGuid = unitGuid;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    @Override
    public String toString() {
        // Includes every field; role is printed through its own toString, and any null field
        // appears as the text null.
        return "UserRole{" +
                "role=" + role +
                ", areaGuid='" + areaGuid + '\'' +
                ", buildingGuid='" + buildingGuid + '\'' +
                ", communityDesc='" + communityDesc + '\'' +
                ", communityGuid='" + communityGuid + '\'' +
                ", houseDesc='" + houseDesc + '\'' +
                ", houseGuid='" + houseGuid + '\'' +
                ", houseNo='" + houseNo + '\'' +
                ", unitGuid='" + unitGuid + '\'' +
                ", userGuid='" + userGuid + '\'' +
                ", authentication=" + authentication +
                '}';
    }
}
