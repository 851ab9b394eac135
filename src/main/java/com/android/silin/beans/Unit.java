/*
 * Serializable data holder for one unit record, built like Building: plain setters and getters
 * store and return values unchanged. The units list of the same type lets one instance be either a
 * single unit or a wrapper carrying many, and buildingId is only a number here, with no check
 * against any Building object.
 */
package com.android.silin.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 单元
 */
public class Unit  implements Serializable{
    private List<Unit> units;
    private String  unitName;
    private String unitPinYin;
    private String etag;
    private int id;
    private String tenantCode;
    private String gmtCreate;
    /**
     * Defaults to 0 when never set.
     */
    private int buildingId;

    public void setUnits(List<Unit> units) {
        this.units = units;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setUnitPinYin(String unitPinYin) {
        this.unitPinYin = unitPinYin;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setBuildingId(int buildingId) {
        this.buildingId = buildingId;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<Unit> getUnits() {
        return units;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getUnitPinYin() {
        return unitPinYin;
    }

    public String getEtag() {
        return etag;
    }

    public int getId() {
        return id;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public int getBuildingId() {
        return buildingId;
    }
}
