/*
 * Serializable bean for an area record with plain getters and setters and no logic. The areas list
 * holds further instances of this same class, so one object can carry a list of child entries.
 */
package com.android.silin.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization also writes the areas list and every Area in it, so the list object must
 * itself be serializable, as ArrayList is.
 */
public class Area implements Serializable {
    private String areaName;
    private int id;
    private String areaPinYin;
    private String communityGuid;
    private String tenantCode;
    private String gmtCreate;
    private String etagl;
    /**
     * Package-private with no modifier, so classes in this package can reach it directly without
     * the accessors.
     */
    List<Area> areas;

    public void setAreas(List<Area> areas) {
        this.areas = areas;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setAreaPinYin(String areaPinYin) {
        this.areaPinYin = areaPinYin;
    }

    public void setCommunityGuid(String communityGuid) {
        this.communityGuid = communityGuid;
    }

    public void setEtagl(String etagl) {
        this.etagl = etagl;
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

    public List<Area> getAreas() {
        return areas;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getAreaPinYin() {
        return areaPinYin;
    }

    public String getCommunityGuid() {
        return communityGuid;
    }

    public String getEtagl() {
        return etagl;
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
