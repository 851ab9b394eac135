/*
 * Public-field community record with a verification flag held as a string.
 */
package com.android.silin.beans;

public class TO_Community {
    public String community_guid;
    public String name;
    public int cid;
    public String address;
    public String issue_phone;
    public String is_verified;
    public String district_id;
    public boolean has_area;


    /**
     * Only the exact string Y counts; null, y or N all give false.
     */
    public boolean isVerified() {
        return is_verified!=null&& is_verified.equals("Y");
    }
}
