/*
 * Shares one SharedPreferences wrapper per file name across the process. Each wrapper is created
 * on first request from the application context, so no activity is retained. Reads go straight to
 * the preferences, and writes commit synchronously.
 */
package com.welvetec.xqx.provider.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PrefsCache {

    private static final Map<String, PrefsCache> cacheMap = new HashMap<>();

    private SharedPreferences prefs;

    private PrefsCache(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static PrefsCache getInstance(Context context, String name) {
        // Null and empty names both map to the common file, so getInstance(ctx, "") and
        // getInstance(ctx, null) return the same wrapper.
        if (TextUtils.isEmpty(name)) name = "common_share_preference";
        // The first lookup is done without the lock. The lock below rechecks the map before
        // creating, so two racing callers for one name do not each create a wrapper.
        PrefsCache prefsCache = cacheMap.get(name);
        if (prefsCache == null) {
            synchronized (PrefsCache.class) {
                prefsCache = cacheMap.get(name);
                if (prefsCache == null) {
                    prefsCache = new PrefsCache(context.getApplicationContext(), name);
                    cacheMap.put(name, prefsCache);
                }
            }
        }
        return prefsCache;

    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // commit() writes on the calling thread and blocks until the write finishes.
        prefs.edit().putString(key, value).commit();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }
}
