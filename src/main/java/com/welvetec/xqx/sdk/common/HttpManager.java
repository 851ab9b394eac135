/*
 * Lazily created singleton that owns the Netroid request queue and keeps per-user HTTP state in
 * the default SharedPreferences. init must run before requests are queued: it keeps the context
 * and activity callback, then builds and starts the queue. The cookie and token helpers read
 * stored values and add them to a caller's header map only when they are non-empty. getContext
 * falls back to contextProvider when no context was given to init.
 */
package com.welvetec.xqx.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.cache.DiskCache;
import com.duowan.mobile.netroid.stack.HurlStack;
import com.duowan.mobile.netroid.toolbox.BasicNetwork;
import com.welvetec.xqx.sdk.common.http.BaseRequest;
import com.welvetec.xqx.sdk.common.http.ResponseListener;
import com.welvetec.xqx.sdk.common.util.LogUtils;

import java.io.File;
import java.util.Map;

public class HttpManager {
	public RequestQueue requestQueue;
	public ActivityCallback listener;
	private Context context;
	private ContextProvider contextProvider;
	private Boolean enableCache = false;
	private Boolean enableLog = false;
	private Boolean debugMode = false;
	static private HttpManager instance;

	public HttpManager() {
	}

	static public HttpManager getInstance() {
		if (instance == null)
			instance = new HttpManager();
		return instance;
	}

	public void init(Context context, ActivityCallback activityCallback) {
		this.context = context;
		listener = activityCallback;

		BasicNetwork network = new BasicNetwork(new HurlStack("android", null), "UTF-8");
		// Responses are cached on disk in a "network" folder under the app cache directory, capped
		// at 50 * 1024 * 1024 bytes, which is 50 MiB.
		DiskCache diskCache = new DiskCache(new File(context.getCacheDir(), "network"), 50 * 1024 * 1024);
		requestQueue = new RequestQueue(network, 4, diskCache);
		requestQueue.start();
	}

	public void stopQueue() {
		if (requestQueue != null)
			requestQueue.stop();
	}

	public Context getContext() {
		if (context == null && contextProvider != null)
			return contextProvider.getContext();
		else
			return context;
	}

	public void saveCookie(String cookieStr) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

		// Only the text before the first ';' is kept, so "sid=abc; Path=/" is stored as "sid=abc";
		// apply writes in the background.
		String[] cookies = cookieStr.split(";");
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("Cookie", cookies[0]);
		editor.apply();
	}

	public void addCookieHeader(Map<String, String> headers) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		String cookie = preferences.getString("Cookie", "");
		// A missing key reads as "", so no Cookie header is added until saveCookie has stored one.
		if (cookie.length() > 0)
			headers.put("Cookie", cookie);
	}

	public void addTokenHeader(Map<String, String> headers) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		String token = preferences.getString("TOKEN", "");
		if (token.length() > 0)
			headers.put("token", token);
	}

	/**
	 * Reads through the application context, so any component passing its context reaches the same
	 * app-wide default preferences.
	 */
	public String getPreference(String key, String defaultVal, Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString(key, defaultVal);
	}

	public String getPreference(String key, String defaultVal) {
		return getPreference(key, defaultVal, getContext());
	}

	public synchronized void setDebug(boolean val) {
		LogUtils.error("test : " + val);
		synchronized (debugMode) {
			debugMode = val;
		}
	}

	public interface ContextProvider {
		public Context getContext();
	}

	public interface ActivityCallback {
		public void onActivityReady(BaseActivity activity, BaseRequest request, ResponseListener response);
	}
}
