/*
 * Receives the outcome of each download run on the download thread: push box data on success, or
 * the exception message on failure.
 */
package it.obvara.commons.configuration;

public interface ConfigurationListener {	

	/**
	 * Callback invoked when all the configuration
	 * file was retrieved successfully.
	 * 
	 */
	void onConfigurationLoaded(PushBoxData pbd);
	
	/**
	 * Callback invoked when something goes wrong
	 * so the configuration file was not retrieved.
	 * @param reason The reason of the failure
	 * 
	 */
	void onConfigurationFailed(String reason);
	
}
