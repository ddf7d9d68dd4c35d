/*
 * Implemented by fragments that can reload their content on request.
 */
package it.obvara.android.sportmediaset.fragments;

public interface RefreshableFragment {

	public void refreshFragment();
	
}
