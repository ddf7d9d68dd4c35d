/*
 * Builds the main screen from three areas: a sliding side menu behind the content, a central
 * content frame, and a right-hand frame for advertising, each filled with support fragments.
 * onCreate puts back the saved configuration and content fragment when it can. Otherwise it builds
 * a home fragment from the first menu item of homepage type. It then attaches the right-hand and
 * menu fragments. Other code changes the centre through switchContent and swaps custom action bar
 * layouts through the setActionBar methods, whose back and logo buttons rebuild the home options
 * menu kept in _optionMenu. Back presses go first to an optional BackListener, and a shared
 * counter lets nested showProgress and dismissProgress calls share one dialog.
 */
package it.obvara.android.sportmediaset.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import it.obvara.android.sportmediaset.AdvHandler;
import it.obvara.android.sportmediaset.MenuHandler;
import it.obvara.android.sportmediaset.RTIAnalyticsBuilder;
import it.obvara.android.sportmediaset.SportmediasetApp;
import it.obvara.android.sportmediaset.SportmediasetConstants;
import it.obvara.android.sportmediaset.dialogs.ProgressDialogFragment;
import it.obvara.android.sportmediaset.fragments.ContentRightFragment;
import it.obvara.android.sportmediaset.fragments.HomeFragment;
import it.obvara.android.sportmediaset.fragments.InfoDialogFragment;
import it.obvara.android.sportmediaset.fragments.MenuFragment;
import it.obvara.android.sportmediaset.fragments.RefreshableFragment;
import it.obvara.android.sportmediaset.model.MenuItemVO;
import it.obvara.android.sportmediaset.utils.Cache;
import it.obvara.android.sportmediasethd.R;
import it.obvara.commons.configuration.ConfigurationHelper;
import it.mediaset.archetype.rtianalytics.RTIAnalytics;

import java.util.Iterator;

/**
 * Activity principale con menu
 */
public class HomeActivity extends SlidingFragmentActivity{

	/**
	 * Fragment now shown in the content frame; it is saved under the key mContent and is the
	 * target of the refresh menu item.
	 */
	private Fragment mContent = null;
	private ProgressDialogFragment progressDialog = new ProgressDialogFragment();
	/**
	 * Number of showProgress calls not yet matched by dismissProgress; the dialog is shown only
	 * when this steps up from zero or below, and dismissed only when it falls back to zero or
	 * below.
	 */
	private long _progressCounter = 0;
	/**
	 * Options menu captured in onCreateOptionsMenu; the back and logo handlers clear it and
	 * inflate the home menu again, so they rely on it having been created first.
	 */
	public Menu _optionMenu = null;
	/**
	 * Menu item of the current section; setActionBarSection reads its label for the title, so it
	 * must be set before that call.
	 */
	private MenuItemVO menuItemVO = null;
	private ContentRightFragment contentRightFragment = null;
	
	public MenuItemVO getMenuItemVO() {
		return menuItemVO;
	}

	public void setMenuItemVO(MenuItemVO menuItemVO) {
		this.menuItemVO = menuItemVO;
	}
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The configuration goes back into the application singleton before anything later in this
		// method reads values from it.
		if(savedInstanceState != null) {
			if(savedInstanceState.containsKey("configuration")) {
				ConfigurationHelper conf = savedInstanceState.getParcelable("configuration");
				SportmediasetApp.getInstance().setConfiguration(conf);
			}
		}
		
		// After a recreation the fragment manager hands back the instance that onSaveInstanceState
		// stored under mContent.
		if (savedInstanceState != null)
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		// getHomeFragment returns null when no menu item has the homepage type. In that case the
		// content frame stays empty and only an error is logged.
		if (mContent == null)
			mContent = getHomeFragment();
		
		setContentView(R.layout.content_frame);
		if(mContent != null) {
			// A content fragment restored from the saved state is back in content_frame already.
			if (!mContent.isAdded())
				getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, mContent).commit();
		}else {
			Log.e("Sportmediaset HD", getClass().getSimpleName()+" menu item non trovato - "+
					SportmediasetConstants.MENU_TYPE_HOMEPAGE );
		}
		// contentRight view
		contentRightFragment = new ContentRightFragment();
		// A new right-hand fragment is created on every onCreate and replaces whatever the frame
		// held; both showAdv overloads call into this field.
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.content_frame_right, contentRightFragment).commit();
		
		// menu view
		setBehindContentView(R.layout.menu_frame);
		// The menu layout becomes the hidden panel behind the content, and a new MenuFragment
		// fills it.
		getSupportFragmentManager().beginTransaction()
                .replace(R.id.menu_frame, new MenuFragment()).commit();
		SlidingMenu slidingMenu = getSlidingMenu();
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		// With TOUCHMODE_NONE a swipe over the content does not open the menu, so it opens only
		// through toggle, which the action bar menu buttons call.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		
		
		String cid = SportmediasetApp.getInstance().getConfiguration().getString("adv_cid");
		String appid = SportmediasetApp.getInstance().getConfiguration().getString("adv_appid");
		String mpt = SportmediasetApp.getInstance().getConfiguration().getString("interstitial_mpt");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Walks the MenuHandler list in order and returns a new HomeFragment for the first item whose
	 * type equals the homepage constant, caching that item's label under label_section. Each call
	 * builds a fresh fragment, so every logo click that calls this swaps in a new instance.
	 */
	public HomeFragment getHomeFragment() {
		boolean bFound = false;
		Iterator<MenuItemVO> iterMenuItemVO = MenuHandler.getInstance().listMenuItemVO.iterator();
		HomeFragment fragment = null;
		while (iterMenuItemVO.hasNext() && bFound == false){
			MenuItemVO menuItemVO = iterMenuItemVO.next();
			if( menuItemVO.getType().equals( SportmediasetConstants.MENU_TYPE_HOMEPAGE )) {
				fragment = new HomeFragment(menuItemVO);
				Cache.getInstance().addObject("label_section", menuItemVO.getLabel());
				return fragment;
			}
		}
		return fragment;
	}
	
	/**
	 * START Analytics
	 */
	@Override
	protected void onStart() {
		Log.d("Sportmediaset HD", "[onStart] " + getClass().getSimpleName());
		// Registers this activity as the analytics start context before the superclass start runs.
		RTIAnalyticsBuilder.setStartContext(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.d("Sportmediaset HD", "[onStop] " + getClass().getSimpleName());
		// On stop the analytics session is checked against this activity before the superclass
		// stop.
		RTIAnalyticsBuilder.checkSession(this);
		super.onStop();
	}
	/**
	 * END Analytics
	 */
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// After the superclass teardown, the shared advertising handler is destroyed.
		AdvHandler.getInstance().destroy();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_home, menu);
		// Kept so the back and logo handlers can later reset the options menu to the home items.
		_optionMenu = menu;
        return true;
    }

	// personalizzazione onClick sul menu delle opzioni
	public interface OptionsItemSelectedListener{
		/**
		 * Receives the ids of items that onOptionsItemSelected does not handle itself; the value
		 * returned becomes that method's result.
		 */
		public boolean onCustomOptionsItemSelected(int itemId);
	}
	/**
	 * Holds at most one listener; setting a new one replaces the previous one.
	 */
	private OptionsItemSelectedListener optionsItemSelectedListener = null;
	public OptionsItemSelectedListener getOptionsItemSelectedListener() {
		return optionsItemSelectedListener;
	}
	public void setOptionsItemSelectedListener(OptionsItemSelectedListener optionsItemSelectedListener) {
		this.optionsItemSelectedListener = optionsItemSelectedListener;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Info and refresh are always reported as handled, and refresh does nothing when the
		// current content is not a RefreshableFragment.
		boolean result = true;
		if( item.getItemId() == R.id.menu_item_info){
			InfoDialogFragment msgBox = new InfoDialogFragment();
			FragmentManager fm = getSupportFragmentManager();
			msgBox.show(fm, "fragment_info");
		}else if( item.getItemId() == R.id.menu_item_refresh ){
			if( mContent instanceof RefreshableFragment){
				RefreshableFragment refreshableFragment = (RefreshableFragment)mContent;
				refreshableFragment.refreshFragment();
			}
		}else{
			// Any other item goes to the registered listener if there is one, else to the
			// superclass.
			if( optionsItemSelectedListener != null ){
				result = optionsItemSelectedListener.onCustomOptionsItemSelected(item.getItemId());
			}else
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d("Sportmediaset HD", "[ BaseActivity - SAVE onSaveInstanceState ] CONFIGURATION");
		// The configuration is saved first so that both onCreate and onRestoreInstanceState can
		// put it back into the singleton.
		outState.putParcelable("configuration", SportmediasetApp.getInstance().getConfiguration());
		super.onSaveInstanceState(outState);
		// Only an attached fragment can be put in the bundle; when none is saved, onCreate falls
		// back to the home fragment.
		if (mContent != null && mContent.isAdded())
			getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState != null) {
			if(savedInstanceState.containsKey("configuration")) {
				ConfigurationHelper conf = savedInstanceState.getParcelable("configuration");
				SportmediasetApp.getInstance().setConfiguration(conf);
				Log.d("Sportmediaset HD", "[ BaseActivity - RESTORE onRestoreInstanceState ] CONFIGURATION");
			}
		}
	}
	/**
	 * Replaces the content frame with the given fragment, without adding to the back stack, and
	 * records it as mContent. It then hides the right-hand frame when fullscreen is true and shows
	 * it otherwise, and slides the menu closed. Any exception is logged and the steps after it are
	 * skipped.
	 */
	public void switchContent(Fragment fragment, boolean fullscreen) {
		try{
			FragmentManager fm = this.getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.content_frame, fragment);
			transaction.commit();
			mContent = fragment;
			
			FrameLayout frameLayout = (FrameLayout)findViewById(R.id.content_frame_right);
			if( fullscreen)
				frameLayout.setVisibility(View.GONE);
			else
				frameLayout.setVisibility(View.VISIBLE);
			
			getSlidingMenu().showContent();
		} catch (Exception e) {
			Log.e("Sportmediaset HD", getClass().getSimpleName()+" - "+e.getMessage(), e);
		}
	}
	
	/**
	 * Installs the home action bar: the menu button toggles the sliding menu, and the logo
	 * replaces the content with a fresh home fragment while keeping the right-hand frame visible.
	 */
	public void setActionBarHome(){
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_home);
		getSupportActionBar().setBackgroundDrawable(null);
		// Views are looked up after setCustomView so they come from the layout just inflated.
		ImageView imageButton_menu = (ImageView) findViewById(R.id.action_bar_button_menu);
		imageButton_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity.this.toggle();				
			}
		});
		ImageView imageView_logo = (ImageView)findViewById(R.id.action_bar_logo);
		imageView_logo.setOnClickListener( new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	switchContent(getHomeFragment(), false);
	        }
	    });
	}
	
	/**
	 * Works like setActionBarHome but uses the section layout, titled with the label of
	 * menuItemVO, and sets no logo listener.
	 */
	public void setActionBarSection() {
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_mia_squadra);
		getSupportActionBar().setBackgroundDrawable(null);
		ImageView imageButton_menu = (ImageView) findViewById(R.id.action_bar_button_menu);
		imageButton_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity.this.toggle();				
			}
		});
		// titolo pagina
		TextView textView_action_bar_title = (TextView)findViewById(R.id.action_bar_title);
		textView_action_bar_title.setText(menuItemVO.getLabel());        
	}

	/**
	 * Installs the article action bar titled with text. Its back button pops the back stack, then
	 * hands over to backListener if one is set; otherwise it restores the home options menu and
	 * home action bar.
	 */
	public void setActionBarDettaglio(String text) {
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_articolo);
		TextView textView_action_bar_title = (TextView)findViewById(R.id.action_bar_title);
        textView_action_bar_title.setText(text);        
		getSupportActionBar().setBackgroundDrawable(null);
		ImageView image_action_bar_back = (ImageView) findViewById(R.id.action_bar_back);
		image_action_bar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("Sportmediaset HD", HomeActivity.this.getClass().getSimpleName()+" setActionBar - image_action_bar_back");
				getSupportFragmentManager().popBackStack();
				// The listener's return value is not used here, unlike in onBackPressed.
				if( backListener != null ){
					backListener.onBack();
				}else{
					_optionMenu.clear();
					getSupportMenuInflater().inflate(R.menu.menu_home, _optionMenu);
					setActionBarHome();
				}				
			}
		});
		ImageView imageView_logo = (ImageView)findViewById(R.id.action_bar_logo);
		imageView_logo.setOnClickListener( new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// The logo resets the options menu to the home items but leaves this article
	        	// action bar in place.
	        	switchContent(getHomeFragment(), false);
	        	_optionMenu.clear();
	        	getSupportMenuInflater().inflate(R.menu.menu_home, _optionMenu);
	        }
	    });
    }
	
	/**
	 * Same as setActionBarDettaglio but with the base layout, and a back button that always
	 * returns to the home action bar without consulting backListener.
	 */
	public void setActionBarBase(String text){
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_base);
		TextView textView_action_bar_title = (TextView)findViewById(R.id.action_bar_title);
        textView_action_bar_title.setText(text);        
		getSupportActionBar().setBackgroundDrawable(null);
		ImageView image_action_bar_back = (ImageView) findViewById(R.id.action_bar_back);
		image_action_bar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("Sportmediaset HD", HomeActivity.this.getClass().getSimpleName()+" setActionBar - image_action_bar_back");
				getSupportFragmentManager().popBackStack();
				
				_optionMenu.clear();
				getSupportMenuInflater().inflate(R.menu.menu_home, _optionMenu);
				setActionBarHome();
			}
		});
		ImageView imageView_logo = (ImageView)findViewById(R.id.action_bar_logo);
		imageView_logo.setOnClickListener( new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	switchContent(getHomeFragment(), false);
	        	_optionMenu.clear();
	        	getSupportMenuInflater().inflate(R.menu.menu_home, _optionMenu);
	        }
	    });
	}
	
	public interface BackListener{
		/**
		 * Returns true when the press has been handled; false lets onBackPressed run the default
		 * back step.
		 */
		public boolean onBack();
	}
	private BackListener backListener = null;
	
	public BackListener getBackListener() {
		return backListener;
	}

	public void setBackListener(BackListener backListener) {
		this.backListener = backListener;
	}

	@Override
	public void onBackPressed() {
		// With a listener, the default back step runs only when the listener returns false.
		// Without one, the home menu and action bar are restored, a homepage screen view goes to
		// analytics only when the running activity count is 1, and then the default back step
		// runs.
		Log.d("Sportmediaset HD", getClass().getSimpleName()+" onBackPressed - backListener: "+backListener);
		
		// se disponibile listener per il Back allora la notifico
		if( backListener != null ){
			boolean managed = backListener.onBack();		
			if( managed == false ){
				super.onBackPressed();
			}
		}
		// altrimenti agisco sulla Action Bar
		else{
			_optionMenu.clear();
			getSupportMenuInflater().inflate(R.menu.menu_home, _optionMenu);
			setActionBarHome();
			if (SportmediasetApp.numActivityRunning==1) {
				new RTIAnalyticsBuilder()
				.setSezione(SportmediasetApp.getInstance().shinyStatCurrentView)
				.setTipologia("homepage")
				.setRefresh(RTIAnalytics.Refresh.norefresh)
				.create().screen();
			}
			super.onBackPressed();
		}
	}
	
	/**
	 * Mostra pubblicità
	 */
	public void showAdv( String type, String section ){
		// Both overloads forward to the right-hand fragment created in onCreate.
		contentRightFragment.showAdv( type, section );
	}
	
	public void showAdv( String section ){
		contentRightFragment.showAdv( section );
	}
	
	public void showProgress() {
		showProgress(true);
	}
	/**
	 * cancelable applies only when the dialog is actually shown; while it is already visible a
	 * call just raises the counter. Example: two calls take the counter 0 to 1, showing the
	 * dialog, then to 2. The first dismissProgress brings it to 1 and keeps the dialog; the second
	 * brings it to 0 and dismisses it.
	 */
	public void showProgress( boolean cancelable) {
		try {
			if(_progressCounter <= 0) {
				FragmentManager fm = getSupportFragmentManager();
				progressDialog.setCancelable(cancelable);
				progressDialog.show(fm, "fragment_progress_home");
				// A count left below zero is reset so that this call brings it to exactly 1.
				_progressCounter = 0;
			}
			_progressCounter++;
		}catch(Exception e) {
			Log.e("Sportmediaset HD", getClass().getSimpleName()+" - "+e.getMessage(), e);
		}
	}	
	public void dismissProgress() {
		try {
			_progressCounter--;
			if(progressDialog != null && _progressCounter <= 0 ) {
				try{
					progressDialog.dismiss();
				}catch(Exception e){
					Log.w("Sportmediaset HD", "error on progressDialog.dismiss()");
				}
				// Reset to zero so that extra dismiss calls do not build up a negative count.
				_progressCounter = 0;
			}
		} catch (Exception e) {
			Log.e("Sportmediaset HD", getClass().getSimpleName()+" - "+e.getMessage(), e);
		}
	}
	
	public void dismissProgress(boolean force ) {
		try {
			// force is not read. Setting -1 makes dismissProgress reach -2, so the dialog is
			// dismissed whatever the pending count was, and the counter ends at 0.
			_progressCounter = -1;
			dismissProgress();
		} catch (Exception e) {
			Log.e("Sportmediaset HD", getClass().getSimpleName()+" - "+e.getMessage(), e);
		}
	}
}
