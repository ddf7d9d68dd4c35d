/*
 * Reads GPX XML with a pull parser and builds a GisSet from it. Each trkpt start tag adds a track
 * point at once, while a waypoint is built up across its wpt, name and desc tags and only added
 * when the wpt end tag arrives. Any parsing error makes Parse return null instead of a partial
 * set. The String overload feeds the same stream parser, and Serialize is not supported.
 */
package it.obvara.commons.maps;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 *	GPX Parser (GPS Exchange Format)
 *
 */

public class GpxParser implements GisParserInterface {
	
	 private static final String TAG = "GpxParser";
	 
	@Override
	public GisSet Parse(InputStream is) {

		GisSet gisTrack = new GisSet();
		
		try {
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();

			// A null encoding lets the parser work out the encoding from the XML declaration or
			// default.
			parser.setInput(is, null);
			int parserEvent = parser.getEventType();

			int pointCounter = -1;
			int wptCounter = -1;
			String lat = null;
			String lon = null;

			int grade = -1;
			
			// Title and description are reset at each waypoint's start, so a waypoint without its
			// own name or desc gets null, not another element's.
			String wptTitle = null;
			String wptDescriptionDetail = null;
			
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					String tag = parser.getName();
					//gpx -> <trkpt lat="45.9938500" lon="13.1848600"><ele>75.18</ele><time>2007-03-23T16:00:14Z</time></trkpt>
					if (tag.compareTo("number") == 0) {
						int numberRoutePoints = Integer.parseInt(parser.getAttributeValue(null, "numpoints"));
						int totalWaypoints = Integer.parseInt(parser.getAttributeValue(null, "numwpts"));

						int rteLat[] = new int[numberRoutePoints];
						
						Log.d(TAG, "   Total points = "
								+ numberRoutePoints + " Total waypoints = "
								+ totalWaypoints);
					}
					if (tag.compareTo("trkpt") == 0) {
						pointCounter++;
						lat = parser.getAttributeValue(null, "lat");
						lon = parser.getAttributeValue(null, "lon");

						Log.d(TAG, "   trackpoint="
							+ pointCounter + " latitude=" + lat
							+ " longitude=" + lon + " grade=" + grade);
						
						// The strings go through Double.parseDouble, so a trkpt without lat or lon
						// throws and the whole parse returns null.
						gisTrack.AddPoint(lat, lon);
					} else if (tag.compareTo("wpt") == 0) {
						//gpx -> <wpt lat="63.8599000" lon="-144.1833800"><ele>0.00</ele><time>2007-03-23T16:00:14Z</time>
						wptCounter++;
						wptTitle = null;
						wptDescriptionDetail = null;
						
						// These lat and lon values are kept in shared variables until the wpt end
						// tag, so a later trkpt inside the same wpt would overwrite them.
						lat = parser.getAttributeValue(null, "lat");
						lon = parser.getAttributeValue(null, "lon");
						
						String wptDescription = parser.getAttributeValue(null, "description");
						
						Log.d(TAG, "   waypoint="
								+ wptCounter + " latitude=" + lat
								+ " longitude=" + lon + " " + wptDescription);
						
						
					} else if (tag.compareTo("name") == 0) {
						// nextText moves the parser onto the name end tag, so the next() at the
						// loop bottom goes past it.
						wptTitle = parser.nextText();
					} else if (tag.compareTo("desc") == 0) {
						wptDescriptionDetail = parser.nextText();
					}
	
					break;

				case XmlPullParser.END_TAG:
					String tagEnd = parser.getName();
					if (tagEnd.compareTo("wpt") == 0) {
						Log.d(TAG, "WAYPOINT\n\tcount="+wptCounter+"\n\tlatitude="
							+ lat + "\n\tlongitude="
							+ lon + "\n\ttitle=" + wptTitle + 
							"\n\tdescription=" + wptDescriptionDetail);
						
						// Passing a null drawable leaves the waypoint with its default marker.
						gisTrack.AddWaypoint(lat, lon, null, wptTitle, wptDescriptionDetail);
					}
					break;

				default:
					break;
				}

				parserEvent = parser.next();
			}

		} catch (Exception e) {
			Log.d(TAG, "Failed in parsing XML", e);
			// Points and waypoints read before the failure are discarded with the set.
			gisTrack = null;
		}

		return gisTrack;
	}



	
	@Override
	public GisSet Parse(String route) {
		// getBytes encodes with the platform default charset.
		InputStream is = new ByteArrayInputStream(route.getBytes());
		return Parse(is);
	}

	@Override
	public String Serialize(GisSet route) throws Exception {
		// Every call throws, so callers must handle the exception.
		throw new Exception(getClass().getName()+".Serialize():  Not Implemented");
	}
	
}
