/*
 * Static analytics engine that keeps session state in a local database and in persisted flags read
 * through Utils, and sends hits through WebHelper. start checks or creates the tables and
 * normalises the caller's map: it adds app-name suffixes, an endpoint prefix, the device GUID and
 * a fresh random session id. It stores these as system rows and sends a first-install hit when
 * checkDB found tables missing. It then opens the session and starts a repeating timer that pushes
 * stored data while online. viewPage and logEvent do nothing unless the started flag is set, and
 * stop clears that flag. Each view sends the previous view, category and page, which begin as
 * "START".
 */
package it.shiny.appAnalytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AppAnalytics {

    /**
     * Shared by all methods and replaced with a new DbHelper by most of them; viewPage reuses it
     * when one already exists.
     */
    private static DbHelper _dbHelper;
    private static final String defaultURL = "http://app.shinystat.com/cgi-bin/";
    private static final String defaultScript = "shinystatm.cgi";
    private static final String debugURL = "http://app.debug.shinystat.com/cgi-bin/";
    private static final String debugScript = "appc.cgi";
    private static long DELTA = 40000;
    private static long EPSILON = 500;

    /**
     * Printed in the banners and stored as "LV" on a first run.
     */
    private static String RELEASE = "3.0.3-beta";

    /**
     * START and STOP name the system rows that hold the start and stop times in epoch
     * milliseconds.
     */
    private static String START ="STARTTS";
    private static String STOP = "STOPTS";
    private static String LAST = "LASTCHECK";

    /**
     * timerWeb is created once per process by startSwapThread; nothing in this class cancels or
     * clears it.
     */
    private static Timer timerTimeout = null;
    private static Timer timerWeb     = null;

    private static int TIMEOUTINTERVAL = 20000;
    /**
     * Period of the swap timer in milliseconds, so stored data is pushed every 100 seconds.
     */
    private static int SWAPINTERVAL    = 100000;

    /**
     * Set by checkDB when the database or any table had to be created; start consumes it and
     * resets it.
     */
    private static boolean firstRun= false;

    /**
     * Shared between start and startSession: start stores the session id here and may replace the
     * map wholesale on a first run, and startSession merges the extended user map into it.
     */
    private static HashMap<String, String> _params = new HashMap<String, String>();

    private static boolean _bIsEngineStarted = false;

    private static void doSwapDB(final Context ctx) {

        // Stored data is sent only when the network is available and WebHelper is not in offline
        // mode; otherwise this tick just logs.
        if (!(Utils.isNwAvailable(ctx) && !WebHelper.isOFFLN(ctx))) {
            Log.d("swapDB: ", "offline mode: no swapping");
        } else {
            Log.d("swapDB: ", "start swapping DB");
            WebHelper.sendStoredData(ctx);
            Log.d("swapDB: ", "end swapping DB");
        }
    }

    private static void startSwapThread(final Context ctx) {

        // reduce contentions on DB...
        if ( timerWeb == null ) {

            Log.d("Swap thread", "STARTING SWAP THREAD");

            timerWeb = new Timer();
            // Fixed rate with zero delay: the first push runs at once on the timer's own thread,
            // then every SWAPINTERVAL ms. The Context captured on the first call is the one reused
            // forever. Later calls only log, so repeated starts never add timers.
            timerWeb.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    doSwapDB(ctx);
                }
            }, 0, SWAPINTERVAL);

        } else {
            Log.d("Swap thread", "TIMER IS ALREADY RUNNING");
        }

    }

    /******************************
     * PUBLIC METHODS 	      * 
     ******************************/
    // Engine methods:

    // start
    public static void start(Context ctx, String USER, String APP, String GUID)
    {
        // Every start overload funnels into start(ctx, map, true). AGE, SEX and GEO are put only
        // when non-null, so absent values stay absent keys.
        start(ctx, USER,  APP, GUID, null,null, null);

    }

    public static void start(Context ctx, String USER,  String APP, String GUID, String AGE, String SEX, String GEO)
    {
        HashMap<String, String> userMap = new HashMap<String, String>();
        userMap.put("USER", USER);
        userMap.put("APP", APP);
        userMap.put("GUID", GUID);
        if (AGE!=null) userMap.put("AGE", AGE);
        if (SEX!=null) userMap.put("SEX", SEX);
        if (GEO!=null) userMap.put("GEO", GEO);

        start(ctx, userMap);
    }

    public static void start(Context ctx, HashMap<String, String> userMap) {

        start(ctx, userMap, true);

    }

    /**
     * On a new database it creates all three tables. On an existing one it recreates only the
     * missing tables. Either case sets firstRun. start keeps using the same helper after the close
     * at the end.
     */
    private static void checkDB(Context ctx) {


        String TAG = "checkDB";
        // create or open the DataBase;
        _dbHelper = new DbHelper(ctx);


        if(!_dbHelper.existDB()) {
            // first run!, let's create db structure
            _dbHelper.initSystemTable();
            _dbHelper.initLogTable();
            _dbHelper.initWebTable();
            Log.d(TAG, " FIRST RUN");

            firstRun = true;

        } else {

            Log.d(TAG, " NOT THE FIRST RUN");

            // let's be sure that all the tables exist!

            if(!_dbHelper.existSystemTable()) {
                // create the table!!!
                _dbHelper.initSystemTable();
                Log.w(TAG, " Something went wrong: Recreating System table");
                firstRun = true;
            }
            if(!_dbHelper.existLogTable()) {
                // create the table!!!
                _dbHelper.initLogTable();
                Log.w(TAG, " Something went wrong: Recreating Data table");
                firstRun = true;
            }
            if(!_dbHelper.existWebTable()) {
                // create the table!!!
                _dbHelper.initWebTable();
                Log.w(TAG, " Something went wrong: Recreating Data table");
                firstRun = true;
            }

        }

        // close the db
        _dbHelper.close();

    }

    public static void startSession(Context ctx, HashMap<String, String> userMap) {

        String TAG = "startSession";

        HashMap<String, String> hMap = new HashMap<String, String>();

        _dbHelper = new DbHelper(ctx);

        // Utils.extendedHmap returns null when required values are missing; the session is then
        // never opened, a toast is shown and the process exits after 10000 ms.
        if( Utils.extendedHmap(userMap) == null )
        {
            Log.e("onStart: ", "Syntax error, missing params");
            Toast.makeText(ctx, "Syntax error, missing params",Toast.LENGTH_SHORT).show();

            // The wait runs off the caller's thread, so the message shows before the app ends.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    System.exit(-1);
                }
            }).start();
            return;
        }
        else
        {
            _params.putAll(Utils.extendedHmap(userMap));
        }

        // adding session identifier!
        _params.put("SESSION", _dbHelper.getSystemValue("SESSION"));
        hMap.putAll(_params);
        // Later putAll calls win, so system info overrides any same-named user or session key.
        hMap.putAll(Utils.sysInfo(ctx));


        // Detecting First Daily/Weekly/Monthly 4 app

        String[] uniques = {"day", "week", "month"};

        // Day, week and month are checked independently: a failure on one is logged and the others
        // are still tried. A first hit adds FD, FW or FM as "1"; otherwise the key is absent.
        for(String u : uniques)
        {
            try
            {
                if( Utils.isFirstHit(ctx, u))
                {
                    Log.d(TAG, "first "+ u +"ly HIT, updating DB");
                    // updating the DB
                    Utils.setFirstHit(ctx, u);
                    // updating params
                    if (u.equals("day"))   hMap.put("FD", "1");
                    else if (u.equals("week")) hMap.put("FW", "1");
                    else hMap.put("FM", "1"); // month;
                }
                else
                {
                    Log.d(TAG, "Sorry, NOT THE first "+ u +"ly HIT");
                }
            }
            catch(Exception e)
            {
                Log.d(TAG, "attempt failed "+ e.toString());
            }
        }

        // Detecting Crash
        if( !Utils.isCleanExit(ctx))
        {
            hMap.put("CRASH", _dbHelper.getSystemValue("CRASH"));
            Utils.setEngineStart(ctx, false);
        }

        // Detecting previously opened session
        if( Utils.isEngineStarted(ctx))
        {
            Log.e(TAG, "session is already open, RESETTING sessionID");
        }
        else
        {
            Utils.setEngineStart(ctx, true);
        }
        WebHelper.openSession(hMap, ctx);

        // set crash boolean to true
        Utils.setCrash(ctx, true);
        // close db;
        _dbHelper.close();
    }

    public static void start(Context ctx, HashMap<String, String> inputMap, boolean isThread) {

        String TAG          = "start";
        // work on a copy, the caller's map is left untouched
        HashMap<String, String> userMap = new HashMap<String, String>();
        userMap.putAll(inputMap);
        String outMsg       = "Android Platform";
        String Prefix       = "Device in use: ";
        String UUID         = "";
        String ANDROIDSUFFIX = "-android";
        String TABSUFFIX    = "-tab";
        boolean isTablet    = false;
        boolean debugMode   = false;

        checkDB(ctx);

        // device state check
        try {
            isTablet = Utils.isTabletDevice(ctx);
            outMsg = (isTablet) ? " TABLET" : " SMARTPHONE";
        } catch (Exception e1) {
            Log.d(TAG, "isTabletDevice: ERROR");
        }

        // check if we are in debug mode:
        if(userMap.containsKey("DEBUG"))
        {
            // "TRUE" in any case or "1" enables debug and stores a DEBUG row. Any other value
            // leaves debug off but keeps an old row; only a missing key removes it.
            String DEBUGVALUE = userMap.get("DEBUG").toString();
            if( DEBUGVALUE.equalsIgnoreCase("TRUE") || DEBUGVALUE.equalsIgnoreCase("1"))
            {
                debugMode = true;
                _dbHelper.insertSystemRow("DEBUG", "1");
            }
        }
        else
        {
            debugMode = false;
            Log.d(TAG, "OPTIONAL - removing dirty debug status");
            _dbHelper.removeSystemRow("DEBUG");
        }

        Log.i(TAG, "=====================================================================");
        Log.i(TAG, "Shinystat AppAnalytics Android Async library - rel. " + RELEASE);
        Log.i(TAG, "Copyright (c) 2013 by ShinyStat");
        Log.i(TAG, "support@vendor.example\n");
        Log.i(TAG, "");
        Log.i(TAG, Prefix+outMsg);

        if( debugMode ) {
            Log.i(TAG, "DEBUG MODE ACTIVE");
        }
        Log.i(TAG, "=====================================================================");


        // look for Nasty App Name
        if(userMap.containsKey("APP"))
        {
            Log.i(TAG, "a \"APP\" tag has been specified, checking suffix:");

            // Set Default App Suffix, detect device type, check APP name
            String APPNAME = userMap.get("APP").toString();

            // Suffixes are found with contains, so "news" becomes "news-android", and on a tablet
            // "news-android-tab"; a name already holding a suffix is left as it is.
            if(APPNAME.contains(ANDROIDSUFFIX))
            {
                Log.i(TAG, "The suffix \""+ANDROIDSUFFIX+"\" has been found, Going on...");
            }
            else
            {
                Log.i(TAG, "\""+ANDROIDSUFFIX+"\"not found, Appending...");
                userMap.remove("APP");
                APPNAME += ANDROIDSUFFIX;
                userMap.put("APP", APPNAME);

            }
            if(isTablet)
            {
                Log.i(TAG, "This is a tablet, let's tell it to the system");
                APPNAME = userMap.get("APP").toString();
                if(APPNAME.contains(TABSUFFIX))
                {
                    Log.i(TAG, "The suffix \""+TABSUFFIX+"\" has been found, Going on...");
                }
                else
                {
                    userMap.remove("APP");
                    APPNAME +="-tab";
                    userMap.put("APP", APPNAME);

                }
            }
        }
        else
        {
            Log.e(TAG, "APPNAME not found");
        }

        // Debug mode overrides any CUSTOMURL or CUSTOMSCRIPT the caller passed.
        if(debugMode)
        {
            Log.i(TAG, "Debug Mode active, using debug URL: \""+debugURL+"\" and debug script: \""+debugScript+"\"");

            userMap.put("CUSTOMURL", debugURL);
            userMap.put("CUSTOMSCRIPT",debugScript);
        }
        else
        {
            // choosing URL
            if(userMap.containsKey("CUSTOMURL"))
            {
                Log.i(TAG, "a \"CUSTOMURL\" has been specified, using URL: \""+ userMap.get("CUSTOMURL")+"\"" );
                //don't touch!
            }
            else
            {
                Log.i(TAG, "no \"CUSTOMURL\" specified, using default URL: \""+defaultURL+"\"");
                userMap.put("CUSTOMURL", defaultURL);
            }

            if(userMap.containsKey("CUSTOMSCRIPT"))
            {
                Log.i(TAG, "a \"CUSTOMSCRIPT\" has been specified, using script: \""+ userMap.get("CUSTOMSCRIPT")+"\"" );
                //don't touch!
            }
            else
            {
                Log.i(TAG, "no \"CUSTOMSCRIPT\" specified, using default script: \""+defaultScript+"\"");
                userMap.put("CUSTOMSCRIPT", defaultScript);
            }
        }

        // The hit prefix is URL + script + "?", for example the default URL followed by
        // "shinystatm.cgi?".
        String prefix  = userMap.get("CUSTOMURL")+userMap.get("CUSTOMSCRIPT")+ "?";
        _dbHelper.insertSystemRow("PREFIX", prefix);

        // retrieving application UUID.
        userMap.put("GUID", Utils.uuid(ctx));
        // Generating Session identifier.
        UUID = Utils.randomUuid();
        // A new random session id is made on each start and stored in _params and in the SESSION
        // row that startSession reads.
        _params.put("SESSION", UUID);
        _dbHelper.insertSystemRow("SESSION", UUID);

        // First Run Management, resetting table, log and first exit
        if(firstRun)
        {
            // cycling userMap to fill System Database
            String[] key = { "USER", "APP", "GUID", "PREFIX"};
            // populating for hit URL

            for( int i=0; i < key.length; i++ ) {
                // Only USER, APP, GUID and PREFIX are copied, and only when present in the map.
                if( userMap.containsKey(key[i]) ) {
                    _dbHelper.insertSystemRow(key[i], userMap.get(key[i]) );
                }
            }

            // This drops the SESSION put above; startSession restores it from the database.
            _params = Utils.defaultHmap(ctx);
            _params.put("OFFLINE", "0");
            _params.put("LV", RELEASE );

            // The first-start hit is sent before the defaults are written as system rows.
            WebHelper.firstStart(_params, ctx);

            for(Map.Entry<String,String> entry : _params.entrySet()) {
                _dbHelper.insertSystemRow(entry.getKey().toString(), entry.getValue().toString());
                Log.d("OnStart", "firstRun: populating DB, "+entry.getKey().toString() +"--"+  entry.getValue().toString() );
            }

            // Later starts in this process skip this block unless checkDB recreates a table again.
            firstRun = false;
        }


        /*
         * SESSION HTTP HIT URL
         *
         * parameter,and user info !
         * remove parameters not needed for the GET method.
         */

        // copying user defined parameters
        HashMap<String, String> hMap = new HashMap<String, String>();
        // Works on a copy enriched with app info, with NEW removed, before it goes to
        // startSession.
        hMap.putAll(userMap);

        // retrieving appInfo (if available)
        Utils.getAppInfo(ctx, hMap);

        if(hMap.containsKey("NEW"))
        {
            hMap.remove("NEW");
        }


        startSession(ctx, hMap);


        _dbHelper.insertSystemRow( START, ""+System.currentTimeMillis());
        _dbHelper.insertSystemRow("lastTS", Long.toString(System.currentTimeMillis()));
        Log.d( START, ""+System.currentTimeMillis());

        // Resetting the previous view, page and category means the first viewPage reports "START"
        // as what came before.
        _dbHelper.insertSystemRow("OV", "START");
        _dbHelper.insertSystemRow("OP", "START");
        _dbHelper.insertSystemRow("OC", "START");

        // close db
        _dbHelper.close();

        // Started only after the session is open, so the first push at delay zero follows it.
        startSwapThread(ctx);
    }

    @SuppressLint("NewApi")
    private static void testDB(Context ctx) {
        // Writes a TEST row and reads it back. If either step fails, the database file is deleted
        // and rebuilt through checkDB. An exception from the delete is only logged.
        boolean isGood = false;
        // init Database Access.
        _dbHelper = new DbHelper(ctx);

        // Test if DB is written
        if(_dbHelper.insertSystemRow("TEST","TEST0"))
        {
            String TESTSTRING = _dbHelper.getSystemValue("TEST");

            if( TESTSTRING != null)
            {
                isGood = true;
            }
        }

        if ( !isGood ) {
            // DELETING AND CREATING DB!
            Log.e("WTF!!!", "REMOVING CORRUPTED DB");

            try {
                ctx.deleteDatabase( _dbHelper.getDatabaseName() );
            } catch( Exception cnfe ) {
                Log.e("WTF!!!", "DB not present");
            }

            checkDB(ctx);
        }

        _dbHelper.close();

    }

    public static void stop(Context ctx, boolean isThread){

        String TAG = "stop";

        // When the engine is already stopped, only a warning is logged, so a second stop changes
        // nothing.
        if( !Utils.isEngineStarted(ctx))
        {
            Log.w(TAG, " Nothing to do: the Shinystat Engine has already been stopped");
        }
        else
        {
            _dbHelper = new DbHelper(ctx);
            _dbHelper.insertLogRow("Event STOP invoked");
            // closing session
            WebHelper.closeSession(ctx);

            // Clean Exit ack, app quit TO SHINY!
            Utils.setCrash(ctx, false);
            // Clearing the crash and started flags after closing the session is what makes the
            // next startSession see a clean exit.
            Utils.setEngineStart(ctx, false);
            _dbHelper.insertSystemRow(STOP, ""+System.currentTimeMillis());
            Log.d(STOP, ""+System.currentTimeMillis());

            // close db
            _dbHelper.close();
        }

    }

    public static void stop(Context ctx) {

        stop(ctx, true);

    }

    public static void logEvent(Context ctx, String EVENT, String VALUE) {

        HashMap<String, String> userMap = new HashMap<String, String>();
        userMap.put("EVENT", EVENT);
        userMap.put("VALUE", VALUE);

        logEvent(ctx, userMap);
    }

    public static void logEvent(Context ctx, HashMap<String, String> hMap) {

        String TAG = "logEvent";

        if(!Utils.isEngineStarted(ctx))
        {
            Log.w(TAG, " Nothing to do: the Shinystat Engine is stopped");
        }
        else
        {
            // The map is forwarded unchanged, and only while the engine is started.
            WebHelper.logEvent(hMap , ctx);
        }

    }

    public static void viewPage(Context ctx, String VIEW, String CAT, String PAG) {


        HashMap<String, String> userMap = new HashMap<String, String>();
        userMap.put("VIEW", VIEW);
        userMap.put("CAT", CAT);
        userMap.put("PAG", PAG);

        viewPage(ctx, userMap);
    }

    public static void viewPage(Context ctx, HashMap<String, String> hMap) {

        String TAG = "viewPage";

        if(!Utils.isEngineStarted(ctx))
        {
            Log.w(TAG, " Nothing to do: the Shinystat Engine is stopped");
        }
        else
        {
            // retrieving parameters to be sent
            // OV	OC	OP	DT
            // In a new process the kept started flag may come before any other call has made the
            // helper; an existing one is used again, as it reopens its database itself.
            if (_dbHelper == null)
                _dbHelper = new DbHelper(ctx);


            // The caller's map is modified: it gains the stored previous values and DT. After
            // viewPage with VIEW "home", the next call sends OV "home".
            hMap.put("OV", _dbHelper.getSystemValue("OV"));
            hMap.put("OC", _dbHelper.getSystemValue("OC"));
            hMap.put("OP", _dbHelper.getSystemValue("OP"));
            hMap.put("DT", Utils.getDT(ctx));

            // starting method
            WebHelper.viewPage(hMap, ctx);

            // VIEW, CAT and PAG from this call are saved as the previous values for the next call.
            _dbHelper.insertSystemRow("OV", hMap.get("VIEW"));
            _dbHelper.insertSystemRow("OC", hMap.get("CAT"));
            _dbHelper.insertSystemRow("OP", hMap.get("PAG"));

        }

    }

    public static void setOffline(Context ctx, boolean isOffline) {
        WebHelper.setOffline(isOffline, ctx);
    }

    // String getters methods
    public static String getSessionID(Context ctx) {
        String sessID = "N.A.";

        // "N.A." is returned while the engine is stopped; getUUID reads its row regardless of that
        // flag.
        if(Utils.isEngineStarted(ctx))
        {
            _dbHelper = new DbHelper(ctx);
            sessID = _dbHelper.getSystemValue("SESSION");
            _dbHelper.close();
        }

        return sessID;
    }

    public static String getAppName(Context ctx) {
        String appName = "N.A.";

        if(Utils.isEngineStarted(ctx))
        {
            _dbHelper = new DbHelper(ctx);
            appName = _dbHelper.getSystemValue("APP");
            _dbHelper.close();
        }

        return appName;
    }

    public static String getUUID(Context ctx) {
        // open DB
        _dbHelper = new DbHelper(ctx);
        // retrieve UUID
        String UUID = _dbHelper.getSystemValue("GUID");
        // close db
        _dbHelper.close();

        return UUID;
    }

    public static void printStructure(Context ctx) {
        String TAG = "copyrightNotice";
        Log.i(TAG, "=====================================================================");
        Log.i(TAG, "Shinystat AppAnalytics Android Async library - rel. " + RELEASE);
        Log.i(TAG, "Copyright (c) 2013 by ShinyStat");
        Log.i(TAG, "support@vendor.example\n");
        Log.i(TAG, "");
        // Both getters replace the shared helper, and the session line shows "N.A." when the
        // engine is stopped.
        Log.i(TAG, "UUID: " + getUUID(ctx));
        Log.i(TAG, "SessID: " + getSessionID(ctx));
        Log.i(TAG, "=====================================================================");
    }



}
