/*
 * Shows one video item: its title and description as text, and a large image loaded in the
 * background that opens VideoDetailActivity when tapped. Data comes either from the two-argument
 * constructor, which also files both objects as arguments under lancioVO and dettaglioVideoVO, or
 * from those same argument keys when the fragment is rebuilt through the empty constructor.
 * Without a DettaglioVideoVO, the layout is returned unfilled and an error is logged.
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

import it.obvara.android.sportmediaset.activities.VideoDetailActivity;
import it.obvara.android.sportmediaset.model.DettaglioVideoVO;
import it.obvara.android.sportmediaset.model.LancioVO;
import it.obvara.android.sportmediaset.utils.RemoteImageViewObvara;
import it.obvara.android.sportmediasethd.R;

@SuppressLint("ValidFragment")
public class DettaglioVideoFragment extends SherlockFragment {

	private View _rootView = null;
	private Activity activity = null;
	private LancioVO lancioVO = null;
	private DettaglioVideoVO dettaglioVideoVO = null;

	public DettaglioVideoFragment() {
	}
	public DettaglioVideoFragment(LancioVO lancioVO, DettaglioVideoVO dettaglioVideoVO) {
		this.lancioVO = lancioVO;
		this.dettaglioVideoVO = dettaglioVideoVO;
		BaseFragment.keepArgument(this, "lancioVO", lancioVO);
		BaseFragment.keepArgument(this, "dettaglioVideoVO", dettaglioVideoVO);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Arguments are read only when the fields are unset, which is the case after recreation
		// through the empty constructor.
		if (dettaglioVideoVO == null && getArguments() != null) {
			lancioVO = (LancioVO) getArguments().getSerializable("lancioVO");
			dettaglioVideoVO = (DettaglioVideoVO) getArguments().getSerializable("dettaglioVideoVO");
		}
		// The theme is set before inflating so the inflated views pick it up.
		getActivity().setTheme(R.style.Finelco);
		activity = getActivity();
		_rootView = inflater.inflate(R.layout.dettaglio_video_fragment, container, false);
		
		try {
			if(dettaglioVideoVO==null) {
				Log.e("Sportmediaset HD", this.getClass().getSimpleName()+" dettaglioVideoVO: "+dettaglioVideoVO);
			} else {

				TextView dettaglio_video_title = (TextView)_rootView.findViewById(R.id.dettaglio_video_title);
				TextView dettaglio_video_desc = (TextView)_rootView.findViewById(R.id.dettaglio_video_desc);

				dettaglio_video_title.setText(dettaglioVideoVO.getTitolo());
				dettaglio_video_desc.setText(dettaglioVideoVO.getDescrizione());

				final RemoteImageViewObvara dettaglio_video_img = (RemoteImageViewObvara)_rootView.findViewById(R.id.dettaglio_video_img);
				dettaglio_video_img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Inside the listener, this is the anonymous listener, so the logged name
						// is the listener's class name.
						Log.i("Sportmediaset HD", this.getClass().getSimpleName()+" - instantiateItem - titolo: "+dettaglioVideoVO.getTitolo());

						// The video URL and connection come from the video item, while the title
						// passed on comes from lancioVO.
						Intent intent = new Intent(activity, VideoDetailActivity.class);
						intent.putExtra("urlVideo", dettaglioVideoVO.getLink_video_android());
						intent.putExtra("connection", dettaglioVideoVO.getConnection());
						intent.putExtra("titolo", lancioVO.getTitolo());
						startActivity(intent);
					}
				});

				String immagine = lancioVO.getImmagine_big();
				// The bitmap arrives later through this callback; a null bitmap leaves the view
				// unchanged and only logs a warning, and exceptions inside the callback are logged
				// instead of thrown.
				ImageManager.getInstance(activity).get(immagine, new ImageManager.OnImageReceivedListener() {
					
					@Override
					public void onImageReceived(String source, Bitmap bitmap) {
						try {
							if(bitmap!=null) {
								dettaglio_video_img.setScaleType(ImageView.ScaleType.MATRIX);
								dettaglio_video_img.setImageBitmapTopCrop(bitmap);
							} else {
								Log.w("Sportmediaset HD", this.getClass().getSimpleName()+" - source: "+source+" - bitmap null");
							}
						} catch(Exception e) {
							Log.e("Sportmediaset HD", this.getClass().getSimpleName()+" - "+e.getMessage(), e);
						}
					}
				});
			}
		} catch(Exception e) {
			Log.e("Sportmediaset HD", e.getMessage(), e);
		}

		return _rootView;
	}

	@Override
	public void onResume() {
		Log.i("Sportmediaset HD", this.getClass().getSimpleName()+" onResume");
		super.onResume();
	}
}
