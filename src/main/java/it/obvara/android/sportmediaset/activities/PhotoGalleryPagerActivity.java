/*
 * Shows a swipeable gallery of images passed in the launching intent, one PhotoFragment per image
 * URL with an optional caption, and reports each page shown to analytics. The intent supplies the
 * URLs, optional captions, a starting position, an optional title and a serializable share object.
 * onCreate builds the pager from these and sets a custom action bar whose back and logo buttons
 * both run the normal back handling. The options menu adds a share provider preloaded with an
 * intent built from the share object, and it sends an analytics event naming the app the user
 * picks.
 */
package it.obvara.android.sportmediaset.activities;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.widget.ShareActionProvider;

import it.obvara.android.sportmediaset.RTIAnalyticsBuilder;
import it.obvara.android.sportmediaset.SportmediasetApp;
import it.obvara.android.sportmediaset.fragments.PhotoFragment;
import it.obvara.android.sportmediaset.model.ShareVO;
import it.obvara.android.sportmediasethd.R;
import it.mediaset.archetype.rtianalytics.RTIAnalytics;

import java.util.HashMap;
import java.util.Map;

public class PhotoGalleryPagerActivity extends BaseActivity 
		implements ActionBar.OnNavigationListener {
	
	/**
	 * Share data read from the intent extra shareVO in onCreate; onCreateOptionsMenu uses it for
	 * the share intent and in the target listener.
	 */
	private ShareVO shareVO = null;
	
	private MyAdapter mAdapter;
	private ViewPager mPager;

	/**
	 * Intent extra keys. images must be present since its length is read; a missing position reads
	 * as 0, and captions and title may be left out.
	 */
	public static final String PARAM_IMAGES = "images";
	public static final String PARAM_DIDASCALIAS = "didascalias";
	public static final String PARAM_POSITION = "position";
	public static final String PARAM_TITOLO = "titolo";
	/**
	 * Stays null when the intent has no title, and is then passed to analytics as null.
	 */
	private String titolo = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.photo_gallery_pager);
		
        if(getIntent().hasExtra(PARAM_TITOLO)) {
        	titolo = getIntent().getExtras().getString(PARAM_TITOLO);
        }
		
		Log.i("Sportmediaset HD", getClass().getSimpleName()+" titolo: "+titolo);
		
		// getExtras is used without a null check, so the launching intent must carry extras.
		int position = getIntent().getExtras().getInt(PARAM_POSITION);
		Log.i("Sportmediaset HD", PhotoGalleryPagerActivity.class.getSimpleName()+" - onCreate - position: "+position );
		
		String[] images = getIntent().getExtras().getStringArray(PARAM_IMAGES);
		String[] didascalias = null;
		if(getIntent().getExtras().containsKey(PARAM_DIDASCALIAS)){
			didascalias = getIntent().getExtras().getStringArray(PARAM_DIDASCALIAS);
		}
		mAdapter = new MyAdapter(getSupportFragmentManager(), images, didascalias);
		
		shareVO = (ShareVO) getIntent().getExtras().getSerializable("shareVO");
		
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		// The start page is set before the listener below is attached, so the explicit analytics
		// call that follows reports it, not onPageSelected.
		mPager.setCurrentItem(position);
		
		// The media number is 1-based: position 0 of 12 images is reported as 1 of 12.
		new RTIAnalyticsBuilder()
		.setSezione(SportmediasetApp.getInstance().shinyStatCurrentView)
		.setTitolo(titolo)
		.setNoMedia(position+1)
		.setTotMedia(images.length)
		.setTipologia("foto")
		.setSottosezione( SportmediasetApp.getInstance().miasquadra != null ? SportmediasetApp.getInstance().miasquadra : null)
		.setRefresh(RTIAnalytics.Refresh.refreshceawe)
		.setUrl( SportmediasetApp.getInstance().link_lancio != null ? SportmediasetApp.getInstance().link_lancio : null)
		.create().screen();
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				// Sends the same screen view as onCreate for each newly selected page, with that
				// page's 1-based number.
				new RTIAnalyticsBuilder()
				.setSezione(SportmediasetApp.getInstance().shinyStatCurrentView)
				.setTitolo(titolo)
				.setNoMedia(position+1)
				.setTotMedia(images.length)
				.setTipologia("foto")
				.setSottosezione( SportmediasetApp.getInstance().miasquadra != null ? SportmediasetApp.getInstance().miasquadra : null)
				.setRefresh(RTIAnalytics.Refresh.refreshceawe)
				.setUrl( SportmediasetApp.getInstance().link_lancio != null ? SportmediasetApp.getInstance().link_lancio : null)
				.create().screen();				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		setActionBarFotogallery(getResources().getString(R.string.foto));		
	}
	
	/**
	 * Back and logo both call onBackPressed, so either one leaves the gallery the same way.
	 */
	public void setActionBarFotogallery(String text){
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_fotogallery);
		TextView textView_action_bar_title = (TextView)findViewById(R.id.action_bar_title);
        textView_action_bar_title.setText(text);        
		getSupportActionBar().setBackgroundDrawable(null);
		ImageView image_action_bar_back = (ImageView) findViewById(R.id.action_bar_back);
		image_action_bar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("Sportmediaset HD", PhotoGalleryPagerActivity.this.getClass().getSimpleName()+" setActionBar - image_action_bar_back");
				onBackPressed();
			}
		});
		ImageView imageView_logo = (ImageView)findViewById(R.id.action_bar_logo);
		imageView_logo.setOnClickListener( new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	onBackPressed();
	        }
	    });
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_fotogallery, menu);
		
		// The share item must provide a ShareActionProvider; chosen share targets are recorded in
		// the named history file.
		shareActionProvider = (ShareActionProvider) menu.findItem(R.id.menu_item_share).getActionProvider();
		shareActionProvider.setShareHistoryFileName("share_history.xml");
		
		shareActionProvider.setShareIntent(getDefaultShareIntent(shareVO));
		
		// Set an OnShareTargetSelectedListener to become notified
		// when a share target is chosen.
		shareActionProvider.setOnShareTargetSelectedListener(
		    new ShareActionProvider.OnShareTargetSelectedListener() {
		          @Override
		          public boolean onShareTargetSelected(ShareActionProvider source,
		                Intent intent) {		  
		        	  
		        	  shareVO.getTitolo();
		        	  
		        	  PackageManager pm = SportmediasetApp.getInstance().getPackageManager();
		              ApplicationInfo ai;
		              try {
		                   // Turns the chosen target's package name into its visible app label; if
		                   // the package is not found, the label becomes unknown.
		                   ai = pm.getApplicationInfo(  intent.getComponent().getPackageName(), 0);
		              } catch (final PackageManager.NameNotFoundException e) {
		                   ai = null;
		              }
		              String applicationName = (ai != null ? pm.getApplicationLabel(ai) : "unknown").toString();		              
	        		  
		              // The app label is sent in the condividi-social event under the key value.
		              Map<String, String> mapAnalitycs = new HashMap<String, String>();
		              mapAnalitycs.put("value", applicationName );
		              RTIAnalytics.event( "condividi-social", mapAnalitycs );
		        	  
		              return false;
		        }
		  });
		
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Selections from a navigation list are never handled here.
		return false;
	}
	
	/**
	 * Keeps the image URLs and optional captions as given. The page count is the number of images,
	 * so a caption array, when present, needs at least that many entries.
	 */
	public static class MyAdapter extends FragmentPagerAdapter {
		
		private String[] images = null;
		private String[] didascalias = null;
		
		public MyAdapter(FragmentManager fm, String[] images, String[] didascalias) {
			super(fm);
			this.images = images;
			this.didascalias = didascalias;
		}
		@Override
		public int getCount() {
			return images.length;
		}
		@Override
		public Fragment getItem( int position) {
			// Builds a new PhotoFragment for the position, passing the URL and caption as
			// arguments; with no caption array the caption is the empty string.
			// FragmentPagerAdapter calls this only when it has no fragment yet for that position.
			Log.i("Sportmediaset HD", getClass().getSimpleName()+" - getItem - position: "+position );
			String imageUrl = images[position];
			String didascalia = "";
			if( didascalias != null)
				didascalia = didascalias[position];
			PhotoFragment photoFragment = new PhotoFragment();
			Bundle bundle = new Bundle();
			bundle.putString("imageUrl", imageUrl);
			bundle.putString("didascalia", didascalia);
			photoFragment.setArguments(bundle);
			return photoFragment;
		}
	}	
}
