/*
 * Generic contract for a view that is handed one data object to display.
 */
package com.android.silin.interfaces;

public interface BaseView<T> {

    void setData(T mData);

}
