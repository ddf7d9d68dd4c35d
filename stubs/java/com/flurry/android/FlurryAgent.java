/*
 * Stand-in for the Flurry SDK (com.flurry.android), a remote analytics service that is not
 * rebuilt. The app never adds its Flurry provider, so these calls only let that provider compile;
 * nothing is kept or sent.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public class FlurryAgent {

	public static void setLogEnabled(boolean enabled) {
	}

	public static void init(Context context, String key) {
	}

	public static void setUserId(String id) {
	}

	public static void onPageView() {
	}

	/**
	 * Does nothing here, while the Flurry SDK records the event for sending.
	 */
	public static void logEvent(String eventName) {
	}

	public static void logEvent(String eventName, Map<String, String> parameters) {
	}

}
