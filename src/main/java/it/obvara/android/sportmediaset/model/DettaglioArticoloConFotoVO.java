/*
 * Adds a list of image strings to the article detail; the list starts as an empty ArrayList rather
 * than null.
 */
package it.obvara.android.sportmediaset.model;

import java.util.ArrayList;
import java.util.List;

public class DettaglioArticoloConFotoVO extends DettaglioArticoloVO {

	private List<String> listaImmagini = new ArrayList<String>();


	public List<String> getListaImmagini() {
		return listaImmagini;
	}
	public void setListaImmagini(List<String> listaImmagini) {
		this.listaImmagini = listaImmagini;
	}
}
