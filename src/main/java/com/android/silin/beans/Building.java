/*
 * Serializable data holder for one building record, with private fields reached only through plain
 * setters and getters that store and return values unchanged. The buildings field is a list of the
 * same type, so one instance can act either as a single building or as a wrapper whose list
 * carries many; nothing here fills or reads that list on its own.
 */
package com.android.silin.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 楼幢
 */
public class Building implements Serializable {
    private List<Building> buildings;
    /**
     * Numeric keys default to 0 when never set, so a real 0 cannot be told apart from an unset
     * value.
     */
    private int areaId;
    private String buildingName;
    private String buildingPinYin;
    private String etag;
    private int id;
    private String tenantCode;
    private String gmtCreate;

    public void setBuildings(List<Building> buildings) {
        this.buildings = buildings;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public void setBuildingPinYin(String buildingPinYin) {
        this.buildingPinYin = buildingPinYin;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public List<Building> getBuildings() {
        return buildings;
    }

    public int getAreaId() {
        return areaId;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public String getBuildingPinYin() {
        return buildingPinYin;
    }

    public String getEtag() {
        return etag;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public int getId() {
        return id;
    }

    public String getTenantCode() {
        return tenantCode;
    }
}
