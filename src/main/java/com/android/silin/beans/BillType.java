package com.android.silin.beans;

/**
 * A bill category of the community; id 0 is the "全部" entry the list adds itself.
 */
public class BillType {

    private int id;
    private String typeName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
