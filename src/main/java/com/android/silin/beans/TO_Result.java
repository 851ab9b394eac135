/*
 * Holds a single validity flag, false until set.
 */
package com.android.silin.beans;

public class TO_Result {

    public boolean valid;

}
