/*
 * Singleton user session rebuilt from the JSON stored under the "USER-OBJ" preference, parsed with
 * Gson through the instrumentation wrapper. Only userId is exposed here.
 */
package com.welvetec.xqx.sdk.common;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.welvetec.xqx.sdk.common.settings.NotificationSwitches;
import com.welvetec.xqx.sdk.common.settings.UserSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@NBSInstrumented
public class UserSession {
	private String userId;

	private List<Object> pendingItems = new ArrayList<>();
	private NotificationSwitches userInfo = new NotificationSwitches();
	private UserSettings settings;
	private Map<Integer, List<Integer>> cacheMap = new HashMap<>();
	static private UserSession instance;

	private UserSession() {
		pendingItems = new ArrayList<>();
		userInfo = new NotificationSwitches();
		settings = new UserSettings();
		cacheMap = new HashMap<>();
	}

	/**
	 * Synchronized so that concurrent first calls parse the stored JSON only once.
	 */
	static public synchronized UserSession getInstance() {
		if (instance == null) {
			Gson gson = new Gson();
			// Needs HttpManager to reach a context, through init or a provider, because
			// getPreference calls getContext. With nothing stored, the "{}" default gives an
			// instance whose userId is null.
			String userObj = HttpManager.getInstance().getPreference("USER-OBJ", "{}");
			instance = NBSGsonInstrumentation.fromJson(gson, userObj, UserSession.class);
		}
		return instance;
	}

	public String getUserId() {
		return userId;
	}
}
