/*
 * Callback interface through which the gate device list fetch reports its single result code.
 */
package com.welvetec.xqx.provider.callback;

import com.welvetec.xqx.provider.bean.QDTalkResult;

/**
 * 获取门口机列表回调
 */
public interface IGetGateDevicesCallback {
    void onGetDevicesResult(QDTalkResult result);
}
