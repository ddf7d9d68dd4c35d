/*
 * Adds two strings, videoembedded and connection, to the article detail; both start null and are
 * stored as given, with no parsing or checks.
 */
package it.obvara.android.sportmediaset.model;

public class DettaglioArticoloConVideoVO extends DettaglioArticoloVO {	
	
	private String videoembedded						= null;
	private String connection							= null;
	
	public String getVideoembedded() {
		return videoembedded;
	}
	public void setVideoembedded(String videoembedded) {
		this.videoembedded = videoembedded;
	}
	public String getConnection() {
		return connection;
	}
	public void setConnection(String connection) {
		this.connection = connection;
	}	

}
