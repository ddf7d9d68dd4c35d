/*
 * Reduces a track of locations with the Douglas-Peucker scheme. A boolean mask marks the points to
 * keep, and recursion splits each span at its farthest point while that point lies beyond epsilon.
 * The marked points are then collected in their original order.
 */
package it.obvara.commons.maps;

import android.location.Location;

import java.util.ArrayList;

/**
 * Geometry on the earth's surface.
 */
public class EarthGeometry {

	/**
	 * Mean earth radius in metres, used to turn a distance into an angle and back.
	 */
	private static final double EARTH_RADIUS = 6371009;

	/**
	 * Simplifies a track (Douglas-Peucker): keeps the end points and each point farther than
	 * epsilon metres from the great circle of the kept points around it.
	 */
	public static Location[] simplify(Location[] track, double epsilon) {
		// With fewer than three points nothing can be dropped; a copy is returned, never the
		// caller's array.
		if (track.length < 3)
			return track.clone();
		boolean[] keep = new boolean[track.length];
		keep[0] = keep[track.length - 1] = true;
		simplify(track, 0, track.length - 1, epsilon, keep);
		ArrayList<Location> result = new ArrayList<Location>();
		for (int i = 0; i < track.length; i++) {
			if (keep[i])
				result.add(track[i]);
		}
		return result.toArray(new Location[result.size()]);
	}

	private static void simplify(Location[] track, int first, int last, double epsilon, boolean[] keep) {
		double maxDistance = 0;
		int index = -1;
		// Only interior points are scored. When first and last are adjacent, the loop runs zero
		// times and index stays -1.
		for (int i = first + 1; i < last; i++) {
			double distance = crossTrackDistance(track[first], track[last], track[i]);
			if (distance > maxDistance) {
				maxDistance = distance;
				index = i;
			}
		}
		// For a span 0..8 with epsilon 10 and a largest distance of 12 at index 4, point 4 is kept
		// and spans 0..4 and 4..8 are examined. A largest distance of 8 would drop every interior
		// point of the span.
		if (index != -1 && maxDistance > epsilon) {
			keep[index] = true;
			simplify(track, first, index, epsilon, keep);
			simplify(track, index, last, epsilon, keep);
		}
	}

	/**
	 * Distance in metres of point from the great circle through start and end (from start when
	 * the two coincide).
	 */
	private static double crossTrackDistance(Location start, Location end, Location point) {
		double d13 = start.distanceTo(point);
		// Coincident ends give no usable bearing, so the plain distance from start is used
		// instead.
		if (start.distanceTo(end) == 0)
			return d13;
		double angle = Math.toRadians(start.bearingTo(point) - start.bearingTo(end));
		// The cross-track formula asin(sin(d/R)·sin(Δbearing))·R is applied to bearings converted
		// from degrees; abs makes the side of the line irrelevant.
		return Math.abs(Math.asin(Math.sin(d13 / EARTH_RADIUS) * Math.sin(angle)) * EARTH_RADIUS);
	}

}
