/*
 * Sends views and events to ShinyStat through SS_appAnalytics instances, posting their calls to
 * the main looper. setup stores the configuration in static fields and creates the default
 * instance on the main thread. sendView builds the view, cat and page strings from the properties
 * and sends them through the default instance. When the brand property differs from the app brand,
 * a sub-instance cached in ssubapps is used instead. sendView then records the instance, brand,
 * sezione and onair it used, which sendEvent reads to prefix event names and choose a target. All
 * state is static, so every object of this class shares it.
 */
package it.mediaset.archetype.rtianalytics.trackingHelpers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import it.mediaset.archetype.rtianalytics.RTIAnalytics;
import it.shiny.appAnalytics.SS_appAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProviderShinyStat implements Provider {

    private static final String TAG = "Provider SS";


    /**
     * Set by setup and used for every main-thread Handler and for creating sub-instances.
     */
    private static Context mContext;
    private static String shinyStatAppName;
    private static String shinyStatUsername;
    private static String shinyStatCGIScript; // es: "shinystatmob.cgi";
    private static String shinyStatUrl;
    private static boolean shinyStatDebug;
    private static SS_appAnalytics objShiniyStatInstance; // default instance
    private static SS_appAnalytics cssapp;  // current instance for send event/view
    private static SS_appAnalytics lastSSapp;  // previus instance

    // sub-instances keyed by "<user>:<appName>"
    private static Map<String, SS_appAnalytics> ssubapps;

    //----------------------------------------------------------------------------------------------
    // init
    //----------------------------------------------------------------------------------------------

    @Override
    public void setup(Context context) {

        mContext = context;

        shinyStatUsername = RTIAnalytics.getBrand();
        Log.v("SHINYSTAT_USER", shinyStatUsername);
        // Base app name; sub-instance names append "_x_" and the brand to it, and the "_stop"
        // event matches map keys on that suffix.
        shinyStatAppName = "SHINYSTAT_APP_NAME";
        shinyStatUrl = "http://napp.shinystat.com/cgi-bin";
        shinyStatCGIScript = "shinystatmob.cgi";
        shinyStatDebug = false;


        // A fresh map on each setup, so sub-instances made before a repeated setup are no longer
        // started, stopped or found.
        ssubapps = new HashMap<>();

        // Posting to the main looper lets setup be called from any thread while the instance is
        // built on the main thread.
        Handler mainHandler = new Handler(mContext.getMainLooper());
        // The default instance exists only after this runnable runs. Until then, every method here
        // returns without doing anything because of the null checks; the instance then takes the
        // opt-out state set in the meantime.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                objShiniyStatInstance = new SS_appAnalytics(mContext, shinyStatUsername, shinyStatAppName
                        , shinyStatUrl, shinyStatCGIScript, shinyStatDebug);
                objShiniyStatInstance.setOptOut(RTIAnalytics.isActiveOptOutMode());
            }
        });

    }

    @Override
    public void startSession(Activity activity) {
        // start the default instance and all sub-instances
        if (this.objShiniyStatInstance != null) {
            // The map is read when the runnable runs, so sub-instances added before then are
            // started too.
            Handler mainHandler = new Handler(mContext.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ProviderShinyStat.this.objShiniyStatInstance.start();
                    for (String key : ssubapps.keySet()) {

                        SS_appAnalytics ssubapp = ssubapps.get(key);
                        ssubapp.start();
                    }
                }
            });
        }
    }

    @Override
    public void stopSession(Activity activity) {
        // stop the default instance and all sub-instances
        if (this.objShiniyStatInstance != null) {
            Log.d("SHINYSTAT PROVIDER", "Session is going to stop");
            Handler mainHandler = new Handler(mContext.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ProviderShinyStat.this.objShiniyStatInstance.stop();
                    for (String key : ssubapps.keySet()) {
                        SS_appAnalytics ssubapp = ssubapps.get(key);
                        ssubapp.stop();
                    }
                }
            });
        }
    }

    //----------------------------------------------------------------------------------------------
    // setting
    //----------------------------------------------------------------------------------------------

    @Override
    public String clientIds() {
        return null;
    }

    //----------------------------------------------------------------------------------------------
    // feature
    //----------------------------------------------------------------------------------------------

    @Override
    public void identity(String userId, Map<String, String> traits) {
    }

    static private String view = null;
    static private String cat = null;
    static private String page = null;
    private static String lastBrand = null;
    private static String lastSezione = null;
    private static String lastOnair = null;


    /**
     * Shinystat uses:
     * <p/>
     * view -> brand-sezione[-sottosezione][-onair]
     * cat -> tipologia
     * page -> titolo[-nomedia], or tipologia when there is no titolo
     */
    @Override
    public void sendView(String viewName, Map<String, String> properties) {
        if (this.objShiniyStatInstance != null) {
            // The default instance is the target unless a differing brand selects a sub-instance
            // below.
            cssapp = objShiniyStatInstance;

            String mBrand = RTIAnalytics.getBrand();
            String sezione = null;
            // An empty onair adds no suffix to view; the same value is stored as lastOnair.
            String onair = "";

            // Example: brand property absent, sezione "news", no sottosezione, onair absent,
            // tipologia "articolo", titolo "T" and nomedia "3" give view "<app brand>-news", cat
            // "articolo" and page "T-3", sent through the default instance.
            if (properties != null) {

                if (properties.get("onair") != null) {
                    onair = properties.get("onair");
                }

                String _brand = properties.get("brand");
                // A brand different from the app brand routes the view to that brand's
                // sub-instance, with the brand also passed as programma and sezione as puntata;
                // view then starts with the new brand.
                if ((_brand != null) && (!_brand.equals(RTIAnalytics.getBrand()))) {

                    // manage brand variation
                    String brand = properties.get("brand");
                    String programma = properties.get("brand");
                    String puntata = properties.get("sezione");

                    mBrand = brand;
                    SS_appAnalytics ssubapp = this.getSSubAppWithBrand(brand, programma, puntata, onair);
                    // including onair
                    if (ssubapp != null) {
                        cssapp = ssubapp; // fix brand
                    }

                }

                sezione = properties.get("sezione");

                // A missing or empty sezione stops the call before anything is sent or any last
                // value is updated.
                if ((sezione == null) || sezione.isEmpty()) {
                    Log.e(TAG, "sezione is missing!");
                    return;
                }

                if (properties.get("sottosezione") == null) {
                    view = mBrand + "-" + sezione +
                            (((onair == null) || (onair.equalsIgnoreCase(""))) ? "" : "-" + onair);

                    cat = properties.get("tipologia");

                } else {
                    view = mBrand + "-" + sezione + "-" + properties.get("sottosezione") +
                            (((onair == null) || (onair.equalsIgnoreCase(""))) ? "" : "-" + onair);

                    cat = properties.get("tipologia");
                }

                // A view without tipologia still goes out, with an empty page.
                String tipologia = properties.get("tipologia") != null ? properties.get("tipologia") : "";
                String titolo = properties.get("titolo");

                if (titolo != null && !tipologia.isEmpty()) {

                    // 'nomedia' is a positive integer
                    String nomedia = null;
                    try {
                        // A missing nomedia makes parseInt throw NumberFormatException, which is
                        // handled like a bad number. Only values above zero are kept: "05" gives
                        // "5", while "0" or "-1" give no suffix.
                        int nMedia = Integer.parseInt(properties.get("nomedia"));
                        if (nMedia > 0) {
                            nomedia = String.valueOf(nMedia);
                        }
                    } catch (NumberFormatException e) {
                        nomedia = null;
                    }
                    page = titolo + ((nomedia != null && !nomedia.isEmpty()) ? "-" + nomedia : "");

                } else {
                    // homepage, home-sezione, altro
                    if (tipologia.equalsIgnoreCase("homepage")) {
                        page = tipologia;
                    } else if (tipologia.equalsIgnoreCase("home-sezione")) {
                        page = tipologia;
                    } else if (tipologia.equalsIgnoreCase("altro")) {
                        page = tipologia;
                    } else {
                        page = tipologia;
                    }
                }
            }

            // view, cat and page are static and outlive each call. With null properties the block
            // above is skipped, so the previous call's strings are sent again through the default
            // instance and lastSezione becomes null.
            if ((view == null && cat == null && page == null)) {
                Log.e(TAG, "Parameters view, cat and page cannot be null");
            } else {
                Handler mainHandler = new Handler(mContext.getMainLooper());
                // The runnable sends the values of this call, even if a later sendView changes the
                // static fields before it runs.
                final SS_appAnalytics target = cssapp;
                final String sentView = view, sentCat = cat, sentPage = page;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        target.sendView(sentView, sentCat, sentPage);
                    }
                });

                // setting last
                lastSSapp = cssapp;
                lastBrand = mBrand;
                lastSezione = sezione;
                lastOnair = onair;
            }
        }
    }


    @Override
    public void sendEvent(String eventName, Map<String, String> properties) {

        if (this.objShiniyStatInstance != null) {
        /*
        Event Name
            [<brand>-<sezione>[-<onair>]-]<eventName>
         */

            String value = null;

            if (properties != null) {
                value = properties.get("value");
            }

            // The match on "_stop" ignores case and needs a non-empty value; such a call sends
            // nothing.
            if (eventName.equalsIgnoreCase("_stop") && value != null && (value.isEmpty() == false)) {

                // stop the sub-instances of the programma named by value
                ArrayList<String> keys = new ArrayList<String>();
                for (String key : ssubapps.keySet()) {
                    keys.add(key);
                }

                for (String s : keys) {
                    // Example: value "B" matches every key ending in "SHINYSTAT_APP_NAME_x_B",
                    // whatever its user part, so all sub-instances of brand B are stopped and
                    // forgotten; here stop runs on the calling thread.
                    if (s.endsWith(shinyStatAppName + "_x_" + value)) {
                        SS_appAnalytics subapp = ssubapps.get(s);
                        if (subapp != null) {
                            subapp.stop();
                            ssubapps.remove(s);
                        }
                    }
                }

            } else {

                StringBuilder eventTAG = new StringBuilder();
                // The prefix needs both a last brand and a last sezione. Example: lastBrand "X",
                // lastSezione "news", lastOnair "live" and eventName "play" give
                // "X-news-live-play"; with no earlier view the tag is just "play".
                if (lastBrand != null && !lastBrand.isEmpty() && lastSezione != null && !lastSezione.isEmpty()) {

                    eventTAG.append(lastBrand);
                    eventTAG.append("-" + lastSezione);
                    if (lastOnair != null && !lastOnair.isEmpty()) {
                        eventTAG.append("-" + lastOnair);
                    }
                    eventTAG.append("-");

                }

                eventTAG.append(eventName);
                // Before any view, events with a value go through the default instance.
                if (this.lastSSapp == null) {
                    this.lastSSapp = this.objShiniyStatInstance;
                }

                final String finalValue = value;

                Handler mainHandler = new Handler(mContext.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override

                    public void run() {
                        // An event without value always goes to the default instance with an empty
                        // value, and one with a value goes to the instance of the last view.
                        // lastSSapp is read when the runnable runs, so a view sent in between
                        // changes the target.
                        if (finalValue == null) {
                            objShiniyStatInstance.sendEvent(eventTAG.toString(), "");
                        } else {
                            lastSSapp.sendEvent(eventTAG.toString(), finalValue);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void activateOptOutMode() {

        // Applies to the instances that exist now; sub-instances created later by
        // getSSubAppWithBrand take the opt-out state when they are made.
        if (this.objShiniyStatInstance != null) {
            objShiniyStatInstance.setOptOut(true);
            for (String key : ssubapps.keySet()) {
                SS_appAnalytics ssubapp = ssubapps.get(key);
                ssubapp.setOptOut(true);
            }
        }
    }

    @Override
    public void deactivateOptOutMode() {

        if (this.objShiniyStatInstance != null) {
            // Mirrors activateOptOutMode with false, for the default instance and every cached
            // sub-instance.
            objShiniyStatInstance.setOptOut(false);
            for (String key : ssubapps.keySet()) {
                SS_appAnalytics ssubapp = ssubapps.get(key);
                ssubapp.setOptOut(false);
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    //   private subapps
    //----------------------------------------------------------------------------------------------

    public SS_appAnalytics getSSubAppWithBrand(String brand, String programma, String puntata, String onair) {

        // The user string gets programma and puntata parameters only when onair is "online" (any
        // case) and programma is non-empty. Example: username "U", brand and programma "B",
        // puntata "P" and onair "online" give user
        // "U&SESC_ONAIR=1&SESC_NOMEPROGRAMMA=B&SESC_NOMEPUNTATA=P" and app
        // "SHINYSTAT_APP_NAME_x_B".
        StringBuilder defUser = new StringBuilder();
        defUser.append(shinyStatUsername);
        if (onair != null && onair.equalsIgnoreCase("online")) {
            if (programma != null && !programma.isEmpty()) {
                defUser.append("&SESC_ONAIR=1&SESC_NOMEPROGRAMMA=" + programma);
                if (puntata != null && !puntata.isEmpty()) {
                    defUser.append("&SESC_NOMEPUNTATA=" + puntata);
                }
            }
        }

        StringBuilder defAppName = new StringBuilder();
        defAppName.append(shinyStatAppName);
        if ((brand != null) && (brand.isEmpty() == false)) {
            defAppName.append("_x_" + brand);
        }
        // The key joins user and app name, so each online puntata gets its own sub-instance;
        // without "online", one sub-instance per brand is shared across sezioni.
        String key = defUser.toString() + ":" + defAppName.toString();

        SS_appAnalytics ssubapp = ssubapps.get(key);
        // On first use the sub-instance is created, cached, given the current opt-out state and
        // started on the calling thread; later calls return the cached one unchanged.
        if (ssubapp == null) {
            ssubapp = new SS_appAnalytics(mContext, defUser.toString(), defAppName.toString()
                    , shinyStatUrl, shinyStatCGIScript, shinyStatDebug);
            ssubapps.put(key, ssubapp);
            ssubapp.setOptOut(RTIAnalytics.isActiveOptOutMode());
            ssubapp.start();
        }

        return ssubapp;
    }

}
