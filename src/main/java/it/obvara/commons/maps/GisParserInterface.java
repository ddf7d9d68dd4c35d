package it.obvara.commons.maps;

import java.io.InputStream;

/**
 * GISParser base class.
 * 
 *
 */
public interface GisParserInterface {

	/**
	 * Parses a GPS route encapsulated in a InputStream class, and generates a GisSet object.
	 * @param inputstream InputStream containing the whole GPS route.
	 * @return GisSet object
	 */
	public abstract GisSet Parse(InputStream inputstream);

	/**
	 * Parses a GPS route encapsulated in the string.
	 * @param route String containing the whole GPS route.
	 * @return GisSet object
	 */
	public abstract GisSet Parse(String route);
	
	/**
	 * Serialize the GisSet to string
	 * @param route GPS route.
	 * @return String on standard format (e.g. GPX)
	 */	
	public abstract String Serialize(GisSet route) throws Exception;

}
