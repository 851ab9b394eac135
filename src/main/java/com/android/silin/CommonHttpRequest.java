/*
 * Sends JSON GET, POST and PUT requests and multipart image uploads through xUtils, passing
 * results and errors to caller-supplied callbacks. Each method builds RequestParams with client
 * and app id headers, adds the token when asked, and sends asynchronously; x.Ext.init must already
 * have run, which AppContext.onCreate does. On failure the exception text is cut at its first
 * "result:" marker and the rest is parsed as an HttpErrorResult; a code of "412" starts re-login
 * before the error is forwarded. When no body can be recovered, the callback receives a built
 * error with code "400". A single shared instance is obtained through get().
 */
package com.android.silin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.android.silin.beans.HttpErrorResult;
import com.android.silin.silin_utils.UserAccountUtils;
import com.android.silin.utils.LogUtils;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CommonHttpRequest {

    public static CommonHttpRequest request;

    /**
     * Created lazily on the first call; the null check and assignment are not synchronised.
     */
    public static CommonHttpRequest get() {
        if (request == null) {
            request = new CommonHttpRequest();
        }
        return request;
    }

    /**
     * This sends a multipart POST with the file under keyName. X-Token is always sent here. Only
     * onSuccess and onError are forwarded, because UpLoadImgCallback has no cancel or finish
     * hooks.
     */
    public void requestUploadImage(final String url, String keyName, File file, final UpLoadImgCallback callBack) {
        final RequestParams params = new RequestParams(url);
        params.addHeader("X-Client-Id", Constant.getClient_id());
        params.addHeader("X-App-Id", Constant.app_id);
        params.addHeader("X-Token", Constant.getToken());
        //上传图片
        params.setMultipart(true);
        // The file is sent as one multipart part whose field name is keyName.
        params.addBodyParameter(keyName, file);
        LogUtils.e(params.hashCode() + "", "---requestUploadImage---url-->" + url);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.e(s.hashCode() + "", "---requestDataGet-----onSuccess-onSuccess-->" + s);
                // The instanceof test holds for any non-null callBack, so only a null callback
                // stops the success from being forwarded.
                if (callBack != null && callBack instanceof UpLoadImgCallback) {
                    callBack.onSuccess(s);
                }
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                // When e is null, nothing is forwarded to the callback.
                if (e != null) {
                    LogUtils.e(e.hashCode() + "", "---requestDataGet-----onError-ex-->" + e.toString());
                    // For text such as "failed result:{"code":"412"}" the split gives two parts
                    // and {"code":"412"} is parsed; if "result:" occurs again, only the text up to
                    // that second marker is used.
                    String[] exMsg = e.toString().split("result:");
                    // With no marker, for example on a timeout or no connection, or with a body
                    // that is empty or not JSON, the caller gets code "400" and a generic network
                    // error message.
                    if (exMsg.length > 1) {
                        String json = exMsg[1];
                        LogUtils.e(e.hashCode() + "", "---requestDataGet-----onError-json-->" + json);
                        HttpErrorResult error = parseError(json);
                        if (error != null) {
                            String code = error.getCode();
                            // Re-login uses AppContext.get(), and the error is still passed on to
                            // the callback afterwards.
                            if ("412".equals(code)) {
                                //重新登录
                                UserAccountUtils.reLogin(AppContext.get());
                            }
                            if (callBack != null && callBack instanceof UpLoadImgCallback) {
                                callBack.onError(error);
                            }
                        } else {
                            // A body that parseError rejects gets the same "400" result as a
                            // missing body, so callers cannot tell the two apart.
                            error = new HttpErrorResult();
                            error.setCode("400");
                            error.setMessage("网络错误，请稍后再试");
                            if (callBack != null && callBack instanceof UpLoadImgCallback) {
                                callBack.onError(error);
                            }
                        }
                    } else {
                        HttpErrorResult error = new HttpErrorResult();
                        error.setCode("400");
                        error.setMessage("网络错误，请稍后再试");
                        if (callBack != null && callBack instanceof UpLoadImgCallback) {
                            callBack.onError(error);
                        }
                    }
                }
            }

            // Cancellation and completion are dropped here because UpLoadImgCallback has no method
            // to receive them.
            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * A GET with JSON headers and no body; unlike the upload, the token header is added only when
     * isNeedToken is true.
     */
    public void requestDataGet(String url, boolean isNeedToken, RequestCallBack callBack) {
        //GET请求
        final RequestParams params = new RequestParams(url);
        params.setAsJsonContent(true);
        params.setHeader("Content-Type", "application/json; charset=UTF-8");
        // setHeader replaces any earlier header of the same name, so each header is sent once.
        params.setHeader("X-Client-Id", Constant.getClient_id());
        params.setHeader("X-App-Id", Constant.app_id);
        if (isNeedToken) {
            params.setHeader("X-Token", Constant.getToken());
        }

        LogUtils.e(params.hashCode() + "", "---网络调用-GET-url:" + url);
        LogUtils.e(params.hashCode() + "", "---网络调用--params:" + params.toString());
        x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // The raw response body is forwarded unparsed; decoding it is left to the caller.
                LogUtils.e(params.hashCode() + "", "---网络调用-----onSuccess-onSuccess-->" + s);
                if (callBack != null && callBack instanceof RequestCallBack) {
                    callBack.onSuccess(s);
                }
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                if (e != null) {
                    LogUtils.e(params.hashCode() + "", "---网络调用-----onError-ex-->" + e.toString());
                    // Same marker split, JSON parse, "412" re-login and "400" fallback as in
                    // requestUploadImage.
                    String[] exMsg = e.toString().split("result:");
                    if (exMsg.length > 1) {
                        String json = exMsg[1];
                        LogUtils.e(e.hashCode() + "", "---网络调用-----onError-json-->" + json);
                        HttpErrorResult error = parseError(json);
                        if (error != null) {
                            String code = error.getCode();
                            if ("412".equals(code)) {
                                //重新登录
                                UserAccountUtils.reLogin(AppContext.get());
                            }
                            if (callBack != null && callBack instanceof RequestCallBack) {
                                callBack.onError(error);
                            }
                        } else {
                            error = new HttpErrorResult();
                            error.setCode("400");
                            error.setMessage("网络错误，请稍后再试");
                            if (callBack != null && callBack instanceof RequestCallBack) {
                                callBack.onError(error);
                            }
                        }
                    } else {
                        HttpErrorResult error = new HttpErrorResult();
                        error.setCode("400");
                        error.setMessage("网络错误，请稍后再试");
                        if (callBack != null && callBack instanceof RequestCallBack) {
                            callBack.onError(error);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                // GET passes getMessage(), which may be null, whereas POST and PUT pass the
                // exception's toString().
                if (callBack != null && callBack instanceof RequestCallBack) {
                    callBack.onCancelled(e.getMessage());
                }
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after onSuccess, onError or onCancelled, so callers can
                // clear loading state here.
                if (callBack != null && callBack instanceof RequestCallBack) {
                    callBack.onFinished();
                }
            }
        });
    }

    /**
     * Sends postBody as a JSON body; token handling matches requestDataGet.
     */
    public void requestDataPost(String url, String postBody, boolean isNeedToken, RequestCallBack callBack) {
        //POST请求
        final RequestParams params = new RequestParams(url);
        params.setAsJsonContent(true);
        params.setHeader("Content-Type", "application/json; charset=UTF-8");
        params.setHeader("X-Client-Id", Constant.getClient_id());
        params.setHeader("X-App-Id", Constant.app_id);
        if (isNeedToken) {
            params.setHeader("X-Token", Constant.getToken());
        }
        // A null postBody leaves the request without a body rather than sending the text "null".
        if (postBody != null) {
            params.setBodyContent(postBody);
        }

        LogUtils.e(params.hashCode() + "", "---网络调用-POST-url:" + url);
        LogUtils.e(params.hashCode() + "", "---网络调用-body:" + params.getBodyContent());

        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.e(params.hashCode() + "", "---网络调用-----onSuccess-onSuccess-->" + s);
                if (callBack != null && callBack instanceof RequestCallBack) {
                    callBack.onSuccess(s);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex != null) {
                    LogUtils.e(params.hashCode() + "", "---网络调用-----onError-ex-->" + ex.toString());
                    // The error path follows the same marker split and fallbacks as
                    // requestDataGet.
                    String[] exMsg = ex.toString().split("result:");
                    if (exMsg.length > 1) {
                        String json = exMsg[1];
                        LogUtils.e(ex.hashCode() + "---网络调用-----onError-", "json-->" + json);
                        HttpErrorResult error = parseError(json);
                        if (error != null) {
                            String code = error.getCode();
                            if ("412".equals(code)) {
                                //重新登录
                                UserAccountUtils.reLogin(AppContext.get());
                            }
                            if (callBack != null && callBack instanceof RequestCallBack) {
                                callBack.onError(error);
                            }
                        } else {
                            error = new HttpErrorResult();
                            error.setCode("400");
                            error.setMessage("网络错误，请稍后再试");
                            if (callBack != null && callBack instanceof RequestCallBack) {
                                callBack.onError(error);
                            }
                        }
                    } else {
                        HttpErrorResult error = new HttpErrorResult();
                        error.setCode("400");
                        error.setMessage("网络错误，请稍后再试");
                        if (callBack != null && callBack instanceof RequestCallBack) {
                            callBack.onError(error);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (callBack != null && callBack instanceof RequestCallBack) {
                    // Unlike GET, the exception's full toString() is passed, so the text includes
                    // its class name.
                    callBack.onCancelled(e.toString());
                }
            }

            @Override
            public void onFinished() {
                if (callBack != null && callBack instanceof RequestCallBack) {
                    callBack.onFinished();
                }
            }
        });
    }


    /**
     * Identical to requestDataPost except that it sends the request with the PUT method.
     */
    public void requestDataPut(String url, String postBody, boolean isNeedToken, RequestCallBack callBack) {

        //PUT请求
        final RequestParams params = new RequestParams(url);
        params.setAsJsonContent(true);
        params.setHeader("Content-Type", "application/json; charset=UTF-8");
        params.setHeader("X-Client-Id", Constant.getClient_id());
        params.setHeader("X-App-Id", Constant.app_id);
        if (isNeedToken) {
            params.setHeader("X-Token", Constant.getToken());
        }
        if (postBody != null) {
            params.setBodyContent(postBody);
        }

        LogUtils.e(params.hashCode() + "", "---网络调用-PUT-url:" + url);
        LogUtils.e(params.hashCode() + "", "---网络调用-body:" + params.getBodyContent());

        x.http().request(HttpMethod.PUT, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.e(params.hashCode() + "", "---网络调用-----onSuccess-onSuccess-->" + s);
                if (callBack != null && callBack instanceof RequestCallBack) {
                    callBack.onSuccess(s);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(params.hashCode() + "", "---网络调用-----onError-ex-->" + ex.toString());
                if (ex != null) {
                // Splits at the first "result:" and parses what follows, as the other request
                // methods do.
                String[] exMsg = ex.toString().split("result:");
                if (exMsg.length > 1) {
                    String json = exMsg[1];
                    LogUtils.e(ex.hashCode() + "---网络调用-----onError-", "json-->" + json);
                    HttpErrorResult error = parseError(json);
                    if (error != null) {
                        String code = error.getCode();
                        // A "412" code triggers re-login, and the parsed error is still forwarded
                        // to the callback.
                        if ("412".equals(code)) {
                            //重新登录
                            UserAccountUtils.reLogin(AppContext.get());
                        }
                        if (callBack != null && callBack instanceof RequestCallBack) {
                            callBack.onError(error);
                        }
                    } else {
                        error = new HttpErrorResult();
                        error.setCode("400");
                        error.setMessage("网络错误，请稍后再试");
                        if (callBack != null && callBack instanceof RequestCallBack) {
                            callBack.onError(error);
                        }
                    }
                } else {
                    HttpErrorResult error = new HttpErrorResult();
                    error.setCode("400");
                    error.setMessage("网络错误，请稍后再试");
                    if (callBack != null && callBack instanceof RequestCallBack) {
                        callBack.onError(error);
                    }
                }
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (callBack != null && callBack instanceof RequestCallBack) {
                    callBack.onCancelled(e.toString());
                }
            }

            @Override
            public void onFinished() {
                if (callBack != null && callBack instanceof RequestCallBack) {
                    callBack.onFinished();
                }
            }
        });

    }

    /**
     * The server's error body, or null when it is empty or not JSON.
     */
    private static HttpErrorResult parseError(String json) {
        // fastjson fills HttpErrorResult fields by their JSON names; only JSONException is caught
        // here.
        try {
            return JSON.parseObject(json, HttpErrorResult.class);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * onSuccess gets the raw body; onError gets either the server's parsed error or a built "400"
     * result; onCancelled gets a text description; onFinished comes last for each request.
     */
    public interface RequestCallBack {
        void onSuccess(String result);

        void onFinished();

        void onError(HttpErrorResult errorResult);

        void onCancelled(String message);
    }

    /**
     * Used only by requestUploadImage, which forwards nothing beyond success and error.
     */
    public interface UpLoadImgCallback {
        void onSuccess(String result);

        void onError(HttpErrorResult error);
    }
}
