/*
 * Detail for a live item: an int iddiretta plus four strings, attiva, connection, url_streaming
 * and immagine. The strings start null and are stored as given, so attiva is kept as text, not as
 * a boolean.
 */
package it.obvara.android.sportmediaset.model;

public class DettaglioLancioDirettaVO extends DettaglioVO {
	
	/**
	 * Starts at -1 and keeps that value until setIddiretta is called; nothing here rejects
	 * negative values.
	 */
	private int iddiretta							= -1;
	
	private String attiva							= null;
	private String connection						= null;
	private String url_streaming					= null;
	private String immagine							= null;

	
	public int getIddiretta() {
		return iddiretta;
	}
	public void setIddiretta(int iddiretta) {
		this.iddiretta = iddiretta;
	}
	public String getAttiva() {
		return attiva;
	}
	public void setAttiva(String attiva) {
		this.attiva = attiva;
	}
	public String getConnection() {
		return connection;
	}
	public void setConnection(String connection) {
		this.connection = connection;
	}
	public String getUrl_streaming() {
		return url_streaming;
	}
	public void setUrl_streaming(String url_streaming) {
		this.url_streaming = url_streaming;
	}
	public String getImmagine() {
		return immagine;
	}
	public void setImmagine(String immagine) {
		this.immagine = immagine;
	}
		
}
