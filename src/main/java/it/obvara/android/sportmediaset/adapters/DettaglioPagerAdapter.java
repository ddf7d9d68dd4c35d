/*
 * Supplies one detail page per entry of the cached "listLancioElenco". Each entry's DettaglioVO
 * class picks the fragment: article, photo gallery or video. Article fragments are also recorded
 * by position in hshFragment until the pager destroys them. This lets notifyDataSetChanged(reload)
 * make every live article page refresh its text size before the usual data-change notification.
 * The list is read from Cache on each call rather than kept in a field.
 */
package it.obvara.android.sportmediaset.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import it.obvara.android.sportmediaset.fragments.DettaglioArticoloFragment;
import it.obvara.android.sportmediaset.fragments.DettaglioFotogalleryFragment;
import it.obvara.android.sportmediaset.fragments.DettaglioVideoFragment;
import it.obvara.android.sportmediaset.model.DettaglioArticoloVO;
import it.obvara.android.sportmediaset.model.DettaglioFotogalleryVO;
import it.obvara.android.sportmediaset.model.DettaglioVO;
import it.obvara.android.sportmediaset.model.DettaglioVideoVO;
import it.obvara.android.sportmediaset.model.LancioVO;
import it.obvara.android.sportmediaset.utils.Cache;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class DettaglioPagerAdapter extends FragmentStatePagerAdapter {

  /* Fields */
  private Hashtable<Integer, Fragment> hshFragment = null;
  private Activity activity = null;


  /* Methods */
  public DettaglioPagerAdapter(Activity activity, FragmentManager fm) {
    super(fm);

    this.activity = activity;
    // Keys are page positions, and the values are only article fragments.
    hshFragment = new Hashtable<Integer, Fragment>();
    hshFragment.clear();
  }

  @Override
  public CharSequence getPageTitle(int position) {
      // Counts from one, so position 2 of 10 entries reads "3 di 10".
      String title = ((position + 1) + " di " + getCount());

    return title;
  }

  @Override
  public Fragment getItem(int position) {
    Log.i("Sportmediaset HD", getClass().getName() + " - position: " + position);
    List<LancioVO> listLancioElenco = ((List<LancioVO>)(Cache.getInstance().getObject("listLancioElenco")));
    LancioVO lancioVO = listLancioElenco.get(position);
    DettaglioVO dettaglioVO = lancioVO.getDettaglioVO();

    Fragment fragment = null;
    try {
        if (dettaglioVO instanceof DettaglioArticoloVO) {
            DettaglioArticoloVO dettaglioArticoloVO = (DettaglioArticoloVO)dettaglioVO;
            
            fragment = new DettaglioArticoloFragment(lancioVO, dettaglioArticoloVO);
            // Only article pages are recorded, since they alone receive the text size refresh
            // below.
            hshFragment.put(position, fragment);
        } else if (dettaglioVO instanceof DettaglioFotogalleryVO) {
            DettaglioFotogalleryVO dettaglioFotogalleryVO = (DettaglioFotogalleryVO)dettaglioVO;
            
            fragment = new DettaglioFotogalleryFragment(dettaglioFotogalleryVO);
        } else if (dettaglioVO instanceof DettaglioVideoVO) {
            DettaglioVideoVO dettaglioVideoVO = (DettaglioVideoVO)dettaglioVO;
            
            fragment = new DettaglioVideoFragment(lancioVO, dettaglioVideoVO);
        } else {
            Log.e("Sportmediaset HD", getClass().getName() + " - dettaglioVO not managed: " + dettaglioVO);
        }
    } catch (Exception e) {
        Log.e("Sportmediaset HD", getClass().getName() + " - " + e.getMessage(), e);
    }
    // The pager needs a page for every position: an unmanaged detail gets an empty one.
    if (fragment == null)
        fragment = new Fragment();

    return fragment;
  }

  /** A page the pager lets go of is no longer recorded. */
  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    hshFragment.remove(position);
    super.destroyItem(container, position, object);
  }

  @Override
  public int getCount() {
      List<LancioVO> listLancioElenco = (List<LancioVO>)(Cache.getInstance().getObject("listLancioElenco"));
      
      // Reads the cache on every call, so the page count follows whatever list is stored under the
      // key at that moment.
      return listLancioElenco.size();
  }

  public void notifyDataSetChanged(boolean reload) {
    // Walks the keys held now, so pages destroyed earlier are no longer in the table and are
    // skipped.
    Enumeration<Integer> enumKey = hshFragment.keys();

    while(enumKey.hasMoreElements()) {
      Integer key = enumKey.nextElement();
      Fragment fragment = hshFragment.get(key);

      if (fragment instanceof DettaglioArticoloFragment) {
        DettaglioArticoloFragment dettaglioArticoloFragment = (DettaglioArticoloFragment)fragment;
        dettaglioArticoloFragment.refreshTextSize(reload);
      }
    }

    // Ends with the standard pager notification once every recorded article page has been
    // refreshed.
    super.notifyDataSetChanged();
  }

}
