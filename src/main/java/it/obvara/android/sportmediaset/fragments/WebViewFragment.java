/*
 * Shows the URL passed under the "url" argument in a WebView with JavaScript enabled. The user
 * agent is the default one with " SportMediasetApp" appended. Links are loaded into the same view.
 * Any exception during setup, such as missing arguments, is logged, and the inflated but empty
 * layout is returned.
 */
package it.obvara.android.sportmediaset.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockFragment;

import it.obvara.android.sportmediasethd.R;

@SuppressLint("ValidFragment")
public class WebViewFragment extends SherlockFragment {	
	private View _rootView = null;
	private Activity activity = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The theme is set on the activity before the layout is inflated.
		getActivity().setTheme(R.style.Finelco);
		activity = getActivity();
		_rootView = inflater.inflate(R.layout.webview_fragment, container, false);				
		
		try {
			String url = getArguments().getString("url");
			Log.i("Sportmediaset HD", getClass().getSimpleName() + " - url: " + url);
			
			WebView webView_live = (WebView)_rootView.findViewById(R.id.live_webview);		
		    webView_live.loadUrl(url);
		    webView_live.getSettings().setJavaScriptEnabled(true);
		    String userAgent = webView_live.getSettings().getUserAgentString();
		    // Appending to the default string keeps the platform's agent details and adds an app
		    // marker.
		    webView_live.getSettings().setUserAgentString(userAgent + " SportMediasetApp");
		            
		    webView_live.setWebViewClient(new WebViewClient() {		            
		    	@Override
		        public boolean shouldOverrideUrlLoading(WebView view, String url) {
		            view.loadUrl(url);
		            return false;
		        }
		    });
		} catch(Exception e) {
			Log.e("Sportmediaset HD", e.getMessage(), e);
		}
				
		return _rootView;
	}
}
