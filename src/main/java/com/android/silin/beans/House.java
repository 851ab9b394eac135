/*
 * Serializable house record with public string fields plus a list of UserRole entries.
 */
package com.android.silin.beans;

import java.io.Serializable;
import java.util.List;

public class House implements Serializable {

    public String house_guid;
    public String house_number;
    public String area;
    public String build;
    public String units;
    public String address;

    public List<UserRole> getUserHouse() {
        return userHouse;
    }

    public void setUserHouse(List<UserRole> userHouse) {
        this.userHouse = userHouse;
    }

    /**
     * Public, so it can be read and replaced directly as well as through its accessors.
     */
    public List<UserRole> userHouse;
}
