/*
 * Result codes for the talk library. Each constant pairs a numeric code with a log message and a
 * user-facing tip. The register and gate-list callbacks receive one of these constants to report
 * success or the kind of failure.
 */
package com.welvetec.xqx.provider.bean;

public enum QDTalkResult {
    // 注册通话库
    OK(0, "成功", "成功"),
    ERROR_INIT_FAILURE(2000, "通话库初始化失败", "通话库初始化失败"),
    ERROR_LOGIN_FAILURE(2001, "通话库登录失败", "通话库登录失败"),
    ERROR_LOGOUT(2002, "通话库已登出", "通话库已登出"),
    ERROR_LOGOUTED(2003, "通话库已被登出", "通话库已被登出"),
    ERROR_NO_READ_PHONE_STATE_PERMISSION(2004, "未授读取手机状态权限", "未授读取手机状态权限"),
    ERROR_NO_RW_SDCARD_PERMISSION(2005, "未授读写sd卡权限", "未授读写sd卡权限"),
    // 获取门口机设备列表
    ERROR_GET_GATES_FAILURE(2100, "获取门口机设备列表失败", "获取门口机设备列表失败"),

    ;

    int errCode;

    String errMsg;

    String user_tips;

    QDTalkResult(int errCode, String errMsg, String user_tips) {
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.user_tips = user_tips;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getUserTips() {
        // Appends the code in brackets, so ERROR_LOGIN_FAILURE yields its tip followed by
        // "[2001]".
        return String.format(user_tips + "[%s]", errCode);
    }

    public boolean isSuccess() {
        // Success is judged by the code alone, so only a constant with code 0 counts.
        return errCode == OK.errCode;
    }
}
