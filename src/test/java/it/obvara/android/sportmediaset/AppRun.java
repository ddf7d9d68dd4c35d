/*
 * Helpers shared by the screen tests. They start the app from a clean slate and follow it to the
 * home page, rebuild an activity from parcelled state, read WebView HTML and dialog text, and talk
 * to the local HTTP server that records analytics hits and serves feeds. Waits go through
 * StartApp.waitFor with an 8000 ms limit. Every server call passes through call, which starts the
 * server first, so any helper works without setup order.
 */
package it.obvara.android.sportmediaset;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import it.obvara.android.sportmediaset.activities.HomeActivity;
import it.obvara.android.sportmediasethd.R;
import it.obvara.commons.net.DownloadManager;
import it.shiny.appAnalytics.AppAnalytics;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Timer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StartApp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Steps of a run from the app's start, and the stand-in server's test calls. */
public class AppRun {

    public static final String CONFIG = "/app/sportmediaset/android_tab/1.0/sportmediaset_android_tab_config.json";

    /**
     * Starts the app as a new process would: the download listeners, the side menu and the
     * ShinyStat engine's swap timer left by an earlier run in this JVM are dropped first.
     */
    public static Activity launch() throws Exception {
        MenuHandler.getInstance().listMenuItemVO = new java.util.ArrayList<>();
        java.lang.reflect.Field listeners = DownloadManager.class.getDeclaredField("listener");
        listeners.setAccessible(true);
        // A CopyOnWriteArrayList can be added to while it is being iterated without a
        // ConcurrentModificationException.
        listeners.set(DownloadManager.getInstance(), new java.util.concurrent.CopyOnWriteArrayList<>());
        java.lang.reflect.Field timer = AppAnalytics.class.getDeclaredField("timerWeb");
        timer.setAccessible(true);
        // The timer is cancelled before the field is cleared, so its thread stops running the
        // earlier run's tasks instead of living on unreferenced.
        if (timer.get(null) != null)
            ((Timer) timer.get(null)).cancel();
        timer.set(null, null);
        return StartApp.launch();
    }

    /** Starts the app and follows the splash to the home page, once its HTML is loaded. */
    public static HomeActivity startHome() throws Exception {
        // If the app ends on another activity, the assertion message names it.
        Activity home = StartApp.follow(launch());
        assertTrue("HomeActivity expected, got " + home, home instanceof HomeActivity);
        // page stays null until HTML has been handed to the WebView, so this waits for the home
        // content to render, not just for the activity.
        assertTrue("home page", StartApp.waitFor(() -> page(home, R.id.home_webview) != null, 8000));
        return (HomeActivity) home;
    }

    /**
     * Rebuilds the activity as the system does after ending the process: its saved state goes
     * through a Parcel, the side menu and the configuration are dropped, and a new activity starts
     * from that state.
     */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A recreate(A activity) {
        Bundle state = new Bundle();
        // performSaveInstanceState is not public, so it is called through reflection to fill state
        // as the framework would before the activity is stopped.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performSaveInstanceState",
                ReflectionHelpers.ClassParameter.from(Bundle.class, state));
        Parcel parcel = Parcel.obtain();
        // The round trip through a Parcel requires every saved value to be parcelable and gives
        // the new activity fresh copies, so it cannot share objects with the old one.
        state.writeToParcel(parcel, 0);
        // Rewinds to the start of the written data before reading it back.
        parcel.setDataPosition(0);
        Bundle saved = parcel.readBundle(activity.getClassLoader());
        MenuHandler.getInstance().listMenuItemVO = new java.util.ArrayList<>();
        SportmediasetApp.getInstance().setConfiguration(null);
        // setup(saved) runs create, start, restore and resume with the bundle as the saved
        // instance state.
        return (A) Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup(saved).get();
    }

    /** The text of the HTML last handed to the WebView with that id, or null. */
    public static String page(Activity activity, int id) {
        WebView webView = (WebView) activity.findViewById(id);
        return webView == null ? null : StartApp.pageText(webView);
    }

    public static String waitPage(Activity activity, int id, String text) {
        StartApp.waitFor(() -> page(activity, id) != null && page(activity, id).contains(text), 8000);
        return page(activity, id);
    }

    public static Fragment content(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Waits for a showing dialog with the text, and returns it. */
    public static Dialog dialog(String text) {
        // The one-element array lets the lambda hand back the dialog it found, since captured
        // locals must be effectively final.
        Dialog[] found = new Dialog[1];
        StartApp.waitFor(() -> (found[0] = showing(text)) != null, 8000);
        assertNotNull("dialog with " + text, found[0]);
        return found[0];
    }

    private static Dialog showing(String text) {
        // Robolectric remembers every dialog ever shown, so only those still showing whose window
        // text contains the text count. The first such dialog is returned.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && text(dialog.getWindow().getDecorView()).contains(text))
                return dialog;
        return null;
    }

    public static String text(View view) {
        return StartApp.text(view);
    }

    /** The analytics hits the stand-in server recorded, one a line. */
    public static String hits() {
        try {
            // Checked failures are wrapped so hits can be called inside waitFor lambdas.
            return call("GET", "/_hits", null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void serve(String path, String body) throws Exception {
        call("PUT", path, body);
    }

    public static void missing(String path) throws Exception {
        call("DELETE", path, null);
    }

    public static void restore(String path) throws Exception {
        // The restore query asks the server to undo an earlier serve or missing for the path.
        // Tests call it in finally blocks.
        call("DELETE", path + "?restore", null);
    }

    public static String call(String method, String path, String body) throws Exception {
        standin.StandInServer.start();
        HttpURLConnection c = (HttpURLConnection) new URL("http://app.example" + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The body is read only for codes below 300 other than 204. Errors and 204 yield an empty
        // string instead of the exception getInputStream throws on error codes.
        if (c.getResponseCode() < 300 && c.getResponseCode() != 204) {
            try (InputStream is = c.getInputStream()) {
                is.transferTo(out);
            }
        }
        c.disconnect();
        // Decoded as UTF-8, the same charset used for the request body.
        return out.toString("UTF-8");
    }

}
