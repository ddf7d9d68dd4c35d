/*
 * Acts as a process-wide analytics facade with all state in static fields. setup stores fixed
 * labels, builds a list of tracking providers whose configuration checks pass, configures each
 * one, and restores the persisted opt-out flag. After that, session, identity, event and screen
 * calls go to every provider in the list, and identity, event and screen are skipped while opt-out
 * is active. Screen properties are normalised by mergeProperties, which also resolves the follow
 * on-air state against the last concrete one. bigData serialises an event with app, device and
 * library context into JSON, appends it to the shared static queue and starts RTIService. setup
 * must run before bigData and the opt-out toggles, because they use the context, provider list and
 * preferences it creates.
 */
package it.mediaset.archetype.rtianalytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import it.mediaset.archetype.rtianalytics.trackingHelpers.Provider;
import it.mediaset.archetype.rtianalytics.trackingHelpers.ProviderFlurry;
import it.mediaset.archetype.rtianalytics.trackingHelpers.ProviderShinyStat;
import it.mediaset.archetype.rtianalytics.trackingHelpers.ProviderWebTrekk;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single-constant enum used only as a holder: every member is static, so callers use the class
 * name, and the constructor just logs the version once when the class is first initialised.
 */
public enum RTIAnalytics {

	INSTANCE;
	
	private static final String SDK_VERSION = "1.6.0";
	private static final String TAG = "RTIAnalytics";

	/**
	 * Context from the first successful setup call; bigData and bigDataJson use it for package
	 * info, the device ID and starting the service.
	 */
	private static Context mcontext;

	private static String editore;
	private static String piattaforma;
	private static String aggregato;
	private static String brand;

	private static List <Provider> providers;
	
	/**
	 * Mirrors the optmode preference; identity, event and screen do nothing while it is true,
	 * whereas start, stopSession, bigData and clientIds do not check it.
	 */
	private static boolean opt_out_mode = false; 
	private static SharedPreferences sharedPref;
	
	/**
	 * Entries are matched case-insensitively against either an event name or the form name:value;
	 * see isEventBlacklisted.
	 */
	private static ArrayList<String> eventsBlacklist = new ArrayList<String>();  
	
	/**
	 * Set only at the very end of setup, so a setup that returns early on a missing label runs
	 * again on the next call.
	 */
	private static  boolean _setup = false;
	/**
	 * Last concrete onair value seen by screen; mergeProperties substitutes it when a later screen
	 * passes onair=follow.
	 */
	private static  String lastonair = null;
	private static String locale;

	/**
	 * Holds serialised bigData payloads as strings; bigData appends while holding this object's
	 * monitor.
	 */
	public static Queue<String> queue = new LinkedList<String>();

	
	public enum Refresh
	{
		norefresh,
		refreshceawe
	}

	public enum Onair
	{
		online,
		offline,
		next,
		follow
	}

	RTIAnalytics() {
		Log.v(TAG, "Version " + SDK_VERSION);
	}

	/**
	 * Initialize the RTIAnalytics lib
	 *
	 * */
	
	@SuppressWarnings("static-access")
	public static void setup(Context context)
	{
		// A call after a completed setup is ignored, keeping the first context and provider list.
		if (!_setup)
		{
			mcontext = context;

			editore = "samplemedia";
			
			Log.v("ANALYTICS GLOBAL VALUES","Editore:  "+ editore);

			// An empty label aborts setup before providers is created, so providers stays null and
			// start, stopSession, identity, event and screen then skip silently.
			if (editore == null || editore.isEmpty())
			{
				Log.e(TAG, "setup() missing \"rti.analytics.editore\" in RTIConfig.configuration");
				return;
			}

			piattaforma = "app";
			
			Log.v("ANALYTICS GLOBAL VALUES","Piattaforma:  "+ piattaforma);

			if (piattaforma == null || piattaforma.isEmpty())
			{
				Log.e(TAG, "setup() missing \"rti.analytics.piattaforma\" in RTIConfig.configuration");
				return;
			}

			aggregato = "aggregato samplenews";
			
			Log.v("ANALYTICS GLOBAL VALUES","Aggregato:  "+ aggregato);
			
			if (aggregato == null || aggregato.isEmpty())
			{
				Log.e(TAG, "setup() missing \"rti.analytics.aggregato\" in RTIConfig.configuration");
				return;
			}
			
			
			brand = "samplesport";
			
			Log.v("ANALYTICS GLOBAL VALUES","Brand:  "+ brand);
			
			
			if (brand == null || brand.isEmpty())
			{
				Log.e(TAG, "setup() missing \"rti.analytics.brand\" in RTIConfig.configuration");
				return;
			}
			

			
			// Three-letter country code of the current configuration locale, sent as loc in each
			// bigData payload.
			locale = context.getResources().getConfiguration().locale.getISO3Country();
			//create providers array
			providers = new ArrayList<Provider>();
			
			//add and setup modules to list

			if(checkShinyStat())
			{
				providers.add(new ProviderShinyStat());
			}

			if(checkFlurry())
			{
				providers.add(new ProviderFlurry());			
			}

			if(checkWebTrekk())
			{
				providers.add(new ProviderWebTrekk());			
			}
	

			// Providers are configured only after the list is complete, each with the same
			// context.
			for(Provider provider : providers)
			{
				provider.setup(context);
			}

			//setup opt_out mode
			sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			// Either branch below also rewrites the preference and forwards the state to each
			// provider, so providers start in the mode last saved.
			opt_out_mode = sharedPref.getBoolean("optmode",false);
			if(opt_out_mode) activateOptOutMode();
			else deactivateOptOutMode();
			
			Log.v(TAG,"OPTOUT MODE IS SET TO " + opt_out_mode);
			
			_setup = true;
		}
	}

	
	/**
	 * Returns true only when both the app and the user values are non-empty; both are literals
	 * here.
	 */
	private static boolean checkShinyStat()
	{
		String shinyStatApp = "samplesport";
		String shinyStatUser = "samplesport";
	
		if (shinyStatApp == null || shinyStatApp.isEmpty())
		{
				Log.e(TAG, "setup() missing \"shinystat.app\" in RTIConfig.configuration");
				return false;
		
		}
	
		if (shinyStatUser == null || shinyStatUser.isEmpty())
		{
				Log.e(TAG, "setup() missing \"shinystat.user\" in RTIConfig.configuration");
				return false;		
		
		}
	
		return true;
	}
	
	/**
	 * Returns false when the key is null or empty, which keeps this provider out of the list.
	 */
	private static boolean checkFlurry()
	{
		//check if is properly configured or not
		String flurryKey = "";

		if (flurryKey == null || flurryKey.isEmpty())
		{
				Log.e(TAG, "setup() missing \"flurry.key\" in RTIConfig.configuration");
				return false;
		}
		
		return true;
	}

	/**
	 * Requires both a non-empty track ID and a non-empty URL before the provider is added.
	 */
	private static boolean checkWebTrekk()
	{
		String trackId = "WEBTREKK_TRACK_ID";
		String url = "http://tracking.example";
	
		if (trackId == null || trackId.isEmpty())
		{
				Log.e(TAG, "setup() missing \"webtrekk.id\" in RTIConfig.configuration");
				return false;
		
		}
	
		if (url == null || url.isEmpty())
		{
				Log.e(TAG, "setup() missing \"webtrekk.url\" in RTIConfig.configuration");
				return false;
		
		}
	
		return true;
	}
	
	/**
	 * Open or resched an existing session
	 * 
	 * @param activity - The parent activity to hook the session to
	 * 
	 * */
	
	public static void start(Activity activity)
	{
		// Before setup, or after a setup that returned early, providers is null and nothing runs,
		// not even the log line.
		if(providers != null)
		{
			for(Provider provider : providers)
			{
				provider.startSession(activity); 
			}
			Log.v("SESSION","Session Started");
		}
	}

	/**
	 * Close the session
	 * 
	 * @param activity - The parent activity to hook the session to
	 * 
	 * */
	
	public static void stopSession(Activity activity)
	{
		if(providers != null)
		{
			for(Provider provider : providers)
			{
				provider.stopSession(activity);
			}
			Log.v("SESSION","Session Stopped");
		}
	}

	/**
	 * Set a new unique Identifier for the user
	 * 
	 * @param userId - User login 
	 * 
	 * */
	
	public static void identity(String userId)	{
		// The two-argument overload repeats this opt-out test, so this check only avoids the call.
		if(!opt_out_mode) {
			identity(userId,null); 
		}
	}
	
	/**
	 * tracking event "identity". This may take two params , name first string param
	 * is a unique identifier of the user and the second is a map of traits 
	 * you may have.
	 *
	 * */
	
	public static void identity(String userId, Map<String, String> traits) {
		// A null or empty userId is dropped instead of forwarded; traits may be null and is passed
		// through as given.
		if(!opt_out_mode && userId != null && !userId.isEmpty() && providers != null) {
			for(Provider provider : providers) {
				provider.identity(userId, traits);
			}
		}
	}

	

	/**
	 * Track an event
	 * 
	 * @param eventName - Event name
	 * 
	 * */
	
	public static void event(String eventName) {
		// This form never matches the blacklist, because isEventBlacklisted returns false when
		// properties is null; the overload then runs the same check again.
		if(!opt_out_mode && !isEventBlacklisted(eventName,null)) { event(eventName,null); }
	}

	/**
	 * Track an event with specified parameters
	 *
	 * It is possible to specify a list of dimensions
	 * 
	 * @param eventName  - Event name
	 * @param properties - List of dimensions
	 * 
	 * */
	
	public static void event(String eventName, Map<String,String> properties) {
		if(!opt_out_mode && !isEventBlacklisted(eventName,properties)) {
			if(eventName != null && !eventName.isEmpty() && providers != null) {
				for(Provider provider : providers) {
					provider.sendEvent(eventName, properties);
				}
			}
		}
	}
	
	
	/**
	 * Returns true when an entry equals the event name or eventName:value, ignoring case; for
	 * example event play with value video matches an entry PLAY:VIDEO or play. It returns false,
	 * logging an error, when properties or its value key is missing, and stops at the first null
	 * entry, so entries after a null are not checked.
	 */
	private static boolean isEventBlacklisted(String eventName, Map<String,String> properties)	{
		if(eventName != null && !eventName.isEmpty() && providers != null) {
			String value;
			if (properties == null) {
				Log.e("RTIAnalytics","Value is missing");
				return false;
			} 
			value = properties.get("value");
			if (value == null || eventsBlacklist == null) {
				Log.e("RTIAnalytics","Value or BlackList missing");
				return false;
			} 
			for ( String compare: eventsBlacklist) {
				if (compare == null) {
					return false;
				}
				if (value != null || !value.isEmpty()) {
					String result = eventName+":"+value;
					if (eventName.equalsIgnoreCase(compare) || result.equalsIgnoreCase(compare)) {
						Log.v("isEventBlacklisted EV-V","true");
						return true;
					} 
				}
				else {
					if (eventName.equalsIgnoreCase(compare)) {
						Log.v("isEventBlacklisted EV","true");
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Track a screen view event
	 * 
	 * @param screenTitle - Title of the view 
	 * 
	 * */
	
	public static void screen(String screenTitle) { 
		if(!opt_out_mode) { screen(screenTitle,null); }
	}

	/**
	 * Track a view with specified parameters
	 *
	 * It is possible to specify a list of dimensions
	 * 
	 * @param screenTitle - Title of the view
	 * 
	 * */
	
	public static void screen(String screenTitle, Map<String,String> properties) {
		if(!opt_out_mode && providers != null) {
			// A concrete onair replaces lastonair, follow keeps the previous one, and a map
			// without onair clears it; a null map leaves it untouched. This runs before
			// mergeProperties so follow resolves to the value from an earlier screen.
			if(properties != null) {
				if(properties.get("onair") != null){
					if(!properties.get("onair").equalsIgnoreCase("follow")){
						lastonair = properties.get("onair");
					}
				} else lastonair = null;
			}
			
			// mergeProperties mutates and returns the caller's map itself, and it runs once per
			// provider on that same map; after the first pass there is nothing left for it to
			// change.
			for(Provider provider : providers) { 
				provider.sendView(screenTitle, mergeProperties(properties)); 
			}
		}
	}
	
	/**
	 * Merge the properties, do not touch.
	 * 
	 * 
	 * */

	public static Map<String,String> mergeProperties(Map<String,String> properties) {

		// Null in gives null out, so providers receive null for a screen without properties.
		if(properties == null) {
			return null;
		}
		
		  // Renames a capitalised key to lower case only when the lowercase key is absent; if both
		  // exist, both are kept. Example: {Login=a} becomes {login=a}.
		  if(properties.containsKey("Login")&&!properties.containsKey("login")) {
		  String temp = properties.get("Login"); properties.remove("Login");
		  properties.put("login", temp); }
		  if(properties.containsKey("UserId")&&!properties.containsKey("userid")) {
		  String temp = properties.get("UserId"); properties.remove("UserId");
		  properties.put("userid", temp); }
		 
		
		// Replaces follow with the last concrete value recorded by screen, which may itself be
		// null.
		if(properties != null && properties.get("onair") != null && properties.get("onair").equalsIgnoreCase("follow")) {
		    properties.remove("onair"); 
		    properties.put("onair", lastonair); 
		}
		// These keys are removed only when present with an empty value; null values and all other
		// keys stay. Example: {titolo="", url=null} loses titolo but keeps url.
		String key[] = {"userid", "contentId", "sezione", "sottosezione", "titolo", "url"};
		ArrayList<String> keys = new ArrayList<String>(Arrays.asList(key));
		for(String k : keys) {
			if(properties.get(k) != null && properties.get(k).isEmpty()) properties.remove(k);
		}
		
		return properties;
	}
	
	public static Map<String,String> createScreenProperties( String sezione, String sottosezione, String titolo, String tipologia, 
	Refresh refresh, String contentId,  String url, String programma, String puntata, Double nomedia, Onair onair,String Brand)
	{
		
	return createScreenProperties( sezione,  sottosezione,  titolo,  tipologia, 
	refresh,  contentId,   url,  programma,  puntata,  nomedia,  onair, Brand,null,null);
	}
	
	
	public static Map<String,String> createScreenProperties( String sezione, String sottosezione, String titolo, String tipologia, 
	Refresh refresh, String contentId,  String url, String programma, String puntata, Double nomedia, Onair onair,String Brand,String login,String userid)
	{
		// nomedia must be non-null because it is unboxed with intValue, which truncates, so 2.9
		// becomes 2; totmedia is fixed at 0.
		return createScreenProperties( sezione,  sottosezione,  titolo,  tipologia, 
	refresh,  contentId,   url,  programma,  puntata,  nomedia.intValue(),  onair, Brand,login,userid,0 );
	}

	public static Map<String,String> createScreenProperties( String sezione, String sottosezione, String titolo, String tipologia, 
	Refresh refresh, String contentId,  String url, String programma, String puntata, int nomedia, Onair onair,String Brand,String login,String userid,int totmedia)
	{
		
				// Every key is put even when its value is null, and a null refresh or onair leaves
				// that entry null, so only empty strings are later removed by mergeProperties.
				Map<String, String> properties = new HashMap<String, String>();
				String ref = null;
				String on = null;
				properties.put("sezione", sezione);
				properties.put("sottosezione", sottosezione);
				properties.put("titolo", titolo);
				properties.put("tipologia", tipologia);
				if(refresh == Refresh.norefresh) {
					ref = "no-refresh";
				} else if (refresh == Refresh.refreshceawe) {
					ref = "refresh ce-awe";
				} 
				properties.put("refresh", ref);
				properties.put("contentId", contentId);
				properties.put("url", url);
				properties.put("programma", programma);
				properties.put("puntata", puntata);
				properties.put("nomedia", String.valueOf(nomedia));
				properties.put("totmedia", String.valueOf(totmedia));
				if(onair == Onair.next) {
					on = "next";
				} else if (onair == Onair.offline) {
					on = "offline"; 
				} else if (onair == Onair.online){
					on = "online";
				} else if (onair == Onair.follow) {
					on = "follow";
				}
				properties.put("onair", on);
				properties.put("brand", Brand);	
				properties.put("login", login);	
				properties.put("userid", userid);	
				
				
				return properties;
	}

	/**
	 * Activates the OPTOUT mode: tracking calls are ignored from now on
	 * and the setting is persisted in the shared preferences
	 * 
	 *
	 * */

	public static void activateOptOutMode()	{
		// Providers are told first, then the flag is saved with a synchronous commit and only then
		// set in memory; providers and sharedPref must already exist, so setup has to have created
		// them.
		for(Provider provider : providers) 
		{
			provider.activateOptOutMode();
		}
		SharedPreferences.Editor edit = sharedPref.edit();
		edit.putBoolean("optmode",true);
		edit.commit(); 
		opt_out_mode = true;
		Log.v(TAG,"OPTOUT MODE IS SET TO " + opt_out_mode);
		
	}
	
	/**
	 * Use this method if you want to deactivate the OPTOUT mode and 
	 * to record any event back to normal
	 * 
	 *
	 * */
	
	public static void deactivateOptOutMode()	{
		// Same order as activation; setup calls one of the two toggles on each run, so the stored
		// value is rewritten every time.
		for(Provider provider : providers) {
			provider.deactivateOptOutMode();
		}
		SharedPreferences.Editor edit = sharedPref.edit();
		edit.putBoolean("optmode",false);
		edit.commit();
		opt_out_mode = false;
		Log.v(TAG,"OPTOUT MODE IS SET TO " + opt_out_mode);
	}

	
	/**
	 * This method will return if the OPTOUT mode is active or not
	 * 
	 
	 * */
	 
	public static boolean isActiveOptOutMode() {
	return opt_out_mode;
	}
	

	/**
	 * The payload is queued before the service start, so it stays queued even when startService
	 * throws SecurityException; in that case the final log line is skipped.
	 */
	public static void bigData(String event, Map<String, String> properties)	{
		JSONObject obj = bigDataJson(event, properties);	
		synchronized (queue) { queue.add(obj.toString()); }
		try {
		Intent intent = new Intent(mcontext, RTIService.class);
		mcontext.startService(intent); 
		} catch (SecurityException s) {
			Log.e(TAG,"Security Exception occured");
			return;
		}
		Log.v(TAG,"Method BIG DATA: "+ obj.toString());
	}
	
	/**
	 * Builds {e, p, c, id, v, sentAt}, where c nests app (a), device (d), loc and library (lib)
	 * data. Each property key and value is copied with toString, so properties must be non-null
	 * and hold no null keys or values. A JSONException returns the object filled up to that point.
	 */
	private static JSONObject bigDataJson(String event, Map<String, String> properties)	{
		
		 PackageInfo pInfo= null;
		try {
			pInfo = mcontext.getPackageManager().getPackageInfo(mcontext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = pInfo.versionName;
		int verCode = pInfo.versionCode;
		
	    JSONObject last = new JSONObject();
	    try {
	        last.put("e", event);

	        JSONObject p = new JSONObject();
	        Iterator<?> iter = properties.entrySet().iterator(); 
	        while(iter.hasNext()) {
	           Map.Entry mEntry = (Map.Entry) iter.next(); 
	            p.put(mEntry.getKey().toString(), mEntry.getValue().toString()); 
	        }
	        last.put("p", p);

	        JSONObject c = new JSONObject();

	        JSONObject a = new JSONObject();
	        a.put("n",mcontext.getApplicationContext().getPackageName());
	        a.put("v",version);
	        // Joins version name and version code, so name 2.3 and code 45 give 2.3.45.
	        a.put("b",version + "." + String.valueOf(verCode));
	        c.put("a", a);

	        JSONObject d = new JSONObject();
	        d.put("id",Settings.Secure.getString(mcontext.getContentResolver(),Settings.Secure.ANDROID_ID));
	        d.put("m",Build.MODEL);
			// Uses BRAND plus MODEL when Devices returns no marketing name.
			String chosen_marketing = Devices.getDeviceName();
	        if (chosen_marketing == null) {
				d.put("n",Build.BRAND + " " + Build.MODEL);
			} else {
				d.put("n",chosen_marketing);
			}
	        d.put("o",getOsName());
	        d.put("ov",Build.VERSION.RELEASE);
	        c.put("d", d);

	        c.put("loc", locale);
	        
	        JSONObject lib = new JSONObject();
	        lib.put("n","rti-analytics-android");
	        lib.put("v",version());
	        c.put("lib", lib);

	        last.put("c", c);
	        // A fresh random UUID on each call identifies the payload.
	        last.put("id",UUID.randomUUID());

	        last.put("v", "1.0.0");

	        // Formats the current time in the default zone with milliseconds and a numeric offset
	        // such as +0100.
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ",Locale.ENGLISH);
	        Calendar calendar = Calendar.getInstance();
	        sdf.setTimeZone(calendar.getTimeZone());

	        last.put("sentAt",sdf.format(calendar.getTime()));

	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
	    
	    return last;
	}

	/**
	 * Scans the VERSION_CODES constants by reflection and returns the name of the first one whose
	 * value equals SDK_INT, or null when none does. The object passed to getInt is ignored for
	 * static fields; a field that cannot be read keeps -1 and never matches.
	 */
	private static String getOsName() {
	    final Field[] fields = Build.VERSION_CODES.class.getFields();
	    for (final Field field : fields) {
	        String fieldName = field.getName();
	        int fieldValue = -1;
	        try {
	            fieldValue = field.getInt(new Object());
	        } catch (IllegalArgumentException e) {
	            e.printStackTrace();
	        } catch (IllegalAccessException e) {
	            e.printStackTrace();
	        } catch (NullPointerException e) {
	            e.printStackTrace();
	        }
	        if (fieldValue == Build.VERSION.SDK_INT) {
	            return fieldName;
	        }
	    }
	    return null;
	}

	public static String getEditore() {
		return editore;
	}


	public static String getPiattaforma() {
		return piattaforma;
	}


	public static String getAggregato() {
		return aggregato;
	}


	public static String getBrand() {
		return brand;
	}
	
	/**
	 * Keys are each provider's simple class name in lower case, so ProviderShinyStat gives
	 * providershinystat; two providers of the same class would share one entry.
	 */
	public static Map<String, String> clientIds() {
		Map<String, String> clientIds = new HashMap<String, String>();
		if(providers != null) {
			for(Provider provider : providers) {
				String clientId = provider.clientIds();
				String traker = provider.getClass().getSimpleName().toLowerCase();
				clientIds.put(traker, clientId);
			}
		}
		return clientIds;
	}
	
	public static String version() { return SDK_VERSION; }

}
