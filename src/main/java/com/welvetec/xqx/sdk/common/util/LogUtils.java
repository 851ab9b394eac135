/*
 * Wraps the Logger library behind CommonConfig.ServerConfig.testMode, which is the same static
 * flag as config.ServerConfig.testMode. Each call checks the flag again, so changing it at runtime
 * turns output on or off from the next call onward.
 */
package com.welvetec.xqx.sdk.common.util;

import com.orhanobut.logger.Logger;
import com.welvetec.xqx.sdk.common.CommonConfig;

/**
 * Every method writes only when CommonConfig.ServerConfig.testMode is on; otherwise calls do
 * nothing.
 */
public class LogUtils {

    public static void debugWithTag(String tag,String msg,Object...objects) {
        if(CommonConfig.ServerConfig.testMode){
            Logger.t(tag, 0).d(msg,objects);
        }
    }
    public static void errorWithTag(String tag,String msg,Throwable t) {
        if(CommonConfig.ServerConfig.testMode){
            Logger.t(tag, 0).e(msg,t);
        }
    }

    public static void debug(Object msg) {
        if(CommonConfig.ServerConfig.testMode){
            Logger.d(msg);
        }
    }

    public static void error(String msg,Object... args) {
        if(CommonConfig.ServerConfig.testMode){
            // No throwable is passed, only the formatted message.
            Logger.e(null,msg,args);
        }
    }

    public static void logJson(String msg) {
        if(CommonConfig.ServerConfig.testMode){
            Logger.json(msg);
        }
    }

}
