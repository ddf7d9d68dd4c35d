/*
 * Shows the URL from the "url" argument in a WebView, like WebViewFragment, and also takes over
 * the back button. While it is registered with HomeActivity, a back press returns to the home
 * fragment and restores the home options menu. When the "shinystat_pass_session" argument is true,
 * ShinyStat.shinyStatPassSession runs on the view after each page finishes loading.
 * refreshFragment reloads the current page.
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

import it.obvara.android.sportmediaset.activities.HomeActivity;
import it.obvara.android.sportmediasethd.R;
import it.velnobex.utils.ShinyStat;

@SuppressLint("ValidFragment")
public class WebWithMenuFragment extends BaseFragment implements RefreshableFragment {
	private View _rootView = null;
	protected HomeActivity homeActivity = null;
	private WebView webView = null;
	private boolean shinystat_pass_session = false;

	public static final String PARAM_URL = "url";
	public static final String PARAM_SHINYSTAT_PASS_SESSION = "shinystat_pass_session";

	/**
	 * While this listener is registered, HomeActivity routes back presses here; it always calls
	 * manageMenu and returns true.
	 */
	public HomeActivity.BackListener backListener = new HomeActivity.BackListener() {
		@Override
		public boolean onBack() {
			manageMenu();
			return true;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setTheme(R.style.Finelco);
		homeActivity = (HomeActivity) getActivity();
		// The listener is registered on every view creation and cleared only in manageMenu.
		homeActivity.setBackListener(backListener);

		_rootView = inflater.inflate(R.layout.web_fragment, container, false);
		
		try {
			String url = getArguments().getString(PARAM_URL);
			Log.i("Sportmediaset HD", getClass().getSimpleName() + " - url: " + url);
			// If the key is absent, the flag keeps its default of false.
			if(getArguments().containsKey(PARAM_SHINYSTAT_PASS_SESSION)) {
				shinystat_pass_session = getArguments().getBoolean(PARAM_SHINYSTAT_PASS_SESSION);
			}

			webView = (WebView)_rootView.findViewById(R.id.live_webview);
		    webView.loadUrl(url);
			webView.getSettings().setJavaScriptEnabled(true);
		    String userAgent = webView.getSettings().getUserAgentString();
			webView.getSettings().setUserAgentString(userAgent + " SportMediasetApp");
		            
		    webView.setWebViewClient(new WebViewClient() {
		    	@Override
		        public boolean shouldOverrideUrlLoading(WebView view, String url) {
		            view.loadUrl(url);
		            return false;
		        }
		    	@Override
				public void onPageFinished(WebView view, String url) {
					Log.i("Sportmediaset HD", "Page loaded: " + url);
					// This runs after every finished page, including redirects and links followed
					// inside the view.
					if(shinystat_pass_session) {
						ShinyStat.shinyStatPassSession(view);
					}
					super.onPageFinished(view, url);
				}
		    });

			homeActivity.setActionBarHome();
		} catch(Exception e) {
			Log.e("Sportmediaset HD", e.getMessage(), e);
		}
				
		return _rootView;
	}

	protected void manageMenu() {
		// Unregistering first means later back presses no longer come to this fragment once home
		// is shown.
		homeActivity.setBackListener(null);
		homeActivity.switchContent(homeActivity.getHomeFragment(), false);
		// Inflating a menu adds to the items already present, so the menu is cleared first to
		// avoid duplicate entries.
		homeActivity._optionMenu.clear();	
		homeActivity.getSupportMenuInflater().inflate(R.menu.menu_home, homeActivity._optionMenu);	
	}

	@Override
	public void refreshFragment() {
		// The URL is read before the view is pointed at about:blank, so the old page can be loaded
		// again fresh.
		String url = webView.getUrl();
		webView.loadUrl("about:blank");
		webView.loadUrl(url);
	}
}
