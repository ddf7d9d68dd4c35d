/*
 * Shows a grid of photo galleries for one menu entry and opens a tapped gallery in a full-screen
 * pager. onCreateView restores the menu entry, inflates the layout and calls download. download
 * registers the fragment with the shared DownloadManager and requests the entry's index as JSON
 * under the "fotogallery" tag. The callbacks then drive the screen: a start shows progress, and a
 * success unregisters the fragment, maps the JSON into LancioVO items and binds a new
 * FotogalleryAdapter to the grid. An error unregisters it and shows the no-internet dialog, and
 * refreshFragment empties the current adapter and downloads again.
 */
package it.obvara.android.sportmediaset.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import it.obvara.android.sportmediaset.RTIAnalyticsBuilder;
import it.obvara.android.sportmediaset.SportmediasetApp;
import it.obvara.android.sportmediaset.activities.HomeActivity;
import it.obvara.android.sportmediaset.activities.PhotoGalleryPagerActivity;
import it.obvara.android.sportmediaset.adapters.FotogalleryAdapter;
import it.obvara.android.sportmediaset.model.DettaglioFotogalleryVO;
import it.obvara.android.sportmediaset.model.LancioVO;
import it.obvara.android.sportmediaset.model.MenuItemVO;
import it.obvara.android.sportmediaset.model.ShareVO;
import it.obvara.android.sportmediaset.model.TypeEnum;
import it.obvara.android.sportmediasethd.R;
import it.obvara.commons.net.DownloadManager;
import it.obvara.commons.net.DownloadManagerListener;
import it.obvara.commons.net.DownloadManagerStatusEnum;
import it.obvara.commons.net.responsehandlers.JsonObjectResponseHandler;
import it.mediaset.archetype.rtianalytics.RTIAnalytics;

import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class PhotoGalleryFragment extends LancioBaseFragment implements DownloadManagerListener, RefreshableFragment {

	// download tags
	private static final String DLTAG_FOTOGALLERY = "fotogallery";
	
	/**
	 * Root of the inflated layout; the success callback looks up the grid inside it, so it is set
	 * before download is called.
	 */
	private View _rootView = null;
	private MenuItemVO menuItemVO = null;
	/**
	 * Adapter built from the latest successful download: null until the first one, and replaced by
	 * a new one on each later success.
	 */
	private FotogalleryAdapter fotogalleryAdapter = null;
	
	// ******************** Costruttori ********************
	public PhotoGalleryFragment() {
	}

	/**
	 * The entry is also handed to keepArgument under "menuItemVO", the same key onCreateView reads
	 * back from getArguments when the field is null, as it is after construction through the empty
	 * constructor.
	 */
	public PhotoGalleryFragment(MenuItemVO menuItemVO) {
		this.menuItemVO = menuItemVO;
		keepArgument(this, "menuItemVO", menuItemVO);
	}

	// ******************** Override dei metodi del Fragment ********************
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Null only when the fragment was built with the empty constructor; the entry then comes
		// from the arguments bundle.
		if (menuItemVO == null)
			menuItemVO = (MenuItemVO) getArguments().getSerializable("menuItemVO");
		_rootView = inflater.inflate(R.layout.fotogallery_fragment, container, false);
		// Assigned before download is called, so it is set before any callback posts work through
		// it.
		homeActivity = (HomeActivity) getActivity();
		
		download();
		
		homeActivity.setActionBarHome();
		
		return _rootView;
	}	
	
	@Override
	public void onResume() {
		super.onResume();

		// Reports a screen view for the "fotogallery" section, typed as a home section with no
		// refresh, each time the fragment resumes.
		new RTIAnalyticsBuilder()
			.setSezione(DLTAG_FOTOGALLERY)
			.setTipologia("home-sezione")
			.setRefresh(RTIAnalytics.Refresh.norefresh)
			.create()
			.screen();
		
		// Records the same tag as the app-wide current view name; it is set again just before the
		// pager is launched.
		SportmediasetApp.getInstance().shinyStatCurrentView = DLTAG_FOTOGALLERY;
	}
	
	// ******************** Metodi pubblici ********************

	public void download() {
		// The listener is registered before the request is issued, so the callbacks for this
		// request reach this fragment.
		DownloadManager.getInstance().setDownloadListener(PhotoGalleryFragment.this);
		// The menu entry's index is the download source; the tag comes back in every callback and
		// is how they pick out this request.
		DownloadManager.getInstance().download(menuItemVO.getIndex(), DLTAG_FOTOGALLERY, new JsonObjectResponseHandler("UTF-8"));
	}
	
	// ******************** Override dei metodi dell'Interfaccia DownloadManagerListener ********************
	
	@Override
	public void onDownloadStarted(Object tag) {
		if (tag.equals(DLTAG_FOTOGALLERY)) {
			// UI work is posted through runOnUiThread, since these callbacks are not guaranteed to
			// run on the main thread.
			homeActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					homeActivity.showProgress(false);
				}
			});
		}
	}

	/**
	 * Results here arrive as a JSONObject through the Object overload below, so this byte overload
	 * does nothing.
	 */
	@Override
	public void onDownloadFinished(byte[] result, DownloadManagerStatusEnum status, Object tag) {
		// inutilizzato	
	}
	
	@Override
	public void onDownloadFinished(Object result, DownloadManagerStatusEnum status, Object tag) {

		Log.i("Sportmediaset HD", this.getClass().getSimpleName() + " - status: " + status  + " - tag: " + tag);
		
		// Only a successful connection is handled; any other status is logged above and otherwise
		// ignored.
		if (status == DownloadManagerStatusEnum.ConnectionSuccess) {

			if (tag.equals(DLTAG_FOTOGALLERY)) {
				try {
					
					// Unregisters before parsing, so it happens even if the mapping below throws.
					DownloadManager.getInstance().removeDownloadListener(PhotoGalleryFragment.this);
					
					homeActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							homeActivity.dismissProgress();
						}
					});
					
					// scarico i risultati
					JSONObject jsonObjectResponse = (JSONObject) result;
					// Mapping runs on the calling thread, and only the adapter and grid setup are
					// posted to the UI thread. The list is final so the click listener can index
					// it by position.
					final List<LancioVO> listLancio = mappingListLanci(jsonObjectResponse, true);
					
					homeActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							
							FragmentManager fragmentManager = homeActivity.getSupportFragmentManager();
							
							// A new adapter on every success; this is the one refreshFragment
							// later clears.
							fotogalleryAdapter = new FotogalleryAdapter(homeActivity, fragmentManager, listLancio);
							GridView gridview_fotogallery = (GridView) _rootView.findViewById(R.id.gridview_fotogallery);
							gridview_fotogallery.setAdapter(fotogalleryAdapter);
							gridview_fotogallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					        		try {
					        			Log.i("Sportmediaset HD", PhotoGalleryFragment.this.getClass().getSimpleName() + " onItemClick - position: " + position);
					        			// A grid position is an index into the same list the
					        			// adapter was built from.
					        			LancioVO lancioVO = listLancio.get(position);
					        			// Only gallery items open the pager; taps on any other
					        			// type do nothing.
					        			if (lancioVO.getType() == TypeEnum.Fotogallery) {
					        				DettaglioFotogalleryVO dettaglioFotogalleryVO = (DettaglioFotogalleryVO) lancioVO.getDettaglioVO();
					        				
					        				// Two parallel arrays, one slot per gallery element.
					        				// For a gallery of 3 objects, slots 0 to 2 hold each
					        				// element's "immagine_big" and "didascalia". A missing
					        				// key makes getString throw; the catch below logs it
					        				// and nothing is launched.
					        				String[] images = new String[dettaglioFotogalleryVO.getGallery().length()];								
											String[] didascalias = new String[dettaglioFotogalleryVO.getGallery().length()]; 
											for (int i = 0; i < dettaglioFotogalleryVO.getGallery().length(); i++) {
												JSONObject jsonObjectGallery = dettaglioFotogalleryVO.getGallery().getJSONObject(i);
												images[i] = jsonObjectGallery.getString("immagine_big");
												didascalias[i] = jsonObjectGallery.getString("didascalia");
											}
											
					        				Intent intent = new Intent(homeActivity, PhotoGalleryPagerActivity.class);
					        				// The pager always opens on the first image.
					        				intent.putExtra("position", 0);
					        				intent.putExtra("images", images);
					        				intent.putExtra("didascalias", didascalias);
					        				intent.putExtra("titolo", dettaglioFotogalleryVO.getTitolo());										
											SportmediasetApp.getInstance().shinyStatCurrentView = DLTAG_FOTOGALLERY;
	
											ShareVO shareVO = new ShareVO(dettaglioFotogalleryVO);
											intent.putExtra("shareVO", shareVO);
											
											// vado
											homeActivity.startActivity(intent);
					        			}
					        		} catch (Exception e) {
					        			Log.e("Sportmediaset HD", this.getClass().getSimpleName() + " - " + e.getMessage(), e);
					        		}
								}
							});
						}
					});
					
				} catch (Exception e) {
					// Logs cast or mapping failures; in that case no new adapter is posted, so the
					// grid keeps whatever it showed before.
					Log.e("Sportmediaset HD", e.getMessage(), e);
				}
			}

		}
	}

	@Override
	public void onDownloadError(DownloadManagerStatusEnum status, Object tag) {

		Log.i("Sportmediaset HD", this.getClass().getSimpleName() + " - status: " + status  + " - tag: " + tag);
		
		// Any error for this tag is handled as lost connectivity, whatever the status: unregister,
		// hide the progress, show the no-internet dialog.
		if (tag.equals(DLTAG_FOTOGALLERY)) {
			
			DownloadManager.getInstance().removeDownloadListener(PhotoGalleryFragment.this);
			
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

		if (fotogalleryAdapter != null) {
			// Empties the grid at once while the new download runs; on success a new adapter
			// replaces this one.
			fotogalleryAdapter.setListLancio(null);
			fotogalleryAdapter.notifyDataSetChanged();
		}		
		
		download();
	}

}
