/*
 * Wraps the AppAnalytics library behind static state. getShinyStat_open_session copies the account
 * settings into static fields, derives a carrier label from the current network, marks the first
 * run in private preferences and starts a session, then caches its GUID, session ID and app name.
 * The page-view and event methods open a session first when none is marked open, then send the
 * static view, category and pageName fields or the given name and value. checkSession closes the
 * session when called from the class last recorded by setStartContext, and shinyStatPassSession
 * hands the cached session data to a WebView page through a JavaScript call.
 */
package it.velnobex.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import it.shiny.appAnalytics.AppAnalytics;
import it.shiny.appAnalytics.Utils;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * <h1>ShinyStat</h1>
 * <p>
 * Estensione application per lo sportleva analytics
 * </p>
 * 
 */
public class ShinyStat extends Application {

	/**
	 * Defaults used when a page view or event opens a session before any explicit open call;
	 * getShinyStat_open_session overwrites them with its arguments.
	 */
	public static String username = "samplesport-test", appname = "samplesport-android", server = "app.shinystat.com/cgi-bin/", script = "shinystatmob.cgi", guid, sessionId, realAppName;
	/**
	 * Set only after AppAnalytics.start and the reads after it succeed, and cleared by
	 * close_session; an exception leaves it false, so the next page view or event retries the
	 * open.
	 */
	private static boolean sessionOpened = false;

	public static boolean isDebug = false;

	/**
	 * nome della vista
	 */
	public static String view = "", category = "", pageName = "";

	/**
	 * VARIABILI DI APPOGGIO PER ANALYTICS
	 */
	public static HashMap<String, String> startShinystat = new HashMap<String, String>();
	public static HashMap<String, String> viewPageParaShinystat = new HashMap<String, String>();
	public static HashMap<String, String> eventShinystat = new HashMap<String, String>();

	/**
	 * Class name recorded by setStartContext; checkSession closes the session only for a context
	 * of this class.
	 */
	public static String currentActivityName = null;

	/**
	 * <h1>getShinyStat_open_session</h1>
	 * <p>
	 * Metodo per l'apertura della sessione di ShinyStat
	 * </p>
	 * 
	 * @param context
	 * @param username
	 * @param appname
	 * @param server
	 * @param script
	 * @param isDebug
	 */
	public static void getShinyStat_open_session(Context context, String username, String appname, String server, String script, boolean isDebug) {
		// Stays OFF-LINE unless wifi or mobile reports connected; wifi wins when both do.
		String carrier = "OFF-LINE";

		try {
			Log.i("SampleSportCommons", ShinyStat.class.getSimpleName() + " - ShinyStat_open_session");

			ShinyStat.username = username;// Inserire NOME dell' Account fornito
			// da ShinyStat
			ShinyStat.appname = appname;// Inserire NOME dell'APP come da configurazione
			// fornita da ShinyStat
			ShinyStat.server = server;// Inserire server su cui sono ospitati i
			// log come da configurazione fornita da
			// ShinyStat
			ShinyStat.script = script;// Inserire script utilizzato per il log
			// come da configurazione fornita da
			// ShinyStat
			ShinyStat.isDebug = isDebug;// Abilitare la modalità di debug

			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			// Setting della CARRIER in base al network client
			if (mWifi != null && mWifi.isConnected()) {
				carrier = "WIFI";
			} else if (mMobile != null && mMobile.isConnected()) {
				carrier = "3G";
			}

			// Avvio log dell'applicazione con verifica applicazione NUOVA.
			SharedPreferences settings = context.getSharedPreferences("ShinyStat.Preferecnes", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			// Reads the first-run marker; guid falls back to a fresh Utils.uuid value, which is
			// stored only on the first run together with the marker.
			String installedAlready = settings.getString("shinystat.installed", "false");
			String guid = settings.getString("shinystat.guid", Utils.uuid(context));

			HashMap<String, String> args = new HashMap<String, String>();
			args.put("USER", ShinyStat.username);
			args.put("APP", ShinyStat.appname);

			/** Avvio log applicazione **/
			// applicazione nuova alla prima installazione.
			if (installedAlready.equalsIgnoreCase("false")) {
				// NEW=1 goes out only on the first session after install, because the marker is
				// committed here at once.
				args.put("NEW", "1");

				editor.putString("shinystat.installed", "true");
				editor.putString("shinystat.guid", guid);
				editor.commit();
			}

			args.put("CUSTOMURL", "http://" + ShinyStat.server);
			args.put("CUSTOMSCRIPT", ShinyStat.script);

			if (isDebug == true) {
				args.put("DEBUG", "1");
			}

			// RND carries the current time in milliseconds.
			args.put("RND", "" + System.currentTimeMillis());
			// If the package lookup fails, the outer catch logs it and the session stays marked
			// closed.
			args.put("VER", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);

			args.put("MOD", Build.MANUFACTURER);
			args.put("DEV", "" + Build.MODEL);
			args.put("FIR", "" + Build.VERSION.RELEASE);
			args.put("OS", "android");
			args.put("CARRIER", carrier);

			/** avvio InitShinyStatAnalytics */
			AppAnalytics.start(context, args);

			AppAnalytics.printStructure(context);
			ShinyStat.guid = AppAnalytics.getUUID(context);
			ShinyStat.sessionId = AppAnalytics.getSessionID(context);
			ShinyStat.realAppName = AppAnalytics.getAppName(context);
			sessionOpened = true;
		} catch (Exception ex) {
			Log.e("SampleSportCommons", ex.getMessage(), ex);
		}
	}

	/**
	 * Records the context's class name so that a later checkSession from the same class closes the
	 * session.
	 */
	public static synchronized void setStartContext(Context context) {
		currentActivityName = context.getClass().getName();

		Log.i("SampleSportCommons", ShinyStat.class.getSimpleName() + " - setStartContext - currentActivityName: " + currentActivityName);
	}

	public static synchronized void checkSession(Context context) {
		String activityName = context.getClass().getName();
		Log.i("SampleSportCommons", ShinyStat.class.getSimpleName() + " - checkSession - activityName: " + activityName);

		// Clearing the name first means another checkSession from the same class does nothing
		// until setStartContext runs again.
		if (activityName.equals(currentActivityName)) {
			currentActivityName = null;

			getShinyStat_close_session(context);
		}
	}

	public static synchronized void getShinyStat_pageView(Context context) {
		if (context != null) {
			try {
				Log.i("SampleSportCommons", ShinyStat.class.getSimpleName() + " - getShinyStat_pageView - context: " + context.getClass().getName());

				if (!sessionOpened) {
					getShinyStat_open_session(context, ShinyStat.username, ShinyStat.appname, ShinyStat.server, ShinyStat.script, ShinyStat.isDebug);
				}

				String viewEncoded = URLEncoder.encode(ShinyStat.view, "UTF-8");

				// Null category and pageName are turned into empty strings in the static fields
				// themselves, so later calls see empty strings too.
				if ((ShinyStat.category != null) && (ShinyStat.category.length() > 0)) {
				} else {
					ShinyStat.category = "";
				}

				if ((ShinyStat.pageName != null) && (ShinyStat.pageName.length() > 0)) {
				} else {
					ShinyStat.pageName = "";
				}

				// The encoded forms are kept apart, so fields left as they were are sent the same
				// way by the next call.
				String categoryEncoded = URLEncoder.encode(ShinyStat.category, "UTF-8");
				String pageNameEncoded = URLEncoder.encode(ShinyStat.pageName, "UTF-8");

				// A fresh map is built on each call and left in the public static field after
				// sending.
				ShinyStat.viewPageParaShinystat = new HashMap<String, String>();

				ShinyStat.viewPageParaShinystat.put("VIEW", viewEncoded);
				ShinyStat.viewPageParaShinystat.put("CAT", categoryEncoded);
				ShinyStat.viewPageParaShinystat.put("PAG", pageNameEncoded);

				AppAnalytics.viewPage(context, ShinyStat.viewPageParaShinystat);
			} catch (Exception ex) {
				Log.e("SampleSportCommons", "{getShinyStat_pageView} e > " + ex.getMessage(), ex);
			}
		}
	}

	public static synchronized void getShinyStat_event(Context context, String event_name, String event_value) {
		if (context != null) {
			Log.i("SampleSportCommons", ShinyStat.class.getSimpleName() + " - getShinyStat_event  - context: " + context.getClass().getName() + " - event_name: " + event_name + " - event_value: "
					+ event_value);

			if (!sessionOpened) {
				getShinyStat_open_session(context, ShinyStat.username, ShinyStat.appname, ShinyStat.server, ShinyStat.script, ShinyStat.isDebug);
			}

			// Unlike the page view, this has no try block, so an exception from
			// AppAnalytics.logEvent reaches the caller.
			ShinyStat.eventShinystat = new HashMap<String, String>();

			ShinyStat.eventShinystat.put("EVENT", event_name);
			ShinyStat.eventShinystat.put("VALUE", event_value);

			AppAnalytics.logEvent(context, ShinyStat.eventShinystat);
		}
	}

	public static synchronized void getShinyStat_close_session(Context context) {
		try {
			Log.i("SampleSportCommons", ShinyStat.class.getSimpleName() + " - ShinyStat_close_session");

			/** avvio StopShinyStatAnalytics */
			AppAnalytics.stop(context);

			// Cleared only when AppAnalytics.stop returns normally; on an exception the session
			// stays marked open.
			sessionOpened = false;
		} catch (Exception ex) {
			Log.e("SampleSportCommons", "{getShinyStat_close_session} ex > " + ex.getMessage(), ex);
		}
	}

	public static void shinyStatPassSession(WebView webView_live) {
		// pass shinystat session to a webpage defined in the WebView component

		String jsonObject = "var jsn = {\"GUID\":\"[GUID]\", \"SESSION\":\"[SESSION]\", \"USER\":\"[USER]\", \"APP\":\"[APP]\"};";

		// format the JSON object
		jsonObject = jsonObject.replace("[GUID]", ShinyStat.guid);
		// Each placeholder takes a cached value from a completed open; String.replace throws
		// NullPointerException while guid, sessionId or realAppName is still null.
		jsonObject = jsonObject.replace("[SESSION]", ShinyStat.sessionId);
		jsonObject = jsonObject.replace("[USER]", ShinyStat.username);
		jsonObject = jsonObject.replace("[APP]", ShinyStat.realAppName);

		// The page must define myCustomMethod_json, which receives the jsn object built above.
		String javascript = "javascript:( function () { " + jsonObject + " myCustomMethod_json(jsn);} ) ()";

		// JavaScript stays enabled on this WebView after the call.
		webView_live.getSettings().setJavaScriptEnabled(true);
		webView_live.loadUrl(javascript);

		Log.i("SampleSportCommons", ShinyStat.class.getSimpleName() + " passed the ShinyStat session to web page");
	}
}
