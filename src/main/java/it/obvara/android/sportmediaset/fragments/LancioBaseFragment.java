/*
 * Builds a tablet home page as one HTML string and shows it in a WebView. mappingListLanci turns
 * the "list" of a JSON response into LancioVO items. showData sizes a CSS template from the screen
 * width, then fills asset HTML templates for the main area, the left column and the right column,
 * and joins them into home.html. It loads the result on the UI thread with a WebViewClient that
 * turns the custom-scheme links in the templates into fragments or activities. homeActivity must
 * be set before showData or loadHtmlPage run. The shared Cache holds both the loaded templates and
 * the lists that the renderer and the link handler look up by key.
 */
package it.obvara.android.sportmediaset.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import it.obvara.android.sportmediaset.SportmediasetApp;
import it.obvara.android.sportmediaset.Utils;
import it.obvara.android.sportmediaset.activities.HomeActivity;
import it.obvara.android.sportmediaset.activities.PhotoGalleryPagerActivity;
import it.obvara.android.sportmediaset.activities.VideoDetailActivity;
import it.obvara.android.sportmediaset.activities.WebViewActivity;
import it.obvara.android.sportmediaset.model.DettaglioArticoloVO;
import it.obvara.android.sportmediaset.model.DettaglioFotogalleryVO;
import it.obvara.android.sportmediaset.model.DettaglioLancioDirettaVO;
import it.obvara.android.sportmediaset.model.DettaglioLinkLiberoVO;
import it.obvara.android.sportmediaset.model.DettaglioVO;
import it.obvara.android.sportmediaset.model.DettaglioVideoVO;
import it.obvara.android.sportmediaset.model.LancioVO;
import it.obvara.android.sportmediaset.model.MenuItemVO;
import it.obvara.android.sportmediaset.model.ShareVO;
import it.obvara.android.sportmediaset.model.TypeEnum;
import it.obvara.android.sportmediaset.model.mapping.Mapping;
import it.obvara.android.sportmediaset.utils.Cache;
import it.obvara.android.sportmediasethd.R;
import it.obvara.commons.utils.IOUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses call mappingListLanci to get items, split them into the three lists that showData
 * takes, and set homeActivity and optionally miaSquadraLabel beforehand.
 */
public class LancioBaseFragment extends BaseFragment {

	private static final String SPORTMEDIASET = "sportmediaset://";
	private static final String MERCATO_ORA_PER_ORA = "mercato_ora_per_ora://";
	private static final String CALCIO_ORA_PER_ORA = "calcio_ora_per_ora://";
	private static final String VIDEO = "video://";
	private static final String FOTOGALLERY = "fotogallery://";
	private static final String FLASH = "flash://";
	private static final String ARTICOLO_FLASH = "articolo_flash://";
	private static final String WEB = "web://";

	/**
	 * Starts as null, yet showData and loadHtmlPage call it for resources, assets, the fragment
	 * manager and runOnUiThread, so it must be assigned before either is called.
	 */
	protected HomeActivity homeActivity = null;
	
	/**
	 * When non-null, a detail opened from the page gets this value as both "section" and
	 * "nome_squadra" instead of the menu item's label.
	 */
	protected String miaSquadraLabel = null;
	
	/**
	 * Returns the mapped items in response order; a failure in one item is logged and does not
	 * stop the rest. If the item is already in the list when the failure happens, for example in
	 * the dettaglio or contenuto step, it stays in the list. bNewsPrincipale is a local copy, so
	 * passing true means no item is promoted to News_principale.
	 */
	protected List<LancioVO> mappingListLanci(JSONObject jsonObjectResponse,
			boolean bNewsPrincipale) throws JSONException {
		List<LancioVO> listLancio = new ArrayList<LancioVO>();
		
		JSONArray jsonArray_list = null;
		
		// get throws JSONException when "list" is missing, and that exception reaches the caller.
		// A value that is neither an object nor an array leaves jsonArray_list null, so the result
		// is an empty list.
		Object obj = jsonObjectResponse.get("list");
		
		// A single object in place of an array is wrapped in a one-element array, so the loop
		// below handles both shapes the same way.
		if (obj instanceof JSONObject) {
			JSONObject jsonObject_list = jsonObjectResponse
					.getJSONObject("list");
			Log.i("Sportmediaset HD", obj.getClass().getName());
			jsonArray_list = new JSONArray();
			jsonArray_list.put(jsonObject_list);
		}
		else if (obj instanceof JSONArray) {
			jsonArray_list = jsonObjectResponse.getJSONArray("list");
		}
		
		String bloccoCurrent = null;
		
		if (jsonArray_list != null) {
			for (int i = 0; i < jsonArray_list.length(); i++) {
				JSONObject jsonObject_lancio = jsonArray_list.getJSONObject(i);

				try {
					LancioVO lancioVO = Mapping.mapLancioVO(jsonObject_lancio);
					if (lancioVO != null) {
						
						listLancio.add(lancioVO);
						
						// Clears the occhiello of an item whose blocco number matches the previous
						// blocco, so only the first item of a run shows it. For blocco numbers
						// "1", "1", "2" the second item is cleared and the third keeps its own. An
						// item without a blocco leaves bloccoCurrent unchanged, so it does not
						// break a run.
						if (bloccoCurrent != null && lancioVO.getBloccoVO() != null && bloccoCurrent.equals(lancioVO.getBloccoVO().getNum())) {
							lancioVO.setOcchiello("");
						}
						if (lancioVO.getBloccoVO() != null) {
							bloccoCurrent = lancioVO.getBloccoVO().getNum();
						}

						// DettaglioVO
						try {
							// The dettaglio is optional. If it is missing or fails to map, the
							// error is logged and the item is kept with no DettaglioVO; a
							// non-object value is ignored.
							Object object_dettaglio = jsonObject_lancio.get("dettaglio");
							if (object_dettaglio instanceof JSONObject) {
								JSONObject jsonObject_dettaglio = (JSONObject) object_dettaglio;
								DettaglioVO dettaglioVO = Mapping.mapDettaglioVO(jsonObject_dettaglio, lancioVO);
								lancioVO.setDettaglioVO(dettaglioVO);								
							}
						} catch (Exception e) {
							Log.e("Sportmediaset HD", "mapping dettaglio - " + e.getMessage(), e);
						}
		
						// Only the first successfully mapped item is checked. The flag flips even
						// when its contenuto is not "articolo", so no later item can become
						// News_principale.
						if (!bNewsPrincipale) {
							bNewsPrincipale = true;
							if (lancioVO.getContenuto().equals("articolo"))
								lancioVO.setType(TypeEnum.News_principale);
						}
					}
				} catch (Exception e) {
					Log.e("Sportmediaset HD", "mapping lancio - " + e.getMessage(), e);
				}

			}
		}

		return listLancio;
	}

	/**
	 * The lists are raw and every element must be a LancioVO. All three HTML parts and the CSS are
	 * built on the calling thread, and only the WebView work is posted to the UI thread. Any
	 * exception before that point is logged at the end and nothing is loaded, so one bad item
	 * blanks the whole page.
	 */
	protected void showData(final MenuItemVO menuItemVO, WebView webView, boolean news_principale_centrale_exists, List listLancioPrincipale, List listLancioColumnLeft, List listLancioColumnRight) {
		try {
			
			// The weight is only logged. The cast throws, and so aborts the render, if the
			// WebView's parent does not give it LinearLayout parameters.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
			Log.i("Sportmediaset HD", getClass().getSimpleName() + " - layoutParams.weight: " + layoutParams.weight);
			
			DisplayMetrics displayMetrics = homeActivity.getResources().getDisplayMetrics();
			// Splits the screen 55/45 between the columns. For widthPixels 1280, width_left is 704
			// and width_right is 576.
			float width_total = 1.0f * displayMetrics.widthPixels;
			float width_left = width_total * 0.55f;
			float width_right = width_total - width_left;
			
			String style_css = loadHtmlPage("style.css");
			// Each String.replace swaps every occurrence of the placeholder. Margins of 20 on the
			// left and 10 on the right are taken off before the derived sizes are computed.
			style_css = style_css.replace("${WIDTH_TOTAL}", ""+(int)(width_total));
			style_css = style_css.replace("${WIDTH_TOTAL_MARGIN_LESS}", ""+(int)(width_total-20f));
			style_css = style_css.replace("${WIDTH_LEFT}", ""+(int)(width_left));
			style_css = style_css.replace("${WIDTH_LEFT_PADDING_LESS}", ""+(int)(width_left-20f));
			// The int cast applies before the multiplication, so these values are an int times a
			// double and come out as decimal text. For width_left 704 this is 684 * 0.6.
			style_css = style_css.replace("${HEIGHT_LEFT_PADDING_LESS}", ""+(int)(width_left-20f)*0.6);
			style_css = style_css.replace("${HEIGHT_LEFT_PADDING_LESS_HALF}", ""+(int)(width_left-20f)*0.26814814814815);
			style_css = style_css.replace("${WIDTH_SQUARE_IMG_LEFT}", ""+(int)(width_left-20f)/3);			
			style_css = style_css.replace("${WIDTH_RIGHT}", ""+(int)(width_right));
			style_css = style_css.replace("${WIDTH_RIGHT_PADDING_LESS}", ""+(int)(width_right-10f));
			style_css = style_css.replace("${HEIGHT_RIGHT_PADDING_LESS}", ""+(int)(width_right-10f)*0.6);
			style_css = style_css.replace("${HEIGHT_RIGHT_PADDING_LESS_HALF}", ""+(int)(width_right-10f)*0.26814814814815);
			style_css = style_css.replace("${HEIGHT_ARTICOLO_CON_VIDEO_LEFT}", ""+(int)(width_right)/2);
			style_css = style_css.replace("${WIDTH_LANCIO_FLASH}", ""+(int)(width_total-20f-24f-64f-8f-8f-8f-8f));
			
			// A gallery strip is four single-image widths wide: 684 * 4 = 2736 on the left and 566
			// * 4 = 2264 on the right.
			int numPhoto = 4;
			style_css = style_css.replace("${FOTOGALLERY_LEFT_WIDTH}", ""+(int)(width_left-20f)*numPhoto);
			style_css = style_css.replace("${FOTOGALLERY_RIGHT_WIDTH}", ""+(int)(width_right-10f)*numPhoto);
			style_css = style_css.replace("${FOTOGALLERY_LEFT_HEIGHT}", ""+(int)(width_left-20f)*0.8);
			style_css = style_css.replace("${FOTOGALLERY_RIGHT_HEIGHT}", ""+(int)(width_right-10f)*0.8);
			style_css = style_css.replace("${WIDTH_IMG_SMALL_LEFT_PADDING_LESS}", ""+(int)(width_left-20f)*0.25);
			style_css = style_css.replace("${HEIGHT_IMG_SMALL_LEFT_PADDING_LESS}", ""+(int)(width_left-20f)*0.25);
			
			style_css = style_css.replace("${WIDTH_IMG_DIRETTA}", ""+(int)(width_total-20f-20f));
	
			String lancio_html = "";
			String lancio_news_principale = "";
			String left_column = "";
			String right_column = "";
			
			// An empty main list yields only the placeholder block. Otherwise each item is
			// rendered, and the placeholder is appended after them when
			// news_principale_centrale_exists is false.
			if (listLancioPrincipale.size() == 0) {
				lancio_html = loadHtmlPage("lancio_no_news_principale.html");
				lancio_news_principale += lancio_html;
			}
			else {
				Iterator iterLancioPricipale = listLancioPrincipale.iterator();
				while (iterLancioPricipale.hasNext()) {
					lancio_html = "";
					LancioVO lancioVO = (LancioVO)iterLancioPricipale.next();
					
					replaceACapo(lancioVO);
					
					// Only News_principale, Lancio_flash and Lancio_diretta have templates here.
					// Any other type keeps an empty string and adds nothing to the main area.
					if (lancioVO.getType() == TypeEnum.News_principale) {
						lancio_html = loadHtmlPage("lancio_news_principale.html");
						lancio_html = lancio_html.replace("${IMG}", checkNull(lancioVO.getImmagine_big()));						
					}
					else if (lancioVO.getType() == TypeEnum.Lancio_flash) {
						DettaglioVO dettaglioVO = lancioVO.getDettaglioVO();
						// A flash item whose dettaglio is a free link gets the web template with
						// ${LINK_LIBERO}. Otherwise it gets the flash template, with its id filled
						// in only when a dettaglio exists.
						if (dettaglioVO != null && dettaglioVO instanceof DettaglioLinkLiberoVO) {
							lancio_html = loadHtmlPage("lancio_flash_web.html");
							lancio_html = lancio_html.replace("${LINK_LIBERO}", ((DettaglioLinkLiberoVO)lancioVO.getDettaglioVO()).getLink_libero());
						}
						else {
							lancio_html = loadHtmlPage("lancio_flash.html");
							if (dettaglioVO != null) {
								lancio_html = lancio_html.replace("${INTERNAL_ID}", ""+dettaglioVO.getInternalId());
							}
						}
					}
					else if (lancioVO.getType() == TypeEnum.Lancio_diretta) {
			
						lancio_html = loadHtmlPage("lancio_diretta.html");
			
						// If the dettaglio is missing or not a DettaglioLancioDirettaVO, the error
						// is logged and the template is kept with its ${IMG}, ${URL_VIDEO},
						// ${CONNECTION} and ${TITOLO} placeholders still in it. ${URL_VIDEO} is
						// also left in place when the streaming URL is null.
						try {
							DettaglioLancioDirettaVO dettaglioLancioDirettaVO = (DettaglioLancioDirettaVO) lancioVO.getDettaglioVO();
							
							lancio_html = lancio_html.replace("${IMG}", dettaglioLancioDirettaVO.getImmagine());						
							if (dettaglioLancioDirettaVO.getUrl_streaming() != null)
								lancio_html = lancio_html.replace("${URL_VIDEO}", dettaglioLancioDirettaVO.getUrl_streaming());						
							lancio_html = lancio_html.replace("${CONNECTION}", dettaglioLancioDirettaVO.getConnection());						
							lancio_html = lancio_html.replace("${TITOLO}", lancioVO.getTitolo());						
						}
						catch (Exception e) {
							Log.e("Sportmediaset HD", getClass().getSimpleName()+" - "+e.getMessage(), e);
						}
					}
					
					Log.d("Sportmediaset HD", getClass().getSimpleName()
							+ " - lancioVO.getTitolo(): " + lancioVO.getTitolo());
					
					// Fills ${INTERNAL_ID} for every type after the type-specific step, so
					// templates can use it in their links. With no dettaglio the placeholder text
					// stays in the main area.
					if (lancioVO.getDettaglioVO() != null)
						lancio_html = lancio_html.replace("${INTERNAL_ID}", "" + lancioVO.getDettaglioVO().getInternalId());
					
					// checkNull turns missing fields into empty text, because String.replace does
					// not accept a null replacement.
					lancio_html = lancio_html.replace("${TITLE}", checkNull(lancioVO.getTitolo()));
					lancio_html = lancio_html.replace("${DESC}", checkNull(lancioVO.getDescrizione()));
					lancio_html = lancio_html.replace("${OCCHIELLO}", checkNull(lancioVO.getOcchiello()));
			
					lancio_news_principale += lancio_html;
				}
				
				if (!news_principale_centrale_exists) {
					lancio_html = loadHtmlPage("lancio_no_news_principale.html");
					lancio_news_principale += lancio_html;
				}
			}

			// The outer loop runs exactly once. The inner loop renders the left items in list
			// order.
			for (int iColumn = 0; iColumn < 1; iColumn++) {
				Iterator iterLancioColumnLeft = listLancioColumnLeft.iterator();
				while (iterLancioColumnLeft.hasNext()) {
					lancio_html = "";
					LancioVO lancioVO = (LancioVO)iterLancioColumnLeft.next();
					
					// replaceACapo changes the LancioVO itself, so the converted title and
					// description remain on the object after rendering.
					replaceACapo(lancioVO);
					
					// Articolo_standard and Articolo_senza_immagine share one template. Types with
					// no branch here, such as Lancio_flash or the oraxora types, render nothing in
					// the left column.
					if (lancioVO.getType() == TypeEnum.News_principale) {
						lancio_html = loadHtmlPage("lancio_news_principale_left.html");
					}
					else if (lancioVO.getType() == TypeEnum.Articolo_standard) {
						lancio_html = loadHtmlPage("lancio_articolo_standard_left.html");
					}
					else if (lancioVO.getType() == TypeEnum.Articolo_senza_immagine) {
						lancio_html = loadHtmlPage("lancio_articolo_standard_left.html");
					}
					else if (lancioVO.getType() == TypeEnum.Articolo_con_video) {
						lancio_html = loadHtmlPage("lancio_articolo_con_video_left.html");
					}
					else if (lancioVO.getType() == TypeEnum.Articolo_con_fotogallery) {
						lancio_html = loadHtmlPage("lancio_articolo_con_fotogallery_left.html");
					}
					else if (lancioVO.getType() == TypeEnum.Video) {
						lancio_html = loadHtmlPage("lancio_video_left.html");
						
						// A Video item must carry a DettaglioVideoVO; a null or different
						// dettaglio throws and aborts the whole render.
						DettaglioVideoVO dettaglioVideoVO = (DettaglioVideoVO) lancioVO.getDettaglioVO();
						lancio_html = lancio_html.replace("${URL_VIDEO}", dettaglioVideoVO.getLink_video_android());						
						lancio_html = lancio_html.replace("${CONNECTION}", dettaglioVideoVO.getConnection());						
						lancio_html = lancio_html.replace("${TITOLO}", checkNull(lancioVO.getTitolo()));						
					}
					else if (lancioVO.getType() == TypeEnum.Fotogallery) {
						lancio_html = loadHtmlPage("lancio_fotogallery_left.html");
			
						String imgs = "";
						DettaglioFotogalleryVO dettaglioFotogalleryVO = (DettaglioFotogalleryVO) lancioVO.getDettaglioVO();
						if (dettaglioFotogalleryVO.getGallery() != null) {
							for (int iGallery = 0; iGallery < dettaglioFotogalleryVO.getGallery().length(); iGallery++) {
								try {
									JSONObject jsonObjectGallery = dettaglioFotogalleryVO.getGallery().getJSONObject(iGallery);
									
									String immagine = jsonObjectGallery.getString("immagine_small");
									String lancio_fotogallery_img_item_html = loadHtmlPage("lancio_fotogallery_img_item.html");
									lancio_fotogallery_img_item_html = lancio_fotogallery_img_item_html.replace("${IMG}", immagine);		
									lancio_fotogallery_img_item_html = lancio_fotogallery_img_item_html.replace("${IMG_NUM}", ""+iGallery);
									lancio_fotogallery_img_item_html = lancio_fotogallery_img_item_html.replace("${INTERNAL_ID}", ""+dettaglioFotogalleryVO.getInternalId());
									imgs += lancio_fotogallery_img_item_html;
								} catch (JSONException e) {
									Log.e("Sportmediaset HD", getClass().getSimpleName()+" - "+e.getMessage(), e);
								}			
							}			
						}
						
						imgs = imgs.replace("\r", "");
						imgs = imgs.replace("\n", "");
			
						lancio_html = lancio_html.replace("${IMGS}", imgs);
					}			
					else if (lancioVO.getType() == TypeEnum.Web) {					
						// The photo-only template is chosen when formato is "orizzontale", a big
						// image exists, and both title and description are empty or null. Any
						// other Web item gets the standard template.
						if (lancioVO.getFormato().equals("orizzontale") && lancioVO.getImmagine_big()!=null && lancioVO.getImmagine_big().length()>0 && (lancioVO.getTitolo()==null 
								|| lancioVO.getTitolo().length() == 0)  && (lancioVO.getDescrizione()==null || lancioVO.getDescrizione().length() == 0)) {
							lancio_html = loadHtmlPage("lancio_web_solo_foto_left.html");
						}
						else {
							lancio_html = loadHtmlPage("lancio_web_left.html");
						}

						// When present, the dettaglio of a Web item is cast to
						// DettaglioLinkLiberoVO to fill the link.
						if (lancioVO.getDettaglioVO() != null)
							lancio_html = lancio_html.replace("${LINK_LIBERO}", ((DettaglioLinkLiberoVO)lancioVO.getDettaglioVO()).getLink_libero());						
					}			

					Log.d("Sportmediaset HD", getClass().getSimpleName()
							+ " - lancioVO.getTitolo(): " + lancioVO.getTitolo());

					if (lancioVO.getDettaglioVO() != null)
						lancio_html = lancio_html.replace("${INTERNAL_ID}", "" + lancioVO.getDettaglioVO().getInternalId());
					
					// The generic ${IMG} is always immagine_big, so every left template that shows
					// an image gets the large one.
					lancio_html = lancio_html.replace("${OCCHIELLO}", checkNull(lancioVO.getOcchiello()));
					lancio_html = lancio_html.replace("${IMG}", checkNull(lancioVO.getImmagine_big()));						
					lancio_html = lancio_html.replace("${TITLE}", checkNull(lancioVO.getTitolo()));
					lancio_html = lancio_html.replace("${DESC}", checkNull(lancioVO.getDescrizione()));
			
					left_column += lancio_html;
				}
			}
			
			// The right column renders like the left, with these differences: News_principale has
			// no branch here, the two oraxora types are added, galleries are capped by
			// configuration, and ${INTERNAL_ID} becomes empty text when there is no dettaglio.
			for (int iColumn = 0; iColumn < 1; iColumn++) {
				Iterator iterLancioColumnRight = listLancioColumnRight.iterator();
				while (iterLancioColumnRight.hasNext()) {
					String lancio_html1 = "";
					LancioVO lancioVO = (LancioVO)iterLancioColumnRight.next();
					
					replaceACapo(lancioVO);
					
					if (lancioVO.getType() == TypeEnum.Articolo_standard) {
						lancio_html1 = loadHtmlPage("lancio_articolo_standard_right.html");
					}
					else if (lancioVO.getType() == TypeEnum.Articolo_senza_immagine) {
						lancio_html1 = loadHtmlPage("lancio_articolo_standard_right.html");
					}
					else if (lancioVO.getType() == TypeEnum.Articolo_con_video) {
						lancio_html1 = loadHtmlPage("lancio_articolo_con_video_right.html");
					}
					else if (lancioVO.getType() == TypeEnum.Articolo_con_fotogallery) {
						lancio_html1 = loadHtmlPage("lancio_articolo_con_fotogallery_right.html");
					}
					else if (lancioVO.getType() == TypeEnum.Lancio_mercato_oraxora) {
						lancio_html1 = loadHtmlPage("lancio_mercato_oraxora.html");
						
						String mercato_items = "";
						
						int iMercato = 0;
						
						// The list must already be in Cache under this key, or this throws and
						// aborts the render. At most the first five entries are shown: with 8
						// cached items only items 1 to 5 appear.
						List<LancioVO> listLancioMercatoOraPerOra = (ArrayList<LancioVO>)Cache.getInstance().getObject("listLancioMercatoOraPerOra");
						
						Iterator<LancioVO> iterMercato = listLancioMercatoOraPerOra.iterator();
						while (iterMercato.hasNext() && iMercato < 5) {
							iMercato++;
							LancioVO lancioVO_mercato = iterMercato.next();
							String lancio_mercato_oraxora_item_html = loadHtmlPage("lancio_mercato_oraxora_item.html");
							lancio_mercato_oraxora_item_html = lancio_mercato_oraxora_item_html.replace("${OCCHIELLO}", checkNull(lancioVO_mercato.getOcchiello()));						
							lancio_mercato_oraxora_item_html = lancio_mercato_oraxora_item_html.replace("${TITLE}", checkNull(lancioVO_mercato.getTitolo()));						
							mercato_items += lancio_mercato_oraxora_item_html;
						}
						lancio_html1 = lancio_html1.replace("${MERCATO_ITEMS}", mercato_items);
					}
					else if (lancioVO.getType() == TypeEnum.Lancio_calcio_oraxora) {
						lancio_html1 = loadHtmlPage("lancio_calcio_oraxora.html");
						
						String calcio_items = "";
						
						int iMercato = 0;
						
						// The calcio block reuses the mercato item template and fills the same
						// ${MERCATO_ITEMS} placeholder, reading its list from its own Cache key.
						List<LancioVO> listLancioCalcioOraPerOra = (ArrayList<LancioVO>)Cache.getInstance().getObject("listLancioCalcioOraPerOra");
						
						Iterator<LancioVO> iterCalcio = listLancioCalcioOraPerOra.iterator();
						while (iterCalcio.hasNext() && iMercato < 5) {
							iMercato++;
							LancioVO lancioVO_calcio = iterCalcio.next();
							String lancio_mercato_oraxora_item_html = loadHtmlPage("lancio_mercato_oraxora_item.html");
							lancio_mercato_oraxora_item_html = lancio_mercato_oraxora_item_html.replace("${OCCHIELLO}", checkNull(lancioVO_calcio.getOcchiello()));						
							lancio_mercato_oraxora_item_html = lancio_mercato_oraxora_item_html.replace("${TITLE}", checkNull(lancioVO_calcio.getTitolo()));						
							calcio_items += lancio_mercato_oraxora_item_html;
						}
						lancio_html1 = lancio_html1.replace("${MERCATO_ITEMS}", calcio_items);					
					}
					else if (lancioVO.getType() == TypeEnum.Video) {
						lancio_html1 = loadHtmlPage("lancio_video_right.html");
						
						DettaglioVideoVO dettaglioVideoVO = (DettaglioVideoVO) lancioVO.getDettaglioVO();
						lancio_html1 = lancio_html1.replace("${URL_VIDEO}", dettaglioVideoVO.getLink_video_android());						
						lancio_html1 = lancio_html1.replace("${CONNECTION}", dettaglioVideoVO.getConnection());						
						lancio_html1 = lancio_html1.replace("${TITOLO}", checkNull(lancioVO.getTitolo()));						
					}
					else if (lancioVO.getType() == TypeEnum.Fotogallery) {
						lancio_html1 = loadHtmlPage("lancio_fotogallery_right.html");
			
						String imgs = "";
						DettaglioFotogalleryVO dettaglioFotogalleryVO = (DettaglioFotogalleryVO) lancioVO.getDettaglioVO();
						int length = 0;						
						// A limit of zero or below means no cap. With limit 6, a 10-image gallery
						// shows 6 and a 4-image gallery shows 4. A null gallery gives length 0 and
						// an empty strip.
						int limit = SportmediasetApp.getInstance().getConfiguration().getInt("fotogallery_limit");
						int lengthFotogallery = dettaglioFotogalleryVO.getGallery() == null ? 0 : dettaglioFotogalleryVO.getGallery().length();
						if (limit > 0) {
							length = lengthFotogallery > limit ? limit : lengthFotogallery;
						}
						else {
							length = lengthFotogallery;
						}
						
						for (int iGallery = 0; iGallery < length; iGallery++) {
							try {
								JSONObject jsonObjectGallery = dettaglioFotogalleryVO.getGallery().getJSONObject(iGallery);
								
								String immagine = jsonObjectGallery.getString("immagine_small");
								String lancio_fotogallery_img_item_html = loadHtmlPage("lancio_fotogallery_img_item.html");
								lancio_fotogallery_img_item_html = lancio_fotogallery_img_item_html.replace("${IMG}", immagine);		
								lancio_fotogallery_img_item_html = lancio_fotogallery_img_item_html.replace("${IMG_NUM}", ""+iGallery);		
								lancio_fotogallery_img_item_html = lancio_fotogallery_img_item_html.replace("${INTERNAL_ID}", ""+dettaglioFotogalleryVO.getInternalId());
								imgs += lancio_fotogallery_img_item_html;
							} catch (JSONException e) {
								Log.e("Sportmediaset HD", getClass().getSimpleName()+" - "+e.getMessage(), e);
							}			
						}			
						
						imgs = imgs.replace("\r", "");
						imgs = imgs.replace("\n", "");
			
						lancio_html1 = lancio_html1.replace("${IMGS}", imgs);
					}			
					else if (lancioVO.getType() == TypeEnum.Web) {					
						if (lancioVO.getFormato().equals("orizzontale") && lancioVO.getImmagine_big()!=null && lancioVO.getImmagine_big().length()>0 && (lancioVO.getTitolo()==null 
								|| lancioVO.getTitolo().length() == 0)  && (lancioVO.getDescrizione()==null || lancioVO.getDescrizione().length() == 0)) {
							lancio_html1 = loadHtmlPage("lancio_web_solo_foto_right.html");
						}
						else {
							lancio_html1 = loadHtmlPage("lancio_web_right.html");
						}

						if (lancioVO.getDettaglioVO() != null)
							lancio_html1 = lancio_html1.replace("${LINK_LIBERO}", ((DettaglioLinkLiberoVO)lancioVO.getDettaglioVO()).getLink_libero());						
					}			

					if (lancioVO.getDettaglioVO() != null)
						lancio_html1 = lancio_html1.replace("${INTERNAL_ID}", "" + lancioVO.getDettaglioVO().getInternalId());
					else 
						lancio_html1 = lancio_html1.replace("${INTERNAL_ID}", "");
					
					lancio_html1 = lancio_html1.replace("${OCCHIELLO}", checkNull(lancioVO.getOcchiello()));
					lancio_html1 = lancio_html1.replace("${IMG}", checkNull(lancioVO.getImmagine_big()));						
					lancio_html1 = lancio_html1.replace("${TITLE}", checkNull(lancioVO.getTitolo()));
					lancio_html1 = lancio_html1.replace("${DESC}", checkNull(lancioVO.getDescrizione()));

					right_column += lancio_html1;
				}
			}
			
			// ${ROOT_PATH_HTML} points at the tabletsm asset folder, so template references built
			// on it load from the app's assets.
			String home_html = loadHtmlPage("home.html");
			home_html = home_html.replace("${STYLE_CSS}", style_css);	
			home_html = home_html.replace("${LANCIO_NEWS_PRINCIPALE}", lancio_news_principale);
			
			home_html = home_html.replace("${LEFT_COLUMN}", left_column);
			home_html = home_html.replace("${RIGHT_COLUMN}", right_column);
			
			home_html = home_html.replace("${ROOT_PATH_HTML}", "file:///android_asset/tabletsm");

			final String html = home_html;
			
			Utils.printHtml(html);
			
			// The WebView must be used on the UI thread. runOnUiThread runs the block at once when
			// called there, and otherwise posts it.
			homeActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					WebViewClient webViewClient = new WebViewClient() {
						
						// Always returns true, so the WebView never navigates on its own. Each
						// link either opens native UI or is logged and dropped, and any parse or
						// lookup error is caught below.
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							String url_schema = url.replace("file:///android_asset/", "");
							Log.i("Sportmediaset HD", getClass().getSimpleName()+" - schema: "+url_schema+" - url:"+url);
							
							// sportmediaset://1234
							try {
								if (url_schema.startsWith(SPORTMEDIASET)) {
									String internalId = url.substring(SPORTMEDIASET.length());
									Log.i("Sportmediaset HD", getClass().getSimpleName()+" - internalId: "+internalId);
									
									DettaglioFragment dettaglioFragment = new DettaglioFragment();
		
									Bundle bundle = new Bundle();
									bundle.putInt("internalId", Integer.parseInt(internalId)); 			        			
									if (miaSquadraLabel == null)
										bundle.putString("section", menuItemVO.getLabel());
									else {
										bundle.putString("section", miaSquadraLabel);
										bundle.putString("nome_squadra", miaSquadraLabel);
									}
									dettaglioFragment.setArguments(bundle);
									
									FragmentTransaction fragmentTransaction = homeActivity.getSupportFragmentManager().beginTransaction();
									// Each target is added on top of content_frame and pushed onto
									// the back stack, so Back returns to the home page underneath.
									fragmentTransaction.add(R.id.content_frame, dettaglioFragment);
									fragmentTransaction.addToBackStack("detail");
									fragmentTransaction.commit();
								}
								else if (url_schema.startsWith(MERCATO_ORA_PER_ORA)) {
									MercatoOraPerOraFragment mercatoOraPerOraFragment = new MercatoOraPerOraFragment();
			
									Bundle bundle = new Bundle();
									bundle.putSerializable("typeEnum", TypeEnum.Lancio_mercato_oraxora); 			        			
									mercatoOraPerOraFragment.setArguments(bundle);
									
									FragmentTransaction fragmentTransaction = homeActivity.getSupportFragmentManager().beginTransaction();
									fragmentTransaction.add(R.id.content_frame, mercatoOraPerOraFragment);
									fragmentTransaction.addToBackStack("mercato_ora_per_ora");
									fragmentTransaction.commit();
								}
								else if (url_schema.startsWith(CALCIO_ORA_PER_ORA)) {
									MercatoOraPerOraFragment mercatoOraPerOraFragment = new MercatoOraPerOraFragment();
			
									Bundle bundle = new Bundle();
									bundle.putSerializable("typeEnum", TypeEnum.Lancio_calcio_oraxora); 			        			
									mercatoOraPerOraFragment.setArguments(bundle);
									
									FragmentTransaction fragmentTransaction = homeActivity.getSupportFragmentManager().beginTransaction();
									fragmentTransaction.add(R.id.content_frame, mercatoOraPerOraFragment);
									fragmentTransaction.addToBackStack("calcio_ora_per_ora");
									fragmentTransaction.commit();
								}
								else if (url_schema.startsWith(VIDEO)) {
									// video://${URL_VIDEO}|${CONNECTION}|${TITOLO}
									Log.i("Sportmediaset HD", getClass().getSimpleName()+" - url: "+url);
			
									String params = url.substring(VIDEO.length());
									Log.i("Sportmediaset HD", getClass().getSimpleName()+" - params: "+params);
									
									// nextToken("|") uses "|" as the only delimiter.
									// StringTokenizer skips empty fields, so "a||c" yields "a" and
									// "c", the third call throws, and nothing opens. A title that
									// contains "|" keeps only its text before the first "|".
									StringTokenizer st = new StringTokenizer(params);
									
									String urlVideo = st.nextToken("|");
									String connection = st.nextToken("|");
									String titolo = st.nextToken("|");
									
									Intent intent = new Intent(homeActivity, VideoDetailActivity.class);
									intent.putExtra("urlVideo", urlVideo);
									intent.putExtra("connection", connection);
									intent.putExtra("titolo", titolo);
									
									homeActivity.startActivity(intent);
								}
								else if (url_schema.startsWith(FOTOGALLERY)) {
									// fotogallery://${INTERNAL_ID}|${IMG_NUM}
									Log.i("Sportmediaset HD", getClass().getSimpleName()+" - url: "+url);
			
									String params = url.substring(FOTOGALLERY.length());
									Log.i("Sportmediaset HD", getClass().getSimpleName()+" - params: "+params);
									
									StringTokenizer st = new StringTokenizer(params);
									
									String strInternalId = st.nextToken("|");
									String strImgNum = st.nextToken("|");
									// Matches the ${INTERNAL_ID}|${IMG_NUM} pair written by the
									// gallery item template.
									int internalId = Integer.parseInt(strInternalId);
									int imgNum = Integer.parseInt(strImgNum);
									
									// Looks up the gallery in the cached "listLancioElenco" by
									// internal id and opens the pager at the tapped image. If
									// nothing matches, nothing happens.
									List<LancioVO> listLancioElenco = (List<LancioVO>) Cache.getInstance().getObject("listLancioElenco");
									Iterator<LancioVO> iterLancio = listLancioElenco.iterator();
									while (iterLancio.hasNext()) {
										LancioVO lancioVO = iterLancio.next();
										DettaglioVO dettaglioVO = lancioVO.getDettaglioVO();
										if (dettaglioVO.getInternalId() == internalId) {
											DettaglioFotogalleryVO dettaglioFotogalleryVO = (DettaglioFotogalleryVO) dettaglioVO;
											
											String[] images = new String[dettaglioFotogalleryVO.getGallery().length()];
											String[] didascalias = new String[dettaglioFotogalleryVO.getGallery().length()];
											
											// A failing entry stops filling the arrays, so later
											// positions stay null while the pager is still opened.
											try {
												for (int iImage = 0; iImage < dettaglioFotogalleryVO.getGallery().length(); iImage++) {
													JSONObject jsonObjectGallery = dettaglioFotogalleryVO.getGallery().getJSONObject(iImage);
													images[iImage] = jsonObjectGallery.getString("immagine_big");
													didascalias[iImage] = jsonObjectGallery.getString("didascalia");
												}
											}
											catch (JSONException e) {
												Log.e("Sportmediaset HD", getClass().getSimpleName()+" - "+e.getMessage(), e);
											}
											
											Intent intent = new Intent(homeActivity, PhotoGalleryPagerActivity.class);
											intent.putExtra("position", imgNum);
											intent.putExtra("images", images);
											intent.putExtra("didascalias", didascalias);
											intent.putExtra("titolo", dettaglioFotogalleryVO.getTitolo());
											
											ShareVO shareVO = new ShareVO(dettaglioFotogalleryVO);
											intent.putExtra("shareVO", shareVO);
											
											homeActivity.startActivity(intent);
											
											break;
										}
									}						
								}
								else if (url_schema.startsWith(FLASH)) {
									Log.i("Sportmediaset HD", getClass().getSimpleName() + " - url: " + url);
			
									String params = url.substring(FLASH.length());
									Log.i("Sportmediaset HD", getClass().getSimpleName() + " - params: "+ params);
									
									StringTokenizer st = new StringTokenizer(params);
			
									st.nextToken("|");
									st.nextToken("|");
									st.nextToken("|");
								}
								else if (url_schema.startsWith(ARTICOLO_FLASH)) {
									// articolo_flash://${INTERNAL_ID}
									Log.i("Sportmediaset HD", getClass().getSimpleName() + " - url: " + url);
			
									String params = url.substring(ARTICOLO_FLASH.length());
									Log.i("Sportmediaset HD", getClass().getSimpleName() + " - params: "+ params);
									
									StringTokenizer st = new StringTokenizer(params);
			
									String internal_id = st.nextToken("|");
									
									int internalId = Integer.parseInt(internal_id);
		
									LancioVO lancioVOSelected = null;
									
									// The article is looked up in the cached "listLancioFlash".
									// With no match, no fragment is shown. A match must carry a
									// DettaglioArticoloVO.
									List<LancioVO> listLancioFlash = (List<LancioVO>) Cache.getInstance().getObject("listLancioFlash");
									Iterator<LancioVO> iterLancioFlash = listLancioFlash.iterator();
									while (iterLancioFlash.hasNext()) {
										LancioVO lancioVO = iterLancioFlash.next();
										if (lancioVO.getDettaglioVO().getInternalId() == internalId) {
											lancioVOSelected = lancioVO;
											break;
										}
									}
									
									if (lancioVOSelected != null) {
										DettaglioArticoloVO dettaglioArticoloVO = (DettaglioArticoloVO) lancioVOSelected.getDettaglioVO();
										FlashDettaglioArticoloFragment flashDettaglioArticoloFragment = new FlashDettaglioArticoloFragment(lancioVOSelected, dettaglioArticoloVO);
										Bundle bundle = new Bundle();
										bundle.putBoolean("correlati", false);
										flashDettaglioArticoloFragment.setArguments(bundle);
										
										FragmentTransaction fragmentTransaction = homeActivity.getSupportFragmentManager().beginTransaction();
										fragmentTransaction.add(R.id.content_frame, flashDettaglioArticoloFragment);
										fragmentTransaction.addToBackStack("flashDettaglioArticoloFragment");
										fragmentTransaction.commit();									
									}
								}
								else if (url_schema.startsWith(WEB)) {
									// web://${LINK_LIBERO}
									Log.i("Sportmediaset HD", getClass().getSimpleName()+" - url: "+url);
			
									String params = url.substring(WEB.length());
									Log.i("Sportmediaset HD", getClass().getSimpleName()+" - params: "+params);
									
									StringTokenizer st = new StringTokenizer(params);
									
									// Only the text before the first "|" is used as the link, so a
									// link containing "|" is cut short.
									String linkLibero = st.nextToken("|");
									
									Intent intent = new Intent(homeActivity, WebViewActivity.class);
									intent.putExtra("url", linkLibero);
									
									homeActivity.startActivity(intent);
								}
								else {
									Log.w("Sportmediaset HD", getClass().getSimpleName()+" - shouldOverrideUrlLoading - NON sport - url: "+url);	
								}
							}
							catch (Exception e) {
								Log.e("Sportmediaset HD", getClass().getSimpleName()+" - "+e.getMessage(), e);				
							}
						    
							return true;
						}

						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
							
							Log.i("Sportmediaset HD", getClass().getSimpleName()+" - onPageFinished");
						}

						public void onLoadResource(WebView view, String url) {
						}

					};
					
					webView.setWebViewClient(webViewClient);
					webView.getSettings().setJavaScriptEnabled(true);
					WebSettings webSettings = webView.getSettings();
					webSettings.setUseWideViewPort(true);
					webSettings.setLoadWithOverviewMode(true);

					// Before Honeycomb the page is loaded as base64 data, so characters such as
					// '#' and '%' need no escaping. Later versions use the asset folder as base
					// URL so relative resources resolve.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						String data = null;
						try {
							data = Base64.encodeToString(html.getBytes("UTF-8"), Base64.DEFAULT);
							webView.loadData(data, "text/html; charset=utf-8", "base64");
						} catch (UnsupportedEncodingException e) {
							Log.e("Sportmediaset HD", getClass().getSimpleName()+" - "+e.getMessage(), e);								
						}
					}
					else {
						String root_path_html_file = "file:///android_asset/tabletsm";
						webView.loadDataWithBaseURL(root_path_html_file, html, "text/html", "UTF-8", null);							
					}
				}
			});
		}
		catch (Exception e) {
			Log.e("Sportmediaset HD", getClass().getSimpleName()+" - "+e.getMessage(), e);				
		}
	}

	/**
	 * Turns newlines into <br> so line breaks show in HTML. It changes the LancioVO in place, and
	 * running it twice has no further effect.
	 */
	private void replaceACapo(LancioVO lancioVO) {
		if (lancioVO.getTitolo()!=null)
			lancioVO.setTitolo(lancioVO.getTitolo().replace("\n", "<br>"));
		if (lancioVO.getDescrizione()!=null)
			lancioVO.setDescrizione(lancioVO.getDescrizione().replace("\n", "<br>"));
	}

	/**
	 * Used for every placeholder fill, because String.replace does not accept a null replacement.
	 */
	private String checkNull(String str) {
		if (str == null)
			return "";
		
		return str;
	}
	
	/**
	 * Returns the template text, reading the asset only the first time and caching it under its
	 * asset name, in the same Cache that holds the lists. Strings are immutable, so callers'
	 * replacements never change the cached copy. On an IOException it returns empty text and
	 * caches nothing, so the next call tries again.
	 */
	private String loadHtmlPage(String asset) {
		String html = (String)Cache.getInstance().getObject(asset);
		if (html == null) {
			html = "";
			
			try {
				BufferedInputStream bisHtmlPage = new BufferedInputStream(homeActivity.getAssets().open(asset));
				// The bytes are decoded once at the end, so a character split across reads stays whole.
				ByteArrayOutputStream bytesHtmlPage = new ByteArrayOutputStream();
				IOUtils.CopyStream(bisHtmlPage, bytesHtmlPage);
				bisHtmlPage.close();
				html = bytesHtmlPage.toString("UTF-8");
				
				Cache.getInstance().addObject(asset, html);
			}
			catch (IOException e) {
				Log.e("Sportmediaset HD", getClass().getSimpleName()+" - "+e.getMessage(), e);				
			}
		}
		return html;
	}

}
