/*
 * Builds the home page from several feeds. For each sub-menu entry of the home menu item whose
 * type is one of four feed types, it starts a JSON download on the shared DownloadManager
 * singleton, tagged by feed. Each callback parses its feed into one of four list fields, retypes
 * the items, stores them in Cache and then bumps a finished counter. When the finished count
 * equals the started count worked out in download(), checkNumDownload splits the lists into a main
 * strip and left and right columns and hands them to showData for the WebView. refreshFragment
 * blanks the WebView and repeats the cycle, which download() resets first.
 */
package it.obvara.android.sportmediaset.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import it.obvara.android.sportmediaset.RTIAnalyticsBuilder;
import it.obvara.android.sportmediaset.SportmediasetApp;
import it.obvara.android.sportmediaset.SportmediasetConstants;
import it.obvara.android.sportmediaset.activities.HomeActivity;
import it.obvara.android.sportmediaset.dialogs.MessageDialogFragment;
import it.obvara.android.sportmediaset.model.DettaglioArticoloVO;
import it.obvara.android.sportmediaset.model.DettaglioFotogalleryVO;
import it.obvara.android.sportmediaset.model.DettaglioVideoVO;
import it.obvara.android.sportmediaset.model.LancioVO;
import it.obvara.android.sportmediaset.model.MenuItemVO;
import it.obvara.android.sportmediaset.model.TypeEnum;
import it.obvara.android.sportmediaset.utils.Cache;
import it.obvara.android.sportmediasethd.R;
import it.obvara.commons.net.DownloadManager;
import it.obvara.commons.net.DownloadManagerListener;
import it.obvara.commons.net.DownloadManagerStatusEnum;
import it.obvara.commons.net.responsehandlers.JsonObjectResponseHandler;
import it.mediaset.archetype.rtianalytics.RTIAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * The lint suppression covers the MenuItemVO constructor; the item passed to it is also kept in
 * the arguments, so an instance made with the no-argument constructor can still find it.
 */
@SuppressLint("ValidFragment")
public class HomeFragment extends LancioBaseFragment implements DownloadManagerListener, RefreshableFragment
{	
	/**
	 * Download tags: each callback compares its tag against these four to choose which list to
	 * fill and whether to count the download. The elenco feed uses the homepage tag.
	 */
	private final static String DLTAG_HOMEPAGE = "homepage";
	private final static String DLTAG_LANCIO_FLASH = "flash";
	private final static String DLTAG_LANCIO_MERCATO_ORA_X_ORA = "mercato";
	private final static String DLTAG_LANCIO_CALCIO_ORA_X_ORA = "calcio ora per ora";
	/** The sub-menu types that download() starts a feed for. */
	private final static List<String> DOWNLOAD_TYPES = Arrays.asList(SportmediasetConstants.MENU_TYPE_LANCIO_FLASH,
			SportmediasetConstants.MENU_TYPE_LANCIO_ELENCO, SportmediasetConstants.MENU_TYPE_LANCIO_FLASH_MERCATO_ORAXORA,
			SportmediasetConstants.MENU_TYPE_LANCIO_FLASH_CALCIO_ORAXORA);
	
	private View _rootView = null;
	/**
	 * Started is set once per download() pass from the sub-menu. Finished is raised by the
	 * callbacks for any of the four tags, and checkNumDownload builds the page only when the two
	 * are equal.
	 */
	private int numDownloadStarted = 0;
	private int numDownloadFinished = 0;
	
	/**
	 * Home menu item whose sub-menu drives download(); onCreateView reads it back from the
	 * arguments when the no-argument constructor was used.
	 */
	private MenuItemVO menuItemVO = null;
	
	/**
	 * Per-feed results, null until their download is parsed. download() nulls them at the start of
	 * each pass and checkNumDownload skips any that are still null.
	 */
	private List<LancioVO> listLancioFlash = null;
	private List<LancioVO> listLancioMercatoOraPerOra = null;
	private List<LancioVO> listLancioCalcioOraPerOra = null;
	private List<LancioVO> listLancioElenco = null;
	
	public HomeFragment() {
	}

	/**
	 * Stores the item under the same key that onCreateView reads from the arguments.
	 */
	public HomeFragment(MenuItemVO menuItemVO)
	{
		this.menuItemVO = menuItemVO;
		keepArgument(this, "menuItemVO", menuItemVO);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The field must be set before download() iterates its sub-menu.
		if (menuItemVO == null)
			menuItemVO = (MenuItemVO) getArguments().getSerializable("menuItemVO");
		_rootView		= inflater.inflate(R.layout.home_fragment, container, false);
		// homeActivity is assigned before download() because the download callbacks post progress
		// and dialog work through it.
		homeActivity	= ((HomeActivity)getActivity());
		
		homeActivity.setMenuItemVO(this.menuItemVO);
		homeActivity.setBackListener(null);
		
		download();
		
		homeActivity.setActionBarHome();
		
		// In the debug configuration a dialog with the version name and code appears on every view
		// creation.
		if(SportmediasetApp.getInstance().getConfiguration().getBoolean("debug"))
		{
			FragmentManager fm = homeActivity.getSupportFragmentManager();
			MessageDialogFragment messageFragment = new MessageDialogFragment("Sportmediaset", "Versione " + SportmediasetApp.VersionName + " (" + SportmediasetApp.VersionCode + ") - http://app.example/app/android_tab/${VERSION}/${PATH_TEST}android_tab_config.json");
            messageFragment.show(fm, "fragment_app_test");
		}

		return _rootView;	
	}
	
	@Override
    public void onResume()
    {
    	super.onResume();
    	// Marks the homepage as the current view and clears the app-wide team, clip and launch
    	// link before reporting the screen view.
    	SportmediasetApp.getInstance().shinyStatCurrentView 	= "homepage";
		SportmediasetApp.getInstance().miasquadra 				= null;
		SportmediasetApp.getInstance().currentClip 				= null;
		SportmediasetApp.getInstance().link_lancio 				= null;
		
		new RTIAnalyticsBuilder().setSezione(SportmediasetApp.getInstance().shinyStatCurrentView).setTipologia("homepage").setRefresh(RTIAnalytics.Refresh.norefresh).create().screen();
    }
    
	@Override
    public void onPause()
    {
    	super.onPause();
    }
    
	public void download()
	{
		// Resetting the finished counter lets refreshFragment reuse this instance for a new pass.
		numDownloadFinished = 0;
		// The expected count is the number of sub-menu entries whose type starts a download,
		// counted before any starts.
		numDownloadStarted	= 0;
		// Worked example: for a sub-menu holding flash, elenco and one unrelated type,
		// numDownloadStarted becomes 2 and two downloads start below.
		for (MenuItemVO submenuItemVO : menuItemVO.getListSubMenu())
			if (DOWNLOAD_TYPES.contains(submenuItemVO.getType()))
				numDownloadStarted++;
		
		listLancioFlash					= null;
		listLancioMercatoOraPerOra 		= null;
		listLancioCalcioOraPerOra 		= null;
		listLancioElenco				= null;
		
    	Iterator<MenuItemVO>  iterSubMenuItemVO = menuItemVO.getListSubMenu().iterator();
		while(iterSubMenuItemVO.hasNext())
    	{
    		MenuItemVO submenuItemVO = iterSubMenuItemVO.next();
    		if(submenuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_LANCIO_FLASH))
    		{
    			// The listener is set on the singleton before each request. The tag given with
    			// each request is what the callbacks use to tell the feeds apart.
    			DownloadManager.getInstance().setDownloadListener(this);
    			DownloadManager.getInstance().download(
    				submenuItemVO.getIndex(), 
    				DLTAG_LANCIO_FLASH,
    				new JsonObjectResponseHandler("UTF-8"));
    		}
    		else if(submenuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_LANCIO_ELENCO))
    		{
    			DownloadManager.getInstance().setDownloadListener(this);
    			DownloadManager.getInstance().download(
					submenuItemVO.getIndex(), 
					DLTAG_HOMEPAGE,
					new JsonObjectResponseHandler("UTF-8"));
    		}
    		else if(submenuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_LANCIO_FLASH_MERCATO_ORAXORA))
    		{
    			DownloadManager.getInstance().setDownloadListener(this);
    			DownloadManager.getInstance().download(
					submenuItemVO.getIndex(), 
					DLTAG_LANCIO_MERCATO_ORA_X_ORA,
					new JsonObjectResponseHandler("UTF-8"));
    		}
    		else if(submenuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_LANCIO_FLASH_CALCIO_ORAXORA))
    		{
    			DownloadManager.getInstance().setDownloadListener(this);
    			DownloadManager.getInstance().download(
					submenuItemVO.getIndex(), 
					DLTAG_LANCIO_CALCIO_ORA_X_ORA,
					new JsonObjectResponseHandler("UTF-8"));
    		}
    	}  
	}
    
	@Override
    public void onDownloadStarted(Object tag)
    {
    	// Only the homepage feed shows progress, and the call is posted through runOnUiThread.
    	if(tag.equals(DLTAG_HOMEPAGE))
		{
    		homeActivity.runOnUiThread(new Runnable()
    		{
    	        public void run()
    	        {
    	        	homeActivity.showProgress(false);
    	        }
    		});
    	}
    }

	@Override
	public void onDownloadFinished(byte[] response, DownloadManagerStatusEnum status, Object tag)
	{
		// Byte responses for the four tags are counted toward completion without parsing, so the
		// matching list stays null.
		if(tag.equals(DLTAG_HOMEPAGE) || tag.equals(DLTAG_LANCIO_FLASH) ||  tag.equals(DLTAG_LANCIO_MERCATO_ORA_X_ORA) || tag.equals(DLTAG_LANCIO_CALCIO_ORA_X_ORA))
		{
			numDownloadFinished++;
			checkNumDownload();
		}
	}

	@Override
	public void onDownloadFinished(Object response, DownloadManagerStatusEnum status, Object tag)
    {	
		Log.i("Sportmediaset HD", getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);
		// Only ConnectionSuccess responses are parsed and counted; any other status is only
		// logged.
		if(status == DownloadManagerStatusEnum.ConnectionSuccess)
		{
			if(tag.equals(DLTAG_HOMEPAGE))
			{	
				try
				{
					// The cast matches the JsonObjectResponseHandler given in download(). If
					// parsing throws, the error is logged and the download is still counted below.
					JSONObject jsonObjectResponse = (JSONObject)response;
					// The field keeps every parsed item for layout. The cached copy keeps only
					// items whose detail is an article, a photo gallery or a video, and items with
					// a null detail are logged and dropped.
					listLancioElenco = mappingListLanci(jsonObjectResponse, false);		
					
					List<LancioVO> listLancioConDettaglioGestito = new ArrayList<LancioVO>();
					Iterator<LancioVO> iterLancio = listLancioElenco.iterator();
					while(iterLancio.hasNext())
					{
						LancioVO lancioVO = iterLancio.next();
						if(lancioVO.getDettaglioVO() == null) Log.i("Sportmediaset HD", getClass().getSimpleName() + " dettaglioVO null");
						else if((lancioVO.getDettaglioVO() instanceof DettaglioArticoloVO) || (lancioVO.getDettaglioVO() instanceof DettaglioFotogalleryVO) || (lancioVO.getDettaglioVO() instanceof DettaglioVideoVO)) listLancioConDettaglioGestito.add(lancioVO);	
					}	
					Cache.getInstance().addObject("listLancioElenco", listLancioConDettaglioGestito);
				}
				catch(Exception e)
				{
					Log.e("Sportmediaset HD", e.getMessage(), e);
				}
			}
			else if(tag.equals(DLTAG_LANCIO_FLASH))
			{
				try
				{
					JSONObject jsonObjectResponse = (JSONObject)response;	
					listLancioFlash = mappingListLanci(jsonObjectResponse, true);
					if(listLancioFlash != null)
					{
						for(int index = 0; index < listLancioFlash.size(); index++)
						{
							LancioVO lancioVO = listLancioFlash.get(index);
							// Every flash item except live ones (Lancio_diretta) is retyped as
							// Lancio_flash.
							if(lancioVO.getType() != TypeEnum.Lancio_diretta) lancioVO.setType(TypeEnum.Lancio_flash);
						} 
						
						// As with the homepage feed, the field keeps all items but the cache gets
						// only those with a handled detail type.
						List<LancioVO> listLancioFlashConDettaglio = new ArrayList<LancioVO>();
						Iterator<LancioVO> iterLancioFlash = listLancioFlash.iterator();
						while(iterLancioFlash.hasNext())
						{
							LancioVO lancioVO = iterLancioFlash.next();
							if(lancioVO.getDettaglioVO() == null) Log.i("Sportmediaset HD", getClass().getSimpleName() + " dettaglioVO null");
							else if((lancioVO.getDettaglioVO() instanceof DettaglioArticoloVO) || (lancioVO.getDettaglioVO() instanceof DettaglioFotogalleryVO) || (lancioVO.getDettaglioVO() instanceof DettaglioVideoVO)) listLancioFlashConDettaglio.add(lancioVO);	
						}	
						Cache.getInstance().addObject("listLancioFlash", listLancioFlashConDettaglio);
					}
				}
				catch(Exception e)
				{
					Log.e("Sportmediaset HD", e.getMessage(), e);
				}
			}
			else if(tag.equals(DLTAG_LANCIO_MERCATO_ORA_X_ORA))
			{
				try
				{
					JSONObject jsonObjectResponse = (JSONObject)response;			
					listLancioMercatoOraPerOra = mappingListLanci(jsonObjectResponse, true);
					// Every mercato item is retyped and the whole list is cached without
					// filtering.
					for(int index = 0; index < listLancioMercatoOraPerOra.size(); index++)
					{
						LancioVO lancioVO = listLancioMercatoOraPerOra.get(index);
						lancioVO.setType(TypeEnum.Lancio_mercato_oraxora);
					}
	
					Cache.getInstance().addObject("listLancioMercatoOraPerOra", listLancioMercatoOraPerOra);
				}
				catch(Exception e)
				{
					Log.e("Sportmediaset HD", e.getMessage(), e);
				}
			}
			else if(tag.equals(DLTAG_LANCIO_CALCIO_ORA_X_ORA))
			{
				try
				{
					JSONObject jsonObjectResponse = (JSONObject)response;			
					listLancioCalcioOraPerOra = mappingListLanci(jsonObjectResponse, true);
					// Every calcio item is retyped and the whole list is cached without filtering.
					for(int index = 0; index < listLancioCalcioOraPerOra.size(); index++)
					{
						LancioVO lancioVO = listLancioCalcioOraPerOra.get(index);
						lancioVO.setType(TypeEnum.Lancio_calcio_oraxora);
					}
					
					Cache.getInstance().addObject("listLancioCalcioOraPerOra", listLancioCalcioOraPerOra);
				}
				catch(Exception e)
				{
					Log.e("Sportmediaset HD", e.getMessage(), e);
				}
			}
			
			// Counting comes after parsing, so checkNumDownload sees the list that was just
			// filled.
			if(tag.equals(DLTAG_HOMEPAGE) || tag.equals(DLTAG_LANCIO_FLASH) ||  tag.equals(DLTAG_LANCIO_MERCATO_ORA_X_ORA) || tag.equals(DLTAG_LANCIO_CALCIO_ORA_X_ORA))
			{
				numDownloadFinished++;
				checkNumDownload();
			}
		}
    }
	
    @Override
	public void onDownloadError(DownloadManagerStatusEnum status, Object tag)
	{
		Log.i("Sportmediaset HD", getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);
		// A failed feed still counts as finished, so the page can be built from the feeds that did
		// arrive. The no-internet dialog is shown for each failed feed.
		if(tag.equals(DLTAG_HOMEPAGE) || tag.equals(DLTAG_LANCIO_FLASH) ||  tag.equals(DLTAG_LANCIO_MERCATO_ORA_X_ORA) || tag.equals(DLTAG_LANCIO_CALCIO_ORA_X_ORA))
		{
			numDownloadFinished++;
			checkNumDownload();
			homeActivity.runOnUiThread(new Runnable()
    		{
    	        public void run()
    	        {
    	        	SportmediasetApp.getInstance().noInternetDialog(homeActivity, null);
    	        }
    		});
		}
	}
	
    /**
     * Runs after each counted download and does nothing until finished equals started. The main
     * strip then gets every flash item followed by the first centrale item of the elenco feed. The
     * left column gets the later centrale items and the sinistra items. The right column gets the
     * first mercato item, the destra items and the first calcio item.
     */
    private void checkNumDownload()
    {
		try
		{
			if(numDownloadFinished == numDownloadStarted)
			{
				// Detaching stops callbacks for later downloads from reaching this fragment until
				// download() sets the listener again.
				DownloadManager.getInstance().removeDownloadListener(this);
				
				homeActivity.runOnUiThread(new Runnable()
	    		{
	    	        public void run()
	    	        {
	    	        	homeActivity.dismissProgress();
	    	        }
	    		});
				
				List<LancioVO> listLancioPrincipale = new ArrayList<LancioVO>();
				List<LancioVO> listLancioColumnLeft = new ArrayList<LancioVO>();
				List<LancioVO> listLancioColumnRight = new ArrayList<LancioVO>();
						
				if(listLancioFlash != null)
				{
					for(int i = 0; i < listLancioFlash.size(); i++)
					{
						LancioVO lancioVO = listLancioFlash.get(i);
						listLancioPrincipale.add(lancioVO);
					}
				}
				
				// Only the first mercato item is shown, and it heads the right column.
				if(listLancioMercatoOraPerOra != null && listLancioMercatoOraPerOra.size() > 0)
				{
					LancioVO lancioVO = listLancioMercatoOraPerOra.get(0);
					lancioVO.setType(TypeEnum.Lancio_mercato_oraxora);
					
					listLancioColumnRight.add(lancioVO);
				}
				
				// Set once the first centrale item has become the News_principale; it is passed on
				// to showData.
				boolean news_principale_centrale_exists		= false;
				boolean bCalcioMercatoOraPerOraAdded		= false;
				if(listLancioElenco != null)
				{
					for(int i = 0; i < listLancioElenco.size(); i++)
					{
						LancioVO lancioVO = listLancioElenco.get(i);
						// An item whose block position matches none of the three constants goes
						// into no column.
						if(lancioVO.getBloccoVO().getPos().equals(SportmediasetConstants.BLOCCO_POS_CENTRALE))
						{
							if(news_principale_centrale_exists == false) 
							{
								lancioVO.setType(TypeEnum.News_principale);
								listLancioPrincipale.add(lancioVO);
								news_principale_centrale_exists = true;
							}
							else
							{
								listLancioColumnLeft.add(lancioVO);
							}
						}
						else if(lancioVO.getBloccoVO().getPos().equals(SportmediasetConstants.BLOCCO_POS_SINISTRA))
						{
							listLancioColumnLeft.add(lancioVO);
						}
						else if(lancioVO.getBloccoVO().getPos().equals(SportmediasetConstants.BLOCCO_POS_DESTRA))
						{
							listLancioColumnRight.add(lancioVO);
						}
						
						// The first calcio item is placed after the elenco item at index 8. For an
						// elenco of 12 items, the right column holds the mercato item, the destra
						// items from indices 0 to 8, the calcio item, then the destra items from 9
						// to 11.
						if(i == 8 && listLancioCalcioOraPerOra != null && listLancioCalcioOraPerOra.size() > 0)
						{
							LancioVO lancioVOCalcioOraPerOra = listLancioCalcioOraPerOra.get(0);
							lancioVOCalcioOraPerOra.setType(TypeEnum.Lancio_calcio_oraxora);
							listLancioColumnRight.add(lancioVOCalcioOraPerOra);
							bCalcioMercatoOraPerOraAdded = true;
						}
					}
				}
				
				// With fewer than nine elenco items, or no elenco list, the calcio item is
				// appended at the end of the right column instead.
				if(!bCalcioMercatoOraPerOraAdded && listLancioCalcioOraPerOra != null && listLancioCalcioOraPerOra.size() > 0)
				{
					LancioVO lancioVOCalcioOraPerOra = listLancioCalcioOraPerOra.get(0);
					lancioVOCalcioOraPerOra.setType(TypeEnum.Lancio_calcio_oraxora);
					listLancioColumnRight.add(lancioVOCalcioOraPerOra);
				}
				
				// showData renders the three lists into the WebView of the inflated layout.
				WebView webView = (WebView)_rootView.findViewById(R.id.home_webview);
				showData(menuItemVO, webView, news_principale_centrale_exists, listLancioPrincipale, listLancioColumnLeft, listLancioColumnRight);
			}
		}
		catch(Exception e)
		{
			Log.e("Sportmediaset HD", e.getMessage(), e);
		}
	}
	
	/**
	 * Blanks the WebView and reruns download(), which resets both counters and all four lists so
	 * the next layout uses only the new responses.
	 */
	@Override
	public void refreshFragment()
	{
		((WebView)_rootView.findViewById(R.id.home_webview)).loadUrl("about:blank");
		download();
	}
    
}
