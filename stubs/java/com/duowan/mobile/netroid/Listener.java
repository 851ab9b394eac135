// Stand-in for Netroid (com.duowan.mobile.netroid), the HTTP library the SDK queues its requests on: result callbacks.
package com.duowan.mobile.netroid;

/**
 * Called on the main thread with the parsed answer, or with the error.
 */
public abstract class Listener<T> {

    public abstract void onSuccess(T response);

    public void onError(NetroidError error) {
    }
}
