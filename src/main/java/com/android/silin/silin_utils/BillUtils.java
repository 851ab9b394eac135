/*
 * Static wrappers around CommonHttpRequest for bill requests: bill types, a paged bill list, one
 * bill's details and uploading invoice information. Each URL is made by String.format on a
 * Constant template, filled from Constant's community or house GUID getters or from the caller's
 * argument. Results are relayed unparsed to a BillCallback. onFinished and onCancelled are
 * ignored, so callers hear only success or error.
 */
package com.android.silin.silin_utils;

import com.android.silin.CommonHttpRequest;
import com.android.silin.Constant;
import com.android.silin.beans.HttpErrorResult;

public class BillUtils {

    /**
     * 获取账单类型
     */
    public static void loadBillType( final BillCallback callback) {
        // The community GUID is read from Constant at call time, so the types follow whichever
        // community is current when this is called.
        String billTypesUrl = String.format(Constant.billTypesUrl, Constant.getCommunityGuid());
        CommonHttpRequest.get().requestDataGet(billTypesUrl, true, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String resultString) {
                // With a null callback the result is discarded rather than causing an exception.
                if (callback != null && callback instanceof BillCallback) {
                    callback.onSuccess(resultString);
                }
            }

            @Override
            public void onError(HttpErrorResult result) {
                if (callback != null && callback instanceof BillCallback) {
                    callback.onError(result);
                }
            }

            // Completion and cancellation are not passed on.
            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(String resultString) {

            }
        });
    }

    /**
     * 获取账单列表（按页码）
     */
    public static void loadBillList(String body, int page, final BillCallback callback) {

        // House GUID and page fill the template in that order; for example page 2 puts 2 in the
        // second placeholder, and the body is posted with the request.
        String userBillListUrl = String.format(Constant.billListUrl, Constant.getHouseGuid(), page);

        CommonHttpRequest.get().requestDataPost(userBillListUrl, body, true, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String resultString) {
                if (callback != null && callback instanceof BillCallback) {
                    callback.onSuccess(resultString);
                }
            }

            @Override
            public void onError(HttpErrorResult result) {
                if (callback != null && callback instanceof BillCallback) {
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
     * 账单详情
     */
    public static void loadBillDetails(String billNo, final BillCallback callback) {

        // billNo alone fills the details template, and this one is a GET while the list is a POST.
        String newBillDetailsUrl = String.format(Constant.newBillDetailsUrl, billNo);

        CommonHttpRequest.get().requestDataGet(newBillDetailsUrl, true, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String resultString) {
                if (callback != null && callback instanceof BillCallback) {
                    callback.onSuccess(resultString);
                }
            }

            @Override
            public void onError(HttpErrorResult result) {
                if (callback != null && callback instanceof BillCallback) {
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
     * 上传发票信息
     */
    public static void upInvoiceInfo(String billno, String body, final BillCallback callback) {

        // The bill number goes into the URL while the invoice data travels in the posted body.
        String upInvoiceInfoUrl = String.format(Constant.upInvoiceInfoUrl, billno);

        CommonHttpRequest.get().requestDataPost(upInvoiceInfoUrl, body, true, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String resultString) {
                // The caller gets the raw response string and must parse it itself.
                if (callback != null && callback instanceof BillCallback) {
                    callback.onSuccess(resultString);
                }
            }

            @Override
            public void onError(HttpErrorResult result) {
                if (callback != null && callback instanceof BillCallback) {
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
     * Callback shared by all four methods; onError receives CommonHttpRequest's HttpErrorResult
     * unchanged.
     */
    public interface BillCallback {
        void onSuccess(String resultString);
        void onError(HttpErrorResult result);
    }
}
