/*
 * Wraps any ApiNameProvider as an HTTP request for the cloud talk service. Headers carry the
 * cookie and token from HttpManager, and the only parameter, "body", holds the provider serialized
 * to JSON by Gson. The API name comes from the provider, while the URL is the configured base plus
 * "qdh-cloudtalk/".
 */
package com.welvetec.xqx.provider.talk.request;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.welvetec.xqx.sdk.common.HttpManager;
import com.welvetec.xqx.sdk.common.config.ServerConfig;
import com.welvetec.xqx.sdk.common.http.ApiNameProvider;
import com.welvetec.xqx.sdk.common.http.BaseRequest;

import java.util.HashMap;
import java.util.Map;

@NBSInstrumented
public class TalkRequest extends BaseRequest {



    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        HttpManager.getInstance().addCookieHeader(headers);
        HttpManager.getInstance().addTokenHeader(headers);
        return headers;
    }

    @Override
    public Map<String, String> getmParams() {
        HashMap<String, String> params = new HashMap<>();
        Gson gson = new Gson();
        // Gson writes the provider's fields under their own names, for example outer_room_ids for
        // a pass gate query.
        params.put("body", NBSGsonInstrumentation.toJson(gson, request));
        return params;
    }

    public TalkRequest(ApiNameProvider request) {
        this.request = request;
    }

    private ApiNameProvider request;

    @Override
    public String getApiName() {
        return request.getApiName();
    }

    @Override
    public String getApiUrl() {
        return ServerConfig.baseUrl+"qdh-cloudtalk/";
    }
}
