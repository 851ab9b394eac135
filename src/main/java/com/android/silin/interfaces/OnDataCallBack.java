/*
 * Callback that receives either a parsed result bean or an HTTP error result.
 */
package com.android.silin.interfaces;

import com.android.silin.beans.HttpErrorResult;

public interface OnDataCallBack<T> {

    void onSuccess(T tBean);

    void onError(HttpErrorResult errorBean);

}
