/*
 * Side panel holding a live-score WebView and two buttons that open the live and results links in
 * a WebWithMenuFragment through HomeActivity.switchContent. Both URLs come from the app
 * configuration keys "link_live" and "link_risultati". All setup sits in one try, so any failure
 * is logged and the view is returned only partly set up. An ad is also placed into R.id.ad, and
 * the two showAdv overloads let callers refill it later.
 */
package it.obvara.android.sportmediaset.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragment;

import it.obvara.android.sportmediaset.AdvHandler;
import it.obvara.android.sportmediaset.RTIAnalyticsBuilder;
import it.obvara.android.sportmediaset.SportmediasetApp;
import it.obvara.android.sportmediaset.activities.HomeActivity;
import it.obvara.android.sportmediasethd.R;
import it.mediaset.archetype.rtianalytics.RTIAnalytics;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class ContentRightFragment extends SherlockFragment {

	private View _rootView = null;
	private HomeActivity homeActivity = null;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().setTheme(R.style.Finelco);

		homeActivity = (HomeActivity) getActivity();

		_rootView = inflater.inflate(R.layout.content_right_fragment,
				container, false);

		try {
			
			// If reading either key throws, control jumps to the catch, and the panel gets no
			// page, no button handlers and no ad.
			String link_live = SportmediasetApp.getInstance().getConfiguration().getString("link_live");
			String link_risultati = SportmediasetApp.getInstance().getConfiguration().getString("link_risultati");
			
			Log.i("Sportmediaset HD", getClass().getSimpleName() + " - link_live: " + link_live);
			Log.i("Sportmediaset HD", getClass().getSimpleName() + " - link_risultati: " + link_risultati);

			final WebView webView_live = (WebView) _rootView.findViewById(R.id.score_radar_webview);
			webView_live.loadUrl(link_live);
			webView_live.getSettings().setJavaScriptEnabled(true);
			// Returning false lets this WebView handle the link, so pages followed from the panel
			// stay inside it.
			webView_live.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return false;
				}
				@Override
				public void onPageFinished(WebView view, String url) {
					Log.i("Sportmediaset HD", "Page loaded: "+url);
					super.onPageFinished(view, url);
				}
			});

			final Button score_radar_live = (Button) _rootView.findViewById(R.id.score_radar_live);
			final Button score_radar_risultati = (Button) _rootView.findViewById(R.id.score_radar_risultati);

			score_radar_live.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Both buttons build the same arguments and differ only in the URL and in the
					// analytics they send: a "click-live" event here, a screen view for results.
					WebWithMenuFragment fragment = new WebWithMenuFragment();
					Bundle bundle = new Bundle();
					bundle.putString("url", link_live);
					bundle.putBoolean("shinystat_pass_session", true);
					fragment.setArguments(bundle);
					homeActivity.switchContent(fragment, true);

					Map<String, String> eventMap = new HashMap<String, String>();
					eventMap.put("value", "ok");
					RTIAnalytics.event("click-live", eventMap);
				}
			});

			score_radar_risultati.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					WebWithMenuFragment fragment = new WebWithMenuFragment();
					Bundle bundle = new Bundle();
					bundle.putString("url", link_risultati);
					bundle.putBoolean("shinystat_pass_session", true);
					fragment.setArguments(bundle);
					homeActivity.switchContent(fragment, true);
					new RTIAnalyticsBuilder().setSezione("homepage")
						.setSottosezione("risultati")
						.setTipologia("home-sezione")
						.setRefresh(RTIAnalytics.Refresh.norefresh)
					.create().screen();
				}
			});
			
			// The listener clears itself on the first ad load, so it reacts only once.
			AdvHandler.getInstance().setAdvLoadedListener(new AdvHandler.AdvLoadedListener() {
				@Override
				public void onAdvLoaded() {
					AdvHandler.getInstance().setAdvLoadedListener(null);					
				}
			});
			
			// Fills the panel's ad slot for type "notizie" and section "home".
			showAdv("notizie", "home");

		} catch (Exception e) {
			Log.e("Sportmediaset HD", e.getMessage(), e);
		}
		return _rootView;
	}
	
	/**
	 * Both overloads draw into R.id.ad inside _rootView, so they only work after onCreateView has
	 * set it.
	 */
	public void showAdv(String type, String section) {

		AdvHandler.getInstance().showAdvBySection(_rootView, type, section, R.id.ad);

	}
	
	public void showAdv(String section) {

		AdvHandler.getInstance().showAdvBySection(_rootView, section, R.id.ad);

	}

}
