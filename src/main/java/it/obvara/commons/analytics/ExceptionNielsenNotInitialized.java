/*
 * Checked exception that NielsenTracker throws when it is used before initialize(); getMessage
 * returns a fixed text telling the caller to call initialize() first.
 */
package it.obvara.commons.analytics;

/**
 * Eccezione di mancato avvio di NielsenTracker
 *
 */
public class ExceptionNielsenNotInitialized extends Exception{

	private static final long serialVersionUID = -8526256681925785954L;

	private String message = "{ExceptionNielsenNotInitialized} Call initialize() before calling any other method of NielsenTracker.";
	
	public String getMessage(){
		return message;
	}
}
