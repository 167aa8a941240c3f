/*
 * Stand-in for the Google Analytics v3 EasyTracker, written for this project (the SDK is not served
 * by the registries here). It sends nothing: it keeps the screen name and logs each hit.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class EasyTracker {
	private static EasyTracker instance;
	private final Map<String, String> fields = new HashMap<String, String>();

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void set(String key, String value) {
		fields.put(key, value);
	}

	public void send(Map<String, String> hit) {
		Map<String, String> all = new HashMap<String, String>(fields);
		all.putAll(hit);
		Log.d("EasyTracker", "hit (not sent): " + all);
	}

	public void activityStop(Activity activity) {
		Log.d("EasyTracker", "activityStop " + (activity == null ? "" : activity.getClass().getSimpleName()));
	}
}
