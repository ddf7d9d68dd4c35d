package it.obvara.android.sportmediaset;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.webtrekk.android.tracking.Webtrekk;

import it.mediaset.archetype.rtianalytics.RTIAnalytics;
import it.mediaset.archetype.rtianalytics.RTIService;
import it.obvara.android.sportmediaset.activities.HomeActivity;
import it.obvara.commons.analytics.NielsenTracker;
import it.shiny.appAnalytics.AppAnalytics;
import it.shiny.appAnalytics.DbHelper;
import it.shiny.appAnalytics.WebHelper;
import it.velnobex.utils.ShinyStat;

import java.io.File;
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

    static boolean arrives(String... parts) {
        boolean arrived = StartApp.waitFor(() -> {
            for (String hit : AppRun.hits().split("\n")) {
                boolean all = true;
                for (String part : parts)
                    all &= hit.contains(part);
                if (all)
                    return true;
            }
            return false;
        }, 8000);
        if (!arrived)
            System.out.println("hits:\n" + AppRun.hits());
        return arrived;
    }

    static boolean webtrekkAction(String name, String ck1) {
        synchronized (Webtrekk.class) {
            for (Webtrekk.Request action : Webtrekk.actions)
                if (action.name.equals(name) && ck1.equals(action.parameters.get("ck1")))
                    return true;
        }
        return false;
    }

    @Test
    public void screenAndEventReachShinyStatAndWebtrekkUnlessOptedOut() throws Exception {
        HomeActivity home = AppRun.startHome();
        assertTrue(arrives("/cgi-bin/shinystatmob.cgi?ACT=VIEW", "USER=samplesport", "VIEW=samplesport-homepage", "CAT=homepage", "PAG=homepage"));
        assertTrue(Webtrekk.pages.size() > 0);

        HomeScreenTest.tapMenu(home, 8);
        assertTrue(arrives("ACT=EVENT", "EVENT=samplesport-homepage-click-link", "VALUE=http://app.example/pages/web.html"));
        assertTrue(arrives("ACT=VIEW", "VIEW=samplesport-Risultati%20live", "CAT=altro"));
        assertTrue(arrives("ACT=EVENT", "VALUE=Risultati%20live&EVENT=samplesport-homepage-click-menu"));
        assertTrue(webtrekkAction("click-menu", "Risultati live"));

        RTIAnalytics.activateOptOutMode();
        try {
            int actions = Webtrekk.actions.size();
            int hits = AppRun.hits().split("\n").length;
            HomeScreenTest.tapMenu(home, 2);
            StartApp.waitFor(() -> false, 1000);
            assertEquals(actions, Webtrekk.actions.size());
            assertEquals(hits, AppRun.hits().split("\n").length);
        } finally {
            RTIAnalytics.deactivateOptOutMode();
        }
    }

    @Test
    public void firstStartOpensTheSessionAndLastStopClosesIt() throws Exception {
        AppRun.startHome();
        SportmediasetApp.numActivityRunning = 0;
        SportmediasetApp.isSessionOpen = false;
        int before = AppRun.hits().split("ACT=OPEN").length;
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(webtrekkAction("launch", "ok"));
        assertTrue(StartApp.waitFor(() -> AppRun.hits().split("ACT=OPEN").length > before, 5000));

        home.pause().stop();
        assertEquals(0, SportmediasetApp.numActivityRunning);
        assertTrue(webtrekkAction("background", "ok"));
        assertTrue(arrives("ACT=CLOSE", "APP=SHINYSTAT_APP_NAME"));
    }

    @Test
    public void bigDataIsPostedAndKeptWhileOffline() throws Exception {
        AppRun.startHome();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        RTIAnalytics.bigData("prova-offline", Collections.singletonMap("k", "v"));
        assertEquals(RTIService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(RTIService.class).create().startCommand(0, 1);
        File queue = new File(RuntimeEnvironment.getApplication().getDir("RTIdirectory", Context.MODE_PRIVATE), "data.json");
        assertTrue(RTIAnalytics.queue.isEmpty());
        assertTrue(queue.exists());

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        RTIAnalytics.bigData("prova-online", Collections.singletonMap("k", "v"));
        Robolectric.buildService(RTIService.class).create().startCommand(0, 2);
        assertTrue(arrives("POST /BigData/rest/event", "\"e\":\"prova-offline\""));
        assertTrue(arrives("POST /BigData/rest/event", "\"e\":\"prova-online\""));
        assertFalse(queue.exists());
    }

    @Test
    public void nielsenKeepsTheServerCookieAcrossStarts() throws Exception {
        AppRun.startHome();
        Context context = RuntimeEnvironment.getApplication();
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        NielsenTracker.getInstance().initialize("http://app.example/nielsen?{0}", context);
        NielsenTracker.getInstance().trackPageView("prima");
        assertTrue(arrives("GET /nielsen?prima&rnd="));
        assertTrue(StartApp.waitFor(() -> context.getSharedPreferences(NielsenTracker.PrefNielsen_File, 0)
                .getBoolean(NielsenTracker.PrefNielsen_IsCookieSet, false), 5000));
        NielsenTracker.getInstance().trackPageView("seconda");
        assertTrue(arrives("GET /nielsen?seconda&rnd=", "cookie=IMRID="));
    }

    @Test
    public void shinyStatHelperOpensSendsAndClosesAndKeepsHitsWhileOffline() throws Exception {
        AppRun.startHome();
        Context context = RuntimeEnvironment.getApplication();
        ShinyStat.getShinyStat_open_session(context, "utente", "sportapp", "app.shinystat.com/cgi-bin/", "shinystatm.cgi", false);
        assertTrue(arrives("/cgi-bin/shinystatm.cgi?ACT=OPEN", "USER=utente", "APP=sportapp-android"));

        ShinyStat.view = "home";
        ShinyStat.category = "notizie";
        ShinyStat.pageName = "Prima pagina";
        ShinyStat.getShinyStat_pageView(context);
        assertTrue(arrives("shinystatm.cgi?ACT=VIEW", "VIEW=home", "CAT=notizie", "PAG=Prima+pagina", "OV=START"));
        ShinyStat.getShinyStat_event(context, "play", "video 1");
        assertTrue(arrives("shinystatm.cgi?ACT=EVENT", "EVENT=play", "VALUE=video%201"));

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        AppAnalytics.viewPage(context, "offline", "notizie", "Seconda");
        StartApp.waitFor(() -> false, 1000);
        assertFalse(AppRun.hits().contains("VIEW=offline"));
        shadowOf(cm).setActiveNetworkInfo(network);
        WebHelper.sendStoredData(context);
        assertTrue(arrives("shinystatm.cgi?ACT=VIEW", "VIEW=offline", "OV=home"));

        ShinyStat.getShinyStat_close_session(context);
        assertTrue(arrives("shinystatm.cgi?ACT=CLOSE", "DURATION="));
        assertEquals("N.A.", AppAnalytics.getSessionID(context));
        assertTrue(new DbHelper(context).existDB());
    }

}
