/*
 * Drives the detail screens that open from the home page. Each test starts home, pulls a card's
 * link out of the HTML the home WebView was given, and hands it to the WebViewClient as a tap
 * would. It then checks the pager page shown in the content frame, that page's article WebView,
 * the intents started for player, viewer and web links, and the share text. The share text is read
 * by reflection from ActionBarSherlock's ActivityChooserModel. The helpers keep no state of their
 * own, so any test can call them in any order after AppRun.startHome.
 */
package it.obvara.android.sportmediaset;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import it.obvara.android.sportmediaset.activities.HomeActivity;
import it.obvara.android.sportmediaset.activities.PhotoGalleryPagerActivity;
import it.obvara.android.sportmediaset.activities.VideoDetailActivity;
import it.obvara.android.sportmediaset.activities.WebViewActivity;
import it.obvara.android.sportmediaset.fragments.CorrelatiDettaglioArticoloFragment;
import it.obvara.android.sportmediaset.fragments.DettaglioFotogalleryFragment;
import it.obvara.android.sportmediaset.model.DettaglioArticoloVO;
import it.obvara.android.sportmediaset.model.DettaglioFotogalleryVO;
import it.obvara.android.sportmediaset.model.LancioVO;
import it.obvara.android.sportmediaset.utils.Cache;
import it.obvara.android.sportmediaset.fragments.DettaglioFragment;
import it.obvara.android.sportmediaset.fragments.FlashDettaglioArticoloFragment;
import it.obvara.android.sportmediasethd.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /** The link of the card that holds the title, in the HTML the WebView was handed. */
    static String href(WebView webView, String title) {
        // Reads the HTML last given to loadDataWithBaseURL, so the page must have been loaded that
        // way before the call.
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        int at = html.indexOf(title);
        int start = html.lastIndexOf("href=\"", at) + 6;
        return html.substring(start, html.indexOf('"', start));
    }

    /** Taps the card's link in the page of the WebView with that id. */
    static String tap(HomeActivity home, int webViewId, String title) {
        WebView page = (WebView) home.findViewById(webViewId);
        String link = href(page, title);
        // Calls the client just as the WebView would on a tap, ignoring its boolean. The 200 ms
        // pause (a condition that is never true) lets the detail screen be put in place before the
        // caller looks at it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        StartApp.waitFor(() -> false, 200);
        return link;
    }

    static Fragment page(HomeActivity home) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.views_pager);
        // instantiateItem for the current position returns the adapter's fragment for the page the
        // pager shows. Callers then use getView, so that page must already have been created.
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    static WebView article(Fragment fragment) {
        // Only detail fragments whose layout holds the article WebView give a view here; for other
        // pages findViewById returns null.
        return (WebView) fragment.getView().findViewById(R.id.dettaglio_webview_articolo);
    }

    static Intent shareIntent(Context context) throws Exception {
        // get and getIntent of ActivityChooserModel are not public, hence setAccessible. get with
        // this context and history file name returns the model kept for that name, and getIntent
        // returns the intent the app set on it.
        Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
        Method get = model.getDeclaredMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Method intent = model.getDeclaredMethod("getIntent");
        intent.setAccessible(true);
        // The name must match the one the share provider uses, otherwise a different model comes
        // back.
        return (Intent) intent.invoke(get.invoke(null, context, "share_history.xml"));
    }

    static Intent started() {
        // A one-element array lets the lambda store the intent it polled.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so successive calls see successive
        // starts. The loop polls for up to 3000 ms and returns null if nothing was started.
        StartApp.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 3000);
        return next[0];
    }

    @Test
    public void articleOpensAtTheTappedItemWithTextSizeShareAndAd() throws Exception {
        HomeActivity home = AppRun.startHome();
        tap(home, R.id.home_webview, "Il mister: siamo pronti");
        // The tap replaces the home content with the detail screen, yet the bar title still reads
        // Home.
        assertTrue(AppRun.content(home) instanceof DettaglioFragment);
        assertEquals("Home", AppRun.text(home.findViewById(R.id.action_bar_title)).trim());

        WebView article = article(page(home));
        String html = shadowOf(article).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("<html>\n"));
        // The page opens at font offset 0.0.
        assertTrue(html, html.contains("onload=\"changeFontSize(0.0)\""));
        String text = StartApp.pageText(article);
        assertTrue(text, text.contains("Il mister: siamo pronti") && text.contains("Primo paragrafo di Il mister")
                && text.contains("Il commento") && text.contains("Secondo paragrafo") && text.contains("Terzo paragrafo di Il mister"));

        // Two increases from 0.0 give 0.2, so each step is 0.1; one decrease then gives 0.1. Only
        // the last JavaScript URL is checked, after a 100 ms pause.
        home.onOptionsItemSelected(home._optionMenu.findItem(R.id.menu_item_increase));
        home.onOptionsItemSelected(home._optionMenu.findItem(R.id.menu_item_increase));
        StartApp.waitFor(() -> false, 100);
        assertEquals("javascript:changeFontSize(0.2)", shadowOf(article).getLastLoadedUrl());
        home.onOptionsItemSelected(home._optionMenu.findItem(R.id.menu_item_decrease));
        StartApp.waitFor(() -> false, 100);
        assertEquals("javascript:changeFontSize(0.1)", shadowOf(article).getLastLoadedUrl());

        // The share text joins the prefixed title, the summary, the web link and a closing line,
        // with a space and a newline between the parts.
        assertEquals("SportMediaset: Il mister: siamo pronti \nCatenaccio di Il mister: siamo pronti \n"
                + "http://app.example/web/2 \n\nScarica Sportmediaset HD", shareIntent(home).getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(AppRun.text(home.findViewById(R.id.ad)).contains("ADV articolo"));
    }

    @Test
    public void articleLinksOpenViewerPlayerAndWeb() throws Exception {
        HomeActivity home = AppRun.startHome();
        tap(home, R.id.home_webview, "Gol e highlights della giornata");
        WebView video = article(page(home));
        shadowOf(video).getWebViewClient().shouldOverrideUrlLoading(video, "video://play");
        Intent player = started();
        assertEquals(VideoDetailActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("http://app.example/video/gol1.mp4", player.getStringExtra("urlVideo"));
        assertEquals("Gol e highlights della giornata", player.getStringExtra("titolo"));

        // Both http and https links go to WebViewActivity, which gets the link in the url extra.
        shadowOf(video).getWebViewClient().shouldOverrideUrlLoading(video, "http://app.example/pages/link.html");
        assertEquals(WebViewActivity.class.getName(), started().getComponent().getClassName());
        shadowOf(video).getWebViewClient().shouldOverrideUrlLoading(video, "https://app.example/pages/link.html");
        assertEquals("https://app.example/pages/link.html", started().getStringExtra("url"));

        ViewPager pager = (ViewPager) home.findViewById(R.id.views_pager);
        pager.setCurrentItem(5);
        StartApp.waitFor(() -> false, 100);
        WebView foto = article(page(home));
        shadowOf(foto).getWebViewClient().shouldOverrideUrlLoading(foto, "fotogallery://0");
        Intent viewer = started();
        assertEquals(PhotoGalleryPagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("http://app.example/img/b2.jpg", viewer.getStringArrayExtra("images")[1]);
    }

    @Test
    public void galleryAndVideoPagesOpenViewerAndPlayer() throws Exception {
        HomeActivity home = AppRun.startHome();
        tap(home, R.id.home_webview, "Gol e highlights della giornata");
        ((ViewPager) home.findViewById(R.id.views_pager)).setCurrentItem(3);
        StartApp.waitFor(() -> false, 100);
        // Pages 3 and 4 are a gallery and a video shown with native views instead of the article
        // WebView; clicking their image starts the viewer or the player.
        View gallery = page(home).getView();
        assertEquals("Le foto del derby", AppRun.text(gallery.findViewById(R.id.dettaglio_fotogallery_title)).trim());
        gallery.findViewById(R.id.dettaglio_fotogallery_img).performClick();
        Intent viewer = started();
        assertEquals(PhotoGalleryPagerActivity.class.getName(), viewer.getComponent().getClassName());
        // Captions come as an array parallel to the images; index 1 is the caption of the second
        // photo.
        assertEquals("Foto 2 di Le foto del derby", viewer.getStringArrayExtra("didascalias")[1]);

        ((ViewPager) home.findViewById(R.id.views_pager)).setCurrentItem(4);
        StartApp.waitFor(() -> false, 100);
        View video = page(home).getView();
        assertEquals("Il gol del mese", AppRun.text(video.findViewById(R.id.dettaglio_video_title)).trim());
        video.findViewById(R.id.dettaglio_video_img).performClick();
        assertEquals("http://app.example/video/gol1.mp4", started().getStringExtra("urlVideo"));
    }

    @Test
    public void unknownDetailIdOpensTheFirstPage() throws Exception {
        HomeActivity home = AppRun.startHome();
        WebView page = (WebView) home.findViewById(R.id.home_webview);
        // An id that is not in the list does not fail: the detail still opens, at position 0.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sportmediaset://99999");
        StartApp.waitFor(() -> false, 200);
        assertTrue(AppRun.content(home) instanceof DettaglioFragment);
        assertEquals(0, ((ViewPager) home.findViewById(R.id.views_pager)).getCurrentItem());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void detailsSurviveSerializationAndARebuiltGalleryPageKeepsItsGallery() throws Exception {
        AppRun.startHome();
        List<LancioVO> list = (List<LancioVO>) Cache.getInstance().getObject("listLancioElenco");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Copying into an ArrayList makes the outer list serializable, so only the elements' own
        // serialization is tested.
        new ObjectOutputStream(bytes).writeObject(new ArrayList<>(list));
        List<LancioVO> copy = (List<LancioVO>) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        DettaglioArticoloVO article = (DettaglioArticoloVO) copy.get(1).getDettaglioVO();
        // Paragraphs and related data must come through the write and read unchanged.
        assertEquals(((DettaglioArticoloVO) list.get(1).getDettaglioVO()).getParagrafi().toString(), article.getParagrafi().toString());
        assertTrue(article.getCorrelati().has("articoli"));

        // A bare host activity keeps HomeActivity out of the rebuild.
        SherlockFragmentActivity host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                new DettaglioFotogalleryFragment((DettaglioFotogalleryVO) list.get(3).getDettaglioVO())).commit();
        StartApp.waitFor(() -> false, 50);
        // Recreating makes the system build the fragment again instead of reusing the instance
        // made with the VO. The title therefore appears only if the fragment keeps its gallery
        // across the rebuild.
        SherlockFragmentActivity rebuilt = AppRun.recreate(host);
        StartApp.waitFor(() -> false, 50);
        assertEquals("Le foto del derby", AppRun.text(rebuilt.findViewById(R.id.dettaglio_fotogallery_title)).trim());
    }

    @Test
    public void flashArticleOpensFromItsLink() throws Exception {
        HomeActivity home = AppRun.startHome();
        tap(home, R.id.home_webview, "Flash: rinnovo per il capitano");
        // The flash detail may arrive later, so this polls for the fragment type for up to 2 s
        // instead of pausing for a fixed time.
        assertTrue(StartApp.waitFor(() -> AppRun.content(home) instanceof FlashDettaglioArticoloFragment, 2000));
        String text = StartApp.pageText(article(AppRun.content(home)));
        assertTrue(text, text.contains("Il capitano ha firmato il rinnovo."));
    }

    static ViewGroup related(HomeActivity home) {
        // Opens the related dialog from the bar button and finds it by the title of one of its
        // rows.
        home.findViewById(R.id.action_bar_correlati).performClick();
        Dialog dialog = AppRun.dialog("Correlato: il video del gol");
        return (ViewGroup) dialog.findViewById(R.id.dettaglio_correlati_articoli);
    }

    @Test
    public void relatedRowsOpenTheirScreens() throws Exception {
        HomeActivity home = AppRun.startHome();
        tap(home, R.id.home_webview, "Derby, la vittoria");
        ViewGroup rows = related(home);
        String all = AppRun.text(rows);
        assertTrue(all, all.contains("Correlato: la conferenza stampa") && all.contains("Correlato: foto dell'allenamento")
                && all.contains("Classifica completa"));

        // Each row type leads somewhere else: a plain link to WebViewActivity, a gallery to the
        // viewer, a video to the player, and an article to an in-app detail.
        row(rows, "Classifica completa").performClick();
        assertEquals("http://app.example/pages/link.html", started().getStringExtra("url"));
        row(rows, "Correlato: foto dell'allenamento").performClick();
        assertEquals(PhotoGalleryPagerActivity.class.getName(), started().getComponent().getClassName());
        // related is called again, so these rows come from a newly opened dialog.
        row(related(home), "Correlato: il video del gol").performClick();
        assertEquals("http://app.example/video/gol1.mp4", started().getStringExtra("urlVideo"));

        row(related(home), "Correlato: la conferenza stampa").performClick();
        StartApp.waitFor(() -> false, 200);
        // The article row puts a related-article detail in the content frame. That detail's own
        // video link plays its own clip with its own title.
        assertTrue(AppRun.content(home) instanceof CorrelatiDettaglioArticoloFragment);
        WebView article = article(AppRun.content(home));
        assertTrue(StartApp.pageText(article).contains("Primo paragrafo di Correlato: la conferenza stampa"));
        shadowOf(article).getWebViewClient().shouldOverrideUrlLoading(article, "video://play");
        Intent player = started();
        assertEquals("http://app.example/video/conf1.mp4", player.getStringExtra("urlVideo"));
        assertEquals("Correlato: la conferenza stampa", player.getStringExtra("titolo"));
    }

    @Test
    public void relatedArticleWithoutDetailTitleStillFillsItsRow() throws Exception {
        // Removes titolo from the related detail, so the row cannot take its title from that
        // detail. The finally block restores the served file for later tests.
        AppRun.serve("/correlato_articolo.json", AppRun.call("GET", "/correlato_articolo.json", null)
                .replace("\"titolo\": \"Correlato: la conferenza stampa\",", ""));
        try {
            HomeActivity home = AppRun.startHome();
            tap(home, R.id.home_webview, "Derby, la vittoria");
            ViewGroup rows = related(home);
            // The row may fill in only after its detail has loaded, so its text is polled for up
            // to 3 s.
            assertTrue(StartApp.waitFor(() -> AppRun.text(rows).contains("Correlato: la conferenza stampa"), 3000));
        } finally {
            AppRun.restore("/correlato_articolo.json");
        }
    }

    static View row(ViewGroup rows, String title) {
        // Returns the first child whose text contains the title, so a title that is part of a
        // longer one can match the earlier row. No match fails the test.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (AppRun.text(rows.getChildAt(i)).contains(title))
                return rows.getChildAt(i);
        throw new AssertionError("no row " + title);
    }

}
