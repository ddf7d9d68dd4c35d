/*
 * Kinds of content item a LancioVO can carry in its type field, in three commented groups;
 * ordinals follow declaration order.
 */
package it.obvara.android.sportmediaset.model;

public enum TypeEnum {

	/* Lanci */
	Lancio_flash,
	Lancio_diretta,
	Lancio_mercato_oraxora,
	Lancio_calcio_oraxora,
	
	News_principale,
	Articolo_standard,
	Articolo_con_fotogallery,
	Articolo_con_video,
	Articolo_senza_immagine,
	Video,
	Fotogallery,	
	Lancio_blog,	
	
	Web,
	Sondaggio,
	
	/* Adv */
	Adv, ;	
	
}
