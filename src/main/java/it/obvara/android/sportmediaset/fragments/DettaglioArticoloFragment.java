package it.obvara.android.sportmediaset.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import it.obvara.android.sportmediaset.SportmediasetApp;
import it.obvara.android.sportmediaset.Utils;
import it.obvara.android.sportmediaset.activities.HomeActivity;
import it.obvara.android.sportmediaset.activities.PhotoGalleryPagerActivity;
import it.obvara.android.sportmediaset.activities.VideoDetailActivity;
import it.obvara.android.sportmediaset.activities.WebViewActivity;
import it.obvara.android.sportmediaset.model.DettaglioArticoloConFotoVO;
import it.obvara.android.sportmediaset.model.DettaglioArticoloConVideoVO;
import it.obvara.android.sportmediaset.model.DettaglioArticoloVO;
import it.obvara.android.sportmediaset.model.LancioVO;
import it.obvara.android.sportmediaset.model.ShareVO;
import it.obvara.android.sportmediaset.utils.Cache;
import it.obvara.android.sportmediaset.utils.StringTools;
import it.obvara.android.sportmediasethd.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class DettaglioArticoloFragment extends BaseFragment {

	/**
	 * Root view inflated in onCreateView and handed back to the framework.
	 */
	private View _rootView						=	null;
	/**
	 * Set only when an article is present; refreshTextSize posts to it, so it stays null if
	 * onCreateView found no article.
	 */
	private WebView _dettaglio_webview_articolo	=	null;

	/**VO correlati*/
	protected HomeActivity homeActivity						=	null;
	/**
	 * Copied from the article in onCreateView; stays -1 when no article was given.
	 */
	private int internalId									=	-1;
	/**
	 * Listing entry the article was opened from; it supplies the fallback image and the video
	 * title and may be null.
	 */
	protected LancioVO lancioVO								=	null;
	protected DettaglioArticoloVO dettaglioArticoloVOCurrent=	null;
	private String htmlTesto								=	"";

	/**
	 * default constructor
	 */
	public DettaglioArticoloFragment(){}

	/**
	 * Custom Constructor
	 * @param lancioVO
	 * @param dettaglioArticoloVO
	 */
	public DettaglioArticoloFragment( LancioVO lancioVO, DettaglioArticoloVO dettaglioArticoloVO ){
		super();
		// The system recreates fragments through the no-argument constructor, so these two values
		// also travel through onSaveInstanceState and onCreate.
		this.lancioVO = lancioVO;
		this.dettaglioArticoloVOCurrent = dettaglioArticoloVO;
	}

	/**
	 * A fragment rebuilt by the system through the default constructor gets back the article saved
	 * in onSaveInstanceState, before the subclasses' onCreateView reads it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores only when the constructor supplied nothing, so an article passed in directly is
		// never replaced by saved state.
		if (dettaglioArticoloVOCurrent == null && savedInstanceState != null) {
			lancioVO = (LancioVO) savedInstanceState.getSerializable("lancioVO");
			dettaglioArticoloVOCurrent = (DettaglioArticoloVO) savedInstanceState.getSerializable("dettaglioArticoloVO");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones onCreate reads back.
		outState.putSerializable("lancioVO", lancioVO);
		outState.putSerializable("dettaglioArticoloVO", dettaglioArticoloVOCurrent);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		getActivity().setTheme(R.style.Finelco);
		// updateUI and loadHtmlPage use this reference for resources, assets and starting
		// activities.
		homeActivity =(HomeActivity)getActivity();
		_rootView	=	inflater.inflate(R.layout.dettaglio_articolo_fragment, container, false);
		try {
			// With no article the layout is returned empty and the case is only logged.
			if( dettaglioArticoloVOCurrent == null ){
				Log.e("Sportmediaset HD", getClass().getSimpleName()+ " dettaglioArticoloVOCurrent" +dettaglioArticoloVOCurrent);
			}else{
				internalId = dettaglioArticoloVOCurrent.getInternalId();
				_dettaglio_webview_articolo = (WebView)_rootView.findViewById(R.id.dettaglio_webview_articolo);
				_dettaglio_webview_articolo.setFocusable(false);
				updateUI(dettaglioArticoloVOCurrent, null, _dettaglio_webview_articolo);
			}


		} catch (Exception e) {
			// Any failure while building the page is logged, and the layout is still returned as
			// far as it was filled.
			Log.e("Sportmediaset HD", e.getMessage(),e);
		}
		return _rootView;
	}

	/**
	 * Builds the page purely by string replacement: each replace swaps every occurrence of a
	 * ${...} placeholder, and placeholders a template lacks are simply skipped.
	 */
	private void updateUI(final DettaglioArticoloVO dettaglioArticoloVO, final TextView textView_testo, WebView dettaglio_webview_articolo) {
		String	news_detail_html = loadHtmlPage("news_detail.html");

		DisplayMetrics metrics = homeActivity.getResources().getDisplayMetrics();
		// Content width is 70% of the screen width; for example 1280 px gives 896.0, so
		// WIDTH_TOTAL_MARGIN_LESS becomes "846.0" and WIDTH_IMG "423.0", written as floats with a
		// trailing .0.
		float widthTotal=   (float)metrics.widthPixels *0.7f;

		news_detail_html = news_detail_html.replace("${WIDTH_TOTAL_MARGIN_LESS}", ""+ (widthTotal -50));
		news_detail_html = news_detail_html.replace("${WIDTH_IMG}", ""+ ((widthTotal -50)/2));
		news_detail_html = news_detail_html.replace("${DIFF_TEXT_SIZE}", ""+ SportmediasetApp.getInstance().diffTextSize);

		news_detail_html = news_detail_html.replace("${TITOLO}", StringTools.removeHtmlTag(dettaglioArticoloVO.getTitolo()));
		news_detail_html = news_detail_html.replace("${AUTORE}", StringTools.removeHtmlTag(dettaglioArticoloVO.getAutore()));
		news_detail_html = news_detail_html.replace("${CATENACCIO}", StringTools.removeHtmlTag(dettaglioArticoloVO.getCatenaccio()));
		news_detail_html = news_detail_html.replace("${OCCHIELLO}", StringTools.removeHtmlTag(dettaglioArticoloVO.getOcchiello()));
		String news_detail_primoparagrafo_html ="";
		// The first-paragraph template is chosen by article type: the video and photo subclasses
		// each have their own, and plain articles depend on whether they carry an image.
		if( dettaglioArticoloVO instanceof DettaglioArticoloConVideoVO ){
			news_detail_primoparagrafo_html = loadHtmlPage("news_detail_primoparagrafo_video.html");

		}else if( dettaglioArticoloVO instanceof DettaglioArticoloConFotoVO ){
			news_detail_primoparagrafo_html = loadHtmlPage("news_detail_primoparagrafo_fotogallery.html");

		}else{
			if( dettaglioArticoloVO.getImmagine()!=null && !dettaglioArticoloVO.getImmagine().trim().equals("") ){
				news_detail_primoparagrafo_html = loadHtmlPage("news_detail_primoparagrafo_standard.html");
			}else{
				news_detail_primoparagrafo_html = loadHtmlPage("news_detail_primoparagrafo_senza_img.html");
			}
		}

		// The article's own image wins, then the listing's big image; if both are blank, ${IMG} is
		// left unreplaced.
		if( dettaglioArticoloVO.getImmagine()!=null && !dettaglioArticoloVO.getImmagine().trim().equals("") ){
			news_detail_primoparagrafo_html = news_detail_primoparagrafo_html.replace("${IMG}", dettaglioArticoloVO.getImmagine());
		}else{
			if(lancioVO!=null)if( lancioVO.getImmagine_big()!=null && !lancioVO.getImmagine_big().trim().equals("") ){
				news_detail_primoparagrafo_html = news_detail_primoparagrafo_html.replace("${IMG}", lancioVO.getImmagine_big());
			}
		}

		// Date and first paragraph go in as given, unlike the title fields above, which pass
		// through StringTools.removeHtmlTag.
		news_detail_primoparagrafo_html = news_detail_primoparagrafo_html.replace("${DATA}", dettaglioArticoloVO.getData());
		news_detail_primoparagrafo_html = news_detail_primoparagrafo_html.replace("${TESTO}", dettaglioArticoloVO.getPrimoparagrafo());

		news_detail_html = news_detail_html.replace("${PRIMO_PARAGRAFO}", news_detail_primoparagrafo_html);

		/* loop sui paragrafi */
		String paragrafi_html = "";
		try {
			if( dettaglioArticoloVO.getParagrafi()!=null ){
				// Each paragraph object must carry all three keys. JSONObject.getString throws on
				// a missing key, which ends the loop and keeps only the paragraphs built before
				// it.
				for (int i = 0; i < dettaglioArticoloVO.getParagrafi().length(); i++) {
					JSONObject jsonObjectParagrafo = dettaglioArticoloVO.getParagrafi().getJSONObject(i);
					String titoloparagrafo = jsonObjectParagrafo.getString("titoloparagrafo");
					String testoparagrafo = jsonObjectParagrafo.getString("testoparagrafo");
					String immagineparagrafo = jsonObjectParagrafo.getString("immagineparagrafo");
					String news_detail_paragrafo_html = "";
					// A blank image picks the template without an image slot; a blank title
					// becomes empty text in either template.
					if( immagineparagrafo!=null && !immagineparagrafo.trim().equals("") ){
						/*Gestito con immagine*/
						news_detail_paragrafo_html = loadHtmlPage("news_detail_paragrafo.html");
						news_detail_paragrafo_html = news_detail_paragrafo_html.replace("${TESTO}", testoparagrafo);
						news_detail_paragrafo_html = news_detail_paragrafo_html.replace("${IMG}", immagineparagrafo);

						if(titoloparagrafo != null && !titoloparagrafo.trim().equals("")){
							news_detail_paragrafo_html = news_detail_paragrafo_html.replace("${TITOLO}", titoloparagrafo);
						}else{
							news_detail_paragrafo_html = news_detail_paragrafo_html.replace("${TITOLO}", "");
						}

					}else{
						/*Gestito senza immagine*/
						news_detail_paragrafo_html = loadHtmlPage("news_detail_paragrafo_senza_img.html");
						news_detail_paragrafo_html = news_detail_paragrafo_html.replace("${TESTO}", testoparagrafo);

						if(titoloparagrafo != null && !titoloparagrafo.trim().equals("")){
							news_detail_paragrafo_html = news_detail_paragrafo_html.replace("${TITOLO}", titoloparagrafo);
						}else{
							news_detail_paragrafo_html = news_detail_paragrafo_html.replace("${TITOLO}", "");
						}
					}

					// Paragraphs are concatenated in array order.
					paragrafi_html = paragrafi_html + news_detail_paragrafo_html;

				}
			}
		} catch (JSONException e) {
			Log.e("Sportmediaset HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
		}

		news_detail_html = news_detail_html.replace("${PARAGRAFI}", paragrafi_html);

		// Relative asset references point at the tabletsm asset folder, the same base URL used
		// when loading the page.
		news_detail_html = news_detail_html.replace("${ROOT_PATH_HTML}", "file:///android_asset/tabletsm");

		Utils.printHtml(news_detail_html);

		WebViewClient webViewClient = new WebViewClient()
        {
			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
				// The method returns true for every URL, so the WebView never navigates by itself;
				// each scheme is handled here or only logged.
				if (url.startsWith("fotogallery://")) {
					// The cast succeeds only for the photo subclass; otherwise the
					// ClassCastException is caught below and logged.
					DettaglioArticoloConFotoVO dettaglioArticoloConFotoVO = (DettaglioArticoloConFotoVO)dettaglioArticoloVO;
					try {
						// The image list is copied into an array because the extra is read as a
						// String[]; the pager opens at the first image.
						String[] images = new String[dettaglioArticoloConFotoVO.getListaImmagini().size()];
						for (int i = 0; i < dettaglioArticoloConFotoVO.getListaImmagini().size(); i++) {
							images[i] = dettaglioArticoloConFotoVO.getListaImmagini().get(i);
						}


						Intent intent = new Intent(homeActivity,PhotoGalleryPagerActivity.class);
						intent.putExtra("position", 0);
						intent.putExtra("images", images);
						intent.putExtra("titolo", dettaglioArticoloConFotoVO.getTitolo());

						ShareVO shareVO = new ShareVO(dettaglioArticoloConFotoVO);
						intent.putExtra("shareVO", shareVO);

						homeActivity.startActivity(intent);

					} catch (Exception e) {
						Log.e("Sportmediaset HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
					}
		        }else if( url.startsWith("video://") ){
		    		DettaglioArticoloConVideoVO dettaglioArticoloConVideoVO = (DettaglioArticoloConVideoVO)dettaglioArticoloVO;
					String link_video_android = SportmediasetApp.getInstance().getConfiguration().getString( "link_video_android" );
					// The configured link_video_android template gets the article's embedded id in
					// place of ${STREAM_ID}; the title comes from lancioVO.
					link_video_android	=	link_video_android.replace("${STREAM_ID}", dettaglioArticoloConVideoVO.getVideoembedded());
					Intent intent = new Intent(homeActivity,VideoDetailActivity.class);
					intent.putExtra("urlVideo", link_video_android);
					intent.putExtra("connection", dettaglioArticoloConVideoVO.getConnection());
					intent.putExtra("titolo", lancioVO.getTitolo());
					DettaglioArticoloFragment.this.startActivity(intent);
		        }else if( url.startsWith("http://") || url.startsWith("https://") ){
		        	// Web links open in WebViewActivity instead of inside this page.
		        	Intent intent = new Intent(homeActivity,WebViewActivity.class);
		        	intent.putExtra("url", url);
		        	DettaglioArticoloFragment.this.startActivity(intent);
		        }else{
		        	Log.w("Sportmediaset HD", getClass().getSimpleName() + " - shouldOverrideUrlLoading - NON managed - url: "+ url);
		        }
	            return true;
	        }

	        @Override
	        public void onLoadResource(WebView _dettaglio_webview_articolo, String url) {
	        }
    	};

    	dettaglio_webview_articolo.setWebViewClient(webViewClient);

		// Before Honeycomb the page is passed base64-encoded, with utf-8 in the MIME type and no
		// base URL. Later versions load it with the asset folder as base URL so relative paths
		// resolve.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
			try {
				byte[] data = news_detail_html.getBytes("UTF-8");
				String base64 = Base64.encodeToString(data, Base64.DEFAULT);
				dettaglio_webview_articolo.loadData(base64, "text/html; charset=utf-8", "base64");
			} catch (UnsupportedEncodingException e) {
				Log.e("Sportmediaset HD", getClass().getSimpleName() +" - "+ e.getMessage(),e);
			}
		}else{
			dettaglio_webview_articolo.loadDataWithBaseURL("file:///android_asset/tabletsm", news_detail_html, "text/html", "UTF-8", null);
		}
		// refreshTextSize depends on this, since it runs changeFontSize through a javascript: URL.
		dettaglio_webview_articolo.getSettings().setJavaScriptEnabled(true);
	}

	private String loadHtmlPage(String filename) {
		// Templates are cached by file name, so each asset is read once per cache lifetime.
		// Callers only apply replace, which returns new strings, so the cached text is never
		// altered.
		String news_detail_html	=	(String)Cache.getInstance().getObject(filename);
    	if( news_detail_html ==null ){
			news_detail_html	= "";
			try {
				StringBuilder buf=new StringBuilder();
				// Reads as UTF-8 line by line and re-adds '\n' after each line, so a last line
				// without a newline gains one.
				BufferedReader in = new BufferedReader(new InputStreamReader(homeActivity.getAssets().open( filename ), "UTF-8"));
				String  mLine = in.readLine();
				while (mLine != null) {
					buf.append(mLine).append('\n');
					mLine = in.readLine();
				}
				in.close();
				news_detail_html = buf.toString();
				Cache.getInstance().addObject(filename, news_detail_html);
			} catch (IOException e) {
				// On a read failure the method returns "" and caches nothing, so the next call
				// retries; replacements on the empty text then change nothing.
				Log.e("Sportmediaset HD", getClass().getSimpleName()+ " - " +e.getMessage(), e);
			}
    	}
		return news_detail_html;
	}

	@Override
	public void onResume() {
		Log.i("Sportmediaset HD", getClass().getSimpleName()+ " onResume");
		super.onResume();
	}

	public void refreshTextSize(boolean reload) {
		// Posted to the WebView's thread; calls the page's changeFontSize with the current
		// diffTextSize, so the text resizes without rebuilding the page.
		_dettaglio_webview_articolo.post(new Runnable() {
		    @Override
		    public void run() {
		    	try {
		    		_dettaglio_webview_articolo.loadUrl("javascript:changeFontSize("+ SportmediasetApp.getInstance().diffTextSize + ")");
				} catch (Exception e) {
					Log.e("Sportmediaset HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
				}
		    }
		});
	}
}
