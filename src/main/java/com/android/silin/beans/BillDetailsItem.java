/*
 * Holds one name, value and memo triple as strings, with getters, setters and a toString.
 */
package com.android.silin.beans;

public class BillDetailsItem {
    private String itemName;
    private String itemValue;
    private String itemMemo;

    public String getItemName() {
        return itemName;
    }

    /**
     * The value is text, not a number, so callers that compute with it must parse it.
     */
    public String getItemValue() {
        return itemValue;
    }

    public String getItemMemo() {
        return itemMemo;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }

    public void setItemMemo(String itemMemo) {
        this.itemMemo = itemMemo;
    }

    /**
     * Null fields print as 'null' inside the quotes, so a null value reads the same as the text
     * null.
     */
    @Override
    public String toString() {
        return "BillDetailsItem{" +
                "itemName='" + itemName + '\'' +
                ", itemValue='" + itemValue + '\'' +
                ", itemMemo='" + itemMemo + '\'' +
                '}';
    }
}
