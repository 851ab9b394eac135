// Stand-in for Netroid (com.duowan.mobile.netroid), the HTTP library the SDK queues its requests on: performs a request through the stack.
package com.duowan.mobile.netroid.toolbox;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.stack.HurlStack;

import java.io.IOException;

public class BasicNetwork {

    private final HurlStack stack;
    private final String charset;

    /**
     * charset encodes the form body and decodes answers that name none.
     */
    public BasicNetwork(HurlStack stack, String charset) {
        this.stack = stack;
        this.charset = charset;
    }

    /**
     * Throws NetroidError when the connection fails or the status is outside 2xx.
     */
    public NetworkResponse performRequest(Request<?> request) throws NetroidError {
        NetworkResponse response;
        try {
            response = stack.performRequest(request, charset);
        } catch (IOException e) {
            throw new NetroidError(e);
        }
        if (response.statusCode < 200 || response.statusCode > 299) {
            throw new NetroidError(response);
        }
        return response;
    }
}
