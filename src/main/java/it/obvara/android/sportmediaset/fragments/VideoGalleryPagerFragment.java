/*
 * Shows one page per submenu of a menu item in a ViewPager backed by VideoGalleryPagerAdapter.
 * When the view is created, and again whenever a page is selected, three things are updated for
 * the current submenu: its label is stored in Cache under "label_section", an analytics screen
 * event is sent with the section and subsection labels, and SportmediasetApp.currentClip is set.
 * refreshFragment asks the adapter to rebuild its pages.
 */
package it.obvara.android.sportmediaset.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.obvara.android.sportmediaset.RTIAnalyticsBuilder;
import it.obvara.android.sportmediaset.SportmediasetApp;
import it.obvara.android.sportmediaset.activities.HomeActivity;
import it.obvara.android.sportmediaset.adapters.VideoGalleryPagerAdapter;
import it.obvara.android.sportmediaset.model.MenuItemVO;
import it.obvara.android.sportmediaset.utils.Cache;
import it.obvara.android.sportmediasethd.R;
import it.mediaset.archetype.rtianalytics.RTIAnalytics;

@SuppressLint("ValidFragment")
public class VideoGalleryPagerFragment extends BaseFragment implements RefreshableFragment {
	private ViewPager _viewPager;
	private View _rootView = null;
	private VideoGalleryPagerAdapter videoGalleryPagerAdapter = null;	
	protected HomeActivity homeActivity = null;
	private MenuItemVO menuItemVO = null;
				
	// Constructor
	public VideoGalleryPagerFragment() {
	}

	/**
	 * The argument stored here is read back in onCreateView when the fragment is recreated through
	 * the no-argument constructor.
	 */
	public VideoGalleryPagerFragment(MenuItemVO menuItemVO) {
		this.menuItemVO = menuItemVO;
		keepArgument(this, "menuItemVO", menuItemVO);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (menuItemVO == null)
			menuItemVO = (MenuItemVO) getArguments().getSerializable("menuItemVO");
		_rootView = inflater.inflate(R.layout.videogallery_pager_fragment, container, false);
		
		homeActivity = (HomeActivity) getActivity();		
		
		// The first submenu is tracked here because the pager opens on page 0 and the listener
		// below handles only later selections. An empty submenu list makes get(0) throw
		// IndexOutOfBoundsException.
		final MenuItemVO subMenuItemVOCurrent = menuItemVO.getListSubMenu().get(0);

		Cache.getInstance().addObject("label_section", subMenuItemVOCurrent.getLabel());
						
		_viewPager = (ViewPager) _rootView.findViewById(R.id.views_pager);
		// Keeps one page on each side of the visible page alive.
		_viewPager.setOffscreenPageLimit(1);
		new RTIAnalyticsBuilder().setSezione(menuItemVO.getLabel()).setSottosezione(subMenuItemVOCurrent.getLabel()).setTipologia("home-sezione").setRefresh(RTIAnalytics.Refresh.norefresh).create().screen();
		SportmediasetApp.getInstance().currentClip = subMenuItemVOCurrent.getLabel();

		_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageScrollStateChanged(int state) {}
			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				// The page position is used directly as an index into getListSubMenu(), so the
				// adapter's page order must match that list.
				final MenuItemVO subMenuItemVOCurrent = menuItemVO.getListSubMenu().get(position);

				Cache.getInstance().addObject("label_section", subMenuItemVOCurrent.getLabel());

				new RTIAnalyticsBuilder()
				    .setSezione(menuItemVO.getLabel())
					.setSottosezione(subMenuItemVOCurrent.getLabel())
					.setTipologia("home-sezione")
					.setRefresh(RTIAnalytics.Refresh.norefresh)
					.create().screen();

				SportmediasetApp.getInstance().currentClip = subMenuItemVOCurrent.getLabel();
			}			
	    });

		// The adapter receives the whole menu item and uses the activity's support fragment
		// manager to host its pages.
		videoGalleryPagerAdapter = new VideoGalleryPagerAdapter(menuItemVO, homeActivity, homeActivity.getSupportFragmentManager());
		_viewPager.setAdapter(videoGalleryPagerAdapter);

		homeActivity.setActionBarHome();
		return _rootView;
	}

	@Override
	public void refreshFragment() {
		// Asks the adapter to rebuild its pages; the view pager itself is not recreated.
		videoGalleryPagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {		
		super.onResume();		
	}
}
