/*
 * Opens a blog launch page in a WebViewFragment. It reads "titolo" and "link_lancio" from the
 * intent extras and passes the link to the fragment as its "url" argument inside content_frame. It
 * shows the title in the base custom action bar and leaves all menu handling to BaseActivity.
 */
package it.obvara.android.sportmediaset.activities;

import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import it.obvara.android.sportmediaset.SportmediasetApp;
import it.obvara.android.sportmediaset.fragments.WebViewFragment;
import it.obvara.android.sportmediasethd.R;

public class BlogActivity extends BaseActivity {

	private String 			titolo 		= null;
	private String 			link_lancio = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(SportmediasetApp.TAG, getClass().getName() + " - onCreate");

		try {
			setContentView(R.layout.blog_activity);
			setTheme(R.style.Finelco);

			// When an extra is absent its field stays null, so the fragment can get a null "url"
			// and the bar a null title.
			if(getIntent().getExtras() != null){
				if (getIntent().getExtras().containsKey("titolo"))
				{
					titolo = getIntent().getExtras().getString("titolo");
				}	
				
				if (getIntent().getExtras().containsKey("link_lancio"))
				{
					link_lancio = getIntent().getExtras().getString("link_lancio");
				}					
			}
			
			Log.i(SportmediasetApp.TAG, getClass().getName() + " - titolo: " + titolo);
			Log.i(SportmediasetApp.TAG, getClass().getName() + " - link_lancio: " + link_lancio);
			
			WebViewFragment webViewFragment = new WebViewFragment();
			Bundle bundle = new Bundle();
		    bundle.putString("url", link_lancio);
		    webViewFragment.setArguments(bundle);		
		    // Using replace means a recreated activity swaps the fragment restored by the fragment
		    // manager for this new one.
		    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, webViewFragment).commit();
		    
		} catch (Exception ex) {
			Log.e(SportmediasetApp.TAG, ex.getMessage(), ex);
		}
		
		// Called outside the try, so the action bar is set even when the layout or fragment setup
		// throws.
		setActionBarBase(titolo);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Every item goes to BaseActivity, which handles the info item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean bHandled = false;

	    switch (item.getItemId()) {

	        default:

	            bHandled = super.onOptionsItemSelected(item);
	            break;

	    }

	    return bHandled;
	}
}
