/*
 * Turns JSON from the service into the app's value objects: a launch item (LancioVO), its detail
 * object, and a menu tree. mapLancioVO reads the launch and sets its TypeEnum from "contenuto",
 * returning null for unknown kinds. mapDettaglioVO takes that launch and picks the detail subclass
 * by the same "contenuto"; for articles it also overwrites the launch's type. mapMenu walks the
 * "menu" array and recurses through mapMenuItem for nested "indexmenu" arrays, recording nesting
 * depth. Missing required keys raise JSONException, except inside the diretta and sondaggio
 * branches, which log the error and keep going.
 */
package it.obvara.android.sportmediaset.model.mapping;

import android.util.Log;

import it.obvara.android.sportmediaset.model.BloccoVO;
import it.obvara.android.sportmediaset.model.DettaglioArticoloConFotoVO;
import it.obvara.android.sportmediaset.model.DettaglioArticoloConVideoVO;
import it.obvara.android.sportmediaset.model.DettaglioArticoloVO;
import it.obvara.android.sportmediaset.model.DettaglioFotogalleryVO;
import it.obvara.android.sportmediaset.model.DettaglioLancioDirettaVO;
import it.obvara.android.sportmediaset.model.DettaglioLinkLiberoVO;
import it.obvara.android.sportmediaset.model.DettaglioSondaggioVO;
import it.obvara.android.sportmediaset.model.DettaglioVO;
import it.obvara.android.sportmediaset.model.DettaglioVideoVO;
import it.obvara.android.sportmediaset.model.LancioVO;
import it.obvara.android.sportmediaset.model.MenuItemVO;
import it.obvara.android.sportmediaset.model.SondaggioRispostaVO;
import it.obvara.android.sportmediaset.model.TypeEnum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static mapping methods and keeps no state between calls.
 */
public class Mapping {

	/**
	 * Builds a launch from one list entry; only "contenuto" is required, and getString throws
	 * JSONException if it is missing. The other keys are optional and leave their fields unset
	 * when absent.
	 */
	public static LancioVO mapLancioVO(JSONObject jsonObject_lancio) throws JSONException {
		LancioVO lancioVO = new LancioVO();
		// Blocco
		if(jsonObject_lancio.has("blocco")){
			// Once "blocco" is present, both "num" and "pos" must exist or the whole mapping
			// throws.
			JSONObject jsonObject_blocco = jsonObject_lancio.getJSONObject("blocco");
			BloccoVO bloccoVO = new BloccoVO();
			bloccoVO.setNum(jsonObject_blocco.getString("num"));
			bloccoVO.setPos(jsonObject_blocco.getString("pos"));
			lancioVO.setBloccoVO(bloccoVO);
		}
		
		// Contenuto
		lancioVO.setContenuto(jsonObject_lancio.getString("contenuto"));
		
		// ID
		if(jsonObject_lancio.has("id")){
			lancioVO.setId(jsonObject_lancio.getString("id"));
		}
		
		// Occhiello
		if(jsonObject_lancio.has("occhiello_lancio")){
			lancioVO.setOcchiello(jsonObject_lancio.getString("occhiello_lancio"));
		}
		
		// Titolo
		if(jsonObject_lancio.has("titolo_lancio")){
			lancioVO.setTitolo(jsonObject_lancio.getString("titolo_lancio"));
		}
		
		// Descrizione
		if(jsonObject_lancio.has("descrizione_lancio")){
			lancioVO.setDescrizione(jsonObject_lancio.getString("descrizione_lancio"));
		}
		
		// Immagine_big
		if(jsonObject_lancio.has("immagine_lancio_big")){
			lancioVO.setImmagine_big(jsonObject_lancio.getString("immagine_lancio_big"));
		}
		
		// Immagine_small
		if(jsonObject_lancio.has("immagine_lancio_small")){
			lancioVO.setImmagine_small(jsonObject_lancio.getString("immagine_lancio_small"));
		}
		
		// Formato
		if(jsonObject_lancio.has("formato_lancio")){
			lancioVO.setFormato(jsonObject_lancio.getString("formato_lancio"));
		}
		
		// Link Lancio
		if(jsonObject_lancio.has("link_lancio")){
			lancioVO.setLink_lancio(jsonObject_lancio.getString("link_lancio"));
		}
		
		// Init Type
		if(lancioVO.getContenuto().equals("articolo")){
			if(lancioVO.getImmagine_small()==null || lancioVO.getImmagine_small().trim().equals("")){
				lancioVO.setType(TypeEnum.Articolo_senza_immagine);
			}else{
				if(lancioVO.getFormato()==null || lancioVO.getFormato().trim().equals("")){
					lancioVO.setType(TypeEnum.Articolo_senza_immagine);
				}else{
					lancioVO.setType(TypeEnum.Articolo_standard);
				}
			}
		}else if(lancioVO.getContenuto().equals("fotogallery")){
			lancioVO.setType(TypeEnum.Fotogallery);
		}else if(lancioVO.getContenuto().equals("video")){
			lancioVO.setType(TypeEnum.Video);
		}else if(lancioVO.getContenuto().equals("diretta")){
			lancioVO.setType(TypeEnum.Lancio_diretta);
		}else if(lancioVO.getContenuto().equals("lancio-blog")){
			lancioVO.setType(TypeEnum.Lancio_blog);
		}else if(lancioVO.getContenuto().equals("web")){
			lancioVO.setType(TypeEnum.Web);
		}else if(lancioVO.getContenuto().equals("sondaggio")){
			lancioVO.setType(TypeEnum.Sondaggio);
		}else{
			// An unhandled contenuto, such as "podcast", is logged and the method returns null, so
			// callers must check for null before using the result.
			Log.e("SportmediasetCommons", Mapping.class.getSimpleName()+" - contenuto non gestito: "+lancioVO.getContenuto());
			lancioVO = null;
		}
		
		return lancioVO;
	}
	
	/**
	 * Needs a non-null lancioVO whose contenuto is set. It returns null when no branch builds a
	 * detail, for example for "lancio-blog" or for an article with neither "titolo" nor
	 * "link_libero".
	 */
	public static DettaglioVO mapDettaglioVO(JSONObject jsonObject_dettaglio, LancioVO lancioVO) throws JSONException {
		
		DettaglioVO dettaglioVO = null;
		
		// With "titolo", an article becomes one of three kinds. Without it but with "link_libero",
		// it becomes a free link. With neither, no detail is built.
		if(lancioVO.getContenuto().equals("articolo")){
				if(jsonObject_dettaglio.has("titolo")){
					String videoembedded = null;
					if(jsonObject_dettaglio.has("videoembedded")){
						videoembedded = jsonObject_dettaglio.getString("videoembedded");
					}
					
					// Both image lists and "immagine" are read with throwing getters, so a titled
					// article lacking any of them fails even when it carries an embedded video.
					JSONArray jsonArrayImmagini1 = jsonObject_dettaglio.getJSONArray("listaimmagini1");
					JSONArray jsonArrayImmagini2 = jsonObject_dettaglio.getJSONArray("listaimmagini2");
					String immagine = jsonObject_dettaglio.getString("immagine");
					
					// The order sets the priority: a non-blank video wins, then listaimmagini1,
					// then listaimmagini2. Example: videoembedded "  " with listaimmagini1 of two
					// entries yields Articolo_con_fotogallery.
					if(videoembedded!=null && !videoembedded.trim().equals("")){
						lancioVO.setType(TypeEnum.Articolo_con_video);
						
						dettaglioVO = new DettaglioArticoloConVideoVO();
						dettaglioVO.setLink_lancio(lancioVO.getLink_lancio());
						
						((DettaglioArticoloConVideoVO)dettaglioVO).setVideoembedded(videoembedded);
						
						if(jsonObject_dettaglio.has("connection")){
							((DettaglioArticoloConVideoVO)dettaglioVO).setConnection(jsonObject_dettaglio.optString("connection"));
						}
						
					}else if(jsonArrayImmagini1!=null && jsonArrayImmagini1.length()>0){
						lancioVO.setType(TypeEnum.Articolo_con_fotogallery);
						
						dettaglioVO = new DettaglioArticoloConFotoVO();
						dettaglioVO.setLink_lancio(lancioVO.getLink_lancio());
						
						// The gallery starts with the main image, then each entry's imgBig in
						// order, so two entries give a three-element list.
						List<String> listaImmagini = new ArrayList<String>();
						listaImmagini.add(immagine);
						for(int iImmagini=0; iImmagini<jsonArrayImmagini1.length(); iImmagini++){
							JSONObject jsonObject = jsonArrayImmagini1.getJSONObject(iImmagini);
							String img = jsonObject.getString("imgBig");
							listaImmagini.add(img);
						}
						
						((DettaglioArticoloConFotoVO) dettaglioVO).setListaImmagini(listaImmagini);
						
					}else if(jsonArrayImmagini2!=null && jsonArrayImmagini2.length()>0){
						lancioVO.setType(TypeEnum.Articolo_con_fotogallery);
						
						dettaglioVO = new DettaglioArticoloConFotoVO();
						dettaglioVO.setLink_lancio(lancioVO.getLink_lancio());
						
						List<String> listaImmagini = new ArrayList<String>();
						listaImmagini.add(immagine);
						for(int iImmagini=0; iImmagini<jsonArrayImmagini2.length(); iImmagini++){
							JSONObject jsonObject = jsonArrayImmagini2.getJSONObject(iImmagini);
							String img = jsonObject.getString("imgBig");
							listaImmagini.add(img);
						}
						
						((DettaglioArticoloConFotoVO) dettaglioVO).setListaImmagini(listaImmagini);
						
					}else{
						// With no video and no images, the result is a plain article and the
						// launch keeps the type set by mapLancioVO.
						dettaglioVO = new DettaglioArticoloVO();
						dettaglioVO.setLink_lancio(lancioVO.getLink_lancio());
					}
					
					((DettaglioArticoloVO) dettaglioVO).setAutore(jsonObject_dettaglio.getString("autore"));
					((DettaglioArticoloVO) dettaglioVO).setCatenaccio(jsonObject_dettaglio.getString("catenaccio"));
					
					// Unlike autore and catenaccio above and the fields after it, occhiello is
					// optional. The remaining article fields are required and throw when absent.
					if(jsonObject_dettaglio.has("occhiello")){
						((DettaglioArticoloVO) dettaglioVO).setOcchiello(jsonObject_dettaglio.getString("occhiello"));
					}
					
					((DettaglioArticoloVO) dettaglioVO).setCorrelati(jsonObject_dettaglio.getJSONObject("correlati"));
					((DettaglioArticoloVO) dettaglioVO).setImmagine(jsonObject_dettaglio.getString("immagine"));
					((DettaglioArticoloVO) dettaglioVO).setParagrafi(jsonObject_dettaglio.getJSONArray("paragrafi"));
					((DettaglioArticoloVO) dettaglioVO).setPrimoparagrafo(jsonObject_dettaglio.getString("primoparagrafo"));
				}else if(jsonObject_dettaglio.has("link_libero")){
					// A link article skips the article fields but still gets the common fields
					// copied below.
					dettaglioVO = new DettaglioLinkLiberoVO();
					((DettaglioLinkLiberoVO) dettaglioVO).setLink_libero(jsonObject_dettaglio.getString("link_libero"));
				}
		}else if(lancioVO.getContenuto().equals("fotogallery")){
			// For a fotogallery both keys are optional. A missing "gallery" only logs a warning
			// with the full JSON, and the detail is still returned.
			dettaglioVO = new DettaglioFotogalleryVO();
			
			if(jsonObject_dettaglio.has("descrizione")){
				((DettaglioFotogalleryVO)dettaglioVO).setDescrizione(jsonObject_dettaglio.getString("descrizione"));
			}
			
			if(jsonObject_dettaglio.has("gallery")){
				JSONArray jsonArrayGallery = jsonObject_dettaglio.getJSONArray("gallery");
				((DettaglioFotogalleryVO)dettaglioVO).setGallery(jsonArrayGallery);
			}
			else{
				
				Log.w("SportmediasetCommons", Mapping.class.getSimpleName()+" - jsonObject_dettaglio: "+jsonObject_dettaglio.toString());
				
			}
		}else if(lancioVO.getContenuto().equals("video")){
			// For a video every field is required except "connection". That one is read with
			// optString, which yields an empty string when the key is absent.
			dettaglioVO = new DettaglioVideoVO();
			((DettaglioVideoVO) dettaglioVO).setDurata(jsonObject_dettaglio.getString("durata"));
			((DettaglioVideoVO) dettaglioVO).setIdvideo(jsonObject_dettaglio.getString("idvideo"));
			((DettaglioVideoVO) dettaglioVO).setLink_video_android(jsonObject_dettaglio.getString("link_video_android"));
			((DettaglioVideoVO) dettaglioVO).setDescrizione(jsonObject_dettaglio.getString("descrizione"));
			((DettaglioVideoVO) dettaglioVO).setConnection(jsonObject_dettaglio.optString("connection"));
		}else if(lancioVO.getContenuto().equals("diretta")){
			dettaglioVO = new DettaglioLancioDirettaVO();
			// Any error here, missing keys included, is caught and logged, so a partly filled
			// diretta detail is returned instead of an exception. getInt also accepts a numeric
			// string.
			try {
				((DettaglioLancioDirettaVO) dettaglioVO).setIddiretta(jsonObject_dettaglio.getInt("iddiretta"));
				((DettaglioLancioDirettaVO) dettaglioVO).setAttiva(jsonObject_dettaglio.getString("attiva"));
				((DettaglioLancioDirettaVO) dettaglioVO).setConnection(jsonObject_dettaglio.getString("connection"));
				((DettaglioLancioDirettaVO) dettaglioVO).setImmagine(jsonObject_dettaglio.getString("immagine"));
				
				if(jsonObject_dettaglio.has("cdn")){
					
					JSONArray jsonArrayCdn = jsonObject_dettaglio.getJSONArray("cdn");
					// Only entries whose protocol is "rtsp" are used, and a later one overwrites
					// an earlier one. If none matches, url_streaming stays unset.
					for(int i=0; i<jsonArrayCdn.length(); i++){
						JSONObject jsonObjectCdn = jsonArrayCdn.getJSONObject(i);
						String protocol = jsonObjectCdn.getString("protocol");
						if(protocol.equals("rtsp")){
							String url = jsonObjectCdn.getString("url");
							((DettaglioLancioDirettaVO) dettaglioVO).setUrl_streaming(url);
						}
					}
				}
				
			} catch (Throwable e) {
				Log.e("SportmediasetCommons", Mapping.class.getSimpleName()+" - "+e.getMessage(), e);
			}
			
		}else if(lancioVO.getContenuto().equals("web")){
			dettaglioVO = new DettaglioLinkLiberoVO();
			((DettaglioLinkLiberoVO) dettaglioVO).setLink_libero(jsonObject_dettaglio.getString("link_libero"));
		}else if(lancioVO.getContenuto().equals("sondaggio")){
			dettaglioVO = new DettaglioSondaggioVO();
			// As with diretta, failures are logged and the detail is returned with whatever fields
			// were set before the error.
			try {
				((DettaglioSondaggioVO) dettaglioVO).setDomanda(jsonObject_dettaglio.getString("domanda"));
				((DettaglioSondaggioVO) dettaglioVO).setTipo_risposta(jsonObject_dettaglio.getString("tipo_risposta"));
				if(jsonObject_dettaglio.has("numero_risposte")){
					((DettaglioSondaggioVO) dettaglioVO).setNumero_risposte(jsonObject_dettaglio.getString("numero_risposte"));
				}
				((DettaglioSondaggioVO) dettaglioVO).setAttivo(jsonObject_dettaglio.getString("attivo"));
				((DettaglioSondaggioVO) dettaglioVO).setData(jsonObject_dettaglio.getString("data"));
				((DettaglioSondaggioVO) dettaglioVO).setOra(jsonObject_dettaglio.getString("ora"));
				
				// "lista_risposte" is required. Each answer's "risposta" text is stored as both
				// risposta and valore_risposta, since getString above already required it.
				// "valore_risposta" goes into the id, and "foto" is optional.
				JSONArray lista_risposte = jsonObject_dettaglio.getJSONArray("lista_risposte");
				for(int i=0; i<lista_risposte.length(); i++){
					JSONObject jsonObjectRisposta = lista_risposte.getJSONObject(i);
					String risposta = jsonObjectRisposta.getString("risposta");
					
					SondaggioRispostaVO sondaggioRispostaVO = new SondaggioRispostaVO();
					sondaggioRispostaVO.setRisposta(risposta);
					if(jsonObjectRisposta.has("risposta")){
						String valore_risposta = jsonObjectRisposta.getString("risposta");
						sondaggioRispostaVO.setValore_risposta(valore_risposta);
					}
					if(jsonObjectRisposta.has("valore_risposta")){
						String id_risposta = jsonObjectRisposta.getString("valore_risposta");
						sondaggioRispostaVO.setId_risposta(id_risposta);
					}
					if(jsonObjectRisposta.has("foto")){
						String foto = jsonObjectRisposta.getString("foto");
						sondaggioRispostaVO.setFoto(foto);
					}
					
					((DettaglioSondaggioVO) dettaglioVO).getLista_risposte().add(sondaggioRispostaVO);
				}
				
			} catch (Throwable e) {
				Log.e("SportmediasetCommons", Mapping.class.getSimpleName()+" - "+e.getMessage(), e);
			}
			
		}
		
		// No branch above builds a detail for this contenuto (e.g. lancio-blog)
		if(dettaglioVO == null)
			return null;
		
		// Titolo
		if(jsonObject_dettaglio.has("titolo")){
			// These four optional fields are copied onto whichever subtype was built. For a
			// sondaggio, "data" was already read above and is set again here with the same value.
			dettaglioVO.setTitolo(jsonObject_dettaglio.getString("titolo"));
		}
		
		// Data
		if(jsonObject_dettaglio.has("data")){
			dettaglioVO.setData(jsonObject_dettaglio.getString("data"));
		}
		
		// Shorturl
		if(jsonObject_dettaglio.has("shorturl")){
			dettaglioVO.setShorturl(jsonObject_dettaglio.getString("shorturl"));
		}
		
		// Url_web
		if(jsonObject_dettaglio.has("url_web")){
			dettaglioVO.setUrl_web(jsonObject_dettaglio.getString("url_web"));
		}
		
		return dettaglioVO;
	}
	
	/**
	 * Requires a "menu" array. Each top-level entry is mapped at depth 0, and the output keeps the
	 * array order.
	 */
	public static List<MenuItemVO> mapMenu(JSONObject jsonObjectResponse) throws JSONException{
		List<MenuItemVO> listMenuItemVO = new ArrayList<MenuItemVO>();
		
		JSONArray jsonArray_menu = jsonObjectResponse.getJSONArray("menu");
		for(int iMenu=0; iMenu<jsonArray_menu.length(); iMenu++){
			MenuItemVO menuItemVO = mapMenuItem(jsonArray_menu.getJSONObject(iMenu), 0);
			listMenuItemVO.add(menuItemVO);
		}
		
		return listMenuItemVO;
	}
	
	/**
	 * Label, imglogo and type stay null when absent. Children get depth submenuDepth + 1. "index"
	 * is consulted only when "indexmenu" is missing. Example: indexmenu
	 * [{"label":"A"},{"label":"B","indexmenu":"x"}] gives two depth-1 children, the second with
	 * index "x".
	 */
	private static MenuItemVO mapMenuItem(JSONObject jsonObjectMenu, int submenuDepth ) throws JSONException{
		
		String label = null;
		if(jsonObjectMenu.has("label")){
			label = jsonObjectMenu.getString("label");
		}
		
		String imglogo = null;
		if(jsonObjectMenu.has("imglogo")){
			imglogo = jsonObjectMenu.getString("imglogo");
		}
		
		String type = null;
		if(jsonObjectMenu.has("type")){
			type = jsonObjectMenu.getString("type");
		}
		
		MenuItemVO menuItemVO = new MenuItemVO();
		menuItemVO.setLabel(label);
		menuItemVO.setImglogo(imglogo);
		menuItemVO.setSubmenuDepth(submenuDepth);
		menuItemVO.setType(type);
		
		if(jsonObjectMenu.has("indexmenu")){
			// The raw value is inspected because "indexmenu" holds either nested items or a plain
			// index string. Any other JSON type, such as an object or a number, sets neither.
			Object obj_indexmenu = jsonObjectMenu.get("indexmenu");
			if(obj_indexmenu instanceof JSONArray){
				JSONArray jsonArray_indexmenu = (JSONArray)obj_indexmenu; 
				for(int iIndexMenu=0; iIndexMenu<jsonArray_indexmenu.length(); iIndexMenu++){
					// Each array element must be an object or getJSONObject throws, which aborts
					// the whole menu mapping.
					JSONObject jsonObjectIndexMenu = jsonArray_indexmenu.getJSONObject(iIndexMenu);
					MenuItemVO sub_menuItemVO = mapMenuItem(jsonObjectIndexMenu, submenuDepth+1);
					menuItemVO.getListSubMenu().add(sub_menuItemVO);
				}
			}else if(obj_indexmenu instanceof String){
				String str_indexmenu = (String)obj_indexmenu;
				menuItemVO.setIndex(str_indexmenu);
			}
		}else if(jsonObjectMenu.has("index")){
			String index = jsonObjectMenu.getString("index");
			menuItemVO.setIndex(index);
		}
		
		return menuItemVO;
	}
	
}
