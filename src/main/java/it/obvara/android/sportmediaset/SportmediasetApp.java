/*
 * Application subclass created once per process and exposed through getInstance, holding
 * process-wide state. That state covers version info, the ConfigurationHelper that activities
 * install and restore, current-view fields, and the analytics session counters that
 * RTIAnalyticsBuilder updates. onCreate fills the singleton, reads version data and sets up
 * RTIAnalytics before any activity runs. noInternetDialog shows a notice the user can only dismiss
 * with OK, which can also close the calling activity.
 */
package it.obvara.android.sportmediaset;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import it.obvara.android.sportmediaset.activities.HomeActivity;
import it.obvara.android.sportmediasethd.R;
import it.obvara.commons.configuration.ConfigurationHelper;
import it.mediaset.archetype.rtianalytics.RTIAnalytics;

public class SportmediasetApp extends Application {
	
	public final static String TAG = "Sportmediaset HD";
	
	public final static boolean TEST = false;
	public static final String PATH_TEST = "test/";
	/**
	 * Both URIs hold ${VERSION} and ${PATH_TEST} placeholders; nothing in this class substitutes
	 * them.
	 */
	public static final String CONFIGURATION_URI = "http://app.config.example/app/sportmediaset/android_tab/${VERSION}/${PATH_TEST}sportmediaset_android_tab_config.json";
	private static final String CONFIGURATION_URI_MEDIASET = "http://app.config.example/app/sportmediaset/android_tab/${VERSION}/${PATH_TEST}sportmediaset_android_tab_config.json";
	private final static String CONFIG_FILENAME_MEDIASET = "sportmediaset_android_tab_config.json";
	public static final String DEFAULT_THEME_KEY = "default";
	public static final String MIA_SQUADRA_KEY_LABEL = "label";
	public static final String MIA_SQUADRA_KEY_IMGLOGO = "imglogo";
	public static final String MIA_SQUADRA_KEY_INDEX = "index";
	public static final String MIA_SQUADRA_PREFERENCES = "mia_squadra_preferences";
	public static final String CACHE_LIST_LANCIO_FLASH = "listLancioFlash";
	public static final String CACHE_LIST_LANCIO_ELENCO = "listLancioElenco";	
	
	public static String VersionName = "";
	public static int 	 VersionCode = 0;

	/**
	 * Set only in onCreate, so getInstance returns null before the application has been created.
	 */
	private static SportmediasetApp instance = null;
	private ConfigurationHelper configuration; 
	
	/**
	 * onCreate copies this into classCurrent as its starting value.
	 */
	public static final Class CLASS_INITIAL = HomeActivity.class;
	public Class classCurrent		= null;
	
	public float 		diffTextSize			= 0;
	public float 		detailTextSize			= 3;
	public String 		shinyStatCurrentView	= "Home";
	public String 		miasquadra				= null;
	public String		currentClip				= null;
	public String 		link_lancio				= null;

	// Running activity count used by analytics to control session open/close
	public static boolean isSessionOpen 	= false;
	/**
	 * Only RTIAnalyticsBuilder's class-synchronized methods change these: setStartContext raises
	 * the count, checkSession lowers it, and the session flag clears when the count reaches zero.
	 */
	public static int 	  numActivityRunning = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// Any exception is logged and the later steps are skipped, so a failure reading package
		// info leaves VersionName "" and VersionCode 0 and also skips RTIAnalytics.setup.
		try {
	
			instance = this;
			instance.classCurrent = CLASS_INITIAL;
		
			VersionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0 ).versionName;
			VersionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0 ).versionCode;
			
			RTIAnalytics.setup(this);
			
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}
	
	public static SportmediasetApp getInstance() {
	      return instance;
	}

	/**
	 * Configuration stays null until something calls this; BaseActivity calls it with the copy
	 * saved in an activity's instance state.
	 */
	public void setConfiguration(ConfigurationHelper configuration) {
		this.configuration = configuration;
	}
	
	public ConfigurationHelper getConfiguration() {
		return configuration;
	}
	
	/**
	 * The dialog can't be dismissed with back or an outside tap; OK cancels it and finishes the
	 * given activity when one is passed. The message is a centered TextView with 10-pixel padding,
	 * and any exception while building or showing it is logged, so no dialog appears.
	 */
	public void noInternetDialog(final Context context, final Activity activity) { 					
        try {
        	Resources res = getResources();
        	        	
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setPositiveButton(res.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (activity != null) {
                        	activity.finish();
                        }
                    }
                });
            
            TextView message = new TextView(this);            
            message.setGravity(Gravity.CENTER_HORIZONTAL);
            message.setText(res.getString(R.string.nointernet));
            message.setPadding(10, 10, 10, 10);            
            builder.setView(message);            
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);            
        }    
    }
}
