/*
 * Common base for the app's activities. It ties each activity's start and stop to
 * RTIAnalyticsBuilder's session counting. It saves the app's ConfigurationHelper in the instance
 * state and puts it back on the app singleton when the activity is recreated. It also sets up a
 * bare action bar with an info menu item, and offers helpers for share intents, a counted progress
 * dialog and a custom action bar with a title and back button.
 */
package it.obvara.android.sportmediaset.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import it.obvara.android.sportmediaset.RTIAnalyticsBuilder;
import it.obvara.android.sportmediaset.SportmediasetApp;
import it.obvara.android.sportmediaset.dialogs.ProgressDialogFragment;
import it.obvara.android.sportmediaset.fragments.InfoDialogFragment;
import it.obvara.android.sportmediaset.model.DettaglioArticoloVO;
import it.obvara.android.sportmediaset.model.DettaglioSondaggioVO;
import it.obvara.android.sportmediaset.model.DettaglioVO;
import it.obvara.android.sportmediaset.model.ShareVO;
import it.obvara.android.sportmediaset.utils.StringTools;
import it.obvara.android.sportmediasethd.R;
import it.obvara.commons.configuration.ConfigurationHelper;

public class BaseActivity extends SherlockFragmentActivity {
	
	/**
	 * A single dialog is reused; _progressCounter counts showProgress calls not yet matched by
	 * dismissProgress.
	 */
	private ProgressDialogFragment 	progressDialog = new ProgressDialogFragment();
	private long 					_progressCounter = 0;	
	protected long 					_categoryId = 0;		
	protected boolean 				bShareEnabled = true;
	protected ShareActionProvider 	shareActionProvider = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Restoring here, before subclasses run their own onCreate code, lets them read the
		// configuration after the process is recreated, since the app's onCreate never sets it.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("configuration")) {
				ConfigurationHelper conf = savedInstanceState.getParcelable("configuration");
				SportmediasetApp.getInstance().setConfiguration(conf);
			}
		}
		
		// Hides the title, home icon and up arrow, leaving the bar empty until a subclass fills
		// it, for example with setActionBarBase.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	@Override	
	protected void onStart() {
		Log.d(SportmediasetApp.TAG, "[onStart] " + getClass().getSimpleName());
        // Runs before super.onStart and passes this activity, which satisfies the Activity cast in
        // setStartContext.
        RTIAnalyticsBuilder.setStartContext(this);
		super.onStart();
	}
	
	@Override	
	protected void onStop() {
		Log.d(SportmediasetApp.TAG, "[onStop] " + getClass().getSimpleName());
		// Android starts the next activity before stopping the current one, so moving between
		// screens keeps the count above zero and only leaving the app closes the session.
		RTIAnalyticsBuilder.checkSession(this);
		super.onStop();
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getSupportMenuInflater().inflate(R.menu.menu_main, menu);
	    
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
	    boolean bHandled = false;

	    // Only the info item is handled here; every other item goes to the superclass.
	    switch (item.getItemId()) {	    
	        case R.id.menu_item_info:
				InfoDialogFragment msgBox = new InfoDialogFragment();
				FragmentManager fm = getSupportFragmentManager();
				msgBox.show(fm, "fragment_info");
				
				bHandled = true;
				break;
	    }
		if(!bHandled){
			bHandled = super.onOptionsItemSelected(item);
		}
		
		return bHandled;	
	}
	
	/**
	 * Example: an article titled "Derby" gives the subject "SportMediaset: Derby" and a text of
	 * title, summary, short URL and the configured "share_subfix", separated by " \n" and " \n\n".
	 * A null or other subtype returns a bare ACTION_SEND intent with no type or extras, and an
	 * exception partway returns the intent as filled so far.
	 */
	protected Intent getDefaultShareIntent(DettaglioVO dettaglioVO) {
		Intent i = new Intent(Intent.ACTION_SEND);
		try {
			if(dettaglioVO != null){
				if (dettaglioVO instanceof DettaglioArticoloVO) {
					DettaglioArticoloVO dettaglioArticoloVO = (DettaglioArticoloVO) dettaglioVO;
					String titolo = "SportMediaset: " + StringTools.removeHtmlTag(dettaglioArticoloVO.getTitolo());
					String descrizione = StringTools.removeHtmlTag(dettaglioArticoloVO.getCatenaccio());
					String url = dettaglioArticoloVO.getShorturl();
					String share_subfix = SportmediasetApp.getInstance().getConfiguration().getString("share_subfix");
					
					String text = titolo + " \n" + descrizione + " \n" + url + " \n\n" + share_subfix;

					
					i.setType("text/plain");

					i.putExtra(Intent.EXTRA_SUBJECT, titolo);
					i.putExtra(Intent.EXTRA_TEXT, text);
					i.putExtra(Intent.EXTRA_TITLE, titolo);
					
				} else if(dettaglioVO instanceof DettaglioSondaggioVO){
					DettaglioSondaggioVO dettaglioSondaggioVO = (DettaglioSondaggioVO) dettaglioVO;
					String titolo = "SportMediaset: " + StringTools.removeHtmlTag(dettaglioSondaggioVO.getDomanda());
					// Polls use the question as the title and no description, so the text has a
					// line holding just a space between the title and the URL.
					String descrizione = "";
					String url = dettaglioSondaggioVO.getShorturl();
						
					String share_subfix = SportmediasetApp.getInstance().getConfiguration().getString("share_subfix");
					String text = titolo + " \n" + descrizione + " \n" + url + " \n\n" + share_subfix;

					i.setType("text/plain");

					i.putExtra(Intent.EXTRA_SUBJECT, titolo);
					i.putExtra(Intent.EXTRA_TEXT, text);
					i.putExtra(Intent.EXTRA_TITLE, titolo);
				}
			}
		} catch (Exception ex) {
			Log.e(SportmediasetApp.TAG, getClass().getSimpleName() + " - " + ex.getMessage(), ex);
		}
		return i;
	}
	
	/**
	 * Same text layout as the detail variant, built from the ShareVO's title, description and
	 * short URL.
	 */
	protected Intent getDefaultShareIntent(ShareVO shareVO) {
		Intent i = new Intent(Intent.ACTION_SEND);
		try {
			if(shareVO != null){
				String titolo = "SportMediaset: " + StringTools.removeHtmlTag(shareVO.getTitolo());
				String descrizione = StringTools.removeHtmlTag(shareVO.getDescrizione());
				String url = shareVO.getShorturl();
				String share_subfix = SportmediasetApp.getInstance().getConfiguration().getString("share_subfix");
				
				String text = titolo + " \n" + descrizione + " \n" + url + " \n\n" + share_subfix;

				
				i.setType("text/plain");

				i.putExtra(Intent.EXTRA_SUBJECT, titolo);
				i.putExtra(Intent.EXTRA_TEXT, text);
				i.putExtra(Intent.EXTRA_TITLE, titolo);

			}
		} catch (Exception ex) {
			Log.e(SportmediasetApp.TAG, getClass().getSimpleName() + " - " + ex.getMessage(), ex);
		}
		return i;
	}	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d(SportmediasetApp.TAG, "[ BaseActivity - SAVE onSaveInstanceState ] CONFIGURATION");
		outState.putParcelable("configuration", SportmediasetApp.getInstance().getConfiguration());
		super.onSaveInstanceState(outState);
	}	

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		// Android calls this after onStart, and it puts back the same saved configuration that
		// onCreate already restored.
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("configuration")) {
				ConfigurationHelper conf = savedInstanceState.getParcelable("configuration");
				SportmediasetApp.getInstance().setConfiguration(conf);
				Log.d(SportmediasetApp.TAG, "[ BaseActivity - RESTORE onRestoreInstanceState ] CONFIGURATION");
			}
		}		
	}	
	
	public void showProgress() {
		showProgress(true);
	}
	
	/**
	 * Calls nest: two shows show the dialog once with the counter at 2; two dismisses bring it to
	 * 0 and close the dialog. A counter at 0 or below means no dialog is up, so it is reset to 0
	 * before counting this call.
	 */
	public void showProgress(boolean cancelable) {
		try {
			if (_progressCounter <= 0) {
				FragmentManager fm = getSupportFragmentManager();				
				progressDialog.setCancelable(cancelable);
				progressDialog.show(fm, "fragment_progress");
				_progressCounter = 0;
			}
						
			++ _progressCounter;
			
		} catch (Exception ex) {
			Log.e(SportmediasetApp.TAG, getClass().getSimpleName() + " - " + ex.getMessage(), ex);
		}
	}

	/**
	 * Closes the dialog only once the counter reaches 0 or below, then resets it to 0 so later
	 * calls start clean.
	 */
	public void dismissProgress() {
		try {	
			-- _progressCounter;
			
			if (progressDialog != null && _progressCounter <= 0) {
				try {
					progressDialog.dismiss();
				} catch (Exception ex) {
					Log.w(SportmediasetApp.TAG, "error on progressDialog.dismiss()");
				}
				
				_progressCounter = 0;
			}
		} catch (Exception ex) {
			Log.e(SportmediasetApp.TAG, getClass().getSimpleName() + " - " + ex.getMessage(), ex);
		}
	}
	
	/**
	 * Setting -1 makes the following decrement land below zero, so the dialog closes whatever
	 * calls are still open, whatever the argument.
	 */
	public void dismissProgress(boolean force) {
		try {
			_progressCounter = -1;
			
			dismissProgress();
			
		} catch (Exception ex) {
			Log.e(SportmediasetApp.TAG, getClass().getSimpleName() + " - " + ex.getMessage(), ex);
		}
	}

	public void setActionBarBase(String text){
			
		// Replaces all display options with custom-view only, so title and home stay hidden.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
    	getSupportActionBar().setCustomView(R.layout.action_bar_base);
    	// The title and back views come from the custom layout set just above, looked up through
    	// the activity.
    	TextView textView_action_bar_title 	= (TextView)findViewById(R.id.action_bar_title);
		textView_action_bar_title.setText(text);
		

		getSupportActionBar().setBackgroundDrawable(null);

    	// Clicking image back
    	ImageView image_action_bar_back = (ImageView)findViewById(R.id.action_bar_back);
    	// Tapping the back image acts like the hardware back button.
    	image_action_bar_back.setOnClickListener(new View.OnClickListener() {						
			public void onClick(View v) {
				Log.d(SportmediasetApp.TAG, BaseActivity.this.getClass().getSimpleName() + " setActionBar - image_action_bar_back");
				BaseActivity.this.onBackPressed();
			}
		});
	}
}
