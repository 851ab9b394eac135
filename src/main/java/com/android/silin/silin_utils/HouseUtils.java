/*
 * Wraps the house-related endpoints. Each method formats its id, where it takes one, into a URL
 * template from Constant, sends the request through CommonHttpRequest, and passes the raw response
 * or HttpErrorResult to the caller's callback without parsing. No state is kept between calls;
 * with a null callback the outcome is dropped, and cancellation or completion is not forwarded
 * because onCancelled and onFinished are empty. CommunityUtils.ChangeHouse calls
 * loadHouseInfoByHouseGuid and parses its "house" object itself.
 */
package com.android.silin.silin_utils;

import com.android.silin.CommonHttpRequest;
import com.android.silin.Constant;
import com.android.silin.beans.HttpErrorResult;

public class HouseUtils {
    /**
     * Uses the same houseListUrl as CommunityUtils.loadHouseListByCommunityGuid, but leaves
     * parsing to the caller and does not touch role or houseGuid.
     */
    public static void loadVerifyHouseByCommunityGuid(String communityGuid, HouseCallBack callBack) {
        String url= String.format(Constant.houseListUrl,communityGuid);

        CommonHttpRequest.get().requestDataGet(url, true, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String resultString) {

                if (callBack!=null&&callBack instanceof HouseCallBack){
                    callBack.onSuccess(resultString);

                }

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(HttpErrorResult result) {

                if (callBack!=null&&callBack instanceof HouseCallBack){
                    callBack.onError(result);

                }

            }

            @Override
            public void onCancelled(String resultString) {

            }
        });
    }

    /**
     * Used by the three GET loaders in this class; the two verification calls use
     * VerifyHouseCallback, which has the same shape.
     */
    public interface HouseCallBack {

        void onSuccess(String resultString);

        void onError(HttpErrorResult result);

    }
    /**
     * Takes no id: the fixed allVerifyHouseUrl is requested as is.
     */
    public static void loadAllVerifyHouse(HouseCallBack callBack) {
        String url= Constant.allVerifyHouseUrl;

        CommonHttpRequest.get().requestDataGet(url, true, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String resultString) {

                if (callBack!=null&&callBack instanceof HouseCallBack){
                    callBack.onSuccess(resultString);

                }

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(HttpErrorResult result) {

                if (callBack!=null&&callBack instanceof HouseCallBack){
                    callBack.onError(result);

                }

            }

            @Override
            public void onCancelled(String resultString) {

            }
        });

    }

    /**
     * 加载房间详细信息
     *
     * @param houseId
     */
    public static  void loadHouseInfoByHouseGuid(String houseId, HouseCallBack callBack) {
        // Returns the detail JSON for one house; ChangeHouse reads a "house" object from it and
        // copies that onto the shared role.
        String url=String.format(Constant.houseInfoUrl,houseId);

        CommonHttpRequest.get().requestDataGet(url, true, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String resultString) {

                if (callBack!=null&&callBack instanceof HouseCallBack){
                    callBack.onSuccess(resultString);
                }

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(HttpErrorResult result) {
                if (callBack!=null&&callBack instanceof HouseCallBack){
                    callBack.onError(result);
                }

            }

            @Override
            public void onCancelled(String resultString) {

            }
        });
    }

    /**
     * 获取已认证的房间信息：
     *
     * @param houseGuid
     * @param callback
     */

    public static void loadVerifyHouseInfo(String houseGuid, VerifyHouseCallback callback) {

        // Fetches the verified-house details for houseGuid and passes back the raw response.
        String url = String.format(Constant.verifyHouseInfoUrl, houseGuid);

        CommonHttpRequest.get().requestDataGet(url, true, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String resultString) {
                if (callback != null && callback instanceof VerifyHouseCallback) {
                    callback.onSuccess(resultString);
                }

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(HttpErrorResult result) {
                if (callback != null && callback instanceof VerifyHouseCallback) {
                    callback.onError(result);
                }

            }

            @Override
            public void onCancelled(String resultString) {

            }
        });

    }

    /**
     * Same shape as HouseCallBack, used only by loadVerifyHouseInfo and veriFyHouse.
     */
    public interface VerifyHouseCallback {
        void onSuccess(String resultString);

        void onError(HttpErrorResult result);

    }

    /**
     * 已认证的房间  申请认证：
     *
     * @param code
     * @param callback
     */

    public static void veriFyHouse(String houseGuid, String code, String roleKey, VerifyHouseCallback callback) {

        // The three values fill the template in the order houseGuid, code, roleKey, so its
        // placeholders must follow that order; e.g. "h1", "123456", "owner" fill the first, second
        // and third.
        String url = String.format(Constant.verifyHouseUrl, houseGuid, code, roleKey);

        // Sent as a POST with a null body, because every value is already in the URL.
        CommonHttpRequest.get().requestDataPost(url, null, true, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String resultString) {
                if (callback != null && callback instanceof VerifyHouseCallback) {
                    callback.onSuccess(resultString);
                }

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(HttpErrorResult result) {
                if (callback != null && callback instanceof VerifyHouseCallback) {
                    callback.onError(result);
                }

            }

            @Override
            public void onCancelled(String resultString) {

            }
        });

    }
}
