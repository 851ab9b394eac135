// Stand-in for Netroid (com.duowan.mobile.netroid), the HTTP library the SDK queues its requests on: a raw HTTP answer.
package com.duowan.mobile.netroid;

import java.util.Map;

public class NetworkResponse {

    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;
    public final String charset;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, String charset) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
        this.charset = charset;
    }
}
