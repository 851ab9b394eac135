package com.welvetec.provider.opendoor.callback;

import com.welvetec.provider.opendoor.bean.ScanResult;

/**
 * <p/>
 * 扫描设备回调
 */
public interface IScanDeviceCallback {

    /**
     * 处理搜索设备结果回调
     * @param result -扫描结果
     */
    void onScanResult(ScanResult result);

    /**
     * 处理搜索完成回调
     */
    void onScanFinish();
}
