/*
 * exec reads the URL and the form params once, then queues a netroid POST on HttpManager's shared
 * queue. Each response passes its Set-Cookie header to HttpManager before the body goes on to the
 * callback. On failure the error is logged, a 401 or 412 also hands this request and its callback
 * to HttpManager's re-login listener, and the callback's error() runs in every failure case.
 */
package com.welvetec.xqx.sdk.common.http;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.toolbox.StringRequest;
import com.welvetec.xqx.sdk.common.ActivityStackManager;
import com.welvetec.xqx.sdk.common.HttpManager;
import com.welvetec.xqx.sdk.common.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A POST to getApiUrl() + getApiName() with getHeaders() and the form getmParams(), sent on
 * HttpManager's queue. It wraps a netroid request rather than being one, so subclasses can
 * override getHeaders().
 */
public abstract class BaseRequest {

    public abstract String getApiName();

    public abstract String getApiUrl();

    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    public Map<String, String> getmParams() {
        return new HashMap<>();
    }

    /**
     * The callback runs on the main thread. A 401 or 412 answer (not logged in / token expired)
     * also goes to HttpManager's re-login hook.
     */
    public <T> void exec(final ResultCallback<T> callback) {
        // The API URL and the name are joined as they are; for example, a base ending in "/"
        // followed by a name such as "login" gives the base plus "login".
        final String url = getApiUrl() + getApiName();
        // Captured once, so every getParams() call by netroid returns this same map.
        final Map<String, String> params = getmParams();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Listener<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.debugWithTag("BaseRequest", "%s -> %s", url, response);
                callback.onResponse(response);
            }

            @Override
            public void onError(NetroidError error) {
                LogUtils.errorWithTag("BaseRequest", url, error);
                // A failure with no response, such as no network, gives status 0, which never
                // reaches the re-login hook.
                int status = error.response != null ? error.response.statusCode : 0;
                HttpManager http = HttpManager.getInstance();
                if ((status == 401 || status == 412) && http.listener != null) {
                    http.listener.onActivityReady(ActivityStackManager.getInstance().getCurrentActivity(), BaseRequest.this, callback);
                }
                // error() runs even after the re-login hook has taken the request, so the caller
                // always learns of the failure.
                callback.error();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected String parseNetworkResponse(NetworkResponse response) throws NetroidError {
                // Only the one value the header map holds for Set-Cookie is saved.
                String cookie = response.headers.get("Set-Cookie");
                if (cookie != null) {
                    HttpManager.getInstance().saveCookie(cookie);
                }
                return super.parseNetworkResponse(response);
            }
        };
        // getHeaders() is called once per exec, after the request is built, so a subclass's
        // headers apply to this send only.
        for (Map.Entry<String, String> header : getHeaders().entrySet()) {
            request.addHeader(header.getKey(), header.getValue());
        }
        HttpManager.getInstance().requestQueue.add(request);
    }
}
