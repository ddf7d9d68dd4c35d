package it.obvara.commons.analytics;

public abstract class AnalyticsHelper {
	
	protected static AnalyticsHelper instance;
	
	protected AnalyticsHelper() {

	}
	
	/**
	 * Returns null until a subclass assigns the protected instance field.
	 */
	public static AnalyticsHelper getInstance() {
		return instance;
	}

	/**
	 * invia il dettaglio della pagina
	 * @param page
	 */
	public abstract void trackPageView(Object page);
	
	/**
	 * invia il dettaglio della pagina insieme a pros_page
	 * @param page
	 * @param pros_page
	 */
	public abstract void trackPageView(Object page, String pros_page);

}
