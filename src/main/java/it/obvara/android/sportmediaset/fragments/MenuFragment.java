/*
 * Shows the navigation menu as a flat list and turns a tap into a content fragment. The list holds
 * MenuHandler's top-level items, each followed by its sub-items that have a non-blank label, so
 * list positions map one-to-one to that flat list. A tap sends a click-menu analytics event with
 * the item label, picks a fragment and a fullscreen flag from the item type, and passes both to
 * the host HomeActivity through switchFragment.
 */
package it.obvara.android.sportmediaset.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import it.obvara.android.sportmediaset.MenuHandler;
import it.obvara.android.sportmediaset.RTIAnalyticsBuilder;
import it.obvara.android.sportmediaset.SportmediasetApp;
import it.obvara.android.sportmediaset.SportmediasetConstants;
import it.obvara.android.sportmediaset.activities.HomeActivity;
import it.obvara.android.sportmediaset.adapters.MenuAdapter;
import it.obvara.android.sportmediaset.model.MenuItemVO;
import it.obvara.android.sportmediasethd.R;
import it.mediaset.archetype.rtianalytics.RTIAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MenuFragment extends BaseFragment
{		
	private View _rootView = null;
	/**
	 * Kept from onCreateView so the click listener can read the team preferences.
	 */
	private Activity activity = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{		
		_rootView = inflater.inflate(R.layout.menu_fragment, container, false);
		activity = getActivity();
		
		// Sub-items with a null or blank label are left out, so they cannot be opened from this
		// menu. For a top item with sub-items labelled "A", " " and "B", the list holds the top
		// item, A and B.
		List<MenuItemVO> listMenuItem = new ArrayList<MenuItemVO>();
		Iterator<MenuItemVO> iterMenuItemVO = MenuHandler.getInstance().listMenuItemVO.iterator();
		while(iterMenuItemVO.hasNext())
		{
			MenuItemVO menuItemVO = iterMenuItemVO.next();
			listMenuItem.add(menuItemVO);
			
			Iterator<MenuItemVO> iterSubMenuItemVO = menuItemVO.getListSubMenu().iterator();
			while(iterSubMenuItemVO.hasNext())
			{
				MenuItemVO submenuItemVO = iterSubMenuItemVO.next();
				if(submenuItemVO.getLabel() != null && !submenuItemVO.getLabel().trim().equals("")) listMenuItem.add(submenuItemVO);
			}
		}	
	
		MenuAdapter menuAdapter = new MenuAdapter(getActivity(), listMenuItem);
		ListView menu_list = (ListView)_rootView.findViewById(R.id.menu_list);	
		menu_list.setAdapter(menuAdapter);
		
		menu_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
	       public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	       {
	    	  Fragment fragment = null;
	    	  boolean fullscreen = false;
	    	  
	    	  try
	    	  {
	    		  // position indexes listMenuItem directly because the adapter was built from that
	    		  // same list.
	    		  MenuItemVO menuItemVO = listMenuItem.get(position);
	    		  
					Map<String, String> mapAnalitycs = new HashMap<String, String>();
					mapAnalitycs.put("value", menuItemVO.getLabel());
					RTIAnalytics.event("click-menu", mapAnalitycs);
	    		  
	    		  // An unknown type leaves fragment null and nothing is switched, though the
	    		  // click-menu event above has already been sent.
	    		  if(menuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_HOMEPAGE))
	    		  {
	    			  fragment = new HomeFragment(menuItemVO);
	    		  }  
	    		  else if(menuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_ARTICOLI))
	    		  {
	    			  fragment = new ArticoliFragment(menuItemVO);
	    		  }
	    		  else if(menuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_FOTOGALLERY))
	    		  {
	    			  fragment = new PhotoGalleryFragment(menuItemVO);
	    			  fullscreen = true;
	    		  }
	    		  else if(menuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_VIDEO_SEZIONE))
	    		  {
	    			  fragment = new VideoGalleryPagerFragment(menuItemVO);	   
	    			  
	    			  // For video sections the screen view is reported and the item label becomes
	    			  // the current view.
	    			  new RTIAnalyticsBuilder().setSezione(menuItemVO.getLabel()).setTipologia("home-sezione").setRefresh(RTIAnalytics.Refresh.norefresh).create().screen();
	    			  SportmediasetApp.getInstance().shinyStatCurrentView 	= menuItemVO.getLabel();

	    			  fullscreen = true;
	    		  }
	    		  else if(menuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_BLOG))
	    		  {
	    			  fragment = new BlogPagerFragment(menuItemVO);	 
	    			  fullscreen = false;
	    		  }
	    		  else if(menuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_WEB))
	    		  {
	    			  // Web items carry their URL in the index field. It is passed to
	    			  // WebWithMenuFragment through the arguments and reported in a click-link
	    			  // event.
	    			  fragment = new WebWithMenuFragment();
	    			  Bundle bundle = new Bundle();
	    			  bundle.putString("url", menuItemVO.getIndex());
	    			  bundle.putBoolean("shinystat_pass_session", false);
	    			  fragment.setArguments(bundle);
	    			  fullscreen = true;
	    			  
	    			  Map<String, String> mapLinkAnalytics = new HashMap<String, String>();
	    			  mapLinkAnalytics.put("value", menuItemVO.getIndex());
	    			  RTIAnalytics.event("click-link", mapLinkAnalytics);
	    				
	    			  new RTIAnalyticsBuilder().setSezione(menuItemVO.getLabel()).setTipologia("altro").setRefresh(RTIAnalytics.Refresh.norefresh).create().screen();
	    		  }
	    		  else if(menuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_PREFERITO))
	    		  {
	    			  new RTIAnalyticsBuilder().setSezione("la mia squadra").setTipologia("home-sezione").setRefresh(RTIAnalytics.Refresh.norefresh).create().screen();
	    			  SportmediasetApp.getInstance().shinyStatCurrentView 	= "la mia squadra";
	    			  
	    			  // An empty saved team label means no team has been chosen, so the team
	    			  // picker opens fullscreen; otherwise the team content opens in the normal
	    			  // layout.
	    			  SharedPreferences prefs = activity.getSharedPreferences("mia_squadra_preferences", Activity.MODE_PRIVATE);
	    			  String miaSquadraLabel = prefs.getString("label", "");
	    			  Log.i("Sportmediaset HD", getClass().getSimpleName() + " from preferences miaSquadraLabel: " + miaSquadraLabel);
	    		
	    			  if(miaSquadraLabel == null || miaSquadraLabel.equals(""))
	    			  {
	    				  fragment = new MiaSquadraFragment(menuItemVO);
	    				  fullscreen = true;
	    			  }
	    			  else
	    			  {
	    				  fragment = new MiaSquadraContenutiFragment(menuItemVO);
	    			  }
	    		 }
	    		  else if(menuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_SONDAGGI))
	    		  {
	    			  fragment = new SondaggiFragment(menuItemVO);
	    			  fullscreen = false;
	    		  }
	    		  
	    		  // Any exception while picking the fragment is logged and the tap is ignored.
	    		  if(fragment != null) switchFragment(fragment, fullscreen);
	    	  }
	    	  catch(Exception e)
	    	  {
	    		  Log.e("Sportmediaset HD", e.getMessage(), e);
	    	  }
	       }
		});
		
		return _rootView;	
	}
	
	private void switchFragment(Fragment fragment, boolean fullscreen)
	{
		Log.i("Sportmediaset HD", getClass().getSimpleName() + " - fragment: " + fragment.getClass().getSimpleName());
		// Does nothing when the fragment is detached or hosted by another activity, because
		// switchContent is called on HomeActivity.
		if(getActivity() == null || !(getActivity() instanceof HomeActivity)) return;
		HomeActivity homeActivity = (HomeActivity)getActivity();
		homeActivity.switchContent(fragment, fullscreen);
	}
	
}
