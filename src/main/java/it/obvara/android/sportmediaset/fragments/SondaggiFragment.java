/*
 * Shows a grid of polls for one menu entry. onCreateView restores the menu entry, inflates the
 * layout and calls download. download registers the fragment with the shared DownloadManager and
 * requests the entry's index as JSON under the "sondaggi" tag. On success the fragment
 * unregisters, maps the JSON into LancioVO items and binds a new SondaggiAdapter to the grid; on
 * error it unregisters and shows the no-internet dialog. Tapping a poll only logs its detail id,
 * and refreshFragment empties the adapter and downloads again.
 */
package it.obvara.android.sportmediaset.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import it.obvara.android.sportmediaset.SportmediasetApp;
import it.obvara.android.sportmediaset.activities.HomeActivity;
import it.obvara.android.sportmediaset.adapters.SondaggiAdapter;
import it.obvara.android.sportmediaset.model.LancioVO;
import it.obvara.android.sportmediaset.model.MenuItemVO;
import it.obvara.android.sportmediaset.model.TypeEnum;
import it.obvara.android.sportmediasethd.R;
import it.obvara.commons.net.DownloadManager;
import it.obvara.commons.net.DownloadManagerListener;
import it.obvara.commons.net.DownloadManagerStatusEnum;
import it.obvara.commons.net.responsehandlers.JsonObjectResponseHandler;

import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SondaggiFragment extends LancioBaseFragment implements DownloadManagerListener, RefreshableFragment {

	// download tags
	private static final String DLTAG_SONDAGGI = "sondaggi";
	
	private View _rootView = null;
	private MenuItemVO menuItemVO = null;
	private SondaggiAdapter sondaggiAdapter = null;
	
	// ******************** Costruttori ********************
	public SondaggiFragment() {
	}

	/**
	 * The entry is also handed to keepArgument under "menuItemVO", the key onCreateView reads back
	 * from getArguments when the field is null.
	 */
	public SondaggiFragment(MenuItemVO menuItemVO) {
		this.menuItemVO = menuItemVO;
		keepArgument(this, "menuItemVO", menuItemVO);
	}

	// ******************** Override dei metodi del Fragment ********************
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Null only after construction through the empty constructor; the entry then comes from
		// the arguments bundle.
		if (menuItemVO == null)
			menuItemVO = (MenuItemVO) getArguments().getSerializable("menuItemVO");
		_rootView = inflater.inflate(R.layout.sondaggi_fragment, container, false);
		// Assigned before download is called, since every callback posts its UI work through this
		// activity.
		homeActivity = (HomeActivity) getActivity();
		
		download();
		
		homeActivity.setActionBarHome();
		
		return _rootView;
	}	
	
	// ******************** Metodi pubblici ********************

	public void download() {
		// Registered before the request is issued, so the callbacks for this request reach this
		// fragment.
		DownloadManager.getInstance().setDownloadListener(SondaggiFragment.this);
		DownloadManager.getInstance().download(menuItemVO.getIndex(), DLTAG_SONDAGGI, new JsonObjectResponseHandler("UTF-8"));
	}
	
	// ******************** Override dei metodi dell'Interfaccia DownloadManagerListener ********************
	
	@Override
	public void onDownloadStarted(Object tag) {
		if (tag.equals(DLTAG_SONDAGGI)) {
			// UI changes go through runOnUiThread, since the callbacks are not guaranteed to run
			// on the main thread.
			homeActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					homeActivity.showProgress(false);
				}
			});
		}
	}

	/**
	 * Results arrive as a JSONObject through the Object overload below; this byte overload does
	 * nothing.
	 */
	@Override
	public void onDownloadFinished(byte[] result, DownloadManagerStatusEnum status, Object tag) {
		// inutilizzato	
	}
	
	@Override
	public void onDownloadFinished(Object result, DownloadManagerStatusEnum status, Object tag) {

		Log.i("Sportmediaset HD", this.getClass().getSimpleName() + " - status: " + status  + " - tag: " + tag);
		
		// Only a successful connection is handled; any other status is logged and otherwise
		// ignored.
		if (status == DownloadManagerStatusEnum.ConnectionSuccess) {

			if (tag.equals(DLTAG_SONDAGGI)) {
				try {
					
					// Unregisters before parsing, so it happens even if the mapping below throws.
					DownloadManager.getInstance().removeDownloadListener(SondaggiFragment.this);
					
					homeActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							homeActivity.dismissProgress();
						}
					});
					
					// scarico i risultati
					JSONObject jsonObjectResponse = (JSONObject) result;
					// Mapping runs on the calling thread and only the grid setup is posted; the
					// list is final so the click listener can index it.
					final List<LancioVO> listLancio = mappingListLanci(jsonObjectResponse, true);
					
					homeActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							
							FragmentManager fragmentManager = homeActivity.getSupportFragmentManager();
							
							// A new adapter on each success; this is the one refreshFragment later
							// clears.
							sondaggiAdapter = new SondaggiAdapter(homeActivity, fragmentManager, listLancio);
							GridView gridview_sondaggi = (GridView) _rootView.findViewById(R.id.gridview_sondaggi);
							gridview_sondaggi.setAdapter(sondaggiAdapter);
							gridview_sondaggi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					        		try {
					        			Log.i("Sportmediaset HD", SondaggiFragment.this.getClass().getSimpleName() + " onItemClick - position: " + position);
					        			// The grid position indexes the same list the adapter was
					        			// built from.
					        			LancioVO lancioVO = listLancio.get(position);
					        			// Only poll items react, and only by logging the detail's
					        			// internal id; nothing is opened.
					        			if (lancioVO.getType() == TypeEnum.Sondaggio) {
					        				
					        				Log.i("Sportmediaset HD", getClass().getSimpleName() + " - Sondaggi - dettaglio id: " + lancioVO.getDettaglioVO().getInternalId());
					        				
					        			}
					        		} catch (Exception e) {
					        			Log.e("Sportmediaset HD", this.getClass().getSimpleName() + " - " + e.getMessage(), e);
					        		}
								}
							});
						}
					});
					
				} catch (Exception e) {
					// On a cast or mapping failure no new adapter is posted, so the grid keeps its
					// earlier content.
					Log.e("Sportmediaset HD", e.getMessage(), e);
				}
			}

		}
	}

	@Override
	public void onDownloadError(DownloadManagerStatusEnum status, Object tag) {

		Log.i("Sportmediaset HD", this.getClass().getSimpleName() + " - status: " + status  + " - tag: " + tag);
		
		// Any error for this tag, whatever the status, unregisters the fragment, hides the
		// progress and shows the no-internet dialog.
		if (tag.equals(DLTAG_SONDAGGI)) {
			
			DownloadManager.getInstance().removeDownloadListener(SondaggiFragment.this);
			
			homeActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					homeActivity.dismissProgress();
				}
			});
			
			homeActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SportmediasetApp.getInstance().noInternetDialog(homeActivity, null);
				}
			});
			
		}
		
	}
	
	// ******************** Override dei metodi dell'Interfaccia RefreshableFragment ********************
	
	@Override
	public void refreshFragment() {

		if (sondaggiAdapter != null) {
			// Empties the grid while the new download runs; a success then installs a fresh
			// adapter.
			sondaggiAdapter.setListLancio(null);
			sondaggiAdapter.notifyDataSetChanged();
		}		
		
		download();
	}

}
