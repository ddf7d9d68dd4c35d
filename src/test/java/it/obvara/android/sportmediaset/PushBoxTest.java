/*
 * Shows PushboxDialogFragment on a bare SherlockFragmentActivity for each message type. It checks
 * which buttons appear, whether a button starts the link, whether it ends the process and whether
 * the dismiss callback runs. Ending the process is caught by a temporary SecurityManager. The
 * activity and the dismissed flag are fields that show refreshes and the callback sets.
 */
package it.obvara.android.sportmediaset;

import android.content.Intent;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import it.obvara.android.sportmediaset.fragments.PushboxDialogFragment;
import it.obvara.android.sportmediasethd.R;
import it.obvara.commons.configuration.PushBoxData;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushBoxTest {

    /**
     * A one-element array so the callback lambda can record that it ran; a test that shows two
     * boxes resets it by hand.
     */
    private final boolean[] dismissed = new boolean[1];
    private SherlockFragmentActivity activity;

    private View show(int type) {
        activity = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        PushBoxData data = new PushBoxData(true, "http://app.example/pages/link.html", "Messaggio", type);
        // Shown under the tag box, which the rebuild test looks up.
        new PushboxDialogFragment(activity, data, () -> dismissed[0] = true).show(activity.getSupportFragmentManager(), "box");
        StartApp.waitFor(() -> false, 50);
        // Returns the dialog's decor view, so the box's buttons can be found by id.
        return AppRun.dialog("Messaggio").getWindow().getDecorView();
    }

    /** Clicks the button and tells whether it ended the process. */
    private static boolean exits(View button) {
        SecurityManager none = System.getSecurityManager();
        // Allows every check except exit, so System.exit throws SecurityException instead of
        // ending the test JVM. The earlier manager is put back in the finally block.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            button.performClick();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            System.setSecurityManager(none);
        }
    }

    @Test
    public void blockingBoxOnlyCloses() {
        View box = show(PushBoxData.MSG_BLOCKING);
        // A blocking box hides OK; close ends the app without calling the callback.
        assertEquals(View.GONE, box.findViewById(R.id.btn_ok).getVisibility());
        assertTrue(exits(box.findViewById(R.id.btn_close)));
        assertFalse(dismissed[0]);
    }

    @Test
    public void boxRebuiltBySystemCloses() {
        show(PushBoxData.MSG_NO_BLOCKING);
        SherlockFragmentActivity rebuilt = AppRun.recreate(activity);
        StartApp.waitFor(() -> false, 50);
        // After a rebuild no fragment is found under the tag, so the box does not come back.
        assertNull(rebuilt.getSupportFragmentManager().findFragmentByTag("box"));
    }

    @Test
    public void linkBoxOpensTheLinkOrGoesOn() {
        View box = show(PushBoxData.MSG_LINK_NO_BLOCKING);
        box.findViewById(R.id.btn_ok).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://app.example/pages/link.html", link.getDataString());
        assertTrue(dismissed[0]);

        dismissed[0] = false;
        show(PushBoxData.MSG_LINK_NO_BLOCKING).findViewById(R.id.btn_close).performClick();
        assertTrue(dismissed[0]);
        // Close on a link box calls the callback but starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void blockingLinkBoxOpensTheLinkAndCloses() {
        View box = show(PushBoxData.MSG_LINK_BLOCKING);
        // The link is started before the exit, so its intent is still queued afterwards.
        assertTrue(exits(box.findViewById(R.id.btn_ok)));
        assertEquals("http://app.example/pages/link.html", shadowOf(activity).getNextStartedActivity().getDataString());
        if (!exits(show(PushBoxData.MSG_LINK_BLOCKING).findViewById(R.id.btn_close)))
            fail("Close must end the app");
        assertFalse(dismissed[0]);
    }

}
