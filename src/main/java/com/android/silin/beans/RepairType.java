/*
 * Mutable record for a repair type that can nest lists of itself, so a single instance can hold
 * child types in repairType2, repairType3 or repairTypes. Accessors store and return values
 * unchanged, and nothing here links the three lists or checks that type1Id, type2Id and typeId
 * agree with them.
 */
package com.android.silin.beans;

import java.util.List;

public class RepairType {
    private String appId;
    private String etag;
    private String gmtCreate;
    private int id;
    /**
     * Returned by reference, so editing the list from getRepairType2 changes this object's list.
     */
    private List<RepairType> repairType2;
    private List<RepairType> repairType3;
    private int type2Id;
    /**
     * Read and written through getTypeNmae and setTypeNmae under this exact spelling.
     */
    private String typeNmae;
    private int type1Id;
    private int typeId;
    /**
     * Public, unlike the other fields, so it can be set directly as well as through
     * setRepairTypes.
     */
    public List<RepairType> repairTypes;

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public List<RepairType> getRepairTypes() {
        return repairTypes;
    }

    public void setRepairTypes(List<RepairType> repairTypes) {
        this.repairTypes = repairTypes;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<RepairType> getRepairType2() {
        return repairType2;
    }

    public void setRepairType2(List<RepairType> repairType2) {
        this.repairType2 = repairType2;
    }

    public List<RepairType> getRepairType3() {
        return repairType3;
    }

    public void setRepairType3(List<RepairType> repairType3) {
        this.repairType3 = repairType3;
    }

    public int getType2Id() {
        return type2Id;
    }

    public void setType2Id(int type2Id) {
        this.type2Id = type2Id;
    }

    public String getTypeNmae() {
        return typeNmae;
    }

    public void setTypeNmae(String typeNmae) {
        this.typeNmae = typeNmae;
    }

    public int getType1Id() {
        return type1Id;
    }

    public void setType1Id(int type1Id) {
        this.type1Id = type1Id;
    }


}
