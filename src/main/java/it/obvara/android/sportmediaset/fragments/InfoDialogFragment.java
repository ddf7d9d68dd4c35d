/*
 * Dialog that shows the app version, filled in from a string template with the version name and
 * code.
 */
package it.obvara.android.sportmediaset.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

import it.obvara.android.sportmediaset.SportmediasetApp;
import it.obvara.android.sportmediasethd.R;

public class InfoDialogFragment extends SherlockDialogFragment
{
	private String _versionName;
	private int _versionCode;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate( R.layout.fragment_info, container );

		setStyle(SherlockDialogFragment.STYLE_NO_TITLE, 0);
        getDialog().setTitle(R.string.info_appname);

		TextView tvVersion  = (TextView)view.findViewById(R.id.label_info_version);	
		// The {vn} and {vc} placeholders are replaced by the version name and by the version code
		// turned into text.
		String version = TextUtils.replace(
	    		getActivity().getString(R.string.info_version_template), 
	    		new String[] { "{vn}", "{vc}"},
	    		new String[] { SportmediasetApp.VersionName, "" + SportmediasetApp.VersionCode }).toString();
		
		tvVersion.setText(version);
		
		// This title replaces the one set above.
		getDialog().setTitle(getActivity().getString(R.string.dialog_title_info));

		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
}
