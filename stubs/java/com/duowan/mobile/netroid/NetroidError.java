// Stand-in for Netroid (com.duowan.mobile.netroid), the HTTP library the SDK queues its requests on: a failed request.
package com.duowan.mobile.netroid;

/**
 * A failed request: no connection (response null) or an HTTP status outside 2xx (response set).
 */
public class NetroidError extends Exception {

    public final NetworkResponse response;

    public NetroidError(NetworkResponse response) {
        super("HTTP " + response.statusCode);
        this.response = response;
    }

    public NetroidError(Throwable cause) {
        super(cause);
        this.response = null;
    }
}
