/*
 * The start command's launcher: Robolectric, the app's Android host here, runs only under its
 * JUnit runner, so this class does the host's part. It starts the stand-in server, launches the
 * manifest's launcher activity, follows each activity it starts and prints what each screen
 * shows. Its helpers (launch, follow, waitFor) are the same steps a run from the start takes.
 */
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        for (int screen = 0; activity != null && screen < 4; screen++) {
            // waitFor with a condition that is never true simply runs the looper for the full 6 s,
            // so the screen can load before it is printed.
            waitFor(() -> false, 6000);
            print(activity);
            activity = follow(activity);
        }
    }

    /** Starts the stand-in server and the manifest's launcher activity. */
    public static Activity launch() throws Exception {
        StandInServer.start();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        Class<? extends Activity> cls = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, main).setup().get();
    }

    /** Runs the main looper (advancing its clock) until the condition holds or the time is up. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        for (long waited = 0; waited < millis; waited += 25) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Waits for the activity to start another and launches that one; null if none starts. */
    public static Activity follow(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 8000);
        if (next[0] == null)
            return null;
        Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    /** What the screen shows: activity, bar title, side menu, page text, dialog. */
    public static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        View root = activity.getWindow().getDecorView();
        TextView title = (TextView) find(root, "action_bar_title");
        if (title != null)
            System.out.println("title: " + title.getText());
        ListView menu = (ListView) find(root, "menu_list");
        if (menu != null && menu.getAdapter() != null) {
            StringBuilder entries = new StringBuilder("menu:");
            for (int i = 0; i < menu.getAdapter().getCount(); i++) {
                Object item = menu.getAdapter().getItem(i);
                entries.append(" | ").append(item instanceof it.obvara.android.sportmediaset.model.MenuItemVO
                        ? ((it.obvara.android.sportmediaset.model.MenuItemVO) item).getLabel() : item);
            }
            System.out.println(entries);
        }
        printPages(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("dialog: " + text(dialog.getWindow().getDecorView()));
    }

    private static void printPages(View view) {
        if (view instanceof WebView) {
            String data = pageText((WebView) view);
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            if (data != null)
                System.out.println("page: " + data);
            else if (url != null)
                System.out.println("page url: " + url);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printPages(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The text of the HTML the WebView was last handed, or null. */
    public static String pageText(WebView webView) {
        if (shadowOf(webView).getLastLoadDataWithBaseURL() == null)
            return null;
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        return Html.fromHtml(html.replaceAll("(?s)<style.*?</style>|<script.*?</script>", ""), 0)
                .toString().replaceAll("\\s+", " ").trim();
    }

    /** The text of the view and of the views inside it. */
    public static String text(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText() + " ";
        StringBuilder s = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                s.append(text(((ViewGroup) view).getChildAt(i)));
        return s.toString();
    }

    private static View find(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        return id == 0 ? null : root.findViewById(id);
    }

}
