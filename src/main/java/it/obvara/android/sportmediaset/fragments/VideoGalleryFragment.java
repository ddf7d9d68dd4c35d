/*
 * Fetches a JSON list of items for one submenu entry through the shared DownloadManager, maps it
 * to LancioVO objects and shows them in a grid, where tapping a video opens VideoDetailActivity.
 * The fragment registers itself as the download listener just before starting the download. Every
 * callback checks the tag, built from "videogallery" plus the submenu label, so events with other
 * tags are ignored. On success or error it unregisters itself and dismisses the activity's
 * progress. All view work is posted through runOnUiThread.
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

import it.obvara.android.sportmediaset.SportmediasetApp;
import it.obvara.android.sportmediaset.activities.HomeActivity;
import it.obvara.android.sportmediaset.activities.VideoDetailActivity;
import it.obvara.android.sportmediaset.adapters.VideoGalleryAdapter;
import it.obvara.android.sportmediaset.model.DettaglioVideoVO;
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
public class VideoGalleryFragment extends LancioBaseFragment implements DownloadManagerListener {	
	private static final String DLTAG_VIDEOGALLERY = "videogallery";
	private View _rootView = null;
	private MenuItemVO menuItemVO = null, sub_menuItemVO = null;
	
	// Constructor
	public VideoGalleryFragment() {
	}

	/**
	 * The same keys are read back from the arguments in onCreateView, so a copy recreated through
	 * the no-argument constructor still gets both menu items.
	 */
	public VideoGalleryFragment(MenuItemVO menuItemVO, MenuItemVO sub_menuItemVO) {
		this.menuItemVO = menuItemVO;
		this.sub_menuItemVO = sub_menuItemVO;
		keepArgument(this, "menuItemVO", menuItemVO);
		keepArgument(this, "sub_menuItemVO", sub_menuItemVO);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fields are null only when the fragment was built with the no-argument constructor,
		// so both values are restored from the arguments bundle.
		if (menuItemVO == null) {
			menuItemVO = (MenuItemVO) getArguments().getSerializable("menuItemVO");
			sub_menuItemVO = (MenuItemVO) getArguments().getSerializable("sub_menuItemVO");
		}
		_rootView = inflater.inflate(R.layout.videogallery_fragment, container, false);
		
		// The homeActivity field comes from the base class, and the cast requires the host
		// activity to be a HomeActivity.
		homeActivity = (HomeActivity) getActivity();
		
		// A new download starts every time the view is created, after _rootView exists, because
		// the success callback looks up the grid inside it.
		download();

		return _rootView;
	}
	
	public void download() {	
		DownloadManager.getInstance().setDownloadListener(this);
		
		// The tag joins the prefix and the label: a label of "Calcio" gives "videogalleryCalcio",
		// and every callback compares against that string. The handler turns the response into a
		// JSONObject, decoded as UTF-8.
		DownloadManager.getInstance().download(sub_menuItemVO.getIndex(), DLTAG_VIDEOGALLERY + sub_menuItemVO.getLabel(), new JsonObjectResponseHandler("UTF-8"));
	}	

	@Override
	public void onDownloadStarted(Object tag) {
		if (tag.equals(DLTAG_VIDEOGALLERY + sub_menuItemVO.getLabel())) {
			homeActivity.runOnUiThread(new Runnable() {				
				@Override
				public void run() {
				}
			});
		}
	}
	
	@Override
	public void onDownloadFinished(byte[] response, DownloadManagerStatusEnum status, Object tag) {
	}
	
	@Override
	public void onDownloadFinished(Object response, DownloadManagerStatusEnum status, Object tag) {
		// Only a ConnectionSuccess status with a matching tag is handled. Any other status with
		// this tag is ignored here, and the byte[] overload above ignores everything.
		if (status==DownloadManagerStatusEnum.ConnectionSuccess && tag.equals(DLTAG_VIDEOGALLERY + sub_menuItemVO.getLabel())) {
			try {
				Log.i("Sportmediaset HD", getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);							
							
				// Unregistering means later downloads by other screens no longer reach this
				// fragment.
				DownloadManager.getInstance().removeDownloadListener(this);
				
				homeActivity.runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						homeActivity.dismissProgress(true);
					}
				});	
				
				JSONObject jsonObjectResponse = (JSONObject) response;
										
				// The parsing runs before any UI work is posted, and the UI runnable captures the
				// resulting list as final.
				final List<LancioVO> listLancio = mappingListLanci(jsonObjectResponse, true);															
													
				homeActivity.runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						final FragmentManager fragmentManager = homeActivity.getSupportFragmentManager();
						
						final VideoGalleryAdapter videoGalleryAdapter = new VideoGalleryAdapter(homeActivity, fragmentManager, listLancio);
						final GridView gridview_videogallery = (GridView)_rootView.findViewById(R.id.gridview_videogallery);														
						gridview_videogallery.setAdapter(videoGalleryAdapter);
						gridview_videogallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								try {
									Log.i("Sportmediaset HD", VideoGalleryFragment.this.getClass().getSimpleName() + " onItemClick - position: " + position);
									// The position indexes the same list that was given to the
									// adapter, so grid cells and list entries line up.
									LancioVO lancioVO = listLancio.get(position);
									
									// Only Video items open a screen; taps on any other type do
									// nothing.
									if (lancioVO.getType()==TypeEnum.Video) {
										Log.i("Sportmediaset HD", getClass().getSimpleName() + " - video - dettaglio id: " + lancioVO.getDettaglioVO().getInternalId());
																				
										// If a Video item carried another detail type, this cast
										// would throw, and the catch below would log it.
										DettaglioVideoVO dettaglioVideoVO = (DettaglioVideoVO) lancioVO.getDettaglioVO();
																				
										// Mostra il video
										Intent intent = new Intent(homeActivity, VideoDetailActivity.class);
										intent.putExtra("urlVideo", dettaglioVideoVO.getLink_video_android());
										intent.putExtra("connection", dettaglioVideoVO.getConnection());
										intent.putExtra("titolo", lancioVO.getTitolo());
										// The section label comes from the parent menu item and
										// the subsection label from the submenu item.
										intent.putExtra("nome_sezione", menuItemVO.getLabel());
										intent.putExtra("nome_sottosezione", sub_menuItemVO.getLabel());
										intent.putExtra("url_web", dettaglioVideoVO.getUrl_web());
										startActivity(intent);
									} 
								} catch (Exception e) {
									Log.e("Sportmediaset HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
								}
							}
						});
					}
				});
			} catch(Exception e) {
				// A failure while casting or mapping the response is only logged. The progress
				// dismissal has already been posted by then, but the grid stays empty.
				Log.e("Sportmediaset HD", e.getMessage(), e);					
			}
		}
	}
	
	@Override
	public void onDownloadError(DownloadManagerStatusEnum status, Object tag) {
		if (tag.equals(DLTAG_VIDEOGALLERY + sub_menuItemVO.getLabel())) {
			Log.i("Sportmediaset HD", getClass().getSimpleName() + " - status: " + status +  " - tag: " + tag);
			
			DownloadManager.getInstance().removeDownloadListener(this);
			
			homeActivity.runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					homeActivity.dismissProgress(true);
				}
			});
					
			// Both runnables go to the UI thread in order, so the progress is dismissed before the
			// no-internet dialog appears.
			homeActivity.runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					SportmediasetApp.getInstance().noInternetDialog(homeActivity, null);										
				}
			});
		}		
	}				
}
