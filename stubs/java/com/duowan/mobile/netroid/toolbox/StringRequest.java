// Stand-in for Netroid (com.duowan.mobile.netroid), the HTTP library the SDK queues its requests on: a request answered as text.
package com.duowan.mobile.netroid.toolbox;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.Request;

import java.io.UnsupportedEncodingException;

public class StringRequest extends Request<String> {

    public StringRequest(int method, String url, Listener<String> listener) {
        super(method, url, listener);
    }

    @Override
    protected String parseNetworkResponse(NetworkResponse response) throws NetroidError {
        try {
            return new String(response.data, response.charset);
        } catch (UnsupportedEncodingException e) {
            throw new NetroidError(e);
        }
    }
}
