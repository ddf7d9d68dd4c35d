/*
 * Builds the "my team" news page from three values saved in the "mia_squadra_preferences" shared
 * preferences: a label, an index passed to DownloadManager, and a logo URL. onCreateView reads
 * them, installs a custom action bar and starts download(). DownloadManager then drives the rest
 * through the listener callbacks, filtered by the "squadra_index" tag. A successful JSON response
 * is mapped into launches, cached, split into central, left and right columns by block position,
 * and passed to showData for the WebView. The listener is registered in download() and removed
 * once the download finishes or fails, and refreshFragment blanks the WebView and downloads again.
 */
package it.obvara.android.sportmediaset.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.handlerexploit.prime.widgets.RemoteImageView;

import it.obvara.android.sportmediaset.RTIAnalyticsBuilder;
import it.obvara.android.sportmediaset.SportmediasetApp;
import it.obvara.android.sportmediaset.SportmediasetConstants;
import it.obvara.android.sportmediaset.activities.HomeActivity;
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
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MiaSquadraContenutiFragment extends LancioBaseFragment implements DownloadManagerListener, RefreshableFragment
{
	/**
	 * The DownloadManager is a shared singleton, so every callback compares this tag before acting
	 * on an event.
	 */
	private final static String DLTAG_SQUADRA_INDEX = "squadra_index";
	
	private View _rootView = null;
	
	private MenuItemVO menuItemVO = null;
	
	/**
	 * Full mapped list from the last response; checkNumDownload reads it to build the columns.
	 */
	private List<LancioVO> listLancioElenco = null;

	/**
	 * Empty when no team has been saved in preferences.
	 */
	private String miaSquadraIndex = null;
	
	/**
	 * No-argument constructor used when the framework recreates the fragment; menuItemVO is then
	 * read back from the arguments.
	 */
	public MiaSquadraContenutiFragment() {
	}

	/**
	 * keepArgument also stores the item in the arguments, so it can be restored after recreation.
	 */
	public MiaSquadraContenutiFragment(MenuItemVO menuItemVO)
	{
		this.menuItemVO = menuItemVO;
		keepArgument(this, "menuItemVO", menuItemVO);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
		// Only null when the no-argument constructor was used.
		if (menuItemVO == null)
			menuItemVO = (MenuItemVO) getArguments().getSerializable("menuItemVO");
		super.onCreate(savedInstanceState);
		
        Log.i("Sportmediaset HD", getClass().getName() + " - onCreate");
		
    	try
    	{
    		_rootView = (View) inflater.inflate(R.layout.home_fragment, container, false);
	        
	        homeActivity = (HomeActivity) getActivity();
	        
	        SharedPreferences prefs = homeActivity.getSharedPreferences("mia_squadra_preferences", Context.MODE_PRIVATE);
	        // Each value defaults to an empty string when the preference was never written; the
	        // label is also copied to the app-wide miasquadra field.
	        miaSquadraLabel = prefs.getString("label", "");
	        SportmediasetApp.getInstance().miasquadra = miaSquadraLabel;
	        miaSquadraIndex = prefs.getString("index", "");
	        String miaSquadraImgLogo = prefs.getString("imglogo", "");
	        
	        Log.i("Sportmediaset HD", getClass().getSimpleName() + " from preferences miaSquadraIndex: " + miaSquadraIndex);
	        
	        setActionBar(miaSquadraLabel, miaSquadraImgLogo);
	        
	        download();
    	}
    	catch(Exception e)
    	{
    		Log.e("Sportmediaset HD", e.getMessage(), e);
    	}
        return _rootView;
    }

	@Override
	public void onResume() 
	{
	    super.onResume();
	    
	    homeActivity.showAdv("la_mia_squadra");
	}
	
	private void setActionBar(final String miaSquadraLabel, String miaSquadraImgLogo)
	{
		// Replaces the standard bar with the team layout, so the views below are looked up on the
		// activity rather than on _rootView.
		homeActivity.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		homeActivity.getSupportActionBar().setCustomView(R.layout.action_bar_mia_squadra);
		
		ImageView imageButton = (ImageView) homeActivity.findViewById(R.id.action_bar_button_menu);
		imageButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				homeActivity.toggle();
			}
		});
		ImageView imageView_logo = (ImageView) homeActivity.findViewById(R.id.action_bar_logo);
		imageView_logo.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
			{
                // The logo returns to the home fragment; the team image instead opens the team
                // picker.
                homeActivity.switchContent(homeActivity.getHomeFragment(), false);
			}
		});
		RemoteImageView remoteImageView_action_bar_imglogo = (RemoteImageView) homeActivity.findViewById(R.id.action_bar_imglogo);
		remoteImageView_action_bar_imglogo.setImageURL(miaSquadraImgLogo);
		remoteImageView_action_bar_imglogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		remoteImageView_action_bar_imglogo.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Opens MiaSquadraFragment with the same menu item and sends an analytics screen
				// view tagged with the current team label.
				MiaSquadraFragment miaSquadraFragment = new MiaSquadraFragment(menuItemVO);
				homeActivity.switchContent(miaSquadraFragment, true);
				new RTIAnalyticsBuilder()
				.setSezione("la mia squadra")
				.setTipologia("home-sezione")
				.setSottosezione(miaSquadraLabel)
				.setRefresh(RTIAnalytics.Refresh.norefresh)
				.create()
				.screen();
			}
		});
	}
	
	public void download()
	{
		// Cleared so that a failed download leads checkNumDownload to render empty columns instead
		// of stale data.
		listLancioElenco = null;
		DownloadManager.getInstance().setDownloadListener(this);
        DownloadManager.getInstance().download(miaSquadraIndex, DLTAG_SQUADRA_INDEX, new JsonObjectResponseHandler("UTF-8"));
	}
	
	public void onDownloadStarted(Object tag) 
	{
		// The progress display is posted to the UI thread because view changes must run there.
		if(tag.equals(DLTAG_SQUADRA_INDEX))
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

	/**
	 * The raw-bytes callback does no parsing; for this tag it only unregisters and hides the
	 * progress.
	 */
	public void onDownloadFinished(byte[] response, DownloadManagerStatusEnum status, Object tag) 
	{
		if(tag.equals(DLTAG_SQUADRA_INDEX))
		{
			DownloadManager.getInstance().removeDownloadListener(this);
			homeActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					homeActivity.dismissProgress();
				}
			});
		}
	}

	/**
	 * Receives the JSONObject built by the JsonObjectResponseHandler passed in download().
	 */
	public void onDownloadFinished(Object response, DownloadManagerStatusEnum status, Object tag) 
	{
		Log.i("Sportmediaset HD", getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);
        
        if(status == DownloadManagerStatusEnum.ConnectionSuccess && tag.equals(DLTAG_SQUADRA_INDEX))
		{
			try
			{
				JSONObject jsonObjectResponse = (JSONObject) response;
		        
		        listLancioElenco = mappingListLanci(jsonObjectResponse, true);
		        
		        // tiene solo i lanci con un tipo di dettaglio gestito
		        List<LancioVO> listLancioConDettaglioGestito = new ArrayList<LancioVO>();
		        // Only launches whose detail is an article, a photo gallery or a video go into the
		        // cached list; null or other detail types are dropped.
		        Iterator<LancioVO> iterLancio = listLancioElenco.iterator();
		        while(iterLancio.hasNext())
		        {
		        	LancioVO lancioVO = iterLancio.next();
		        	
		        	if(lancioVO.getDettaglioVO() == null) {
		        		Log.i("Sportmediaset HD", getClass().getSimpleName() + " dettaglioVO null");
		        		continue;
		        	}
		        	
		        	if( (lancioVO.getDettaglioVO() instanceof DettaglioArticoloVO)
		        			|| (lancioVO.getDettaglioVO() instanceof DettaglioFotogalleryVO)
		        			|| (lancioVO.getDettaglioVO() instanceof DettaglioVideoVO))
		        	{
		        		listLancioConDettaglioGestito.add(lancioVO);
		        	}
		        }
		        // The filtered list is cached under "listLancioElenco", while the column split
		        // below reads the unfiltered field.
		        Cache.getInstance().addObject("listLancioElenco", listLancioConDettaglioGestito);
		        
		        checkNumDownload();
		        
			}catch(Exception e)
			{
				Log.e("Sportmediaset HD", e.getMessage(), e);
				// Called on failure too, so the progress is dismissed and the page renders
				// whatever listLancioElenco holds (null if mapping threw).
				checkNumDownload();
			}
		}
	}

	/**
	 * On a failure for this tag, renders the empty layout first and then shows the no-internet
	 * dialog on the UI thread.
	 */
	public void onDownloadError(DownloadManagerStatusEnum status, Object tag) 
	{
		Log.i("Sportmediaset HD", getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);
        
		if(tag.equals(DLTAG_SQUADRA_INDEX))
		{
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
	 * Unregisters the listener, hides the progress, then sorts launches into columns by the
	 * position of their block. For example, the positions central, central, right, left give: the
	 * first central launch retyped as News_principale in the main list, the second central launch
	 * in the left column, one launch in the right column, and one more in the left. Launches with
	 * any other position are left out.
	 */
	private void checkNumDownload()
	{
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
		
		boolean news_principale_centrale_exists = false;
		
		if(listLancioElenco != null)
		{
			for(int i=0; i<listLancioElenco.size(); i++)
			{
				LancioVO lancioVO = listLancioElenco.get(i);
				
				if(lancioVO.getBloccoVO().getPos().equals(SportmediasetConstants.BLOCCO_POS_CENTRALE))
				{
					// Only the first central launch becomes the main news; any later central
					// launches fall back into the left column.
					if(!news_principale_centrale_exists)
					{
						lancioVO.setType(TypeEnum.News_principale);
						listLancioPrincipale.add(lancioVO);
						news_principale_centrale_exists = true;
					}
					else
						listLancioColumnLeft.add(lancioVO);
				}
				else if(lancioVO.getBloccoVO().getPos().equals(SportmediasetConstants.BLOCCO_POS_SINISTRA))
				{
					listLancioColumnLeft.add(lancioVO);
				}
				else if(lancioVO.getBloccoVO().getPos().equals(SportmediasetConstants.BLOCCO_POS_DESTRA))
				{
					listLancioColumnRight.add(lancioVO);
				}
			
			}
		}
		// The WebView comes from _rootView, so this needs onCreateView to have inflated the
		// layout.
		WebView webView = (WebView) _rootView.findViewById(R.id.home_webview);
		showData(menuItemVO, webView, news_principale_centrale_exists, listLancioPrincipale, listLancioColumnLeft, listLancioColumnRight);
	}
	
	public void refreshFragment() 
	{
		WebView webView = (WebView) _rootView.findViewById(R.id.home_webview);
		// Blanks the page at once so old content does not stay visible while the new download
		// runs.
		webView.loadUrl("about:blank");
		download();
	}
}
