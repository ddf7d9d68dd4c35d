/*
 * Robolectric tests of the commons library's downloads, GPX parsing, remote configuration, network
 * type and dp conversion, run against content expected under HOST. Downloads go through the
 * DownloadManager singleton, whose listeners hear every download, so each Events registers itself
 * before its download starts and records only callbacks carrying its own tag. Every Events must
 * end with await(), which both waits and unregisters it; a listener left registered would keep
 * being called by later downloads. The configuration tests wait on a CountDownLatch that the
 * listener() helper counts down on load or on failure.
 */
package it.obvara.commons;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.telephony.TelephonyManager;

import it.obvara.android.sportmediaset.AppRun;
import it.obvara.commons.configuration.ConfigurationHelper;
import it.obvara.commons.configuration.ConfigurationListener;
import it.obvara.commons.configuration.PushBoxData;
import it.obvara.commons.maps.GisSet;
import it.obvara.commons.maps.GpxParser;
import it.obvara.commons.net.ConnectionAnalysysHelper;
import it.obvara.commons.net.DownloadManager;
import it.obvara.commons.net.DownloadManagerListener;
import it.obvara.commons.net.DownloadManagerStatusEnum;
import it.obvara.commons.net.responsehandlers.JsonObjectResponseHandler;
import it.obvara.commons.net.responsehandlers.StringResponseHandler;
import it.obvara.commons.utils.ui.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Base of the content URLs below: menu.json, pages/web.html, pages/link.html and img/s1.jpg
     * are expected to be served under it, and nothing.json to be missing.
     */
    private static final String HOST = "http://app.example/";

    /** Records every callback of one download, and waits for its end. */
    static class Events implements DownloadManagerListener {
        /**
         * Callbacks carrying any other tag are ignored, so downloads made by other tests or other
         * Events never enter this record.
         */
        final Object tag;
        final List<String> seen = Collections.synchronizedList(new ArrayList<>());
        /**
         * Counted down by whichever finished or error callback comes first for this tag; any later
         * one is still added to seen.
         */
        final CountDownLatch end = new CountDownLatch(1);
        Object result;

        /**
         * Construct before calling the download method: registering here is what lets the
         * "started" callback be recorded.
         */
        Events(Object tag) throws Exception {
            AppRun.call("GET", "/_hits", null);
            this.tag = tag;
            DownloadManager.getInstance().setDownloadListener(this);
        }

        public void onDownloadStarted(Object t) { if (tag.equals(t)) seen.add("started"); }
        public void onDownloadFinished(Object r, DownloadManagerStatusEnum s, Object t) { if (tag.equals(t)) { result = r; seen.add(s.name()); end.countDown(); } }
        /**
         * The byte[] overload prefixes "bytes ", so an expected string such as "started,bytes
         * ConnectionSuccess" also proves which overload fired.
         */
        public void onDownloadFinished(byte[] r, DownloadManagerStatusEnum s, Object t) { if (tag.equals(t)) { result = r; seen.add("bytes " + s.name()); end.countDown(); } }
        public void onDownloadError(DownloadManagerStatusEnum s, Object t) { if (tag.equals(t)) { seen.add(s.name()); end.countDown(); } }

        /**
         * Returns the callbacks in order, joined by commas. A timeout is not reported by itself;
         * the string then lacks the end status, for example just "started". The 300 ms pause after
         * the end lets a second, unwanted end callback be recorded too, so "reports once" is
         * checked by the exact string. Unregistering comes last so this listener hears no later
         * test.
         */
        String await() throws InterruptedException {
            end.await(10, TimeUnit.SECONDS);
            Thread.sleep(300);
            DownloadManager.getInstance().removeDownloadListener(this);
            return String.join(",", seen);
        }
    }

    /**
     * Three outcomes of a JSON download: a parsed JSONObject on success, ConnectionFailed for a
     * missing file, and ConversionFailed when HTML reaches the JSON handler; "started" always
     * comes first.
     */
    @Test
    public void downloadGivesTheParsedResultOrOneErrorWithItsTag() throws Exception {
        Events ok = new Events("ok");
        DownloadManager.getInstance().download(HOST + "menu.json", "ok", new JsonObjectResponseHandler("UTF-8"));
        assertEquals("started,ConnectionSuccess", ok.await());
        assertEquals("Home", ((JSONObject) ok.result).getJSONArray("menu").getJSONObject(0).getString("label"));

        Events missing = new Events("missing");
        DownloadManager.getInstance().download(HOST + "nothing.json", "missing", new JsonObjectResponseHandler("UTF-8"));
        assertEquals("started,ConnectionFailed", missing.await());

        Events notJson = new Events("notJson");
        DownloadManager.getInstance().download(HOST + "pages/web.html", "notJson", new JsonObjectResponseHandler("UTF-8"));
        assertEquals("started,ConversionFailed", notJson.await());
    }

    @Test
    public void getPostAndByteDownloadsReportOnceEach() throws Exception {
        Events get = new Events("get");
        DownloadManager.getInstance().get(HOST + "pages/link.html", "get", new StringResponseHandler(),
                new HashMap<>(Collections.singletonMap("X-Test", "1")));
        assertEquals("started,ConnectionSuccess", get.await());
        assertTrue(((String) get.result).contains("Classifica completa"));

        Events post = new Events("post");
        DownloadManager.getInstance().post("http://analytics.example/BigData/rest/event", "post", new StringResponseHandler(),
                null, "{\"e\":\"post-test\"}");
        assertEquals("started,ConnectionSuccess", post.await());
        assertTrue(AppRun.hits().contains("POST /BigData/rest/event {\"e\":\"post-test\"}"));

        Events bytes = new Events("bytes");
        DownloadManager.getInstance().downloadByteArray(HOST + "img/s1.jpg", "bytes");
        assertEquals("started,bytes ConnectionSuccess", bytes.await());
        // A JPEG file begins with the byte 0xFF, so this checks that the raw bytes arrived
        // unconverted.
        assertEquals((byte) 0xFF, ((byte[]) bytes.result)[0]);

        // Each of the three request kinds is tried on two URLs the test expects to fail, and each
        // must report "started" and then exactly one ConnectionFailed.
        for (String url : new String[] {"http://nohost.example/x", "http://app.example/a b"})
            for (String kind : new String[] {"get", "post", "bytes"}) {
                // The tag joins kind and URL, so each of the six cases has its own tag and cannot
                // pick up another case's callbacks.
                Events failed = new Events("failed-" + kind + url);
                if (kind.equals("get"))
                    DownloadManager.getInstance().get(url, failed.tag, new StringResponseHandler(), null);
                else if (kind.equals("post"))
                    DownloadManager.getInstance().post(url, failed.tag, new StringResponseHandler(), null);
                else
                    DownloadManager.getInstance().downloadByteArray(url, failed.tag);
                assertEquals(kind + " " + url, "started,ConnectionFailed", failed.await());
            }
    }

    @Test
    public void aListenerThatLeavesInItsCallbackDoesNotHideTheNext() throws Exception {
        // This listener removes itself while the manager is dispatching the finished callback for
        // the shared tag; the test passes only if the other listener for that tag still gets its
        // callback. Because the override never counts down its latch or calls await, this listener
        // is removed explicitly at the end of the test.
        DownloadManagerListener leaving = new Events("shared") {
            @Override
            public void onDownloadFinished(Object r, DownloadManagerStatusEnum s, Object t) {
                DownloadManager.getInstance().removeDownloadListener(this);
            }
        };
        Events next = new Events("shared");
        DownloadManager.getInstance().download(HOST + "menu.json", "shared", new JsonObjectResponseHandler("UTF-8"));
        assertEquals("started,ConnectionSuccess", next.await());
        DownloadManager.getInstance().removeDownloadListener(leaving);
    }

    @Test
    public void gpxGivesWaypointsPathBoundsAndTheSimplifiedPath() {
        String gpx = "<gpx><wpt lat=\"45.5\" lon=\"9.2\"><name>Partenza</name><desc>Stadio</desc></wpt><trk><trkseg>"
                + "<trkpt lat=\"45.0\" lon=\"9.0\"/><trkpt lat=\"45.00001\" lon=\"9.05\"/><trkpt lat=\"45.0\" lon=\"9.1\"/>"
                + "<trkpt lat=\"45.2\" lon=\"9.15\"/><trkpt lat=\"45.0\" lon=\"9.2\"/></trkseg></trk></gpx>";
        GisSet set = new GpxParser().Parse(gpx);
        assertEquals(1, set.getWaypoints().size());
        assertEquals(5, set.getPath().size());
        // The bounds cover waypoints as well as the track: 45.5 appears only in the waypoint.
        assertEquals(45.0, set.getMinLat(), 1e-6);
        assertEquals(45.5, set.getMaxLat(), 1e-6);
        assertEquals(9.2, set.getMaxLng(), 1e-6);

        // At tolerance 100, one of the two points between 9.0 and 9.15 is dropped, while both ends
        // and the 45.2 peak stay; at 0.1 all five stay, and a set with no path gives an empty
        // array.
        Location[] simplified = set.getSimplifiedPath(100);
        assertEquals(4, simplified.length);
        assertEquals(9.0, simplified[0].getLongitude(), 1e-6);
        assertEquals(9.15, simplified[2].getLongitude(), 1e-6);
        assertEquals(9.2, simplified[3].getLongitude(), 1e-6);
        assertEquals(5, set.getSimplifiedPath(0.1).length);
        assertEquals(0, new GisSet().getSimplifiedPath(10).length);
    }

    @Test
    public void configurationIsFetchedFromItsBuiltUrlAndReadOnDottedPaths() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The helper built from a context and a base URL is expected to fetch the base, then
        // it.obvara.android.sportmediasethd, then 1.0, then config.json, so this served path must
        // match those parts.
        AppRun.serve("/base/it.obvara.android.sportmediasethd/1.0/config.json",
                "{\"push_box\":{\"enable\":true,\"is_blocking\":true,\"link\":\"null\",\"message\":\"m\"},"
                + "\"splashscreen\":{\"duration\":\"3000\"},\"a\":{\"b\":{\"c\":\"x\"}},\"n\":null}");
        ConfigurationHelper byContext = new ConfigurationHelper(context, "http://app.example/base");
        PushBoxData[] box = new PushBoxData[1];
        CountDownLatch loaded = new CountDownLatch(1);
        byContext.downloadConfiguration(listener(box, loaded));
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        // Enabled, blocking and with the link given as the string "null" yields MSG_BLOCKING, so
        // that string counts as no link.
        assertEquals(PushBoxData.MSG_BLOCKING, box[0].getType());
        assertTrue(box[0].isEnabled());
        assertEquals(3000, byContext.getInt("splashscreen.duration"));
        assertEquals("x", byContext.getString("a.b.c"));
        // Dotted-path lookups: a missing last key under an existing object gives "", a missing
        // intermediate object gives null, a JSON null read as a string gives "null", and a missing
        // boolean gives false. The duration above is the JSON string "3000", yet getInt returns
        // 3000.
        assertEquals("", byContext.getString("a.b.missing"));
        assertEquals("null", byContext.getString("n"));
        assertNull(byContext.getString("missing.c"));
        assertFalse(byContext.getBoolean("push_box.missing"));

        // Rows of is_blocking and link: not blocking with an empty link gives MSG_NO_BLOCKING, and
        // a real link gives one of the two link types chosen by is_blocking.
        String[][] types = {{"false", "\"\""}, {"false", "\"http://x\""}, {"true", "\"http://x\""}};
        int[] expected = {PushBoxData.MSG_NO_BLOCKING, PushBoxData.MSG_LINK_NO_BLOCKING, PushBoxData.MSG_LINK_BLOCKING};
        for (int i = 0; i < types.length; i++) {
            AppRun.serve("/box" + i + ".json", "{\"push_box\":{\"is_blocking\":" + types[i][0] + ",\"link\":" + types[i][1] + "}}");
            CountDownLatch done = new CountDownLatch(1);
            // This constructor takes the full URL and the listener and starts loading by itself;
            // no downloadConfiguration call follows.
            new ConfigurationHelper(HOST + "box" + i + ".json", null, listener(box, done));
            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertEquals(expected[i], box[0].getType());
        }
    }

    /**
     * Before any load, reads give 0, null and false, and an unloaded helper survives a round trip
     * through a Parcel.
     */
    @Test
    public void configurationNotYetLoadedGivesDefaultsAndParcels() throws Exception {
        ConfigurationHelper none = new ConfigurationHelper(RuntimeEnvironment.getApplication());
        assertEquals(0, none.getInt("splashscreen.duration"));
        assertNull(none.getString("menu"));
        assertFalse(none.getBoolean("debug"));
        Parcel parcel = Parcel.obtain();
        none.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(0, ConfigurationHelper.CREATOR.createFromParcel(parcel).getLong("a.b"));

        AppRun.serve("/numbers.json", "{\"a\":{\"n\":7}}");
        CountDownLatch done = new CountDownLatch(1);
        ConfigurationHelper loaded = new ConfigurationHelper(HOST + "numbers.json", null, listener(new PushBoxData[1], done));
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(7, loaded.getInt("a.n"));
        assertEquals(0, loaded.getInt("missing.n"));
        // A missing number reads as 0 through getInt but as NaN through getDouble.
        assertTrue(Double.isNaN(loaded.getDouble("missing.n")));
    }

    /**
     * Both outcomes count down, so a failure also ends the wait; box[0] then keeps its earlier
     * value, which the type check in the loop would see.
     */
    private static ConfigurationListener listener(PushBoxData[] box, CountDownLatch done) {
        return new ConfigurationListener() {
            public void onConfigurationLoaded(PushBoxData data) { box[0] = data; done.countDown(); }
            public void onConfigurationFailed(String message) { done.countDown(); }
        };
    }

    /**
     * WiFi maps to WiFi whatever the subtype; a mobile network maps by its telephony subtype, so
     * LTE gives 4G, HSPA 3G and EDGE 2G; no active network gives Disconnected.
     */
    @Test
    public void networkTypeFollowsTheActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Object[][] cases = {
            {ConnectivityManager.TYPE_WIFI, 0, ConnectionAnalysysHelper.NetworkType.WiFi},
            {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, ConnectionAnalysysHelper.NetworkType.Cellular_4G},
            {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, ConnectionAnalysysHelper.NetworkType.Cellular_3G},
            {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, ConnectionAnalysysHelper.NetworkType.Cellular_2G}};
        shadowOf(cm).setBackgroundDataSetting(true);
        for (Object[] c : cases) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    (Integer) c[0], (Integer) c[1], true, NetworkInfo.State.CONNECTED));
            assertEquals(c[2], ConnectionAnalysysHelper.getNetworkType(context));
        }
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(ConnectionAnalysysHelper.NetworkType.Disconnected, ConnectionAnalysysHelper.getNetworkType(context));
    }

    /**
     * The hdpi density is 1.5, so 10 dp gives 15 px.
     */
    @Test
    @Config(qualifiers = "hdpi")
    public void dpiConvertsByDensity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(15.0, UiUtils.convertDpiToPixel(activity, 10), 1e-9);
    }

    /**
     * tvdpi is 213 dpi, a density of 213/160 = 1.33125, so 10 dp gives 13.3125 px, with no
     * rounding.
     */
    @Test
    @Config(qualifiers = "tvdpi")
    public void dpiTakesTheDisplayScaleForOtherDensities() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(13.3125, UiUtils.convertDpiToPixel(activity, 10), 1e-6);
    }

}
