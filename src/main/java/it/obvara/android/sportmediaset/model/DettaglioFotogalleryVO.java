package it.obvara.android.sportmediaset.model;

import org.json.JSONArray;

/**
 * Gallery detail; the gallery stays as JSON and both fields start null.
 */
public class DettaglioFotogalleryVO extends DettaglioVO {
	
	private String  descrizione	 = null;
	
	private JSONArray gallery	 = null;
		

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
	
}
