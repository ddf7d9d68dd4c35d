/*
 * Shows the progress layout as a dialog fragment. onCreateView asks for a title-less style and
 * sets the loading label as the dialog title.
 */
package it.obvara.android.sportmediaset.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockDialogFragment;

import it.obvara.android.sportmediasethd.R;

public class ProgressDialogFragment extends SherlockDialogFragment {

	public ProgressDialogFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View dialog = inflater.inflate(R.layout.fragment_progress, container);

		setStyle(STYLE_NO_TITLE, 0);
		getDialog().setTitle(R.string.label_loading);

		return dialog;
	}

}
