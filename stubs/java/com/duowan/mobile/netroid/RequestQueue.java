// Stand-in for Netroid (com.duowan.mobile.netroid), the HTTP library the SDK queues its requests on: the queue and its workers.
package com.duowan.mobile.netroid;

import android.os.Handler;
import android.os.Looper;

import com.duowan.mobile.netroid.cache.DiskCache;
import com.duowan.mobile.netroid.toolbox.BasicNetwork;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Worker threads take queued requests, perform them over the network and deliver each result on the
 * main looper. POST answers are not cached, so the disk cache is not read.
 */
public class RequestQueue {

    private final BlockingQueue<Request<?>> queue = new LinkedBlockingQueue<>();
    private final BasicNetwork network;
    private final Thread[] workers;
    private final Handler delivery = new Handler(Looper.getMainLooper());

    public RequestQueue(BasicNetwork network, int threadPoolSize, DiskCache cache) {
        this.network = network;
        this.workers = new Thread[threadPoolSize];
    }

    public void start() {
        stop();
        for (int i = 0; i < workers.length; i++) {
            workers[i] = new Thread(this::work, "netroid-" + i);
            workers[i].setDaemon(true);
            workers[i].start();
        }
    }

    /**
     * Requests still queued stay there until start() is called again.
     */
    public void stop() {
        for (int i = 0; i < workers.length; i++) {
            if (workers[i] != null) {
                workers[i].interrupt();
                workers[i] = null;
            }
        }
    }

    public <T> Request<T> add(Request<T> request) {
        queue.add(request);
        return request;
    }

    private void work() {
        while (!Thread.currentThread().isInterrupted()) {
            Request<?> request;
            try {
                request = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            perform(request);
        }
    }

    private <T> void perform(final Request<T> request) {
        final Listener<T> listener = request.getListener();
        try {
            final T result = request.parseNetworkResponse(network.performRequest(request));
            delivery.post(() -> listener.onSuccess(result));
        } catch (final NetroidError error) {
            delivery.post(() -> listener.onError(error));
        }
    }
}
