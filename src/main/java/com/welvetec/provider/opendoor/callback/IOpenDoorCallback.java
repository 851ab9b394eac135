package com.welvetec.provider.opendoor.callback;

import com.welvetec.provider.opendoor.bean.QDAccessResult;

/**
 * <p/>
 * 开门回调
 */
public interface IOpenDoorCallback {

    /**
     * 处理开门结果回调
     * @param deviceName 设备名称
     * @param result 开门结果
     */
    void onOpenDoorResult(String deviceName, QDAccessResult result);
}
