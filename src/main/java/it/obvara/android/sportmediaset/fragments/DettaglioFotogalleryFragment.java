/*
 * Shows a photo gallery's title, description and first thumbnail, and opens the full-screen pager
 * when the thumbnail is tapped. The gallery object comes from the constructor or, when the system
 * rebuilds the fragment with the no-argument constructor, from the arguments stored by
 * BaseFragment.keepArgument. ImageManager fetches the thumbnail asynchronously. The click listener
 * reads the gallery JSON at tap time to build the image and caption arrays.
 */
package it.obvara.android.sportmediaset.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.handlerexploit.prime.utils.ImageManager;

import it.obvara.android.sportmediaset.activities.PhotoGalleryPagerActivity;
import it.obvara.android.sportmediaset.model.DettaglioFotogalleryVO;
import it.obvara.android.sportmediaset.model.ShareVO;
import it.obvara.android.sportmediaset.utils.RemoteImageViewObvara;
import it.obvara.android.sportmediasethd.R;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class DettaglioFotogalleryFragment extends SherlockFragment {
	private View _rootView										=	null;
	private Activity activity									=	null;
	private DettaglioFotogalleryVO dettaglioFotogalleryVO		=	null;
	public DettaglioFotogalleryFragment() {
	}

	public DettaglioFotogalleryFragment(DettaglioFotogalleryVO dettaglioFotogalleryVO) {
		super();
		this.dettaglioFotogalleryVO = dettaglioFotogalleryVO;
		// Also stored in the arguments under the key that onCreateView reads back.
		BaseFragment.keepArgument(this, "dettaglioFotogalleryVO", dettaglioFotogalleryVO);
	}

	@Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Applies only when no object came through the constructor, the case of a fragment rebuilt
		// by the system.
		if (dettaglioFotogalleryVO == null && getArguments() != null)
			dettaglioFotogalleryVO = (DettaglioFotogalleryVO) getArguments().getSerializable("dettaglioFotogalleryVO");
		getActivity().setTheme(R.style.Finelco);
        activity = getActivity();
		_rootView 	=	inflater.inflate(R.layout.dettaglio_fotogallery_fragment, container, false);
		try {
			if( dettaglioFotogalleryVO == null ){
				Log.e("Sportmediaset HD", getClass().getSimpleName()+ " dettaglioFotogalleryVO" +dettaglioFotogalleryVO);
			}else{
				TextView dettaglio_fotogallery_title = (TextView) _rootView.findViewById(R.id.dettaglio_fotogallery_title);
				TextView dettaglio_fotogallery_desc = (TextView) _rootView.findViewById(R.id.dettaglio_fotogallery_desc);
				dettaglio_fotogallery_title.setText(dettaglioFotogalleryVO.getTitolo());
				dettaglio_fotogallery_desc.setText(dettaglioFotogalleryVO.getDescrizione());
				// Final so that both the click listener and the image callback can reach it.
				final RemoteImageViewObvara dettaglio_fotogallery_img = (RemoteImageViewObvara) _rootView.findViewById(R.id.dettaglio_fotogallery_img);

				dettaglio_fotogallery_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.i("Sportmediaset HD", getClass().getSimpleName() + " - instantiateItem - titolo: "+ dettaglioFotogalleryVO.getTitolo());
						String images[]= null;
						String didascalias[]=null;
						try {
							// Parallel arrays: index i holds the big image and caption of gallery
							// element i. If reading an element fails, the error is logged and the
							// pager still opens, with the slots not yet filled left null.
							images = new String[dettaglioFotogalleryVO.getGallery().length()];
							didascalias = new String[dettaglioFotogalleryVO.getGallery().length()];
							for (int i = 0; i < dettaglioFotogalleryVO.getGallery().length(); i++) {
								JSONObject jsonObjectGallery		 = dettaglioFotogalleryVO.getGallery().getJSONObject(i);
								images[i]	=  jsonObjectGallery.getString("immagine_big");
								didascalias[i] =  jsonObjectGallery.getString("didascalia");
							}

						} catch (Exception e) {
							Log.e("Sportmediaset HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
						}

						// Uses the activity captured in onCreateView.
						Intent intent = new Intent(activity,PhotoGalleryPagerActivity.class);
						intent.putExtra("position", 0);
						intent.putExtra("images", images);
						intent.putExtra("didascalias", didascalias);
						intent.putExtra("titolo", dettaglioFotogalleryVO.getTitolo());
						ShareVO shareVO = new ShareVO(dettaglioFotogalleryVO);
						intent.putExtra("shareVO", shareVO);
						activity.startActivity(intent);
					}
				});

				// The thumbnail is the small image of the first element. An empty gallery or a
				// missing key throws here and is caught by the outer handler, so the click
				// listener stays set but no image is requested.
				String immagine = dettaglioFotogalleryVO.getGallery().getJSONObject(0).getString("immagine_small");

				ImageManager.getInstance(activity)
				.get(immagine, new ImageManager.OnImageReceivedListener() {
								@Override
								public void onImageReceived(String source, Bitmap bitmap) {
									try {
										// A null bitmap leaves the view as it was and only logs a
										// warning.
										if (bitmap != null) {
											// MATRIX makes the view draw through its image matrix
											// instead of a fixed scaling rule, and it is set
											// before the bitmap is applied.
											dettaglio_fotogallery_img.setScaleType(ImageView.ScaleType.MATRIX);
											dettaglio_fotogallery_img.setImageBitmapTopCrop(bitmap);
										} else {
											Log.w("Sportmediaset HD", getClass().getSimpleName() + " - source: "+ source +" - bitmap null");
										}
									} catch (Exception e) {
										Log.e("Sportmediaset HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
									}
								}
							});

			}
		} catch (Exception e) {
			Log.e("Sportmediaset HD", e.getMessage(),e);
		}
        return _rootView;
    }

	@Override
	public void onResume() {
		Log.i("Sportmediaset HD", getClass().getSimpleName()+ " onResume");
		super.onResume();
	}
}
