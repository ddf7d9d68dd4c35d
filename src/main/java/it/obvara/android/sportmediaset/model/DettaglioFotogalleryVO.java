/*
 * Photo gallery detail: a descrizione string and a gallery held as a JSONArray. Java serialization
 * writes the default fields and then the gallery as JSON text, and readObject parses it back.
 */
package it.obvara.android.sportmediaset.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONArray;
import org.json.JSONException;

public class DettaglioFotogalleryVO extends DettaglioVO {
	
	private String  descrizione	 = null;
	
	/** Not serializable: writeObject and readObject carry it as JSON text. */
	private transient JSONArray gallery	 = null;
		

	public String getDescrizione() {
		return descrizione;
	}
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
	public JSONArray getGallery() {
		return gallery;
	}
	public void setGallery(JSONArray gallery) {
		this.gallery = gallery;
	}
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(gallery == null ? null : gallery.toString());
	}
	/**
	 * Reads the gallery string from the position where writeObject wrote it. A null value stays
	 * null, and malformed text becomes an IOException.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String galleryJson = (String) in.readObject();
		try {
			gallery = galleryJson == null ? null : new JSONArray(galleryJson);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
	
}
