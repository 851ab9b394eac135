package com.android.silin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.silin.AppContext;

/**
 * The app's SharedPreferences, reached without a Context through AppContext.get(), so it also works
 * during Constant's static init. A null string removes the key, so a later getString returns the
 * default.
 */
public class PreferenceUtil {

    private static final String FILE_NAME = "silin_preferences";
    private static PreferenceUtil instance;
    private final Context context;
    private final SharedPreferences sp;

    private PreferenceUtil(Context context) {
        this.context = context;
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** Built anew when the Application changes (a new process, or a new test). */
    public static synchronized PreferenceUtil get() {
        if (instance == null || instance.context != AppContext.get()) {
            instance = new PreferenceUtil(AppContext.get());
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void setString(String key, String value) {
        if (value == null) {
            remove(key);
        } else {
            sp.edit().putString(key, value).apply();
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
