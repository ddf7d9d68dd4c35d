package it.obvara.commons.net;

/**
 * Download listener
 * Handles download events.
 * 
 *
 */
public interface DownloadManagerListener {

	/**
	 * Called as soon as the download begins.
	 */
	public void onDownloadStarted(Object tag);
	
	/**
	 * Called as soon as the download has finished successfully.
	 * @param result gives as result the parsed text
	 */
	public void onDownloadFinished(Object result, DownloadManagerStatusEnum status, Object tag);
	
	/**
	 * Called as soon as the download has finished successfully.
	 * @param buffer gives as result a byte[] buffer
	 */
	public void onDownloadFinished(byte[] buffer, DownloadManagerStatusEnum status, Object tag);

	/**
	 * Called when the download fails.
	 */
	public void onDownloadError(DownloadManagerStatusEnum status, Object tag);

}
