package com.welvetec.xqx.sdk.common.http;

/**
 * Receives the answer of a BaseRequest: the response text, or error() when the request failed.
 */
public interface ResponseListener {

    void onResponse(String response);

    void error();
}
