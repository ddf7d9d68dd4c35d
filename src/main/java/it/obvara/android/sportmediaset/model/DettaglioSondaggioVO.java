/*
 * Extends DettaglioVO with a poll's question, answer settings, state and time, all kept as
 * strings, plus an answer list created with the object.
 */
package it.obvara.android.sportmediaset.model;

import java.util.ArrayList;

/**
 * Poll detail; the answers list is never null.
 */
public class DettaglioSondaggioVO extends DettaglioVO {

	private String domanda				  = null;
	/**
	 * tipo_risposta, numero_risposte, attivo and ora have setters only; nothing here reads them
	 * back.
	 */
	private String tipo_risposta		  = null;
	private String numero_risposte		  = null;
	private String attivo				  = null;
	private String ora					  = null;
	private ArrayList<SondaggioRispostaVO> lista_risposte = new ArrayList<SondaggioRispostaVO>();

	public String getDomanda() {
		return domanda;
	}

	public void setDomanda(String domanda) {
		this.domanda = domanda;
	}

	public void setTipo_risposta(String tipo_risposta) {
		this.tipo_risposta = tipo_risposta;
	}

	public void setNumero_risposte(String numero_risposte) {
		this.numero_risposte = numero_risposte;
	}

	public void setAttivo(String attivo) {
		this.attivo = attivo;
	}

	public void setOra(String ora) {
		this.ora = ora;
	}

	/**
	 * This returns the live list itself, so answers are filled in by adding to it; there is no
	 * setter.
	 */
	public ArrayList<SondaggioRispostaVO> getLista_risposte() {
		return lista_risposte;
	}

}
