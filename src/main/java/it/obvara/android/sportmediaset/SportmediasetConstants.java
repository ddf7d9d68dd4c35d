/*
 * Shared string constants that name content types, launch formats, menu types and block positions.
 * Also holds a log tag, which RTIAnalyticsBuilder uses when closing a session fails.
 */
package it.obvara.android.sportmediaset;

public class SportmediasetConstants {

    /**
     * Log tag that RTIAnalyticsBuilder uses when stopping an analytics session throws.
     */
    public final static String TAG = "SportmediasetCommons";

	// Tipi di contenuto
	public static final String 			CONTENUTO_ARTICOLO = "articolo";
	public static final String 			CONTENUTO_FOTOGALLERY = "fotogallery";
	public static final String 			CONTENUTO_VIDEO = "video";
	public static final String 			CONTENUTO_SONDAGGIO = "sondaggio";
	public static final String 			CONTENUTO_LANCIO_DIRETTA = "diretta";
	public static final String 			CONTENUTO_LANCIO_BLOG = "lancio-blog";
	public static final String 			CONTENUTO_WEB = "web";
	
	/**
	 * Values naming the three launch layouts: square, horizontal and vertical.
	 */
	public static final String 			FORMATO_LANCIO_QUADRATO = "quadrato";
	public static final String 			FORMATO_LANCIO_ORIZZONTALE = "orizzontale";
	public static final String 			FORMATO_LANCIO_VERTICALE = "verticale";
	
	// Tipi di menu
	public static String 	MENU_TYPE_LANCIO_FLASH 		= "lancio_flash";
	/**
	 * Several menu-type values equal content-type values ("video", "fotogallery", "web",
	 * "sondaggio"), so a raw string alone can't tell which group it came from; compare it only
	 * against the group you expect.
	 */
	public static String 	MENU_TYPE_LANCIO_ELENCO 	= "lancio_elenco";
	public static String 	MENU_TYPE_LANCIO_FLASH_MERCATO_ORAXORA 	= "lancio_flash_mercato_oraxora";
	public static String 	MENU_TYPE_LANCIO_FLASH_CALCIO_ORAXORA 	= "lancio_flash_calcio_oraxora";
	public static String 	MENU_TYPE_HOMEPAGE 			= "homepage";
	public static String 	MENU_TYPE_ARTICOLI 			= "articoli";
	public static String 	MENU_TYPE_MENU 				= "menu";
	public static String 	MENU_TYPE_FOTOGALLERY 		= "fotogallery";
	public static String 	MENU_TYPE_VIDEO_SEZIONE 	= "video_sezione";
	public static String 	MENU_TYPE_VIDEO 			= "video";
	public static String 	MENU_TYPE_BLOG 				= "blog";
	public static String 	MENU_TYPE_WEB 				= "web";
	public static String 	MENU_TYPE_SONDAGGI	 		= "sondaggio";
	public static String 	MENU_TYPE_PREFERITO 		= "preferito";

	/**
	 * Values naming where a block sits: left, right or centre.
	 */
	public static String 	BLOCCO_POS_SINISTRA 	= "sinistra";
	public static String 	BLOCCO_POS_DESTRA 		= "destra";
	public static String 	BLOCCO_POS_CENTRALE 	= "centrale";
}
