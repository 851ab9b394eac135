/*
 * Declares static no-argument refresh entry points for community, permission, house and page
 * views; none of them does any work.
 */
package com.android.silin.silin_utils;

public class FreshUIDataUtils {
    public static void freshCommunity() {
    }

    public static void freshPermission(){}
    public static void freshHouse(){}

    public static void freshHomePageUI(){
    }

    public static void freshMyPageUI(){
    }
}
