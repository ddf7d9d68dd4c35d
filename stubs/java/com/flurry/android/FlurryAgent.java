/*
 * Stand-in for the Flurry SDK (com.flurry.android), a remote analytics service that is not
 * rebuilt: it keeps what it is handed (key, user, page views, events) so that a run can read it
 * back. Nothing is sent.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlurryAgent {

	public static String apiKey;
	public static String userId;
	public static int pageViews;
	public static final List<String> events = new ArrayList<String>();

	public static void setLogEnabled(boolean enabled) {
	}

	public static void init(Context context, String key) {
		apiKey = key;
	}

	public static void setUserId(String id) {
		userId = id;
	}

	public static synchronized void onPageView() {
		pageViews++;
	}

	public static synchronized void logEvent(String eventName) {
		events.add(eventName);
	}

	public static synchronized void logEvent(String eventName, Map<String, String> parameters) {
		events.add(eventName + parameters);
	}

}
