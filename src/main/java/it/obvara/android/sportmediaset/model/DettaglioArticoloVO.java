package it.obvara.android.sportmediaset.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Article detail; every field starts null, so callers must check before use.
 */
public class DettaglioArticoloVO extends DettaglioVO {
	
	private String catenaccio 	     = null;
	private String autore 			 = null;
	private String primoparagrafo	 = null;
	private String immagine			 = null;
	private String occhiello		 = null;
	
	/**
	 * Paragraphs and related items are kept as JSON objects, not parsed into value objects.
	 */
	private JSONArray paragrafi	     = null;
	private JSONObject correlati 	 = null;
	
	
	public String getCatenaccio() {
		return catenaccio;
	}
	public void setCatenaccio(String catenaccio) {
		this.catenaccio = catenaccio;
	}
	public String getAutore() {
		return autore;
	}
	public void setAutore(String autore) {
		this.autore = autore;
	}
	public String getPrimoparagrafo() {
		return primoparagrafo;
	}
	public void setPrimoparagrafo(String primoparagrafo) {
		this.primoparagrafo = primoparagrafo;
	}
	public String getImmagine() {
		return immagine;
	}
	public void setImmagine(String immagine) {
		this.immagine = immagine;
	}
	/**
	 * Returns the stored array itself, so changes made by the caller show here too.
	 */
	public JSONArray getParagrafi() {
		return paragrafi;
	}
	public void setParagrafi(JSONArray paragrafi) {
		this.paragrafi = paragrafi;
	}
	public JSONObject getCorrelati() {
		return correlati;
	}
	public void setCorrelati(JSONObject correlati) {
		this.correlati = correlati;
	}
	public String getOcchiello() {
		return occhiello;
	}
	public void setOcchiello(String occhiello) {
		this.occhiello = occhiello;
	}	
}
