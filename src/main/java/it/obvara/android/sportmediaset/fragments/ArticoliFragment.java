/*
 * Downloads a section's JSON list of items, caches those whose detail is an article, gallery or
 * video, and renders the full list into the page WebView as one main item plus left and right
 * columns. onCreateView restores the menu item, sets homeActivity and starts download(), which
 * registers this fragment with the DownloadManager singleton. The started callback shows progress.
 * Completion with bytes, a successful parse, a parse failure or an error each end in
 * checkNumDownload, which unregisters, dismisses progress and calls showData. refreshFragment
 * blanks the WebView and downloads again. homeActivity must be set before callbacks or onResume
 * use it.
 */
package it.obvara.android.sportmediaset.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import it.obvara.android.sportmediaset.RTIAnalyticsBuilder;
import it.obvara.android.sportmediaset.SportmediasetApp;
import it.obvara.android.sportmediaset.SportmediasetConstants;
import it.obvara.android.sportmediaset.activities.HomeActivity;
import it.obvara.android.sportmediaset.model.DettaglioArticoloVO;
import it.obvara.android.sportmediaset.model.DettaglioFotogalleryVO;
import it.obvara.android.sportmediaset.model.DettaglioVideoVO;
import it.obvara.android.sportmediaset.model.LancioVO;
import it.obvara.android.sportmediaset.model.MenuItemVO;
import it.obvara.android.sportmediaset.model.TypeEnum;
import it.obvara.android.sportmediaset.utils.Cache;
import it.obvara.android.sportmediasethd.R;
import it.obvara.commons.net.DownloadManager;
import it.obvara.commons.net.DownloadManagerListener;
import it.obvara.commons.net.DownloadManagerStatusEnum;
import it.obvara.commons.net.responsehandlers.JsonObjectResponseHandler;
import it.mediaset.archetype.rtianalytics.RTIAnalytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Lint's ValidFragment check is silenced for the argument constructor. That constructor also
 * copies its value into the arguments so a re-created instance can recover it.
 */
@SuppressLint("ValidFragment")
public class ArticoliFragment extends LancioBaseFragment implements DownloadManagerListener, RefreshableFragment {

	private View _rootView = null;

	private static final String DLTAG_ARTICOLI = "articoli";

	private MenuItemVO menuItemVO = null;
	/**
	 * Full mapped list from the last response. It is null from download() until mapping succeeds,
	 * which makes checkNumDownload render empty lists.
	 */
	private List<LancioVO> listLancioElenco = null;

	public ArticoliFragment() {
	}

	/**
	 * keepArgument puts menuItemVO in the arguments, where onCreateView finds it after re-creation
	 * through the no-argument constructor.
	 */
	public ArticoliFragment(MenuItemVO menuItemVO) {
		this.menuItemVO = menuItemVO;
		keepArgument(this, "menuItemVO", menuItemVO);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// After re-creation the field is null, so the value comes from the arguments saved by the
		// other constructor.
		if (menuItemVO == null)
			menuItemVO = (MenuItemVO) getArguments().getSerializable("menuItemVO");
		Log.i("Sportmediaset HD", getClass().getSimpleName() + " - onCreateView - menuItemVO.getLabel(): " + this.menuItemVO.getLabel());

		_rootView = inflater.inflate(R.layout.home_fragment, container, false);

		this.homeActivity = (HomeActivity) getActivity();
		this.homeActivity.setMenuItemVO(menuItemVO);

		download();

		// impostazione header look & feel
		this.homeActivity.setActionBarHome();

		// notify analytics
		new RTIAnalyticsBuilder().setSezione(menuItemVO.getLabel()).setTipologia("home-sezione").setRefresh(RTIAnalytics.Refresh.norefresh).create().screen();
		SportmediasetApp.getInstance().shinyStatCurrentView = menuItemVO.getLabel();

		return _rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		this.homeActivity.showAdv("notizie", this.menuItemVO.getLabel());
	}

	@Override
	public void onDestroy() {
		Log.i("Sportmediaset HD", getClass().getSimpleName() + " - onDestroy - menuItemVO.getLabel(): " + this.menuItemVO.getLabel());
		DownloadManager.getInstance().removeDownloadListener(this);
		super.onDestroy();
	}

	public void download() {

		// Cleared first so that a failed or byte-only completion renders empty columns instead of
		// the previous items.
		this.listLancioElenco = null;

		DownloadManager.getInstance().setDownloadListener(this);
		// The tag DLTAG_ARTICOLI identifies this request in every callback. The handler decodes
		// the body as UTF-8 JSON into a JSONObject.
		DownloadManager.getInstance().download(this.menuItemVO.getIndex(), DLTAG_ARTICOLI, new JsonObjectResponseHandler("UTF-8"));

	}

	@Override
	public void onDownloadStarted(final Object tag) {

		// UI changes go through runOnUiThread because these callbacks are not assumed to run on
		// the UI thread.
		if (tag.equals(DLTAG_ARTICOLI)) {
			this.homeActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ArticoliFragment.this.homeActivity.showProgress(false);
				}
			});
		}

	}

	@Override
	public void onDownloadFinished(final byte[] response, DownloadManagerStatusEnum status, Object tag) {
		// A byte-array completion carries no parsed list. It only closes the cycle, rendering
		// whatever listLancioElenco holds, which is null after download().
		if (tag.equals(DLTAG_ARTICOLI)) {
			checkNumDownload();
		}
	}

	@Override
	public void onDownloadFinished(final Object response, DownloadManagerStatusEnum status, Object tag) {
		Log.i("Sportmediaset HD", getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);

		if ((status == DownloadManagerStatusEnum.ConnectionSuccess)) {

			if (tag.equals(DLTAG_ARTICOLI)) {

				try {

					JSONObject jsonObjectResponse = (JSONObject) response;

					// faccio il mapping dell'elenco
					this.listLancioElenco = mappingListLanci(jsonObjectResponse, true);

					// tengo solo i lanci con un dettaglio gestito
					List<LancioVO> listLancioConDettaglioGestito = new ArrayList<LancioVO>();
					Iterator<LancioVO> iterLancio = this.listLancioElenco.iterator();
					while (iterLancio.hasNext()) {

						LancioVO lancioVO = (LancioVO) iterLancio.next();

						if (lancioVO.getDettaglioVO() == null) {
							Log.i("Sportmediaset HD", getClass().getSimpleName() + " dettaglioVO null");
							continue;
						}

						if (lancioVO.getDettaglioVO() instanceof DettaglioArticoloVO || lancioVO.getDettaglioVO() instanceof DettaglioFotogalleryVO || lancioVO.getDettaglioVO() instanceof DettaglioVideoVO) {
							listLancioConDettaglioGestito.add(lancioVO);
						}
					}

					// salvo la lista in cache
					Cache.getInstance().addObject("listLancioElenco", listLancioConDettaglioGestito);

					// verifica dettato sulle condizioni per showData
					checkNumDownload();

				}
				catch (Exception e) {
					Log.e("Sportmediaset HD", e.getMessage(), e);
					// A failure while parsing still ends the cycle, so progress is dismissed and
					// the page renders whatever listLancioElenco holds.
					checkNumDownload();
				}
			}
		}

	}

	@Override
	public void onDownloadError(DownloadManagerStatusEnum status, Object tag) {
		Log.i("Sportmediaset HD", getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);

		if (tag.equals(DLTAG_ARTICOLI)) {

			this.homeActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Shows the no-connection dialog on the UI thread, then still closes the cycle
					// with an empty layout.
					SportmediasetApp.getInstance().noInternetDialog(ArticoliFragment.this.homeActivity, null);
				}
			});

			// verifica dettato sulle condizioni per showData
			checkNumDownload();
		}
	}

	/**
	 * Sorts items by block position. The first central item becomes News_principale, later central
	 * items join the left column, and other positions are dropped. For example, positions
	 * [centrale, sinistra, centrale, destra] give main = item 1, left = items 2 and 3, and right =
	 * item 4.
	 */
	private void checkNumDownload() {

		try {

			// remove listener
			DownloadManager.getInstance().removeDownloadListener(this);

			this.homeActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ArticoliFragment.this.homeActivity.dismissProgress();
				}
			});

			List<LancioVO> listLancioPrincipale = new ArrayList<LancioVO>();
			List<LancioVO> listLancioColumnLeft = new ArrayList<LancioVO>();
			List<LancioVO> listLancioColumnRight = new ArrayList<LancioVO>();

			boolean news_principale_centrale_exists = false;

			// When the list is null all three lists stay empty and showData is still called.
			if (this.listLancioElenco != null) {

				for (int i=0; i<this.listLancioElenco.size(); i++) {

					LancioVO lancioVO = (LancioVO) this.listLancioElenco.get(i);

					if (lancioVO.getBloccoVO().getPos().equals(SportmediasetConstants.BLOCCO_POS_CENTRALE)) {
						if (news_principale_centrale_exists == false) {
							lancioVO.setType(TypeEnum.News_principale);
							listLancioPrincipale.add(lancioVO);
							news_principale_centrale_exists = true;
						}
						else {
							listLancioColumnLeft.add(lancioVO);
						}
					}
					else if (lancioVO.getBloccoVO().getPos().equals(SportmediasetConstants.BLOCCO_POS_SINISTRA)) {
						listLancioColumnLeft.add(lancioVO);
					}
					else if (lancioVO.getBloccoVO().getPos().equals(SportmediasetConstants.BLOCCO_POS_DESTRA)) {
						listLancioColumnRight.add(lancioVO);
					}
				}
			}

			WebView webView = (WebView) this._rootView.findViewById(R.id.home_webview);

			// The flag tells showData whether listLancioPrincipale holds the main item.
			showData(this.menuItemVO, webView, news_principale_centrale_exists, listLancioPrincipale, listLancioColumnLeft, listLancioColumnRight);

		}
		catch (Exception e) {
			// Any failure while sorting or rendering is only logged. Progress was already
			// dismissed above, and showData is skipped.
			Log.e("Sportmediaset HD", e.getMessage(), e);
		}
	}

	@Override
	public void refreshFragment() {

		WebView webView = (WebView) _rootView.findViewById(R.id.home_webview);
		// The WebView is blanked before the new download so the old page is not shown while
		// loading. _rootView is set only in onCreateView.
		webView.loadUrl("about:blank");

		download();
	}

}
