/*
 * Detail for a video item: five strings, idvideo, descrizione, durata, link_video_android and
 * connection, added to the shared DettaglioVO fields. Each starts null and is stored as given, so
 * durata stays text and is never parsed into a number here.
 */
package it.obvara.android.sportmediaset.model;

public class DettaglioVideoVO extends DettaglioVO {	
	
	private String idvideo							= null;	
	private String descrizione						= null;
	private String durata							= null;
	private String link_video_android				= null;
	private String connection						= null;	

	
	public String getIdvideo() {
		return idvideo;
	}
	public void setIdvideo(String idvideo) {
		this.idvideo = idvideo;
	}
	
	public String getDescrizione() {
		return descrizione;
	}
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
	
	public String getDurata() {
		return durata;
	}
	public void setDurata(String durata) {
		this.durata = durata;
	}
	
	public String getLink_video_android() {
		return link_video_android;
	}
	public void setLink_video_android(String link_video_android) {
		this.link_video_android = link_video_android;
	}
	
	public String getConnection() {
		return connection;
	}
	public void setConnection(String connection) {
		this.connection = connection;
	}
}
