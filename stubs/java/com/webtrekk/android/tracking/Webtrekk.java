/*
 * Stand-in for the Webtrekk SDK (com.webtrekk.android.tracking), a remote analytics service
 * that is not rebuilt: it keeps the pages and actions it is handed, with their parameters, while
 * not opted out, so that a run can read them back. Nothing is sent.
 */
package com.webtrekk.android.tracking;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Webtrekk {

	/** One tracked page or action: its name and parameters. */
	public static class Request {
		public final String name;
		public final Map<String, String> parameters;

		Request(String name, Map<String, String> parameters) {
			this.name = name;
			this.parameters = parameters == null ? new HashMap<String, String>() : new HashMap<String, String>(parameters);
		}
	}

	public static boolean optedOut;
	public static final List<Request> pages = new ArrayList<Request>();
	public static final List<Request> actions = new ArrayList<Request>();
	private static String everId;

	public static void setContext(Context c) {
	}

	public static void setServerUrl(String url) {
	}

	public static void setTrackId(String id) {
	}

	public static void setLoggingEnabled(boolean enabled) {
	}

	public static void setSamplingRate(int rate) {
	}

	public static void setSendDelay(int delay) {
	}

	public static void setAppVersionParameter(String parameter) {
	}

	public static void activityStart(Activity activity) {
	}

	public static void activityStop(Activity activity) {
	}

	/**
	 * Kept in pages instead of being sent as the SDK does; a null map becomes an empty one.
	 */
	public static synchronized void trackPage(String contentId, Map<String, String> parameters) {
		if (!optedOut)
			pages.add(new Request(contentId, parameters));
	}

	public static void trackAction(String contentId, String action) {
		trackAction(contentId, action, null);
	}

	/**
	 * contentId is dropped here; only the action name is kept, as the request's name.
	 */
	public static synchronized void trackAction(String contentId, String action, Map<String, String> parameters) {
		if (!optedOut)
			actions.add(new Request(action, parameters));
	}

	public static void setOptedOut(boolean value) {
		optedOut = value;
	}

	public static synchronized String getEverId() {
		if (everId == null)
			everId = UUID.randomUUID().toString();
		return everId;
	}

}
