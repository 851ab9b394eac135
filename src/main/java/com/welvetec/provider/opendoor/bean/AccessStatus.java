/*
 * Records door-access failure conditions as independent bits (1 no authorization, 2 too far, 4
 * timeout), which can be set but never cleared, and tests each one.
 */
package com.welvetec.provider.opendoor.bean;

/**
 * <p/>
 * 开门状态
 */
public class AccessStatus {

    /**
     * Starts at 0, so every test is false until a mark call.
     */
    private int flags = 0;

    public AccessStatus() {
    }

    // 无权限
    public void markNoAuthorize() {
        flags |= 1;
    }

    public boolean isNoAuthorize() {
        return (flags & 1) > 0 ? true : false;
    }

    // 设备距离过远
    public void markTooFar() {
        flags |= 2;
    }

    public boolean isTooFar() {
        return (flags & 2) > 0 ? true : false;
    }

    // 开门超时
    public void markTimeout() {
        flags |= 4;
    }

    public boolean isTimeout() {
        return (flags & 4) > 0 ? true : false;
    }
}
