/*
 * Robolectric tests that open each content section from the home screen and check what it shows
 * and where its links lead. The sections covered are the section WebView's HTML and ads, the
 * hour-by-hour lists, photo and video galleries with the preroll, blogs, the team picker and
 * polls, plus rebuilding home after the process ends. grid, cell and title read adapters and the
 * action bar. Each new screen is checked through the intent last started, taken from
 * DetailTest.started, and then built by hand with Robolectric, since started activities are not
 * launched on their own. Tests that change server responses restore them in finally blocks.
 */
package it.obvara.android.sportmediaset;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.VideoView;

import it.obvara.android.sportmediaset.activities.HomeActivity;
import it.obvara.android.sportmediaset.activities.PhotoGalleryPagerActivity;
import it.obvara.android.sportmediaset.activities.VideoDetailActivity;
import it.obvara.android.sportmediaset.activities.WebViewActivity;
import it.obvara.android.sportmediaset.activities.BlogActivity;
import it.obvara.android.sportmediaset.fragments.MercatoOraPerOraFragment;
import it.obvara.android.sportmediaset.fragments.MiaSquadraContenutiFragment;
import it.obvara.android.sportmediaset.fragments.MiaSquadraFragment;
import it.obvara.android.sportmediasethd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    static AdapterView<?> grid(Activity activity, int id) {
        AdapterView<?> grid = (AdapterView<?>) activity.findViewById(id);
        // Feeds load asynchronously, so this waits up to 8000 ms for an adapter with at least one
        // item. An empty feed fails here rather than later.
        assertTrue("grid filled", StartApp.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 8000));
        return grid;
    }

    static String cell(AdapterView<?> grid, int position) {
        // A fresh view is built for the position, with no recycled view, so its text comes from
        // the adapter data even if the cell is not on screen.
        return AppRun.text(grid.getAdapter().getView(position, null, (ViewGroup) grid));
    }

    static String title(Activity activity) {
        return AppRun.text(activity.findViewById(R.id.action_bar_title)).trim();
    }

    @Test
    public void sectionPageLaysOutItsFeedByBlock() throws Exception {
        HomeActivity home = AppRun.startHome();
        HomeScreenTest.tapMenu(home, 2);
        String page = AppRun.waitPage(home, R.id.home_webview, "Serie A: la capolista allunga");
        // The three headlines must appear in feed order.
        assertTrue(page, page.indexOf("la capolista allunga") < page.indexOf("il punto sulla giornata")
                && page.indexOf("il punto sulla giornata") < page.indexOf("gli infortunati"));
        String html = shadowOf((android.webkit.WebView) home.findViewById(R.id.home_webview)).getLastLoadDataWithBaseURL().data;
        // The third headline must come after the right column marker in the raw HTML. If the
        // marker is missing, indexOf gives -1 and substring throws instead of failing the
        // assertion.
        assertTrue(html, html.substring(html.indexOf("class=\"right\"")).contains("gli infortunati"));
        assertTrue(AppRun.text(home.findViewById(R.id.ad)).contains("ADV notizie Serie A"));
    }

    @Test
    public void homeLinksOpenTheirScreens() throws Exception {
        HomeActivity home = AppRun.startHome();
        DetailTest.tap(home, R.id.home_webview, "Il gol del mese");
        Intent player = DetailTest.started();
        assertEquals(VideoDetailActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("http://app.example/video/gol1.mp4", player.getStringExtra("urlVideo"));
        assertEquals("all", player.getStringExtra("connection"));
        assertEquals("Il gol del mese", player.getStringExtra("titolo"));

        DetailTest.tap(home, R.id.home_webview, "Diretta: studio aperto");
        assertEquals("rtsp://app.example/live/diretta", DetailTest.started().getStringExtra("urlVideo"));

        DetailTest.tap(home, R.id.home_webview, "Speciale Champions");
        Intent web = DetailTest.started();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://app.example/pages/web.html", web.getStringExtra("url"));

        android.webkit.WebView page = (android.webkit.WebView) home.findViewById(R.id.home_webview);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        int at = html.indexOf("fotogallery://");
        // Takes the second fotogallery link in the HTML, from its scheme up to the closing quote,
        // and hands it to the WebView client as if tapped. The viewer must open at position 1 with
        // captions for the whole gallery.
        String second = html.substring(html.indexOf("fotogallery://", at + 1), html.indexOf('"', html.indexOf("fotogallery://", at + 1)));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, second);
        Intent viewer = DetailTest.started();
        assertEquals(PhotoGalleryPagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("position", -1));
        assertEquals("Foto 2 di Le foto del derby", viewer.getStringArrayExtra("didascalias")[1]);
    }

    @Test
    public void hourByHourListsOpenFromTheHomePage() throws Exception {
        HomeActivity home = AppRun.startHome();
        DetailTest.tap(home, R.id.home_webview, "Dettagli: Trattativa 1");
        assertTrue(AppRun.content(home) instanceof MercatoOraPerOraFragment);
        assertEquals(home.getString(R.string.mercato_ora_per_ora), title(home));
        AdapterView<?> list = grid(home, R.id.list_mercato_ora_per_ora);
        // Six entries are expected. Each cell joins time, title and details text, as the first
        // cell shows.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("18:00 Trattativa 1 Dettagli: Trattativa 1", cell(list, 0).trim());
        assertTrue(AppRun.text(home.findViewById(R.id.ad)).contains("ADV mercato_ora_per_ora"));

        // Back returns to the home page, and the short wait lets it settle before the next link is
        // tapped.
        home.onBackPressed();
        StartApp.waitFor(() -> false, 100);
        DetailTest.tap(home, R.id.home_webview, "Dettagli: Notizia di calcio 1");
        // The same fragment serves the football list. The title shows which list was opened, and
        // the second row shows the items come from that list's own feed.
        assertEquals(home.getString(R.string.calcio_ora_per_ora), title(home));
        assertEquals("17:00 Notizia di calcio 2 Dettagli: Notizia di calcio 2", cell(grid(home, R.id.list_mercato_ora_per_ora), 1).trim());
    }

    @Test
    public void photoGalleryGridOpensTheViewerWithCaptionsAndShare() throws Exception {
        HomeActivity home = AppRun.startHome();
        HomeScreenTest.tapMenu(home, 3);
        AdapterView<?> gallery = grid(home, R.id.gridview_fotogallery);
        assertEquals(3, gallery.getAdapter().getCount());
        assertTrue(cell(gallery, 1).contains("Galleria 2: il derby"));
        // With a null view only the position matters, so position 1 opens the second gallery.
        gallery.performItemClick(null, 1, 0);
        Intent intent = DetailTest.started();

        Activity viewer = Robolectric.buildActivity(PhotoGalleryPagerActivity.class, intent).setup().get();
        assertEquals(viewer.getString(R.string.foto), title(viewer));
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        StartApp.waitFor(() -> false, 100);
        // Asks the adapter for page 2's fragment after the pager has moved there, so its view
        // holds that photo's caption.
        View photo = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView();
        assertEquals("Foto 3 di Galleria 2: il derby", AppRun.text(photo.findViewById(R.id.photo_gallery_didascalia)).trim());
        // The options menu is rebuilt so the share intent matches the current gallery before it is
        // read.
        viewer.invalidateOptionsMenu();
        StartApp.waitFor(() -> false, 100);
        String share = DetailTest.shareIntent(viewer).getStringExtra(Intent.EXTRA_TEXT);
        // Only the start of the text is fixed: it holds the gallery title twice and the gallery
        // link.
        assertTrue(share, share.startsWith("SportMediaset: Galleria 2: il derby \nGalleria Galleria 2: il derby \nhttp://app.example/f/2"));
    }

    @Test
    public void videoGalleryPlaysThePrerollPingsCompleteThenTheClip() throws Exception {
        HomeActivity home = AppRun.startHome();
        HomeScreenTest.tapMenu(home, 4);
        ViewPager pages = (ViewPager) home.findViewById(R.id.views_pager);
        assertEquals(2, pages.getAdapter().getCount());
        AdapterView<?> videos = grid(home, R.id.gridview_videogallery);
        assertTrue(cell(videos, 0).contains("Gol 1 della giornata"));
        videos.performItemClick(null, 0, 0);
        Intent intent = DetailTest.started();

        VideoDetailActivity player = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.videoView);
        // The preroll is set as the video path first, before the clip.
        assertTrue(StartApp.waitFor(() -> "http://app.example/video/preroll.mp4".equals(shadowOf(video).getVideoPath()), 8000));
        // A touch during the preroll must open the sponsor page.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("http://app.example/pages/sponsor.html", DetailTest.started().getDataString());

        // Seeking to 4000 ms before the preroll completes lets the test check that the clip then
        // starts at 0, not at the preroll's position.
        video.seekTo(4000);
        player.onPause();
        player.onCompletion(null);
        assertTrue(StartApp.waitFor(() -> "http://app.example/video/gol1.mp4".equals(shadowOf(video).getVideoPath()), 3000));
        player.onPrepared(null);
        assertEquals(0, video.getCurrentPosition());
        // The complete ping is sent asynchronously, so the hit log is polled.
        assertTrue(StartApp.waitFor(() -> AppRun.hits().contains("GET /track/complete"), 5000));
    }

    @Test
    public void failedPrerollPlaysTheClip() throws Exception {
        HomeActivity home = AppRun.startHome();
        HomeScreenTest.tapMenu(home, 4);
        grid(home, R.id.gridview_videogallery).performItemClick(null, 0, 0);
        // The VMAP is removed after the tap but before the player is built, so the ad fetch fails.
        // Playback must fall back to the clip, and finally restores the file for later tests.
        AppRun.missing("/vmap.xml");
        try {
            VideoDetailActivity player = Robolectric.buildActivity(VideoDetailActivity.class, DetailTest.started()).setup().get();
            VideoView video = (VideoView) player.findViewById(R.id.videoView);
            assertTrue(StartApp.waitFor(() -> "http://app.example/video/gol1.mp4".equals(shadowOf(video).getVideoPath()), 8000));
        } finally {
            AppRun.restore("/vmap.xml");
        }
    }

    @Test
    public void emptyOrUnmappableFeedsStillEndTheirLoad() throws Exception {
        // An empty list and an object without a list. The blog pager must end with zero pages, and
        // the section page must still render afterwards.
        AppRun.serve("/blog.json", "{\"list\": []}");
        AppRun.serve("/articoli.json", "{}");
        try {
            HomeActivity home = AppRun.startHome();
            HomeScreenTest.tapMenu(home, 7);
            ViewPager pages = (ViewPager) home.findViewById(R.id.views_pager);
            assertTrue(StartApp.waitFor(() -> pages.getAdapter() != null, 8000));
            assertEquals(0, pages.getAdapter().getCount());
            HomeScreenTest.tapMenu(home, 2);
            assertTrue(StartApp.waitFor(() -> AppRun.page(home, R.id.home_webview) != null, 8000));
        } finally {
            AppRun.restore("/blog.json");
            AppRun.restore("/articoli.json");
        }
    }

    @Test
    public void wifiOnlyClipWithoutWifiShowsTheError() throws Exception {
        HomeActivity home = AppRun.startHome();
        HomeScreenTest.tapMenu(home, 4);
        AdapterView<?> videos = grid(home, R.id.gridview_videogallery);
        assertTrue(cell(videos, 2).contains("Gol solo Wi-Fi"));
        videos.performItemClick(null, 2, 0);
        // Wi-Fi info is removed after the tap but before the player is created, so the Wi-Fi-only
        // check fails when the player starts.
        shadowOf((android.net.ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, null);
        VideoDetailActivity player = Robolectric.buildActivity(VideoDetailActivity.class, DetailTest.started()).setup().get();
        Dialog error = AppRun.dialog("Questo video si vede solo in Wi-Fi");
        error.findViewById(R.id.btn_positive).performClick();
        // Confirming the error must finish the player.
        assertTrue(StartApp.waitFor(player::isFinishing, 2000));
    }

    @Test
    public void blogHasAPagePerColumnAndOpensPosts() throws Exception {
        HomeActivity home = AppRun.startHome();
        HomeScreenTest.tapMenu(home, 7);
        ViewPager pages = (ViewPager) home.findViewById(R.id.views_pager);
        assertTrue(StartApp.waitFor(() -> pages.getAdapter() != null, 8000));
        assertEquals(2, pages.getAdapter().getCount());
        assertTrue(AppRun.text(home.findViewById(R.id.ad)).contains("ADV blog"));
        AdapterView<?> posts = grid(home, R.id.blog_list);
        assertEquals(2, posts.getAdapter().getCount());
        posts.performItemClick(null, 1, 0);
        Intent post = DetailTest.started();
        assertEquals(BlogActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("http://app.example/pages/blog2.html", post.getStringExtra("link_lancio"));
    }

    @Test
    public void myTeamPickerSavesTheTeamAndShowsItsFeed() throws Exception {
        HomeActivity home = AppRun.startHome();
        // Clears the saved team so menu 9 shows the picker instead of a team's feed.
        home.getSharedPreferences("mia_squadra_preferences", 0).edit().clear().commit();
        HomeScreenTest.tapMenu(home, 9);
        AdapterView<?> teams = grid(home, R.id.gridview_mia_squadra);
        View teamB = teams.getAdapter().getView(1, null, (ViewGroup) teams);
        assertTrue(AppRun.text(teamB).contains("Squadra B"));
        teamB.findViewById(R.id.mia_squadra_icon).performClick();
        StartApp.waitFor(() -> false, 100);
        // The tap stores the team label in preferences and switches to that team's content.
        assertEquals("Squadra B", home.getSharedPreferences("mia_squadra_preferences", 0).getString("label", ""));
        assertTrue(AppRun.content(home) instanceof MiaSquadraContenutiFragment);
        assertTrue(AppRun.waitPage(home, R.id.home_webview, "Squadra B: vittoria in trasferta").contains("Squadra B: la formazione"));
        assertTrue(AppRun.text(home.findViewById(R.id.ad)).contains("ADV la_mia_squadra"));

        // The logo leads back to the picker. Because the team stays saved, menu 9 then goes
        // straight to its content again.
        home.findViewById(R.id.action_bar_imglogo).performClick();
        StartApp.waitFor(() -> false, 100);
        assertTrue(AppRun.content(home) instanceof MiaSquadraFragment);
        HomeScreenTest.tapMenu(home, 9);
        assertTrue(AppRun.content(home) instanceof MiaSquadraContenutiFragment);
    }

    @Test
    public void sectionsComeBackWhenTheSystemRebuildsHome() throws Exception {
        // Each pair gives a menu index and the view that shows the section has loaded.
        int[][] sections = {{2, R.id.home_webview}, {3, R.id.gridview_fotogallery}, {4, R.id.gridview_videogallery},
            {7, R.id.blog_list}, {10, R.id.gridview_sondaggi}};
        for (int[] section : sections) {
            HomeActivity home = AppRun.startHome();
            Class<?> shown = HomeScreenTest.tapMenu(home, section[0]).getClass();
            if (section[1] == R.id.home_webview)
                AppRun.waitPage(home, section[1], "Serie A: la capolista allunga");
            else
                grid(home, section[1]);
            // recreate also drops the menu and the configuration, so the same fragment class and
            // its data must come back from the saved state alone.
            home = AppRun.recreate(home);
            assertEquals(shown, AppRun.content(home).getClass());
            if (section[1] == R.id.home_webview)
                assertTrue(AppRun.waitPage(home, section[1], "Serie A: la capolista allunga").contains("gli infortunati"));
            else
                grid(home, section[1]);
        }
    }

    @Test
    public void pollVotesOnceADayAndShowsTheResults() throws Exception {
        HomeActivity home = AppRun.startHome();
        // Clears the poll preferences so the first tap asks the question rather than reporting a
        // vote.
        home.getSharedPreferences("SondaggiPreferences", 0).edit().clear().commit();
        HomeScreenTest.tapMenu(home, 10);
        AdapterView<?> polls = grid(home, R.id.gridview_sondaggi);
        assertTrue(cell(polls, 0).contains("Chi vince lo scudetto?"));
        polls.getAdapter().getView(0, null, (ViewGroup) polls).performClick();
        Dialog question = AppRun.dialog("Chi vince lo scudetto?");
        assertTrue(AppRun.text(home.findViewById(R.id.ad)).contains("ADV sondaggio"));
        DetailTest.row((ViewGroup) question.findViewById(R.id.sondaggio_layout), "Squadra B").findViewById(R.id.sondaggio_risposta).performClick();

        // The results dialog is found by its percent sign, and the row for the chosen answer must
        // read as name, number and percent.
        Dialog results = AppRun.dialog("%");
        ViewGroup answers = (ViewGroup) results.findViewById(R.id.sondaggio_layout);
        String b = AppRun.text(DetailTest.row(answers, "Squadra B"));
        assertTrue(b, b.matches("Squadra B \\d+% "));
        // The server's list for poll 1 is read back and must hold an answer element with id 12
        // after the vote.
        assertTrue(AppRun.call("GET", "/poll/list?p=1", null).contains("<answer id=\"12\""));

        // A second tap the same day shows the already-voted notice, and confirming it shows the
        // results again.
        polls.getAdapter().getView(0, null, (ViewGroup) polls).performClick();
        AppRun.dialog("hai gia' votato").findViewById(R.id.btn_positive).performClick();
        AppRun.dialog("Squadra B");
    }

}
