/*
 * Stand-in for the Google Maps v1 add-on's GeoPoint (com.google.android.maps), which no
 * reachable registry serves: the app only makes points in microdegrees for its markers; no map
 * is drawn here.
 */
package com.google.android.maps;

public class GeoPoint {

	/**
	 * Both values are dropped; the Maps GeoPoint keeps them.
	 */
	public GeoPoint(int latitudeE6, int longitudeE6) {
	}

}
