/*
 * Static wrappers around CommonHttpRequest for the repair-report requests named in the comments:
 * repair types, submitting a report, one report's details and submitting its rating. Each method
 * takes a fixed URL or builds one from a Constant template and sends a GET or POST. It then relays
 * onSuccess and onError to the caller's BaoXiuCommonCallBack and does nothing on onFinished and
 * onCancelled. Responses are passed on as raw strings, so parsing is left to the caller.
 */
package com.android.silin.silin_utils;

import com.android.silin.CommonHttpRequest;
import com.android.silin.Constant;
import com.android.silin.beans.HttpErrorResult;

public class BaoXiuUtils {

    /**
     * 获取报修类型
     */
    public static void loadRepairTypeList(final BaoXiuCommonCallBack callback) {
        // GET on a fixed URL with no arguments; the true flag goes to CommonHttpRequest as is.
        CommonHttpRequest.get().requestDataGet(Constant.WEIXIU_TYPE, true, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String resultString) {
                // With a null callback the response is dropped rather than causing an exception.
                if (callback != null && callback instanceof BaoXiuCommonCallBack) {
                    callback.onSuccess(resultString);
                }
            }

            @Override
            public void onError(HttpErrorResult result) {
                if (callback != null && callback instanceof BaoXiuCommonCallBack) {
                    callback.onError(result);
                }
            }

            // Completion and cancellation are not reported, so callers hear only through onSuccess
            // and onError.
            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(String resultString) {

            }
        });
    }

    /**
     * 提交报修
     */
    public static void commitBaoXiu(String body, final BaoXiuCommonCallBack callBack) {
        // body is posted exactly as given; this method neither builds nor checks it.
        CommonHttpRequest.get().requestDataPost(Constant.baoxiuUrl, body, true, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String resultString) {
                if (callBack != null && callBack instanceof BaoXiuCommonCallBack) {
                    callBack.onSuccess(resultString);
                }
            }

            @Override
            public void onError(HttpErrorResult result) {
                if (callBack != null && callBack instanceof BaoXiuCommonCallBack) {
                    callBack.onError(result);
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(String resultString) {

            }
        });
    }

    /**
     * 获取报修详情
     */
    public static void loadBaoXiuDetails(String taskGuid, final BaoXiuCommonCallBack callback) {

        // taskGuid is substituted into the details template by String.format before the GET is
        // sent.
        String baoxiuDetailsUrl = String.format(Constant.baoxiuDetailsUrl, taskGuid);

        CommonHttpRequest.get().requestDataGet(baoxiuDetailsUrl, true, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String resultString) {
                if (callback != null && callback instanceof BaoXiuCommonCallBack) {
                    callback.onSuccess(resultString);
                }
            }

            @Override
            public void onError(HttpErrorResult result) {
                if (callback != null && callback instanceof BaoXiuCommonCallBack) {
                    callback.onError(result);
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(String resultString) {

            }
        });
    }

    /**
     * 提交报修评价
     */
    public static void commitBaoXiuEvaluate(String taskguid, String body, String rank, final BaoXiuCommonCallBack callBack) {

        // Arguments fill the template in order, task GUID first and rank second, so the template's
        // placeholders must follow that order; the body is posted separately.
        String url = String.format(Constant.rankUrl, taskguid, rank);

        CommonHttpRequest.get().requestDataPost(url, body, true, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String resultString) {
                if (callBack != null && callBack instanceof BaoXiuCommonCallBack) {
                    callBack.onSuccess(resultString);
                }
            }

            @Override
            public void onError(HttpErrorResult result) {
                if (callBack != null && callBack instanceof BaoXiuCommonCallBack) {
                    callBack.onError(result);
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(String resultString) {

            }
        });
    }


    /**
     * Result interface shared by all four methods here; onSuccess receives the string from
     * CommonHttpRequest unchanged.
     */
    public interface BaoXiuCommonCallBack {
        void onSuccess(String resultString);
        void onError(HttpErrorResult result);
    }
}
