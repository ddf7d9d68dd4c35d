package it.obvara.commons.maps;

import android.graphics.drawable.Drawable;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * The GisSet class contains the path and the waypoints parsed by GisParser classes.
 * 
 * GisSet defines the common format among the parser classes. 
 *
 */
public class GisSet {

	/* minimum latitude */
	private double minLat = 100000000;
	/* max latitude */
	private double maxLat = -100000000;
	/* minimum longitude */
	private double minLng = 100000000;
	/* max longitude */
	private double maxLng = -100000000;
	
	/**
	 * Points are kept in insertion order. getPath returns this list itself, so points added
	 * through it do not update the bounds below.
	 */
	private ArrayList<Location> _path = new ArrayList<Location>();
	private ArrayList<OverlayItem> _waypoints = new ArrayList<OverlayItem>();

	/**
	 * Add new point to the track.
	 * @param l the Location object.
	 */
	public void AddPoint(Location l){
		// The bounds start at +1e8 and -1e8, so the first real coordinate replaces them. Until a
		// point or waypoint is added, every min is greater than its max.
		maxLat = Math.max(l.getLatitude(), maxLat);		
		minLat = Math.min(l.getLatitude(), minLat);
		maxLng = Math.max(l.getLongitude(), maxLng);
		minLng = Math.min(l.getLongitude(), minLng);		
		_path.add(l);
	}

	/**
	 * Add new point to the track.
	 * @param sLat latitude.
	 * @param sLng longitude.
	 */
	public void AddPoint(String sLat, String sLng){
		// parseDouble throws on null or non-numeric text before any bound changes, so a bad point
		// leaves the set untouched.
		Location l = new Location("GisSet");
		l.setLatitude(Double.parseDouble(sLat));
		l.setLongitude(Double.parseDouble(sLng));
		
		maxLat = Math.max(l.getLatitude(), maxLat);		
		minLat = Math.min(l.getLatitude(), minLat);
		maxLng = Math.max(l.getLongitude(), maxLng);
		minLng = Math.min(l.getLongitude(), minLng);		
		_path.add(l);
	}
	
	/**
	 * Add new point to the track.
	 * @param dlat latitude.
	 * @param dlng longitude.
	 */
	public void AddPoint(double dlat, double dlng){
		Location l = new Location("GisSet");
		l.setLatitude(dlat);
		l.setLongitude(dlng);
		
		maxLat = Math.max(l.getLatitude(), maxLat);		
		minLat = Math.min(l.getLatitude(), minLat);
		maxLng = Math.max(l.getLongitude(), maxLng);		
		minLng = Math.min(l.getLongitude(), minLng);		
		_path.add(l);
	}
	
	/**
	 * Get list of all track points.
	 * @return list of locations of points on the track.
	 */
	public ArrayList<Location> getPath(){
		return _path;
	}
	
	/**
	 * Get the points of the track simplified with the given tolerance.
	 * @param epsilon simplification tolerance.   
	 * @return {@link Location} vector of points on the track.
	 */
	public Location[] getSimplifiedPath(double epsilon)
	{
		// With an empty path, simplify receives a zero-length array.
		Location[] track = _path.toArray(new Location[_path.size()]);
		return EarthGeometry.simplify(track, epsilon);
	}
	
	/**
	 * Add new waypoint to this object.
	 * @param sLat  latitude 
	 * @param sLng  longitude
	 * @param drw marker of the waypoint, or null for the default one
	 * @param title Title of waypoint
	 * @param description Description of waypoint
	 */
	public void AddWaypoint(String sLat, String sLng, Drawable drw, String title, String description){
		
		// GeoPoint takes microdegrees, so "45.99385" becomes about 45993850. Parsing through float
		// can shift the last digits.
		int iLat = (int)(Float.parseFloat(sLat)*1E6);
		int iLng = (int)(Float.parseFloat(sLng)*1E6);
		
		// Waypoints widen the same bounding box as track points, so a map fitted to these bounds
		// shows both.
		maxLat = Math.max(Float.parseFloat(sLat), maxLat);		
		minLat = Math.min(Float.parseFloat(sLat), minLat);
		maxLng = Math.max(Float.parseFloat(sLng), maxLng);		
		minLng = Math.min(Float.parseFloat(sLng), minLng);		
		
		OverlayItem ovrl = new OverlayItem(new GeoPoint(iLat,iLng), title, description);
		if(drw != null)
			ovrl.setMarker(drw);
		_waypoints.add(ovrl);
	}

	/**
	 * Gets the list of waypoints stored into this object.
	 * @return list of waypoints
	 */
	public ArrayList<OverlayItem> getWaypoints(){
		return _waypoints;
	}
	
	/**
	 * Returns +1e8 when nothing has been added.
	 */
	public double getMinLat()
	{
		return minLat;
	}
	
	public double getMaxLat()
	{
		return maxLat;
	}
	
	/**
	 * Returns +1e8 when nothing has been added.
	 */
	public double getMinLng()
	{
		return minLng;
	}
	
	public double getMaxLng()
	{
		return maxLng;
	}
}
