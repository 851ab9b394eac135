package com.android.silin.beans;

import java.io.Serializable;

/**
 * One field of the invoice form, kept as a key and its value.
 */
public class Invoice implements Serializable {

    private String key;
    private String value;

    public Invoice(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
