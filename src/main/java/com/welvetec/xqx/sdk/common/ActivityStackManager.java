/*
 * Process-wide registry of open activities and the one in the foreground. BaseActivity adds itself
 * on create, removes itself on finish and destroy, and sets or clears the current entry on resume
 * and pause.
 */
package com.welvetec.xqx.sdk.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStackManager {
	private List<Activity> activities;
	/**
	 * Built eagerly at class load; BaseActivity always goes through getInstance, so it shares this
	 * one.
	 */
	private static ActivityStackManager instance = new ActivityStackManager();
	private BaseActivity currentActivity;

	public ActivityStackManager() {
		activities = new ArrayList<Activity>();
	}

	public static ActivityStackManager getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void setCurrentActivity(BaseActivity activity) {
		this.currentActivity = activity;
	}

	public BaseActivity getCurrentActivity() {
		return currentActivity;
	}
}
