/*
 * Base value object for the detail classes: five text fields plus an internal id. The id comes
 * from a counter kept in the shared Cache, so constructing any subclass advances one common
 * sequence.
 */
package it.obvara.android.sportmediaset.model;

import it.obvara.android.sportmediaset.utils.Cache;

import java.io.Serializable;

public class DettaglioVO implements Serializable {

	private static final String INDEX_DETTAGLIO = "indexDettaglio";
	private int internalId 						= -1;

	private String titolo						= null;
	private String data							= null;
	private String shorturl 					= null;
	
	private String link_lancio					= null;
	private String url_web						= null;
	
	
	/**
	 * Each call, including a subclass's implicit super(), reads the counter, increments it and
	 * stores it back. With nothing cached, the first object gets 1 and the next gets 2.
	 * Deserialization skips this constructor, so a restored object keeps its saved id.
	 */
	public DettaglioVO() {		
		// Progressive id shared through the cache across all details
		Integer iDettaglio = (Integer)Cache.getInstance().getObject(INDEX_DETTAGLIO);
		
		if(iDettaglio == null)
			iDettaglio = 0;
		
		iDettaglio++;
		
		Cache.getInstance().addObject(INDEX_DETTAGLIO, iDettaglio);
		
		this.internalId = iDettaglio;
	}

	public int getInternalId() {
		return internalId;
	}

	public void setInternalId(int id) {
		internalId = id;
	}

	public String getTitolo() {
		return titolo;
	}

	public void setTitolo(String titolo) {
		this.titolo = titolo;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getShorturl() {
		return shorturl;
	}

	public void setShorturl(String shorturl) {
		this.shorturl = shorturl;
	}

	public String getLink_lancio() {
		return link_lancio;
	}

	public void setLink_lancio(String link_lancio) {
		this.link_lancio = link_lancio;
	}

	public String getUrl_web() {
		return url_web;
	}

	public void setUrl_web(String url_web) {
		this.url_web = url_web;
	}
	
}
