/*
 * Displays one photo of a gallery pager, taking the image URL and its caption from the "imageUrl"
 * and "didascalia" arguments. RemoteImageView loads the image from the URL, and the caption goes
 * into a TextView. Any failure is logged and the fragment returns a null view.
 */
package it.obvara.android.sportmediaset.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.handlerexploit.prime.widgets.RemoteImageView;

import it.obvara.android.sportmediasethd.R;

public class PhotoFragment extends SherlockFragment 
{
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
		View view = null;
		
		try
		{
			view = (View) inflater.inflate(R.layout.photo_gallery_pager_detail, container, false);
			
			// A fragment created without arguments throws here, and the catch turns that into a
			// null view.
			String imageUrl = getArguments().getString("imageUrl");
			String didascalia = getArguments().getString("didascalia");
			
			Log.i("Sportmediaset HD", this.getClass().getSimpleName() + " - imageUrl: " + imageUrl);
			
			RemoteImageView remoteImageView = (RemoteImageView) view.findViewById(R.id.photo_gallery_image);
			remoteImageView.setImageURL(imageUrl);
			
			TextView textView_didascalia = (TextView) view.findViewById(R.id.photo_gallery_didascalia);
			textView_didascalia.setText(didascalia);
		}
		catch(Exception e)
	    {
	    	Log.e("Sportmediaset HD", e.getMessage(), e);
	    	// Discards a partly built view, so the page shows nothing rather than an incomplete
	    	// layout.
	    	view = null;
	    }
		return view;
    }
}
