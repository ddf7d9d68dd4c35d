/*
 * Stand-in for the Google Maps v1 add-on's OverlayItem (com.google.android.maps), which no
 * reachable registry serves: the app only makes markers with a point, title, snippet and
 * drawable; no map is drawn here.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {

	/**
	 * Point, title and snippet are dropped; the Maps OverlayItem keeps them.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
	}

	public void setMarker(Drawable marker) {
	}

}
