/*
 * Checks the home screen's side menu, its action bar buttons, the right column with its live and
 * results pages, the ShinyStat session given to the live page, how home copes with broken or odd
 * feeds, and the web and blog screens. Most tests start home with AppRun.startHome. They tap menu
 * rows through tapMenu and read the content frame after a short pause. Tests that change a served
 * feed through serve or missing rely on the @After method to put it back.
 */
package it.obvara.android.sportmediaset;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import it.obvara.android.sportmediaset.activities.BlogActivity;
import it.obvara.android.sportmediaset.activities.HomeActivity;
import it.obvara.android.sportmediaset.activities.WebViewActivity;
import it.obvara.android.sportmediaset.fragments.ArticoliFragment;
import it.obvara.android.sportmediaset.fragments.BlogPagerFragment;
import it.obvara.android.sportmediaset.fragments.HomeFragment;
import it.obvara.android.sportmediaset.fragments.MiaSquadraFragment;
import it.obvara.android.sportmediaset.fragments.PhotoGalleryFragment;
import it.obvara.android.sportmediaset.fragments.SondaggiFragment;
import it.obvara.android.sportmediaset.fragments.VideoGalleryPagerFragment;
import it.obvara.android.sportmediaset.fragments.WebWithMenuFragment;
import it.obvara.android.sportmediasethd.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Base of every page URL the tests serve and expect.
     */
    private static final String HOST = "http://app.example/";

    @After
    public void restoreFeeds() throws Exception {
        // Puts back the three feeds that tests replace or remove, so a change does not carry into
        // the next test.
        AppRun.restore("/flash.json");
        AppRun.restore("/menu.json");
        AppRun.restore("/elenco.json");
    }

    /** Taps the side-menu entry at the position and returns what content_frame then holds. */
    static Fragment tapMenu(HomeActivity home, int position) {
        ListView menu = (ListView) home.findViewById(R.id.menu_list);
        // Position counts from the top of the menu. With the labels the start test lists, 0 is
        // Home, 2 is Serie A and 8 is Risultati live. No row view or id is passed.
        menu.performItemClick(null, position, 0);
        StartApp.waitFor(() -> false, 100);
        return AppRun.content(home);
    }

    static boolean rightColumnShown(HomeActivity home) {
        // Only VISIBLE counts as shown; GONE and INVISIBLE both count as hidden.
        return home.findViewById(R.id.content_frame_right).getVisibility() == View.VISIBLE;
    }

    @Test
    public void sideMenuOpensEachTypeAndCloses() throws Exception {
        HomeActivity home = AppRun.startHome();
        // Opens the side menu first so the taps act on it; after the taps the menu is closed.
        home.toggle();
        // Each entry gives a position, the expected fragment class and whether the right column
        // shows. Home comes last, so the screen ends where it began.
        Object[][] entries = {
            {2, ArticoliFragment.class, true}, {3, PhotoGalleryFragment.class, false},
            {4, VideoGalleryPagerFragment.class, false}, {7, BlogPagerFragment.class, true},
            {8, WebWithMenuFragment.class, false}, {9, MiaSquadraFragment.class, false},
            {10, SondaggiFragment.class, true}, {0, HomeFragment.class, true}};
        for (Object[] entry : entries) {
            Fragment shown = tapMenu(home, (Integer) entry[0]);
            assertEquals(entry[1], shown.getClass());
            assertEquals(entry[1].toString(), entry[2], rightColumnShown(home));
        }
        assertFalse(home.findViewById(R.id.menu_frame).isShown());

        ListView menu = (ListView) home.findViewById(R.id.menu_list);
        // getView builds the row at position 2 (Serie A) again. Its crest loads in the background,
        // hence up to 5 s of polling.
        ImageView crest = (ImageView) menu.getAdapter().getView(2, null, menu).findViewById(R.id.menu_img);
        assertTrue("crest of Serie A", StartApp.waitFor(() -> crest.getDrawable() != null, 5000));
    }

    @Test
    public void barButtonsToggleMenuGoHomeShowInfoAndRefresh() throws Exception {
        HomeActivity home = AppRun.startHome();
        View menuButton = home.findViewById(R.id.action_bar_button_menu);
        menuButton.performClick();
        assertTrue(home.findViewById(R.id.menu_frame).isShown());
        menuButton.performClick();
        assertFalse(home.findViewById(R.id.menu_frame).isShown());

        Fragment first = AppRun.content(home);
        tapMenu(home, 2);
        // The logo puts a new HomeFragment in place; it does not bring back the first instance.
        home.findViewById(R.id.action_bar_logo).performClick();
        StartApp.waitFor(() -> false, 100);
        assertTrue(AppRun.content(home) instanceof HomeFragment);
        assertNotSame(first, AppRun.content(home));

        assertNotNull(home._optionMenu);
        home.onOptionsItemSelected(home._optionMenu.findItem(R.id.menu_item_info));
        AppRun.dialog("Versione 1.0 (1)");

        WebView page = (WebView) home.findViewById(R.id.home_webview);
        // Refresh first blanks the page with about:blank, then loads the feeds and writes the HTML
        // again, which may take up to 8 s.
        home.onOptionsItemSelected(home._optionMenu.findItem(R.id.menu_item_refresh));
        assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());
        assertTrue(StartApp.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null
                && StartApp.pageText(page).contains("Derby"), 8000));
    }

    @Test
    public void rightColumnShowsLiveOpensLiveAndResultsAndItsAd() throws Exception {
        HomeActivity home = AppRun.startHome();
        WebView live = (WebView) home.findViewById(R.id.score_radar_webview);
        assertEquals(HOST + "pages/live.html", shadowOf(live).getLastLoadedUrl());
        assertTrue(AppRun.text(home.findViewById(R.id.ad)).contains("ADV notizie home"));

        // Live opens in the content frame and hides the right column. Back returns home before the
        // results button is tried.
        home.findViewById(R.id.score_radar_live).performClick();
        StartApp.waitFor(() -> false, 100);
        assertEquals(HOST + "pages/live.html", shadowOf((WebView) home.findViewById(R.id.live_webview)).getLastLoadedUrl());
        assertFalse(rightColumnShown(home));

        home.onBackPressed();
        StartApp.waitFor(() -> false, 100);
        home.findViewById(R.id.score_radar_risultati).performClick();
        StartApp.waitFor(() -> false, 100);
        assertEquals(HOST + "pages/risultati.html", shadowOf((WebView) home.findViewById(R.id.live_webview)).getLastLoadedUrl());
    }

    @Test
    public void livePageGetsTheOpenedShinyStatSessionAndTheWebEntryDoesNot() throws Exception {
        HomeActivity home = AppRun.startHome();
        home.findViewById(R.id.score_radar_live).performClick();
        StartApp.waitFor(() -> false, 100);
        WebView live = (WebView) home.findViewById(R.id.live_webview);
        // When the live page finishes, the client injects a javascript: call with a JSON of GUID,
        // SESSION, USER and APP. The groups capture the three generated values, which must equal
        // those sent in the ShinyStat OPEN request.
        shadowOf(live).getWebViewClient().onPageFinished(live, HOST + "pages/live.html");
        Matcher js = Pattern.compile("javascript:.*\\{\"GUID\":\"(.+)\", \"SESSION\":\"(.+)\", \"USER\":\"sportmediaset\", \"APP\":\"(.+)\"\\}.*")
                .matcher(shadowOf(live).getLastLoadedUrl());
        assertTrue(shadowOf(live).getLastLoadedUrl(), js.matches());
        assertTrue(AnalyticsTest.arrives("/cgi-bin/shinystatmob.cgi?ACT=OPEN", "USER=sportmediaset",
                "GUID=" + js.group(1), "SESSION=" + js.group(2), "APP=" + js.group(3)));

        // The web menu entry uses the same live_webview id, but finishing its page injects
        // nothing, so its own URL stays the last one loaded.
        WebView web = (WebView) tapMenu(home, 8).getView().findViewById(R.id.live_webview);
        shadowOf(web).getWebViewClient().onPageFinished(web, HOST + "pages/web.html");
        assertEquals(HOST + "pages/web.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void failedFeedShowsTheNoInternetDialogAndTheOthers() throws Exception {
        // Only flash.json fails. The no-internet dialog shows, but the other feeds still fill the
        // page, without the flash card.
        AppRun.missing("/flash.json");
        HomeActivity home = AppRun.startHome();
        AppRun.dialog(home.getString(R.string.nointernet));
        String page = AppRun.page(home, R.id.home_webview);
        assertTrue(page, page.contains("Derby, la vittoria"));
        assertFalse(page, page.contains("Flash: rinnovo"));
    }

    @Test
    public void homeIgnoresUnknownSubMenuTypesAndRightCardsWithoutText() throws Exception {
        // Adds a first indexmenu entry of unknown type banner and strips the title and description
        // of one card. Home must still render its cards and the web entry link.
        AppRun.serve("/menu.json", AppRun.call("GET", "/menu.json", null).replaceFirst("\"indexmenu\": \\[",
                "\"indexmenu\": [{\"type\": \"banner\", \"index\": \"http://app.example/banner.json\"}, "));
        AppRun.serve("/elenco.json", AppRun.call("GET", "/elenco.json", null)
                .replace("\"titolo_lancio\": \"Speciale Champions\",", "").replace("\"descrizione_lancio\": \"Pagina Speciale Champions\",", ""));
        HomeActivity home = AppRun.startHome();
        String html = shadowOf((WebView) home.findViewById(R.id.home_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Derby, la vittoria") && html.contains("web://http://app.example/pages/web.html"));
    }

    @Test
    public void webEntryKeepsLinksInsideAndBackGoesHome() throws Exception {
        HomeActivity home = AppRun.startHome();
        tapMenu(home, 8);
        WebView web = (WebView) home.findViewById(R.id.live_webview);
        assertEquals(HOST + "pages/web.html", shadowOf(web).getLastLoadedUrl());
        // false keeps the link in this WebView, whose last URL becomes the link. Refresh then
        // reloads that link rather than the entry's first page.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, HOST + "pages/link.html"));
        assertEquals(HOST + "pages/link.html", shadowOf(web).getLastLoadedUrl());
        home.onOptionsItemSelected(home._optionMenu.findItem(R.id.menu_item_refresh));
        assertEquals(HOST + "pages/link.html", shadowOf(web).getLastLoadedUrl());

        // Back from a menu entry returns to the home content.
        home.onBackPressed();
        StartApp.waitFor(() -> false, 100);
        assertTrue(AppRun.content(home) instanceof HomeFragment);
    }

    @Test
    public void webAndBlogActivitiesLoadTheirUrl() throws Exception {
        AppRun.startHome();
        Activity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", HOST + "pages/link.html")).setup().get();
        WebView webView = (WebView) web.findViewById(R.id.live_webview);
        assertEquals(HOST + "pages/link.html", shadowOf(webView).getLastLoadedUrl());
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, HOST + "pages/web.html"));

        Activity blog = Robolectric.buildActivity(BlogActivity.class, new Intent()
                .putExtra("titolo", "Tattica").putExtra("link_lancio", HOST + "pages/blog3.html")).setup().get();
        assertEquals(HOST + "pages/blog3.html", shadowOf((WebView) blog.findViewById(R.id.live_webview)).getLastLoadedUrl());
    }

}
