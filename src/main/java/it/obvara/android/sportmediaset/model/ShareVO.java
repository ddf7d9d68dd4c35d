/*
 * Gathers the title, description and short URL of an item in one Serializable object, filled from
 * a photo article, a photo gallery or three raw strings.
 */
package it.obvara.android.sportmediaset.model;

import java.io.Serializable;

public class ShareVO implements Serializable {

	/**
	 * A fixed version id, so streams written by this class stay readable after changes that keep
	 * the fields compatible.
	 */
	private static final long serialVersionUID = -7093038683196573013L;
	
	private String titolo         	  = null;
	private String descrizione        = null;
	private String shorturl 		  = null;
	
	public ShareVO() {
		
	}

	/**
	 * The description comes from the article's catenaccio, while the gallery constructor uses
	 * getDescrizione. A null argument throws NullPointerException.
	 */
	public ShareVO(DettaglioArticoloConFotoVO dettaglioArticoloConFotoVO) {
		this.titolo = dettaglioArticoloConFotoVO.getTitolo();
		this.descrizione = dettaglioArticoloConFotoVO.getCatenaccio();
		this.shorturl = dettaglioArticoloConFotoVO.getShorturl();
	}
	
	public ShareVO(DettaglioFotogalleryVO dettaglioFotogalleryVO) {
		this.titolo = dettaglioFotogalleryVO.getTitolo();
		this.descrizione = dettaglioFotogalleryVO.getDescrizione();
		this.shorturl = dettaglioFotogalleryVO.getShorturl();
	}
	
	public ShareVO(String titolo, String descrizione, String shorturl) {
		this.titolo = titolo;
		this.descrizione = descrizione;
		this.shorturl = shorturl;
	}

	public String getTitolo() {
		return titolo;
	}

	public void setTitolo(String titolo) {
		this.titolo = titolo;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public String getShorturl() {
		return shorturl;
	}

	public void setShorturl(String shorturl) {
		this.shorturl = shorturl;
	}	
	
}
