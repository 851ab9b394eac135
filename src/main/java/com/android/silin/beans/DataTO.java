/*
 * Mutable base record of public fields with no methods, which TO extends.
 */
package com.android.silin.beans;

public class DataTO {
    public String id;
    public int tid;
    public int type;
    public int position;
    public int result_code;
    public String tag;
    public String name;

}
