/*
 * Shows a dialog, anchored to the top right of the window, that lists the content related to one
 * article. The list is read from the article's "correlati" JSON. Each article, fotogallery and
 * video URL becomes a download on the shared DownloadManager, with a tag that carries the content
 * type, the article's internalId and an index. Free links are turned into rows at once.
 * onDownloadStarted adds an empty row carrying that tag, and the Object-typed onDownloadFinished
 * later finds the row by tag, fills it and sets its click action. Two counters compare finished
 * callbacks with started requests, so the fragment can unregister from the manager once every
 * request has reported back.
 */
package it.obvara.android.sportmediaset.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.handlerexploit.prime.utils.ImageManager;
import com.handlerexploit.prime.utils.ImageManager.OnImageReceivedListener;

import it.obvara.android.sportmediaset.activities.HomeActivity;
import it.obvara.android.sportmediaset.activities.PhotoGalleryPagerActivity;
import it.obvara.android.sportmediaset.activities.VideoDetailActivity;
import it.obvara.android.sportmediaset.activities.WebViewActivity;
import it.obvara.android.sportmediaset.fragments.CorrelatiDettaglioArticoloFragment;
import it.obvara.android.sportmediaset.model.DettaglioArticoloVO;
import it.obvara.android.sportmediaset.model.DettaglioFotogalleryVO;
import it.obvara.android.sportmediaset.model.DettaglioVO;
import it.obvara.android.sportmediaset.model.DettaglioVideoVO;
import it.obvara.android.sportmediaset.model.LancioVO;
import it.obvara.android.sportmediaset.model.ShareVO;
import it.obvara.android.sportmediaset.model.TypeEnum;
import it.obvara.android.sportmediaset.model.mapping.Mapping;
import it.obvara.android.sportmediaset.utils.LayoutTools;
import it.obvara.android.sportmediaset.utils.RemoteImageViewObvara;
import it.obvara.android.sportmediaset.utils.StringTools;
import it.obvara.android.sportmediasethd.R;
import it.obvara.commons.net.DownloadManager;
import it.obvara.commons.net.DownloadManagerListener;
import it.obvara.commons.net.DownloadManagerStatusEnum;
import it.obvara.commons.net.responsehandlers.JsonObjectResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The second constructor is why lint is silenced. When Android re-creates a fragment it calls the
 * no-argument constructor, which leaves homeActivity and dettaglioArticoloVO null.
 */
@SuppressLint("ValidFragment")
public class CorrelatiDialogFragment extends SherlockDialogFragment implements
		DownloadManagerListener {

	/**
	 * Used for inflating rows, running work on the UI thread, starting activities and running
	 * fragment transactions.
	 */
	protected HomeActivity homeActivity = null;
	/**
	 * Must be set before onCreateView, because download() reads its internalId and its correlati
	 * JSON from here.
	 */
	private DettaglioArticoloVO dettaglioArticoloVO = null;
	/**
	 * Set in onCreateView before download() runs, because both the free-link rows and the download
	 * callbacks look up the row container through it.
	 */
	private View _rootView = null;
	/**
	 * Counts every callback, of any overload, whose tag belongs to this article. It is never
	 * reset, so it keeps adding up if download() runs again on the same instance.
	 */
	private int numDownloadFinished = 0;
	/**
	 * Raised once for each request before it is handed to the manager. When it equals
	 * numDownloadFinished, the listener is removed.
	 */
	private int numDownloadStarted = 0;
	/**
	 * This is copied from the article in download() and embedded in every tag. Callbacks whose tag
	 * does not start with a type prefix plus this id and "-" are ignored.
	 */
	private int internalId = -1;

	/**
	 * The full tags look like "correlatoarticolo42-1" (article id 42, second article). The "-"
	 * after the id keeps article 4 from matching article 42: "correlatoarticolo4-" is not a prefix
	 * of "correlatoarticolo42-1".
	 */
	private static final String DL_ROOT_TAG_CORRELATO = "correlato";
	private static final String DL_TAG_ARTICOLO_CORRELATO = DL_ROOT_TAG_CORRELATO
			+ "articolo";
	private static final String DL_TAG_FOTOGALLERY_CORRELATO = DL_ROOT_TAG_CORRELATO
			+ "fotogallery";
	private static final String DL_TAG_VIDEO_CORRELATO = DL_ROOT_TAG_CORRELATO
			+ "video";

	/**
	 * Constructor that Android uses when it re-creates the fragment.
	 */
	public CorrelatiDialogFragment() {
		this.setCancelable(true);
	}

	/**
	 * Takes the activity and article directly instead of through an arguments Bundle. Neither is
	 * saved, so they do not survive re-creation.
	 */
	public CorrelatiDialogFragment(HomeActivity homeActivity, DettaglioArticoloVO dettaglioArticoloVO) {
		this.homeActivity = homeActivity;
		this.dettaglioArticoloVO = dettaglioArticoloVO;
		this.setCancelable(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_rootView = inflater.inflate(R.layout.fragment_correlati, container);

		// A window feature must be requested before the dialog's content view is set.
		// DialogFragment sets that content only after onCreateView, so this call comes early
		// enough.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams wmlp = getDialog().getWindow()
				.getAttributes();

		// Pins the dialog to the top-right corner. The y offset, in pixels from the dimension
		// resource, is measured down from the top edge.
		wmlp.gravity = android.view.Gravity.RIGHT
				| android.view.Gravity.TOP;
		wmlp.y = getResources().getDimensionPixelSize(R.dimen.correlati_y);

		this.getDialog().setTitle("Correlati");

		// Runs on every view creation, so a new view starts a fresh set of downloads and free-link
		// rows.
		download();

		return _rootView;
	}

	private void download() {
		try {
			// Copied before the null check, so the tag filters in the callbacks always use the
			// article that is shown now.
			this.internalId = this.dettaglioArticoloVO.getInternalId();
			
			// With no correlati, no listener is registered and no download starts. The dialog
			// stays empty.
			if (this.dettaglioArticoloVO.getCorrelati() == null) {
				Log.w("Sportmediaset HD", "correlati null");
				return;
			}

			// getJSONArray throws if a key is missing or is not an array. All four arrays are read
			// before any download, so one missing key means nothing is listed.
			JSONArray jsonArrayArticoli = this.dettaglioArticoloVO.getCorrelati().getJSONArray(
					"articoli");
			JSONArray jsonArrayFotogallery = this.dettaglioArticoloVO
					.getCorrelati().getJSONArray("fotogallery");
			JSONArray jsonArrayVideo = this.dettaglioArticoloVO.getCorrelati()
					.getJSONArray("video");
			JSONArray jsonArrayLinkliberi = this.dettaglioArticoloVO
					.getCorrelati().getJSONArray("linkliberi");

			if (jsonArrayArticoli.length() == 0
					&& jsonArrayFotogallery.length() == 0
					&& jsonArrayVideo.length() == 0
					&& jsonArrayLinkliberi.length() == 0) {
				Log.w("Sportmediaset HD", "non ci sono correlati");
			} else {
				// The index restarts at 0 for each type. The first article and the first video
				// both end in "-0", and only the type prefix tells them apart.
				int i;

				for (i = 0; i < jsonArrayArticoli.length(); i++) {
					String articoloUrl = jsonArrayArticoli.getString(i);
					Log.i("Sportmediaset HD", getClass().getSimpleName()
							+ " articoloUrl: " + articoloUrl);

					// Registers this fragment with the shared manager before each request, so that
					// request's callbacks reach it.
					DownloadManager.getInstance().setDownloadListener(this);
					// Raised before download(), so the count already covers this request if a
					// completion callback arrives straight away.
					this.numDownloadStarted++;
					// The Object-typed onDownloadFinished casts the response to JSONObject. It
					// relies on this handler producing one.
					DownloadManager.getInstance().download(articoloUrl,
							DL_TAG_ARTICOLO_CORRELATO + this.internalId + "-" + i,
							new JsonObjectResponseHandler("UTF-8"));
				}

				for (i = 0; i < jsonArrayFotogallery.length(); i++) {
					String fotogalleryUrl = jsonArrayFotogallery.getString(i);
					Log.i("Sportmediaset HD", getClass().getSimpleName()
							+ " fotogalleryUrl: " + fotogalleryUrl);

					DownloadManager.getInstance().setDownloadListener(this);
					this.numDownloadStarted++;
					DownloadManager.getInstance().download(
							fotogalleryUrl,
							DL_TAG_FOTOGALLERY_CORRELATO
									+ this.internalId + "-" + i,
							new JsonObjectResponseHandler("UTF-8"));
				}

				for (i = 0; i < jsonArrayVideo.length(); i++) {
					String videoUrl = jsonArrayVideo.getString(i);
					Log.i("Sportmediaset HD", getClass().getSimpleName()
							+ " videoUrl: " + videoUrl);

					DownloadManager.getInstance().setDownloadListener(this);
					this.numDownloadStarted++;
					DownloadManager.getInstance().download(videoUrl,
							DL_TAG_VIDEO_CORRELATO + this.internalId + "-" + i,
							new JsonObjectResponseHandler("UTF-8"));
				}
				
				// Free links need no download: their text and URL sit inline in the array. If
				// "testo" or "link" is missing, getString throws and the remaining links are
				// skipped.
				for (i = 0; i < jsonArrayLinkliberi.length(); i++) {	
					JSONObject jsonObjectLinkliberi = jsonArrayLinkliberi.getJSONObject(i);
					
					final String testo = jsonObjectLinkliberi.getString("testo");
					final String link = jsonObjectLinkliberi.getString("link");  					
					
					LayoutInflater layoutInflater = (LayoutInflater) this.homeActivity
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
					final View viewLinkLibero =  layoutInflater.inflate(R.layout.correlato_link_libero, null);
					
					TextView textView_correlato_link = (TextView) viewLinkLibero.findViewById(R.id.correlato_link);
					textView_correlato_link.setText(StringTools.removeHtmlTag(testo));
					
					// Opens the URL in WebViewActivity under the "url" extra. Unlike the
					// downloaded rows, this click leaves the dialog open.
					viewLinkLibero.setOnClickListener(new OnClickListener() {											
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(homeActivity, WebViewActivity.class);
							intent.putExtra("url", link);
							startActivity(intent);
						}
					});
					
					
					// Free links go into the same container as the downloaded rows. Where they
					// land among the placeholders depends on when the onDownloadStarted Runnables
					// are queued.
					this.homeActivity.runOnUiThread(new Runnable() {	
						@Override
						public void run() {								
							LinearLayout linearLayout = (LinearLayout) _rootView.findViewById(R.id.dettaglio_correlati_articoli);
							linearLayout.addView(viewLinkLibero);
						}
					});					
				}				
			}
		} catch (JSONException e) {
			// A JSON error ends the loops early. Downloads and rows already started stay in place.
			Log.e("Sportmediaset HD", e.getMessage(), e);
		} catch (Exception e) {
			Log.e("Sportmediaset HD", e.getMessage(), e);
		}
	}

	@Override
	public void onDownloadStarted(Object tag) {
		Log.i("Sportmediaset HD", getClass().getSimpleName()
				+ " - onDownloadStarted - tag: " + tag);

		if (tag instanceof String) {
			final String sTag = (String) tag;
			this.homeActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					LayoutInflater layoutInflater = (LayoutInflater) homeActivity
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
					View convertView = null;
					
					// internalId is read when the Runnable runs on the UI thread, not when the
					// callback arrives.
					if (sTag.startsWith(DL_TAG_ARTICOLO_CORRELATO + internalId + "-")) {
						convertView = layoutInflater.inflate(R.layout.correlato_articolo, null);
					} else if (sTag.startsWith(DL_TAG_FOTOGALLERY_CORRELATO + internalId + "-")) {
						convertView = layoutInflater.inflate(R.layout.correlato_fotogallery, null);
					} else if (sTag.startsWith(DL_TAG_VIDEO_CORRELATO + internalId + "-")) {
						convertView = layoutInflater.inflate(R.layout.correlato_video, null);
					}

					if (convertView != null) {
						// placeholder view, filled in once its download finishes
						convertView.setTag(tag);

						// The tag set just above lets onDownloadFinished find this row with
						// findViewWithTag.
						LinearLayout linearLayout = (LinearLayout) _rootView
								.findViewById(R.id.dettaglio_correlati_articoli);
						linearLayout.addView(convertView);
					}
				}
			});
		}
	}

	@Override
	public void onDownloadFinished(byte[] response,
			DownloadManagerStatusEnum status, Object tag) {
		if (tag instanceof String
				&& (((String) tag).startsWith(DL_TAG_ARTICOLO_CORRELATO + this.internalId + "-")
				|| ((String) tag).startsWith(DL_TAG_FOTOGALLERY_CORRELATO + this.internalId + "-")
				|| ((String) tag).startsWith(DL_TAG_VIDEO_CORRELATO + this.internalId + "-")
				)) {
			this.numDownloadFinished++;
			
			// For example, if 3 requests were started, the third counted callback from any
			// overload makes 3 == 3 and the listener is removed.
			if (this.numDownloadFinished == this.numDownloadStarted) {
				DownloadManager.getInstance().removeDownloadListener(this);
			}
		}
	}

	@Override
	public void onDownloadFinished(Object response,
			DownloadManagerStatusEnum status, Object tag) {
		Log.i("Sportmediaset HD", getClass().getSimpleName() + " - status: "
				+ status + " - tag: " + tag);

		// Only a ConnectionSuccess status for a tag of this article fills a row. Any other status
		// leaves the counter unchanged in this method.
		if (status == DownloadManagerStatusEnum.ConnectionSuccess
				&& tag instanceof String
				&& (((String) tag).startsWith(DL_TAG_ARTICOLO_CORRELATO + this.internalId + "-") 
						|| ((String) tag).startsWith(DL_TAG_FOTOGALLERY_CORRELATO + this.internalId + "-") 
						|| ((String) tag).startsWith(DL_TAG_VIDEO_CORRELATO + this.internalId + "-")
				)) {
			try {
				// A response that is not a JSONObject throws ClassCastException. The generic catch
				// logs it, and the row stays empty.
				JSONObject jsonObject_lancio = (JSONObject) response;
				final LancioVO lancioVO = Mapping.mapLancioVO(jsonObject_lancio);

				// get throws JSONException when "dettaglio" is missing. The row then stays empty,
				// but the counter below is still raised.
				Object object_dettaglio = jsonObject_lancio.get("dettaglio");
				
				// Otherwise no detail is mapped here. The row then gets a click action only if the
				// LancioVO already holds one of the three detail types checked below.
				if (object_dettaglio instanceof JSONObject) {
					JSONObject jsonObject_dettaglio = (JSONObject) object_dettaglio;				
					DettaglioVO dettaglioVO = Mapping.mapDettaglioVO(jsonObject_dettaglio, lancioVO);
					lancioVO.setDettaglioVO(dettaglioVO);
				}

				this.homeActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LinearLayout linearLayout = (LinearLayout) _rootView
								.findViewById(R.id.dettaglio_correlati_articoli);
						
						// Relies on the placeholder Runnable from onDownloadStarted having run
						// first. If no view carries this tag, the result is dropped.
						View view = linearLayout.findViewWithTag(tag);

						if (view != null) {
							final TextView textView_correlato_titolo = (TextView) view
									.findViewById(R.id.correlato_titolo);
							textView_correlato_titolo.setText(StringTools
									.removeHtmlTag(lancioVO.getTitolo()));

							final TextView textView_correlato_descrizione = (TextView) view
									.findViewById(R.id.correlato_descrizione);

							// How many lines the title takes is only known after layout, so the
							// description is cut in a layout listener. The listener removes itself
							// on the first call, so the cut happens once.
							ViewTreeObserver vto = textView_correlato_titolo
									.getViewTreeObserver();
							vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

								@Override
								public void onGlobalLayout() {

									ViewTreeObserver obs_titolo = textView_correlato_titolo
											.getViewTreeObserver();

									obs_titolo
											.removeGlobalOnLayoutListener(this);

									// cut the description to the lines left after the title
									String descrizioneCut = LayoutTools.checkLayoutLines(
											lancioVO.getDescrizione(),
											textView_correlato_titolo,
											textView_correlato_descrizione);

									// Writes the cut text back into lancioVO. The
									// CorrelatiDettaglioArticoloFragment opened on click receives
									// this same object, so it gets the shortened description.
									lancioVO.setDescrizione(descrizioneCut);

									textView_correlato_descrizione
											.setText(lancioVO.getDescrizione());

								}
							});

							final RemoteImageViewObvara remoteImageView_correlato_immagine = (RemoteImageViewObvara) view
									.findViewById(R.id.correlato_immagine);

							if (lancioVO.getFormato().equals(
									"orizzontale")) {
								// Set before the image request, so the image view crops from the
								// start.
								remoteImageView_correlato_immagine.setScaleType(ImageView.ScaleType.CENTER_CROP);

								// The image loads asynchronously. A null bitmap is only logged,
								// and the view keeps whatever it showed before.
								ImageManager.getInstance(homeActivity).get(lancioVO.getImmagine_small(), 
										new OnImageReceivedListener() {
									
									@Override
									public void onImageReceived(String source,
											Bitmap bitmap) {
										try {
											if (bitmap != null) {
												remoteImageView_correlato_immagine.setScaleType(ImageView.ScaleType.CENTER_CROP);
												remoteImageView_correlato_immagine.setImageBitmap(bitmap);
											} else {
												Log.w("Sportmediaset HD", getClass().getSimpleName() + " - source: " + source + " - bitmap null");
											}
										} catch (Exception e) {
											Log.e("Sportmediaset HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
										}
									}
								});
								
							} else if (lancioVO.getFormato().equals(
									"verticale")) {
								
								// Gives the image view the screen width in pixels before the
								// bitmap arrives. This happens only for articles with fotogallery
								// or for video content.
								if (lancioVO.getType() == TypeEnum.Articolo_con_fotogallery || lancioVO.getContenuto().equals("video")) {
									DisplayMetrics metrics = homeActivity
											.getResources()
											.getDisplayMetrics();

									remoteImageView_correlato_immagine
											.setFrameWidth(metrics.widthPixels);
								}
								
								ImageManager.getInstance(homeActivity).get(lancioVO.getImmagine_small(), 
										new OnImageReceivedListener() {
									
									@Override
									public void onImageReceived(String source,
											Bitmap bitmap) {
										try {
											if (bitmap != null) {
												// MATRIX is the scale type under which ImageView
												// applies a custom image matrix, so it is set before
												// setImageBitmapTopCrop.
												remoteImageView_correlato_immagine.setScaleType(ImageView.ScaleType.MATRIX);
												remoteImageView_correlato_immagine.setImageBitmapTopCrop(bitmap);
											} else {
												Log.w("Sportmediaset HD", getClass().getSimpleName() + " - source: " + source + " - bitmap null");
											}
										} catch (Exception e) {
											Log.e("Sportmediaset HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
										}
									}
								});
							} else {
								// An unknown format hides the image entirely, and the text fills
								// the row.
								Log.w("Sportmediaset HD", getClass().getSimpleName() + " - lancioVO.getFormato(): " + lancioVO.getFormato());
								remoteImageView_correlato_immagine.setVisibility(View.GONE);
							}
							
							// The click action is chosen by the runtime type of the mapped detail.
							// Any other type leaves the row with no click action.
							if (lancioVO.getDettaglioVO() instanceof DettaglioArticoloVO) {
								
								final DettaglioArticoloVO dettaglioArticoloVO = (DettaglioArticoloVO) lancioVO.getDettaglioVO();							
								
								view.setOnClickListener(new OnClickListener() {									
									@Override
									public void onClick(View v) {		
										// Clears the chosen article's own related list before
										// handing it over, together with the argument
										// correlati=false.
										dettaglioArticoloVO.setCorrelati(null);
										
										CorrelatiDettaglioArticoloFragment correlatiDettaglioArticoloFragment = new CorrelatiDettaglioArticoloFragment(lancioVO, dettaglioArticoloVO);
										Bundle bundle = new Bundle();
										bundle.putBoolean("correlati", false);
										correlatiDettaglioArticoloFragment.setArguments(bundle);
										
										FragmentTransaction fragmentTransaction = homeActivity.getSupportFragmentManager().beginTransaction();
										// add, not replace, keeps the current content under the
										// new fragment. The back stack entry named "correlato"
										// lets Back pop it off.
										fragmentTransaction.add(R.id.content_frame, correlatiDettaglioArticoloFragment);
										fragmentTransaction.addToBackStack(DL_ROOT_TAG_CORRELATO);
										fragmentTransaction.commit();	
										
										// The dialog closes only after the transaction is
										// committed.
										dismiss();
									}
								});
								
							} else if (lancioVO.getDettaglioVO() instanceof DettaglioFotogalleryVO) {
								final DettaglioFotogalleryVO dettaglioFotogalleryVO = (DettaglioFotogalleryVO) lancioVO.getDettaglioVO();							
								
								view.setOnClickListener(new OnClickListener() {									
									@Override
									public void onClick(View v) {										
										try {											
											JSONArray jsonArrayGallery = dettaglioFotogalleryVO.getGallery();
											// The two arrays share the gallery index. A JSON error
											// part way through is caught, so no activity starts
											// and the dialog stays open.
											String[] images = new String[jsonArrayGallery.length()];
											String[] didascalias = new String[jsonArrayGallery.length()];
											
											for (int i = 0; i < jsonArrayGallery.length(); i++) {
												JSONObject  jsonObjectGallery = jsonArrayGallery.getJSONObject(i);
												
												images[i] = jsonObjectGallery.getString("immagine_big");
												didascalias[i] = jsonObjectGallery.getString("didascalia");
											}
											
											Intent intent =  new Intent (homeActivity, PhotoGalleryPagerActivity.class);
	                                        // The pager opens on the first photo.
	                                        intent.putExtra("position",0);
	                                        intent.putExtra("images", images);
	                                        intent.putExtra("didascalias", didascalias);
	                                        intent.putExtra("titolo", dettaglioFotogalleryVO.getTitolo());
	                                        
	                                        ShareVO shareVO = new ShareVO(dettaglioFotogalleryVO);
	                                        
	        	                        	intent.putExtra("shareVO", shareVO);
	                                        
	                                        homeActivity.startActivity(intent);
	                                        
	                                        dismiss();
										} catch (Exception e) {
											Log.e("Sportmediaset HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
										}										
									}
								});
								
							} else if (lancioVO.getDettaglioVO() instanceof DettaglioVideoVO) {
								final DettaglioVideoVO dettaglioVideoVO = (DettaglioVideoVO) lancioVO.getDettaglioVO();

								view.setOnClickListener(new OnClickListener() {									
									@Override
									public void onClick(View v) {
										try {
			                                Intent intent = new Intent(homeActivity,
			                                        VideoDetailActivity.class);
			                                // The video URL, connection and title go to
			                                // VideoDetailActivity under these extra keys.
			                                intent.putExtra("urlVideo", dettaglioVideoVO.getLink_video_android());
			                                intent.putExtra("connection", dettaglioVideoVO.getConnection());
			                                intent.putExtra("titolo", lancioVO.getTitolo());

			                                startActivity(intent);	     
			                                
			                                dismiss();
										} catch (Exception e) {
											Log.e("Sportmediaset HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
										}
									}
								});
								
							}
						}
					}
				});
			} catch (JSONException e) {
				Log.e("Sportmediaset HD", e.getMessage(), e);
			} catch (Exception e) {
				Log.e("Sportmediaset HD", e.getMessage(), e);
			}

			// Placed after the try/catch, so a row that failed to parse still counts as finished.
			this.numDownloadFinished++;
			
			if (this.numDownloadFinished == this.numDownloadStarted) {
				DownloadManager.getInstance().removeDownloadListener(this);
			}
		}
	}

	@Override
	public void onDownloadError(DownloadManagerStatusEnum status, Object tag) {
		Log.i("Sportmediaset HD", getClass().getSimpleName() + " - status: "
				+ status + " - tag: " + tag);

		if (tag instanceof String
				&& (((String) tag).startsWith(DL_TAG_ARTICOLO_CORRELATO + this.internalId + "-")
				|| ((String) tag).startsWith(DL_TAG_FOTOGALLERY_CORRELATO + this.internalId + "-")
				|| ((String) tag).startsWith(DL_TAG_VIDEO_CORRELATO + this.internalId + "-"))) {
			this.numDownloadFinished++;
			
			if (this.numDownloadFinished == this.numDownloadStarted) {
				DownloadManager.getInstance().removeDownloadListener(this);
			}
		}
	}
}
