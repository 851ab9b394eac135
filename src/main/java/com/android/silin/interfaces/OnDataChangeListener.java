/*
 * Listener told about a data change with the full new list.
 */
package com.android.silin.interfaces;

import java.util.List;

public interface OnDataChangeListener<T> {
    
    void onDataChang(List<T> bean);
    
}
