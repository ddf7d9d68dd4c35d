/*
 * Article detail: five text fields plus paragraphs and related items held as org.json objects, on
 * top of the DettaglioVO base fields. Custom serialization hooks write each JSON field as text
 * after the default fields and parse it back on read.
 */
package it.obvara.android.sportmediaset.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DettaglioArticoloVO extends DettaglioVO {
	
	private String catenaccio 	     = null;
	private String autore 			 = null;
	private String primoparagrafo	 = null;
	private String immagine			 = null;
	private String occhiello		 = null;
	
	/**
	 * Paragraphs and related items are kept as JSON objects, not parsed into value objects. The
	 * JSON types are not serializable, so writeObject and readObject carry them as JSON text.
	 */
	private transient JSONArray paragrafi	     = null;
	private transient JSONObject correlati 	 = null;
	
	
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
	/**
	 * The order is fixed: default fields, then paragrafi, then correlati. readObject reads in the
	 * same order, so a new field added here must be read there at the same position.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(paragrafi == null ? null : paragrafi.toString());
		out.writeObject(correlati == null ? null : correlati.toString());
	}
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// A null field is written as a null object and read back as null, so an unset paragrafi or
		// correlati stays unset after a round trip.
		String paragrafiJson = (String) in.readObject();
		String correlatiJson = (String) in.readObject();
		// A parse failure on corrupt text is rethrown as IOException, so it surfaces through
		// readObject's declared exceptions.
		try {
			paragrafi = paragrafiJson == null ? null : new JSONArray(paragrafiJson);
			correlati = correlatiJson == null ? null : new JSONObject(correlatiJson);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
