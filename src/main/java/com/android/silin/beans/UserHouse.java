/*
 * Serializable record for one house that joins its own strings and numbers with references to a
 * Community, Area, Building and Unit. All access goes through plain setters and getters that store
 * and return the objects given, so a caller changing a returned Building changes what this house
 * holds. The houses list of the same type lets one instance act as a single house or as a wrapper
 * for many.
 */
package com.android.silin.beans;

import java.io.Serializable;
import java.util.List;

public class UserHouse  implements Serializable {
    /**
     * Null until setHouses is called.
     */
    private List<UserHouse> houses;
    private String appId;
    private String houseNo;
    private String etag;
    private String housePinYin;
    /**
     * 0 when never set.
     */
    private int id;
    private String gmtCreate;
    private String houseGuid;
    /**
     * Community, Building and Unit implement Serializable, so they can serialize along with the
     * house.
     */
    private Community community;
    private Area area;
    private Building building;
    private Unit unit;

    public void setHouses(List<UserHouse> houses) {
        this.houses = houses;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setHouseNo(String houseNo) {
        this.houseNo = houseNo;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void setHousePinYin(String housePinYin) {
        this.housePinYin = housePinYin;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setHouseGuid(String houseGuid) {
        this.houseGuid = houseGuid;
    }

    public void setCommunity(Community community) {
        this.community = community;
    }

    public void setArea(Area area) {
        this.area = area;
    }

    public void setBuilding(Building building) {
        this.building = building;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public List<UserHouse> getHouses() {
        return houses;
    }

    public String getAppId() {
        return appId;
    }

    public String getHouseNo() {
        return houseNo;
    }

    public String getEtag() {
        return etag;
    }

    public String getHousePinYin() {
        return housePinYin;
    }

    public int getId() {
        return id;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public String getHouseGuid() {
        return houseGuid;
    }

    public Community getCommunity() {
        return community;
    }

    public Area getArea() {
        return area;
    }

    public Building getBuilding() {
        return building;
    }

    public Unit getUnit() {
        return unit;
    }

}
