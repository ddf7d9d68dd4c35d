/*
 * Value object of five strings, risposta, id_risposta, valore_risposta, foto and vote, plus an int
 * percentage. Each value is stored exactly as set.
 */
package it.obvara.android.sportmediaset.model;

import java.io.Serializable;

public class SondaggioRispostaVO implements Serializable {
	
	private String risposta				  = null;
	/**
	 * id_risposta and valore_risposta are kept as strings, so no numeric parsing or default
	 * applies to them.
	 */
	private String id_risposta			  = null;
	private String valore_risposta		  = null;
	private String foto					  = null;
	/**
	 * Starts at 0, and setPercentage accepts any int with no range check here.
	 */
	private int percentage				  = 0;
	private String vote					  = null;	
	
	
	public String getRisposta() {
		return risposta;
	}
	public void setRisposta(String risposta) {
		this.risposta = risposta;
	}
	public String getId_risposta() {
		return id_risposta;
	}
	public void setId_risposta(String id_risposta) {
		this.id_risposta = id_risposta;
	}
	public String getValore_risposta() {
		return valore_risposta;
	}
	public void setValore_risposta(String valore_risposta) {
		this.valore_risposta = valore_risposta;
	}
	public String getFoto() {
		return foto;
	}
	public void setFoto(String foto) {
		this.foto = foto;
	}
	public int getPercentage() {
		return percentage;
	}
	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}
	public String getVote() {
		return vote;
	}
	public void setVote(String vote) {
		this.vote = vote;
	}
}
