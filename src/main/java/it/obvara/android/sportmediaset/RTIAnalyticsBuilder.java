/*
 * Collects screen-tracking values through chained setters, turns them into a property map with
 * create(), and sends that map with screen(), so a caller sets values, then calls create(), then
 * screen(). The static methods keep an analytics session in step with the app's visible
 * activities. They count activity starts and stops in SportmediasetApp's shared static fields.
 * They open an RTIAnalytics session with a "launch" event when the first activity starts, and
 * close it with a "background" event when the count falls back to zero.
 */
package it.obvara.android.sportmediaset;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import it.mediaset.archetype.rtianalytics.RTIAnalytics;

import java.util.HashMap;
import java.util.Map;

public class RTIAnalyticsBuilder {
	
	public static final String USERID = "userId";
	public static final String LOGIN = "login";
	public static final String NO_LOGGATO = "no-loggato";
	public static final String LOGGATO = "loggato";
	
	public static String currentActivityName = null;
	private String sezione;
	private String sottosezione;
	private String titolo;
	private String tipologia;
	private RTIAnalytics.Refresh refresh;
	private String contentId;
	private String url;
	private RTIAnalytics.Onair onair;
	private int noMedia;
	private int totMedia;
	private String brand; 

	/**
	 * Built only by create(), so it stays null until then, and setter calls made after create()
	 * don't reach screen() until create() runs again.
	 */
	private Map<String, String> screenProperties;
	private static boolean sessionOpened = false;
	
	/**
	 * Each setter only stores its value and returns this, so calls can be chained before create().
	 */
	public RTIAnalyticsBuilder setNoMedia(int noMedia) {
		this.noMedia = noMedia;
		return this;
	}

	public RTIAnalyticsBuilder setTotMedia(int totMedia) {
		this.totMedia = totMedia;
		return this;
	}

	public RTIAnalyticsBuilder setSezione(String sezione) {
		this.sezione = sezione;
		return this;
	}

	public RTIAnalyticsBuilder setSottosezione(String sottosezione) {
		this.sottosezione = sottosezione;
		return this;
	}

	public RTIAnalyticsBuilder setTitolo(String titolo) {
		this.titolo = titolo;
		return this;
	}

	public RTIAnalyticsBuilder setTipologia(String tipologia) {
		this.tipologia = tipologia;
		return this;
	}

	public RTIAnalyticsBuilder setRefresh(RTIAnalytics.Refresh refresh) {
		this.refresh = refresh;
		return this;
	}

	public RTIAnalyticsBuilder setContentId(String contentId) {
		this.contentId = contentId;
		return this;
	}

	public RTIAnalyticsBuilder setUrl(String url) {
		this.url = url;
		return this;
	}

	public RTIAnalyticsBuilder setOnair(RTIAnalytics.Onair onair) {
		this.onair = onair;
		return this;
	}

	public static RTIAnalytics.Onair getOnair() {
		return null;
	}

	public RTIAnalyticsBuilder setOnair() {
		this.onair = getOnair();
		return this;
	}

	public RTIAnalyticsBuilder setBrandOrConnect(String brand) {
		this.brand = "sportmediaset";
		return this;
	}

	public static Map<String, String> createScreenProperties(String sezione, String sottosezione, String titolo, String tipologia, RTIAnalytics.Refresh refresh, String contentId, String url,String programma, String puntata, int nomedia, RTIAnalytics.Onair onair, String Brand, String login, String userid, int totmedia) {
		return RTIAnalytics.createScreenProperties(sezione, sottosezione, titolo, tipologia, refresh, contentId, url, "", "", nomedia, onair, Brand, NO_LOGGATO, "nd", totmedia);
	}

	/**
	 * Takes a snapshot of the current field values into screenProperties; it must run before
	 * screen().
	 */
	public RTIAnalyticsBuilder create() {
		screenProperties = createScreenProperties(sezione, sottosezione, titolo, tipologia, refresh, contentId, url,"","", noMedia, onair, brand, NO_LOGGATO, "nd", totMedia);
		return this;
	}
	
// control Sessions
    public static synchronized void setStartContext (Context context){
    	
    	// Called from every activity's onStart; the context must be an Activity because of the
    	// cast below. Being static synchronized, it shares the class lock with checkSession and
    	// getClose_session, so count changes and open/close checks never interleave.
    	SportmediasetApp.numActivityRunning++;
    	
    	// Example: the first activity starts, the count goes 0 to 1 and the flag is false, so the
    	// session starts and "launch" is sent; a second start goes 1 to 2 with the flag already
    	// true and does nothing.
    	if (!SportmediasetApp.isSessionOpen && SportmediasetApp.numActivityRunning >= 1) {
            // Start the collection session
    		RTIAnalytics.start((Activity)context); 
    		SportmediasetApp.isSessionOpen = true;
    		Map<String, String> mapAnalitycs = new HashMap<String, String>();
    		mapAnalitycs.put("value", "ok");
    		RTIAnalytics.event("launch", mapAnalitycs);
        }
    }
    
    /**
     * Called from every activity's onStop. Example: moving from screen A to B gives B's start 1 to
     * 2, then A's stop 2 to 1, so nothing closes; leaving the app from B gives 1 to 0, which
     * clears the flag and closes the session.
     */
    public static synchronized void checkSession(Activity activity) {
        
    	SportmediasetApp.numActivityRunning--;
    	
        if (SportmediasetApp.numActivityRunning == 0) {
        	SportmediasetApp.isSessionOpen = false;
        	getClose_session(activity);
        }
    }
    
    /**
     * Stops the session, then sends "background"; if stopSession throws, the event is skipped and
     * the exception is only logged.
     */
    public static synchronized void getClose_session(Activity activity){
		try {
            // Stop the collection session
			RTIAnalytics.stopSession(activity);
			sessionOpened = false;
			Map<String, String> mapAnalitycs = new HashMap<String, String>();
			mapAnalitycs.put("value", "ok");
			RTIAnalytics.event("background", mapAnalitycs);
			
		} catch (Exception ex){
			Log.e(SportmediasetConstants.TAG, "{getShinyStat_close_session} ex > " + ex.getMessage(), ex);
		}
     }

	/**
	 * Sends the map from the last create() call, with a null first argument.
	 */
	public void screen() {
		RTIAnalytics.screen(null, screenProperties);
	}
}
