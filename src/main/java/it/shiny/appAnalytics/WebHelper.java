/*
 * Assembles hit URLs from values stored in the System table and sends every hit through one
 * single-thread executor, so live sends and replays run in submission order. The offline flag is
 * persisted in System and read on the worker thread for each hit. The public action methods differ
 * only in their ACT value.
 */
package it.shiny.appAnalytics;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the engine's hits: the System table's PREFIX, then the identity of the session and the
 * given parameters as k=v pairs. Hits go out one at a time off the caller's thread; while
 * offline, or when a hit fails, it is kept in the Web table and sent by sendStoredData.
 */
public class WebHelper {

    private static final String TAG = "WebHelper";
    /**
     * These identity values are read from the System table, and a caller map holding the same key
     * overrides the stored one.
     */
    private static final String[] IDENTITY = {"USER", "APP", "GUID", "SESSION"};

    /**
     * One worker thread, so hits and replays never overlap and run in the order they were
     * submitted.
     */
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    public static boolean isOFFLN(Context ctx) {
        return "1".equals(Utils.getValue(ctx, "OFFLINE"));
    }

    public static void setOffline(boolean isOffline, Context ctx) {
        Utils.setValue(ctx, "OFFLINE", isOffline ? "1" : "0");
    }

    public static void openSession(HashMap<String, String> hMap, Context ctx) {
        send("OPEN", hMap, ctx);
    }

    public static void firstStart(HashMap<String, String> hMap, Context ctx) {
        send("FIRST", hMap, ctx);
    }

    public static void closeSession(Context ctx) {
        send("CLOSE", new HashMap<String, String>(), ctx);
    }

    public static void logEvent(HashMap<String, String> hMap, Context ctx) {
        send("EVENT", hMap, ctx);
    }

    public static void viewPage(HashMap<String, String> hMap, Context ctx) {
        send("VIEW", hMap, ctx);
    }

    private static void send(String action, Map<String, String> hMap, Context ctx) {
        DbHelper db = new DbHelper(ctx);
        // String.valueOf turns a missing PREFIX into the text "null", so PREFIX must be stored
        // before hits are built.
        StringBuilder hit = new StringBuilder(String.valueOf(db.getSystemValue("PREFIX")));
        hit.append("ACT=").append(action);
        for (String key : IDENTITY) {
            String value = db.getSystemValue(key);
            // If hMap holds USER, the stored USER is skipped and the map's value is sent once,
            // later in the loop below.
            if (!hMap.containsKey(key) && value != null)
                hit.append('&').append(key).append('=').append(encode(value));
        }
        db.close();
        // The map is iterated in HashMap order, and null values are left out.
        for (Map.Entry<String, String> entry : hMap.entrySet()) {
            if (entry.getValue() != null)
                hit.append('&').append(entry.getKey()).append('=').append(encode(entry.getValue()));
        }
        sendHit(hit.toString(), ctx);
    }

    /**
     * Escapes what a query value may not hold; '%' and '+' are left alone, since some callers
     * hand in values that are URL-encoded already.
     */
    static String encode(String value) {
        StringBuilder out = new StringBuilder();
        try {
            // Each UTF-8 byte outside the kept set becomes %XX, so a space gives %20, "é" gives
            // %C3%A9 and "&" gives %26, while "/" and ":" pass unchanged.
            for (byte b : value.getBytes("UTF-8")) {
                int c = b & 0xff;
                // c > ' ' excludes the space and control bytes, and c < 0x7f excludes DEL and
                // every non-ASCII byte.
                if (c > ' ' && c < 0x7f && "&=#?\"<>\\^`{|}".indexOf(c) < 0)
                    out.append((char) c);
                else
                    out.append('%').append(String.format("%02X", c));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required on every Java platform, so this is not reached in
            // practice.
            throw new IllegalStateException(e);
        }
        return out.toString();
    }

    /** Sends the hit off the caller's thread, or keeps it while offline or when it fails. */
    static void sendHit(final String url, final Context ctx) {
        sender.execute(new Runnable() {
            public void run() {
                // The persisted offline flag is checked first, then connectivity, then the request
                // itself; if any of them fails, the hit is stored unchanged, with its original
                // session.
                if (isOFFLN(ctx) || !Utils.isNwAvailable(ctx) || !get(url))
                    store(url, ctx);
            }
        });
    }

    private static void store(String url, Context ctx) {
        DbHelper db = new DbHelper(ctx);
        // The table is created if needed before inserting, since DbHelper creates none on its own.
        db.initWebTable();
        db.insertWebRow(url);
        db.close();
    }

    private static boolean get(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Reading the response code performs the GET. Codes below 300 count as success,
                // and 3xx codes count as failure.
                return connection.getResponseCode() < 300;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Bad URLs, timeouts and I/O errors are logged and reported as false, so the caller
            // stores the hit.
            Log.w(TAG, "hit not sent: " + e.getMessage());
            return false;
        }
    }

    /** Sends the stored hits in order, stopping at the first that fails. */
    public static void sendStoredData(final Context ctx) {
        // This runs on the same executor, so it cannot interleave with live sends, and hits
        // submitted during the replay go out after it.
        sender.execute(new Runnable() {
            public void run() {
                DbHelper db = new DbHelper(ctx);
                db.initWebTable();
                for (Map.Entry<Long, String> row : db.getWebRows().entrySet()) {
                    // Stopping at the first failure keeps later hits in order, and the failed row
                    // stays for the next call. The offline flag is not checked during a replay.
                    if (!get(row.getValue()))
                        break;
                    // A row is removed only after it has been sent, so a crash between the send
                    // and the delete resends that hit next time.
                    db.removeWebRow(row.getKey());
                }
                db.close();
            }
        });
    }

}
