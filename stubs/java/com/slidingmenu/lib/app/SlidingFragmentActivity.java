/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity (com.slidingmenu.lib.app),
 * which no reachable registry serves: an ActionBarSherlock activity whose behind view is laid
 * in the window over the content and shown or hidden by toggle(). Written from this app's calls.
 */
package com.slidingmenu.lib.app;

import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu slidingMenu;

	/** Inflates the menu layout into the window, hidden until toggle(). */
	public void setBehindContentView(int layoutResID) {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
		addContentView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Null until setBehindContentView runs; the library's activity creates its SlidingMenu in
	 * onCreate.
	 */
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/** Opens the menu when closed, closes it when open. */
	public void toggle() {
		slidingMenu.toggle();
	}

}
