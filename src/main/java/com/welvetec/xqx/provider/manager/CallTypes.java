/*
 * Nests an enum listing two call kinds, aptm_call and app_remote, with no other members.
 */
package com.welvetec.xqx.provider.manager;

/**
 * 呼叫类型列表
 */
public class CallTypes {

    public enum CallType {
        /**
         * 跨系统呼叫
         */
        aptm_call,

        /**
         * 通过app远程呼叫
         */
        app_remote,
    }

}
