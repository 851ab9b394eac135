// Stand-in for Netroid (com.duowan.mobile.netroid), the HTTP library the SDK queues its requests on: the response cache's place.
package com.duowan.mobile.netroid.cache;

import java.io.File;

/**
 * Where cached answers would go and how large they may grow. The SDK only sends POST requests,
 * whose answers are never cached, so nothing is written here.
 */
public class DiskCache {

    private final File rootDirectory;
    private final int maxCacheSizeInBytes;

    public DiskCache(File rootDirectory, int maxCacheSizeInBytes) {
        this.rootDirectory = rootDirectory;
        this.maxCacheSizeInBytes = maxCacheSizeInBytes;
    }
}
