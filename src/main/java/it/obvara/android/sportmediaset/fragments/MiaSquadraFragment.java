/*
 * Shows a grid of teams to pick from. It downloads a JSON document from the menu item's index
 * under the "squadre" tag and binds its "menu" array to a MiaSquadraAdapter on the GridView. A
 * progress indicator is shown when the download starts and dismissed on every completion or error
 * path for that tag. The listener is removed at the same points. refreshFragment empties the
 * current adapter and downloads again.
 */
package it.obvara.android.sportmediaset.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import it.obvara.android.sportmediaset.activities.HomeActivity;
import it.obvara.android.sportmediaset.adapters.MiaSquadraAdapter;
import it.obvara.android.sportmediaset.model.MenuItemVO;
import it.obvara.android.sportmediasethd.R;
import it.obvara.commons.net.DownloadManager;
import it.obvara.commons.net.DownloadManagerListener;
import it.obvara.commons.net.DownloadManagerStatusEnum;
import it.obvara.commons.net.responsehandlers.JsonObjectResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MiaSquadraFragment extends BaseFragment implements DownloadManagerListener, RefreshableFragment
{
	/**
	 * Tag compared in every callback, since the shared DownloadManager may report other downloads
	 * too.
	 */
	private final static String DLTAG_SQUADRE = "squadre";
	
	private View _rootView = null;
	protected HomeActivity homeActivity = null;
	
	private MenuItemVO menuItemVO = null;
	
	private MiaSquadraAdapter miaSquadraAdapter = null;
	
	public MiaSquadraFragment() {
	}

	/**
	 * keepArgument stores the item in the arguments, so the no-argument constructor can restore it
	 * in onCreateView.
	 */
	public MiaSquadraFragment(MenuItemVO menuItemVO)
	{
		this.menuItemVO = menuItemVO;
		keepArgument(this, "menuItemVO", menuItemVO);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
		if (menuItemVO == null)
			menuItemVO = (MenuItemVO) getArguments().getSerializable("menuItemVO");
		// The action bar is reset to the home style, which undoes the custom team bar set by the
		// content page.
		super.onCreate(savedInstanceState);
        Log.i("Sportmediaset HD", getClass().getName() + " - onCreate");
		
    	try
    	{
    		_rootView = (View) inflater.inflate(R.layout.mia_squadra_fragment, container, false);
    		
        	homeActivity = (HomeActivity) getActivity();
        	
        	homeActivity.setActionBarHome();
	        
	        download();
    	}
    	catch(Exception e)
    	{
    		Log.e("Sportmediaset HD", e.getMessage(), e);
    	}
    	return _rootView;
    }
	
	private void download()
	{
		DownloadManager.getInstance().setDownloadListener(this);
        // menuItemVO must be non-null here; otherwise the call throws and the catch in
        // onCreateView only logs it.
        DownloadManager.getInstance().download(menuItemVO.getIndex(), DLTAG_SQUADRE, new JsonObjectResponseHandler("UTF-8"));
	}
	
	public void onDownloadStarted(Object tag) 
	{
		if(tag.equals(DLTAG_SQUADRE))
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
	 * The raw-bytes callback only unregisters and hides the progress; no grid is built from it.
	 */
	public void onDownloadFinished(byte[] response, DownloadManagerStatusEnum status, Object tag) 
	{
		if(tag.equals(DLTAG_SQUADRE))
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

	public void onDownloadFinished(Object response, DownloadManagerStatusEnum status, Object tag) 
	{
		Log.i("Sportmediaset HD", getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);
        
        if(status == DownloadManagerStatusEnum.ConnectionSuccess && tag.equals(DLTAG_SQUADRE))
		{
			try
			{
				JSONObject jsonObjectResponse = (JSONObject) response;
				
				// Throws a JSONException when "menu" is missing; the catch logs it, and the
				// progress is still dismissed below.
				final JSONArray jsonArraySquadre = jsonObjectResponse.getJSONArray("menu");
				
				// The adapter is created and attached on the UI thread, and is kept in a field so
				// refreshFragment can clear it.
				homeActivity.runOnUiThread(new Runnable()
				{
					public void run()
					{
				        GridView gridview_mia_squadra = (GridView) _rootView.findViewById(R.id.gridview_mia_squadra);
						miaSquadraAdapter = new MiaSquadraAdapter(homeActivity, menuItemVO, jsonArraySquadre);
				        gridview_mia_squadra.setAdapter(miaSquadraAdapter);
					}
				});
				
			}catch(Exception e)
			{
				Log.e("Sportmediaset HD", e.getMessage(), e);
			}
			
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

	public void onDownloadError(DownloadManagerStatusEnum status, Object tag) 
	{
		Log.i("Sportmediaset HD", getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);
        
		if(tag.equals(DLTAG_SQUADRE))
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
	 * Empties the visible grid first by giving the adapter a null array, then starts a new
	 * download that installs a fresh adapter.
	 */
	public void refreshFragment()
	{
		if(miaSquadraAdapter != null)
		{
			miaSquadraAdapter.setJsonArraySquadre(null);
			miaSquadraAdapter.notifyDataSetChanged();
		}
		download();
	}
}
