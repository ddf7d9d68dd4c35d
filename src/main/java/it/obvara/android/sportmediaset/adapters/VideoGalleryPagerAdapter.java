/*
 * Feeds a view pager one VideoGalleryFragment per submenu entry of a single menu item, and titles
 * each page with that entry's label. getCount sizes the pager from the submenu list, and getItem
 * and getPageTitle index that same list by position. Fragments that have been built are cached in
 * this adapter by position.
 */
package it.obvara.android.sportmediaset.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import it.obvara.android.sportmediaset.fragments.VideoGalleryFragment;
import it.obvara.android.sportmediaset.model.MenuItemVO;

import java.util.Hashtable;

public class VideoGalleryPagerAdapter extends FragmentStatePagerAdapter {

    private Activity activity = null;
    private MenuItemVO menuItemVO = null;
    private Hashtable<Integer, VideoGalleryFragment> hstFragment = null;

	public VideoGalleryPagerAdapter(MenuItemVO menuItemVO, Activity _activity, FragmentManager fm) {
		super(fm);
        this.menuItemVO = menuItemVO;
        activity = _activity;
        hstFragment = new Hashtable<Integer, VideoGalleryFragment>();
        hstFragment.clear();
	}

    @Override
    public CharSequence getPageTitle(int position) {
        MenuItemVO sub_menuItemVO = (MenuItemVO) menuItemVO.getListSubMenu().get(position);
        return sub_menuItemVO.getLabel();
    }

	@Override
	public Fragment getItem(int position) {
        Log.i("Sportmediaset HD", getClass().getName() + " - position: " + position);
        // A cached fragment is returned as it is, so a position that is shown again reuses the
        // instance first built for it.
        VideoGalleryFragment fragment = hstFragment.get(position);
        if (null != fragment) {
            return fragment;
        } else {
            MenuItemVO sub_menuItemVO = (MenuItemVO) menuItemVO.getListSubMenu().get(position);
            fragment = new VideoGalleryFragment(menuItemVO, sub_menuItemVO);
            hstFragment.put(position, fragment);
            return fragment;
        }
	}

	@Override
	public int getCount() {
		// Returns 0 when the menu item or its submenu list is null, so the pager has no pages to
		// request.
		return (null != menuItemVO) && (null != menuItemVO.getListSubMenu()) ? menuItemVO.getListSubMenu().size() : 0;
	}
	
}
