/*
 * Detail carrying one extra string, link_libero, on top of the shared DettaglioVO fields.
 */
package it.obvara.android.sportmediaset.model;

public class DettaglioLinkLiberoVO extends DettaglioVO {
	
	private String link_libero       = null;
	

	public String getLink_libero() {
		return link_libero;
	}

	public void setLink_libero(String link_libero) {
		this.link_libero = link_libero;
	}
	
}
