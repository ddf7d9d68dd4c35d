/*
 * Runs the app from the splash screen, with AppRun.launch and StartApp.follow. It checks the
 * splash ad, the home menu labels and the four home feeds. It also covers a missing menu, a push
 * box shown before home, a missing configuration and ads turned off. Tests that change the served
 * configuration or menu rely on the @After method to put them back.
 */
package it.obvara.android.sportmediaset;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ListView;

import it.obvara.android.sportmediaset.activities.HomeActivity;
import it.obvara.android.sportmediaset.model.MenuItemVO;
import it.obvara.android.sportmediasethd.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void restoreConfig() throws Exception {
        // Restores the configuration and menu that some tests replace or remove.
        AppRun.restore(AppRun.CONFIG);
        AppRun.restore("/menu.json");
    }

    @Test
    public void startShowsTheSplashAdThenReachesHomeWithMenuAndTheFourFeeds() throws Exception {
        Activity splash = AppRun.launch();
        // The splash ad may take up to 8 s to show.
        assertTrue(StartApp.waitFor(() -> AppRun.text(splash.findViewById(R.id.ad)).contains("ADV splash"), 8000));
        HomeActivity home = (HomeActivity) StartApp.follow(splash);

        ListView menu = (ListView) home.findViewById(R.id.menu_list);
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            labels.append(((MenuItemVO) menu.getAdapter().getItem(i)).getLabel()).append('|');
        // Labels are joined with a bar after each one, so the string ends with a bar.
        assertEquals("Home|Calcio|Serie A|Foto|Video|Gol|Interviste|Blog|Risultati live|La mia squadra|Sondaggi|", labels.toString());

        // Waits until the last feed's text is on the page, then checks the other three feeds.
        String page = AppRun.waitPage(home, R.id.home_webview, "Notizia di calcio 1");
        assertTrue(page, page.contains("Flash: rinnovo per il capitano"));
        assertTrue(page, page.contains("Derby, la vittoria all'ultimo minuto"));
        assertTrue(page, page.contains("14:00 Trattativa 5"));
        assertTrue(page, page.contains("Notizia di calcio 1"));
    }

    @Test
    public void missingMenuStartsHomeWithTheRightColumnAndAnEmptyMenu() throws Exception {
        // Without menu.json home still opens, with the right column shown, an empty menu and no
        // content fragment, and the missing item is logged.
        AppRun.missing("/menu.json");
        Activity home = StartApp.follow(AppRun.launch());
        assertTrue(home instanceof HomeActivity);
        assertTrue(HomeScreenTest.rightColumnShown((HomeActivity) home));
        assertEquals(0, ((ListView) home.findViewById(R.id.menu_list)).getAdapter().getCount());
        assertNull(AppRun.content((HomeActivity) home));
        assertTrue(ShadowLog.getLogsForTag("Sportmediaset HD").stream().anyMatch(log -> log.msg.contains("menu item non trovato")));
    }

    @Test
    public void pushBoxShowsBeforeHome() throws Exception {
        // Turns the push box on and gives it a message to show.
        String config = AppRun.call("GET", AppRun.CONFIG, null)
                .replace("\"enable\": false", "\"enable\": true").replace("\"message\": \"\"", "\"message\": \"Benvenuti\"");
        AppRun.serve(AppRun.CONFIG, config);

        Activity splash = AppRun.launch();
        Dialog box = AppRun.dialog("Benvenuti");
        // peek leaves the queue unchanged and shows that nothing was started while the box is
        // open.
        assertNull(shadowOf(splash.getApplication()).peekNextStartedActivity());

        box.findViewById(R.id.btn_ok).performClick();
        assertTrue(StartApp.follow(splash) instanceof HomeActivity);
    }

    @Test
    public void noConfigurationShowsTheNoInternetDialog() throws Exception {
        AppRun.missing(AppRun.CONFIG);

        Activity splash = AppRun.launch();
        AlertDialog dialog = (AlertDialog) AppRun.dialog(splash.getString(R.string.nointernet));
        // The splash waits for the user; the positive button finishes it within 2 s.
        assertFalse(splash.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(StartApp.waitFor(splash::isFinishing, 2000));
    }

    @Test
    public void withAdsOffTheSplashGoesOnAndNoAdShows() throws Exception {
        AppRun.serve(AppRun.CONFIG, AppRun.call("GET", AppRun.CONFIG, null).replace("\"adv_active\": true", "\"adv_active\": false"));
        HomeActivity home = AppRun.startHome();
        // With ads off the ad view has no text.
        assertEquals("", AppRun.text(home.findViewById(R.id.ad)));
    }

}
