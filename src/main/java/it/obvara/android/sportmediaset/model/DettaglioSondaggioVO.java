package it.obvara.android.sportmediaset.model;

import java.util.ArrayList;

/**
 * Poll detail; the answers list is never null.
 */
public class DettaglioSondaggioVO extends DettaglioVO {

	private String domanda				  = null;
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

	public String getTipo_risposta() {
		return tipo_risposta;
	}

	public void setTipo_risposta(String tipo_risposta) {
		this.tipo_risposta = tipo_risposta;
	}

	public String getNumero_risposte() {
		return numero_risposte;
	}

	public void setNumero_risposte(String numero_risposte) {
		this.numero_risposte = numero_risposte;
	}

	public String getAttivo() {
		return attivo;
	}

	public void setAttivo(String attivo) {
		this.attivo = attivo;
	}

	public String getOra() {
		return ora;
	}

	public void setOra(String ora) {
		this.ora = ora;
	}

	public ArrayList<SondaggioRispostaVO> getLista_risposte() {
		return lista_risposte;
	}

}
