// Stand-in for Netroid (com.duowan.mobile.netroid), the HTTP library the SDK queues its requests on: one request.
package com.duowan.mobile.netroid;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request. Headers are added before it is queued; POST sends getParams() as a form.
 */
public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int method;
    private final String url;
    private final Listener<T> listener;
    private final Map<String, String> headers = new HashMap<>();

    public Request(int method, String url, Listener<T> listener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Listener<T> getListener() {
        return listener;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getTimeoutMs() {
        return 10000;
    }

    protected Map<String, String> getParams() {
        return null;
    }

    /**
     * The form body ("a=1&b=2", values URL-encoded in the given charset), or null without params.
     */
    public byte[] getBody(String charset) throws UnsupportedEncodingException {
        Map<String, String> params = getParams();
        if (params == null || params.isEmpty()) {
            return null;
        }
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), charset));
        }
        return form.toString().getBytes(charset);
    }

    public String getBodyContentType(String charset) {
        return "application/x-www-form-urlencoded; charset=" + charset;
    }

    /**
     * Runs on a worker thread; throws NetroidError when the answer can't be turned into a T.
     */
    protected abstract T parseNetworkResponse(NetworkResponse response) throws NetroidError;
}
