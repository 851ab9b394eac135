/*
 * Each constant pairs a numeric code with a detailed message (errMsg) and a shorter user text.
 * getUserTips adds the code in brackets to that text, and isSuccess compares codes rather than
 * constants.
 */
package com.welvetec.provider.opendoor.bean;

/**
 * Code ranges: 0 is success, 3000s are door opening, 3100s are card operations.
 */
public enum QDAccessResult {
    OK(0, "成功", "开门成功"),
    // 开门
    ERROR_BLEDEVICE_NULL(3000, "没有可用的门口机设备", "没有可用的门口机设备"),
    ERROR_NO_BLUETOOTH_PERMISSION(3001, "无蓝牙权限", "无蓝牙权限"),
    ERROR_CONNECT_BLE_FAILURE(3002, "连接蓝牙失败", "连接蓝牙失败"),
    ERROR_WRITE_BLE_DATA_EXCEPTION(3003, "写入数据异常", "开门失败"),
    ERROR_READ_BLE_DATA_EXCEPTION(3004, "读取返回数据异常", "开门失败"),
    ERROR_OPEN_DOOR_FAILURE(3005, "开门失败", "开门失败"),
    ERROR_NO_FIND_DEVICE(3006, "未搜索到设备", "未搜索到设备"),
    /**
     * Several timeouts share one user text, so on screen only the code in brackets from
     * getUserTips tells them apart.
     */
    ERROR_BLE_OPEN_DOOR_TIMEOUT(3007, "蓝牙开门超时", "开门超时"),
    ERROR_TOO_FAR_DEVICE(3008, "设备距离过远", "请靠近门口机"),
    ERROR_NO_FIND_DEVICE_NOAUTHORIZE(3009, "未搜索到有权限的设备", "无开门权限"),
    ERROR_CONNECT_BLE_TIMEOUT(3010, "连接蓝牙超时", "开门超时"),
    ERROR_FIND_BLE_SERVICE_TIMEOUT(3011, "查找服务超时", "开门超时"),
    ERROR_SEND_DATA_TIMEOUT(3012, "写入数据超时", "开门超时"),
    ERROR_RECEIVE_DATA_TIMEOUT(3013, "读取返回数据超时", "开门超时"),
    ERROR_DISCONNECT_DEVICE_FAILURE(3014, "连接异常", "开门失败"),
    ERROR_CONNECT_WIFI_FAILURE(3015, "连接WiFi失败", "开门失败"),
    ERROR_WIFI_OPENDOOR_TIMEOUT(3016, "WiFi开门超时", "开门超时"),
    ERROR_CONNECT_WIFI_TIMEOUT(3017, "连接WiFi超时", "开门超时"),
    // 卡务
    READ_CARD_FAIL(3100, "读卡失败", "读卡失败"),
    READ_CARD_RESULT_TIMEOUT(3101, "读卡超时", "读卡超时"),
    WRITE_CARD_FAIL(3102, "写卡失败", "写卡失败"),
    WRITE_CARD_TIMEOUT(3103, "写卡超时", "写卡超时"),
    DELETE_CARD_FAIL(3104, "删卡失败", "删卡失败"),
    DELETE_CARD_RESULT_TIMEOUT(3105, "删卡超时", "删卡超时"),

    /**
     * This semicolon ends the constant list on its own line, so new constants can be added above
     * it.
     */
    ;

    int errCode;

    String errMsg;

    String user_tips;

    QDAccessResult(int errCode, String errMsg, String user_tips) {
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.user_tips = user_tips;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getUserTips() {
        // The tip becomes part of the format string: ERROR_TOO_FAR_DEVICE gives its tip followed
        // by "[3008]".
        return String.format(user_tips + "[%s]", errCode);
    }

    public boolean isSuccess() {
        // Compares codes, so any constant given code 0 would also count as success.
        return errCode == OK.errCode;
    }
}
