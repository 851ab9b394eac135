/*
 * Callback interface that receives a talk result for each status event the login listener reports.
 */
package com.welvetec.xqx.provider.callback;

import com.welvetec.xqx.provider.bean.QDTalkResult;

/**
 * 通话注册回调
 */
public interface IRegisterCallback {

    void onResult(QDTalkResult result);
}
