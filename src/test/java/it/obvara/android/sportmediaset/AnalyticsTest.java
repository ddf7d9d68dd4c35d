/*
 * Robolectric tests that drive the app through its start and its menus, then check which analytics
 * requests went out. The ShinyStat, BigData and Nielsen requests are read back as text lines from
 * the test server through AppRun.hits, and Webtrekk requests from its static pages and actions
 * lists. count and arrives treat a line as a match only when it holds every fragment given, and
 * arrives polls for up to eight seconds, so each test takes a count or list size first and then
 * waits for it to grow. Several tests change shared static state (opt-out mode, session counters,
 * network info, private fields set through reflection) and undo opt-out in finally blocks because
 * later tests in the same JVM see it.
 */
package it.obvara.android.sportmediaset;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.webtrekk.android.tracking.Webtrekk;

import it.mediaset.archetype.rtianalytics.RTIAnalytics;
import it.mediaset.archetype.rtianalytics.RTIService;
import it.obvara.android.sportmediaset.activities.HomeActivity;
import it.obvara.commons.analytics.NielsenTracker;
import it.shiny.appAnalytics.AppAnalytics;
import it.velnobex.utils.ShinyStat;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Fragments of the session-open hit carrying the APP parameter. ENGINE_OPEN marks the open hit
     * on the shinystatmob script for the app's user. The saved opt-out test expects the engine hit
     * to arrive while this one does not.
     */
    static final String[] PROVIDER_OPEN = {"ACT=OPEN", "APP=SHINYSTAT_APP_NAME"};
    static final String[] ENGINE_OPEN = {"shinystatmob.cgi?ACT=OPEN", "USER=sportmediaset"};

    /** How many recorded hits hold every part. */
    static int count(String... parts) {
        int found = 0;
        // Each hit is one line. An empty log still splits into one empty string, which matches no
        // non-empty fragment. With no fragments at all every line counts, because all starts true.
        for (String hit : AppRun.hits().split("\n")) {
            boolean all = true;
            for (String part : parts)
                all &= hit.contains(part);
            if (all)
                found++;
        }
        return found;
    }

    static boolean arrives(String... parts) {
        // Polls until at least one matching line exists or 8000 ms pass. It does not check that
        // the match is new, so callers pick fragments that only the current step can produce. On
        // timeout the whole log is printed so the mismatching fragment can be found.
        boolean arrived = StartApp.waitFor(() -> count(parts) > 0, 8000);
        if (!arrived)
            System.out.println("hits:\n" + AppRun.hits());
        return arrived;
    }

    /** Whether an action with the name and ck1 was tracked after the first {@code from} ones. */
    static boolean webtrekkAction(int from, String name, String ck1) {
        // subList is a view over the live list, so it is walked under the class lock rather than
        // copied. A from larger than the list size makes subList throw instead of returning false.
        synchronized (Webtrekk.class) {
            for (Webtrekk.Request action : Webtrekk.actions.subList(from, Webtrekk.actions.size()))
                if (action.name.equals(name) && ck1.equals(action.parameters.get("ck1")))
                    return true;
        }
        return false;
    }

    @Test
    public void screenAndEventReachShinyStatAndWebtrekkUnlessOptedOut() throws Exception {
        // Snapshot so the check below proves the home start itself tracked at least one Webtrekk
        // page.
        int pages = Webtrekk.pages.size();
        HomeActivity home = AppRun.startHome();
        assertTrue(arrives("/cgi-bin/shinystatmob.cgi?ACT=VIEW", "USER=samplesport", "VIEW=samplesport-homepage", "CAT=homepage", "PAG=homepage"));
        assertTrue(Webtrekk.pages.size() > pages);

        int actions = Webtrekk.actions.size();
        // One tap on menu entry 8 must yield three separate hits: the link click, the section view
        // and the menu click. It must also yield a Webtrekk click-menu action whose ck1 holds the
        // label unencoded, while ShinyStat encodes the space as %20.
        HomeScreenTest.tapMenu(home, 8);
        assertTrue(arrives("ACT=EVENT", "EVENT=samplesport-homepage-click-link", "VALUE=http://app.example/pages/web.html"));
        assertTrue(arrives("ACT=VIEW", "VIEW=samplesport-Risultati%20live", "CAT=altro"));
        // VALUE and EVENT sit in one fragment here, so their order within the query string is
        // asserted as well.
        assertTrue(arrives("ACT=EVENT", "VALUE=Risultati%20live&EVENT=samplesport-homepage-click-menu"));
        assertTrue(webtrekkAction(actions, "click-menu", "Risultati live"));

        // With opt-out on, a further menu tap must add neither a Webtrekk action nor a hit line.
        // finally turns opt-out off even if an assertion fails, since it is shared static state.
        RTIAnalytics.activateOptOutMode();
        try {
            actions = Webtrekk.actions.size();
            int hits = AppRun.hits().split("\n").length;
            HomeScreenTest.tapMenu(home, 2);
            // The condition is never true, so this simply waits the full second, giving any
            // asynchronous sender time to post before the counts are compared.
            StartApp.waitFor(() -> false, 1000);
            assertEquals(actions, Webtrekk.actions.size());
            assertEquals(hits, AppRun.hits().split("\n").length);
        } finally {
            RTIAnalytics.deactivateOptOutMode();
        }
    }

    @Test
    public void shinyStatSendsEachViewAsCalledEvenWithoutTipologia() throws Exception {
        AppRun.startHome();
        java.util.Map<String, String> first = new java.util.HashMap<>();
        first.put("sezione", "primo");
        first.put("tipologia", "altro");
        java.util.Map<String, String> second = new java.util.HashMap<>();
        second.put("sezione", "secondo");
        RTIAnalytics.screen("primo", first);
        // The second map has no tipologia, yet its view must still be sent. Only its VIEW fragment
        // is checked, while the first view must carry its tipologia both as CAT and as PAG.
        RTIAnalytics.screen("secondo", second);
        assertTrue(arrives("shinystatmob.cgi?ACT=VIEW", "VIEW=samplesport-primo", "CAT=altro", "PAG=altro"));
        assertTrue(arrives("shinystatmob.cgi?ACT=VIEW", "VIEW=samplesport-secondo"));
    }

    @Test
    public void firstStartOpensTheSessionAndLastStopClosesIt() throws Exception {
        AppRun.startHome();
        // startHome leaves the counter and the session flag set, so they are reset for the next
        // HomeActivity to count as the app's first start and open a session.
        SportmediasetApp.numActivityRunning = 0;
        SportmediasetApp.isSessionOpen = false;
        // Counted before the start, because earlier starts in this JVM already left open hits in
        // the log.
        int before = count(PROVIDER_OPEN);
        int actions = Webtrekk.actions.size();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(webtrekkAction(actions, "launch", "ok"));
        assertTrue(StartApp.waitFor(() -> count(PROVIDER_OPEN) > before, 5000));

        int running = Webtrekk.actions.size();
        int closes = count("ACT=CLOSE", "APP=SHINYSTAT_APP_NAME");
        // Pausing and stopping the only activity must bring the counter back to zero, and that is
        // when the background action and the CLOSE hit are expected.
        home.pause().stop();
        assertEquals(0, SportmediasetApp.numActivityRunning);
        assertTrue(webtrekkAction(running, "background", "ok"));
        assertTrue(StartApp.waitFor(() -> count("ACT=CLOSE", "APP=SHINYSTAT_APP_NAME") > closes, 5000));
    }

    @Test
    public void optOutSavedBeforeTheStartSendsNoSessionHit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the opt-out is stored before app.onCreate below reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("optmode", true).commit();
        // The process starts anew with the saved opt-out: analytics set up again, no session open.
        Field setup = RTIAnalytics.class.getDeclaredField("_setup");
        setup.setAccessible(true);
        setup.set(null, false);
        SportmediasetApp.numActivityRunning = 0;
        SportmediasetApp.isSessionOpen = false;
        // Both counts are taken before the start: the engine open must grow while the provider
        // open must stay the same.
        int providerOpens = count(PROVIDER_OPEN);
        int engineOpens = count(ENGINE_OPEN);
        try {
            app.onCreate();
            AppRun.startHome();
            // The engine's hit goes out after any session hit of the start, on the same sender.
            assertTrue(StartApp.waitFor(() -> count(ENGINE_OPEN) > engineOpens, 8000));
            assertEquals(providerOpens, count(PROVIDER_OPEN));
        } finally {
            // Opt-out is switched off again whatever the outcome, so later tests in the same JVM
            // track normally.
            RTIAnalytics.deactivateOptOutMode();
        }
    }

    @Test
    public void bigDataIsPostedAndKeptWhileOffline() throws Exception {
        AppRun.startHome();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original mobile info is kept so the network can be brought back later in the test.
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Both mobile and Wi-Fi are marked disconnected, so the service has no network at all.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        RTIAnalytics.bigData("prova-offline", Collections.singletonMap("k", "v"));
        // bigData only asks for RTIService to start. Robolectric records the request rather than
        // running the service, so the test builds the service and calls startCommand itself.
        assertEquals(RTIService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(RTIService.class).create().startCommand(0, 1);
        File queue = new File(RuntimeEnvironment.getApplication().getDir("RTIdirectory", Context.MODE_PRIVATE), "data.json");
        // After the offline run the in-memory queue is empty and data.json exists under
        // RTIdirectory, meaning the event was written to disk rather than dropped.
        assertTrue(RTIAnalytics.queue.isEmpty());
        assertTrue(queue.exists());

        // Only mobile comes back, and Wi-Fi stays disconnected, so the online run must work over
        // mobile alone.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        RTIAnalytics.bigData("prova-online", Collections.singletonMap("k", "v"));
        Robolectric.buildService(RTIService.class).create().startCommand(0, 2);
        // The second run must post both the event kept offline and the new one, then delete the
        // queue file.
        assertTrue(arrives("POST /BigData/rest/event", "\"e\":\"prova-offline\""));
        assertTrue(arrives("POST /BigData/rest/event", "\"e\":\"prova-online\""));
        assertFalse(queue.exists());
    }

    @Test
    public void nielsenKeepsTheServerCookieAcrossStarts() throws Exception {
        AppRun.startHome();
        Context context = RuntimeEnvironment.getApplication();
        // http.agent is a JVM-wide system property and stays set for the tests that run after this
        // one.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        // The expected request shows the page name taking the place of {0}, followed by an rnd
        // parameter.
        NielsenTracker.getInstance().initialize("http://app.example/nielsen?{0}", context);
        NielsenTracker.getInstance().trackPageView("prima");
        assertTrue(arrives("GET /nielsen?prima&rnd="));
        // Waits until the tracker records in its preferences that a cookie was set. Only after
        // that is the second page view expected to carry cookie=IMRID=.
        assertTrue(StartApp.waitFor(() -> context.getSharedPreferences(NielsenTracker.PrefNielsen_File, 0)
                .getBoolean(NielsenTracker.PrefNielsen_IsCookieSet, false), 5000));
        NielsenTracker.getInstance().trackPageView("seconda");
        assertTrue(arrives("GET /nielsen?seconda&rnd=", "cookie=IMRID="));
    }

    @Test
    public void nielsenSendsThePagesKeptOfflineWhenAReceiverMadeByTheSystemSeesTheNetwork() throws Exception {
        AppRun.startHome();
        Context context = RuntimeEnvironment.getApplication();
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the page view is not sent at once, as the later request shows.
        shadowOf(cm).setActiveNetworkInfo(null);
        NielsenTracker.getInstance().initialize("http://app.example/nielsen?{0}", context);
        NielsenTracker.getInstance().trackPageView("tenuta");
        shadowOf(cm).setActiveNetworkInfo(network);
        // A new NielsenTracker instance, not the initialized singleton, receives the connectivity
        // broadcast, as the system would deliver it to a receiver it creates. The page kept
        // offline must still go out.
        new NielsenTracker().onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(arrives("GET /nielsen?tenuta&rnd="));
    }

    @Test
    public void shinyStatHelperOpensSendsAndClosesAndTheNextStartSendsTheHitsKeptOffline() throws Exception {
        AppRun.startHome();
        Context context = RuntimeEnvironment.getApplication();
        // The expected hit shows the script appended to the host path and -android added to the
        // app name.
        ShinyStat.getShinyStat_open_session(context, "utente", "sportapp", "app.shinystat.com/cgi-bin/", "shinystatm.cgi", false);
        assertTrue(arrives("/cgi-bin/shinystatm.cgi?ACT=OPEN", "USER=utente", "APP=sportapp-android"));

        ShinyStat.view = "home";
        ShinyStat.category = "notizie";
        ShinyStat.pageName = "Prima pagina";
        ShinyStat.getShinyStat_pageView(context);
        // PAG encodes the space as +, while the event value below uses %20. OV=START is expected
        // on the first view after the open.
        assertTrue(arrives("shinystatm.cgi?ACT=VIEW", "VIEW=home", "CAT=notizie", "PAG=Prima+pagina", "OV=START"));
        ShinyStat.view = "home2";
        ShinyStat.getShinyStat_pageView(context);
        assertTrue(arrives("shinystatm.cgi?ACT=VIEW", "VIEW=home2", "PAG=Prima+pagina"));
        Field helper = AppAnalytics.class.getDeclaredField("_dbHelper");
        helper.setAccessible(true);
        // Nulling the private _dbHelper makes AppAnalytics open its helper again, as after a
        // restart. The next view must still carry OV=home2, so the previous view name is not held
        // only in that field.
        helper.set(null, null);
        AppAnalytics.viewPage(context, "nuovo-processo", "notizie", "Terza");
        assertTrue(arrives("shinystatm.cgi?ACT=VIEW", "VIEW=nuovo-processo", "OV=home2"));
        ShinyStat.getShinyStat_event(context, "play", "video 1");
        assertTrue(arrives("shinystatm.cgi?ACT=EVENT", "EVENT=play", "VALUE=video%201"));

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With a disconnected active network, the view and the close below must not go out yet.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        AppAnalytics.viewPage(context, "offline", "notizie", "Seconda");
        ShinyStat.getShinyStat_close_session(context);
        // The session id reads N.A. right after the close, even though the CLOSE hit is still
        // waiting for the network.
        assertEquals("N.A.", AppAnalytics.getSessionID(context));
        StartApp.waitFor(() -> false, 1000);
        assertFalse(AppRun.hits().contains("VIEW=offline"));
        assertFalse(AppRun.hits().contains("shinystatm.cgi?ACT=CLOSE"));

        shadowOf(cm).setActiveNetworkInfo(network);
        // A new start with the network back must send the kept view, with OV naming the view
        // before it, and the kept CLOSE.
        AppRun.startHome();
        assertTrue(arrives("shinystatm.cgi?ACT=VIEW", "VIEW=offline", "OV=nuovo-processo"));
        assertTrue(arrives("shinystatm.cgi?ACT=CLOSE"));
    }

}
