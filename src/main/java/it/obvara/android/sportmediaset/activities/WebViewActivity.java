/*
 * Shows a web page in a WebViewFragment, taking its address from the "url" intent extra and
 * handing it on under the same key in the fragment's arguments. onCreate places the fragment in
 * content_frame, then fits the action bar with a custom layout whose back image behaves like the
 * system back key.
 */
package it.obvara.android.sportmediaset.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import it.obvara.android.sportmediaset.fragments.WebViewFragment;
import it.obvara.android.sportmediasethd.R;

public class WebViewActivity extends BaseActivity {

    /**
     * Stays null when the intent carries no "url" extra, and null is then passed to the fragment
     * as is.
     */
    private String url = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Sportmediaset HD", getClass().getName() + " - onCreate");
        try {
            setContentView(R.layout.webview_activity);
            setTheme(R.style.Finelco);
            
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("url")) {
                url = getIntent().getExtras().getString("url");
            }

            Log.i("Sportmediaset HD", getClass().getName() 
                    + " - url: " + url);

            WebViewFragment webViewFragment = new WebViewFragment();

            Bundle bundle = new Bundle();
            bundle.putString("url", url);

            webViewFragment.setArguments(bundle);

            // replace drops any fragment already in content_frame, so only this one is shown
            // there.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, webViewFragment).commit();
        } catch (Exception e) {
            Log.e("Sportmediaset HD", e.getMessage(), e);
        }
        // Sits outside the try, so the action bar is set up even when building the fragment
        // failed.
        setActionBarWebView();
    }

    public void setActionBarWebView() {
        // Only the custom view is shown, because setDisplayOptions with this single flag clears
        // the title, home and logo options.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar_webview);

        getSupportActionBar().setBackgroundDrawable(null);

        // The back image belongs to the custom view set just above, so this lookup must come after
        // setCustomView.
        final ImageView image_action_bar_back = (ImageView)findViewById(R.id.action_bar_back);
        image_action_bar_back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Log.i("Sportmediaset HD", WebViewActivity.this.getClass().getSimpleName() 
                        + " setActionBar - image_action_bar_back");
                WebViewActivity.this.onBackPressed();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
