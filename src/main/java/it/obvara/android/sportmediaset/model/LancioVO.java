/*
 * Value object pairing an item's summary fields with its TypeEnum, a BloccoVO reference and a
 * DettaglioVO. Every field except formato starts null. Writing an instance to an object stream
 * also writes the attached detail, whose subclass hooks carry any JSON fields.
 */
package it.obvara.android.sportmediaset.model;

import java.io.Serializable;

public class LancioVO implements Serializable {

	private String id					  = null;
	private String contenuto			  = null;
	
	private BloccoVO bloccoVO			  = null;
	
	private String occhiello			  = null;
	private String titolo				  = null;
	private String descrizione            = null;
	
	private String immagine_big			  = null;
	private String immagine_small	      = null;

	/**
	 * formato starts as an empty string rather than null, so getFormato can be used before any
	 * setter runs; setFormato(null) still stores null.
	 */
	private String formato				  = "";	
	private String link_lancio			  = null;

	/**
	 * type is set separately from dettaglioVO, and nothing here keeps the two consistent.
	 */
	private TypeEnum type				  = null;
	
	/**
	 * Declared as the base DettaglioVO, so any subclass can be held here; callers check its
	 * runtime type before using subclass getters.
	 */
	private DettaglioVO dettaglioVO		  = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContenuto() {
		return contenuto;
	}

	public void setContenuto(String contenuto) {
		this.contenuto = contenuto;
	}

	public BloccoVO getBloccoVO() {
		return bloccoVO;
	}

	public void setBloccoVO(BloccoVO bloccoVO) {
		this.bloccoVO = bloccoVO;
	}

	public String getOcchiello() {
		return occhiello;
	}

	public void setOcchiello(String occhiello) {
		this.occhiello = occhiello;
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

	public String getImmagine_big() {
		return immagine_big;
	}

	public void setImmagine_big(String immagine_big) {
		this.immagine_big = immagine_big;
	}

	public String getImmagine_small() {
		return immagine_small;
	}

	public void setImmagine_small(String immagine_small) {
		this.immagine_small = immagine_small;
	}

	public String getFormato() {
		return formato;
	}

	public void setFormato(String formato) {
		this.formato = formato;
	}
	
	public TypeEnum getType() {
		return type;
	}

	public void setType(TypeEnum type) {
		this.type = type;
	}

	public DettaglioVO getDettaglioVO() {
		return dettaglioVO;
	}

	public void setDettaglioVO(DettaglioVO dettaglioVO) {
		this.dettaglioVO = dettaglioVO;
	}

	public String getLink_lancio() {
		return link_lancio;
	}

	public void setLink_lancio(String link_lancio) {
		this.link_lancio = link_lancio;
	}
	
}
