/*
 * Static helpers for a network check, preparing parameter maps, device and app info, period labels
 * for first-hit tracking, and flags kept in the System table. Every flag read or write goes
 * through getValue or setValue, each of which opens and closes its own DbHelper, so values survive
 * restarts but each call costs a database open. The install GUID is kept in SharedPreferences
 * instead.
 */
package it.shiny.appAnalytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Helpers of the engine: network check, parameter maps, device info and the flags it keeps in
 * the System table.
 */
public class Utils {

    /** Caller keys that set up the engine and are not sent as hit parameters. */
    private static final String[] ENGINE_KEYS = {"CUSTOMURL", "CUSTOMSCRIPT", "DEBUG"};

    public static boolean isNwAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both a missing service and no active network count as unavailable.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The caller's parameters to send, or null when USER or APP is missing. */
    public static HashMap<String, String> extendedHmap(HashMap<String, String> userMap) {
        // USER and APP are required, and a missing one gives null rather than an exception.
        if (userMap == null || userMap.get("USER") == null || userMap.get("APP") == null)
            return null;
        // Working on a copy leaves the caller's map untouched when the engine keys are removed.
        HashMap<String, String> hMap = new HashMap<String, String>(userMap);
        for (String key : ENGINE_KEYS)
            hMap.remove(key);
        return hMap;
    }

    public static Map<String, String> sysInfo(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        Map<String, String> info = new HashMap<String, String>();
        info.put("OS", "android");
        // Concatenating with "" turns a null build field into the text "null" instead of a null
        // value.
        info.put("OSV", "" + Build.VERSION.RELEASE);
        info.put("MAN", "" + Build.MANUFACTURER);
        info.put("MOD", "" + Build.MODEL);
        // The width and height are in pixels as they are now, so they swap when the orientation
        // changes.
        info.put("RES", dm.widthPixels + "x" + dm.heightPixels);
        info.put("LANG", Locale.getDefault().toString());
        return info;
    }

    /** The current day, week or month as a label that changes when the period does. */
    private static String period(String unit) {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // The 36th day of the year gives the year followed by "-36".
        if (unit.equals("day"))
            return year + "-" + now.get(Calendar.DAY_OF_YEAR);
        if (unit.equals("week")) {
            // the week is named by the date of its first day
            now.add(Calendar.DAY_OF_MONTH, -((now.get(Calendar.DAY_OF_WEEK) - now.getFirstDayOfWeek() + 7) % 7));
            // The year is read after the shift, so a week that started in the previous year
            // carries that year.
            return now.get(Calendar.YEAR) + "-W" + now.get(Calendar.DAY_OF_YEAR);
        }
        // MONTH is zero-based, so January gives "-M0"; only equality with the stored label
        // matters. Any unit other than "day" or "week" ends up here.
        return year + "-M" + now.get(Calendar.MONTH);
    }

    /** Whether no hit was recorded yet in the current day, week or month. */
    public static boolean isFirstHit(Context ctx, String unit) {
        // A period never stored reads as null, which differs from any label, so the first call in
        // a period is true.
        return !period(unit).equals(getValue(ctx, "FIRST_" + unit));
    }

    public static void setFirstHit(Context ctx, String unit) {
        setValue(ctx, "FIRST_" + unit, period(unit));
    }

    /** Set at open, cleared at a clean stop: still set at the next open means a crash. */
    public static void setCrash(Context ctx, boolean crash) {
        setValue(ctx, "CRASH", crash ? "1" : "0");
    }

    public static boolean isCleanExit(Context ctx) {
        // A missing flag counts as a clean exit, so a first run is not reported as a crash.
        return !"1".equals(getValue(ctx, "CRASH"));
    }

    public static void setEngineStart(Context ctx, boolean started) {
        setValue(ctx, "ENGINE", started ? "1" : "0");
    }

    public static boolean isEngineStarted(Context ctx) {
        // A missing flag reads as not started.
        return "1".equals(getValue(ctx, "ENGINE"));
    }

    public static boolean isTabletDevice(Context ctx) {
        int size = ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Only the LARGE and XLARGE size buckets count as tablet, and an undefined size gives
        // false.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The install's id, made once and kept. */
    public static synchronized String uuid(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("appAnalytics", Context.MODE_PRIVATE);
        String guid = prefs.getString("GUID", null);
        if (guid == null) {
            guid = randomUuid();
            prefs.edit().putString("GUID", guid).commit();
        }
        return guid;
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    /** Parameters stored and sent at the first run. */
    public static HashMap<String, String> defaultHmap(Context ctx) {
        // GUID and FIRSTTS are added on top of the sysInfo keys.
        HashMap<String, String> hMap = new HashMap<String, String>(sysInfo(ctx));
        hMap.put("GUID", uuid(ctx));
        hMap.put("FIRSTTS", Long.toString(System.currentTimeMillis()));
        return hMap;
    }

    public static void getAppInfo(Context ctx, HashMap<String, String> hMap) {
        // Any failure, such as the package not being found, leaves the map as it was.
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            hMap.put("PKG", info.packageName);
            if (info.versionName != null)
                hMap.put("APPV", info.versionName);
        } catch (Exception e) {
            // no app info: nothing added
        }
    }

    /** Seconds since the previous hit (lastTS), which becomes now. */
    public static String getDT(Context ctx) {
        long now = System.currentTimeMillis();
        String last = getValue(ctx, "lastTS");
        setValue(ctx, "lastTS", Long.toString(now));
        // The first call gives "0". If the previous hit was 90500 ms ago, the result is "90",
        // because the division by 1000 truncates.
        return last == null ? "0" : Long.toString((now - Long.parseLong(last)) / 1000);
    }

    static String getValue(Context ctx, String key) {
        DbHelper db = new DbHelper(ctx);
        try {
            // A missing System table also reads as null, because getSystemValue catches the error.
            return db.getSystemValue(key);
        } finally {
            db.close();
        }
    }

    static void setValue(Context ctx, String key, String value) {
        DbHelper db = new DbHelper(ctx);
        try {
            // A failed write is ignored: insertSystemRow's false result is dropped.
            db.insertSystemRow(key, value);
        } finally {
            db.close();
        }
    }

}
