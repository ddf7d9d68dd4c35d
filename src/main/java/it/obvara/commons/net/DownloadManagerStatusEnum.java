package it.obvara.commons.net;

/**
 * Enum defining the Downloader download status.
 * 
 *
 */
public enum DownloadManagerStatusEnum {

	/**
	 * Connection successfully finished.
	 */
	ConnectionSuccess,
	
	/**
	 * Connection terminates due to a timeout.
	 */
	ConnectionTimeout,
	
	/**
	 * Connection failed.
	 */
	ConnectionFailed,

	/**
	 * Resource not found on the http server.
	 */
	NotFound,
	
	/**
	 * No connection available on the device.
	 */
	ConnectionNotAvailable,
	
	/**
	 * Conversion failed.
	 * The server response is malformed and unable to convert. 
	 */
	ConversionFailed
}
