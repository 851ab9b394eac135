/*
 * Click listener for adapter views that also passes the clicked row's typed bean.
 */
package com.android.silin.interfaces;

import android.view.View;
import android.widget.AdapterView;

public interface OnListItemClickListener<T> {

    void onListItemClick(AdapterView<?> parent, View view, int position, T bean);

}
