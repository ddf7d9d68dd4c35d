/*
 * Shows a poll's answers in a dialog, each with its text, its percentage and a bar from 0 to 100.
 * When the "reload" argument is true, it first downloads the poll's current results through the
 * shared DownloadManager, copies each answer's percentage and vote from the response XML into the
 * poll's answer objects, and then draws the rows on the UI thread. Otherwise it draws the figures
 * that the lancioVO argument already holds. The host HomeActivity's progress indicator is shown
 * and hidden around the download, and the listener is removed on success, on error, or when the
 * view is destroyed.
 */
package it.obvara.android.sportmediaset.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.handlerexploit.prime.widgets.RemoteImageView;

import it.obvara.android.sportmediaset.AdvHandler;
import it.obvara.android.sportmediaset.SportmediasetApp;
import it.obvara.android.sportmediaset.activities.HomeActivity;
import it.obvara.android.sportmediaset.model.DettaglioSondaggioVO;
import it.obvara.android.sportmediaset.model.LancioVO;
import it.obvara.android.sportmediaset.model.SondaggioRispostaVO;
import it.obvara.android.sportmediaset.utils.XmlTools;
import it.obvara.android.sportmediasethd.R;
import it.obvara.commons.net.DownloadManager;
import it.obvara.commons.net.DownloadManagerListener;
import it.obvara.commons.net.DownloadManagerStatusEnum;
import it.obvara.commons.net.responsehandlers.StringResponseHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;

public class SondaggioRisultatiDialogFragment extends SherlockDialogFragment implements DownloadManagerListener {
	
	/**
	 * Tag given to download and checked in each callback, so only this fragment's results request
	 * is handled.
	 */
	private static final String DLTAG_RISULTATI = "sondaggio_risultati";

	private LancioVO lancioVO = null;
	
	private DettaglioSondaggioVO dettaglioSondaggioVO = null;
	
	private HomeActivity homeActivity = null;
	
	/**
	 * Kept from onCreateView because showRisultati can run later, after the download completes; it
	 * must be set before that call.
	 */
	private View dialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		dialog = inflater.inflate(R.layout.sondaggio_risultati_dialog_fragment, container);
		setStyle(STYLE_NO_TITLE, 0);
		this.homeActivity = (HomeActivity)getActivity();
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.lancioVO = (LancioVO)getArguments().getSerializable("lancioVO");
		dettaglioSondaggioVO = (DettaglioSondaggioVO)lancioVO.getDettaglioVO();
		// getBoolean yields false when the key is absent, so callers that omit "reload" take the
		// no-download path.
		boolean reload = getArguments().getBoolean("reload");
		if (reload) {
			// Registered only when a download is started; onDownloadFinished, onDownloadError and
			// onDestroyView remove it.
			DownloadManager.getInstance().setDownloadListener(this);
			SportmediasetApp sportmediasetApp = SportmediasetApp.getInstance();
			String poll_list_url_format = sportmediasetApp.getConfiguration().getString("poll_list_url_format");
			// Every occurrence of the poll placeholder is replaced with this poll's id.
			poll_list_url_format = poll_list_url_format.replace("${ID_SONDAGGIO}", lancioVO.getId());
			Log.i("Sportmediaset HD", getClass().getSimpleName() + " - poll_list_url_format: " + poll_list_url_format);
			DownloadManager.getInstance().download(poll_list_url_format, DLTAG_RISULTATI, new StringResponseHandler());
		} else {
			// Without reload the rows are drawn at once from the figures lancioVO already carries,
			// for example those just written by the vote response.
			showRisultati();
		}

		return dialog;
	}

	/** A dialog closed before its results arrive stops listening for them. */
	@Override
	public void onDestroyView() {
		DownloadManager.getInstance().removeDownloadListener(this);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		AdvHandler.getInstance().showAdvBySection(homeActivity, "sondaggio", R.id.ad);
	}
	
	private void showRisultati() {
		RemoteImageView remoteImageView_sondaggio_immagine = (RemoteImageView)dialog.findViewById(R.id.sondaggio_immagine);
		if (lancioVO.getImmagine_big() == null || lancioVO.getImmagine_big().trim().equals("")) {
			remoteImageView_sondaggio_immagine.setVisibility(View.GONE);
		} else {
			remoteImageView_sondaggio_immagine.setImageURL(lancioVO.getImmagine_big());
		}
		
		LinearLayout sondaggio_layout = (LinearLayout)dialog.findViewById(R.id.sondaggio_layout);
		TextView sondaggio_data = (TextView)dialog.findViewById(R.id.sondaggio_data);
		TextView sondaggio_titolo = (TextView)dialog.findViewById(R.id.sondaggio_titolo);
		sondaggio_data.setText(dettaglioSondaggioVO.getData());
		sondaggio_titolo.setText(dettaglioSondaggioVO.getDomanda());
		// The inflater comes from the activity, so this method does not need onCreateView's
		// inflater when it runs later from a posted Runnable.
		LayoutInflater layoutInflater = (LayoutInflater)homeActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ArrayList<SondaggioRispostaVO> lista_risposte = dettaglioSondaggioVO.getLista_risposte();
		Iterator<SondaggioRispostaVO> iterRisposte = lista_risposte.iterator();
		while (iterRisposte.hasNext()) {
			SondaggioRispostaVO sondaggioRispostaVO = iterRisposte.next();
			View sondaggio_risultati_item = layoutInflater.inflate(R.layout.sondaggio_risultati_item, null);
			
			TextView sondaggio_risultati_risposta = (TextView)sondaggio_risultati_item.findViewById(R.id.sondaggio_risultati_risposta);
			TextView sondaggio_risultati_percentage = (TextView)sondaggio_risultati_item.findViewById(R.id.sondaggio_risultati_percentage);
			ProgressBar sondaggio_risultati_progress = (ProgressBar)sondaggio_risultati_item.findViewById(R.id.sondaggio_risultati_progress);
			
			sondaggio_risultati_risposta.setText(sondaggioRispostaVO.getRisposta());
			// A percentage of 42 displays as "42%" and fills the bar to 42 of 100.
			sondaggio_risultati_percentage.setText(sondaggioRispostaVO.getPercentage() + "%");
			// The bar's maximum is 100, so the percentage can be used directly as its progress.
			sondaggio_risultati_progress.setMax(100);
			sondaggio_risultati_progress.setProgress(sondaggioRispostaVO.getPercentage());
			
			// Each call appends one row per answer to the rows already in sondaggio_layout.
			sondaggio_layout.addView(sondaggio_risultati_item);
		}
	}

	@Override
	public void onDownloadStarted(Object tag) {
		if (tag.equals(DLTAG_RISULTATI)) {
			homeActivity.runOnUiThread(new Runnable() {
				public void run() {
					homeActivity.showProgress(false);
				}
			});
		}
	}

	@Override
	public void onDownloadFinished(byte[] response, DownloadManagerStatusEnum status, Object tag) {
		if (tag.equals(DLTAG_RISULTATI)) {
			homeActivity.runOnUiThread(new Runnable() {
				public void run() {
					homeActivity.dismissProgress();
				}
			});
		}
		
	}

	@Override
	public void onDownloadFinished(Object response, DownloadManagerStatusEnum status, Object tag) {
		Log.i("Sportmediaset HD", getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);
		// Any other status or tag is only logged; the rows are not drawn.
		if (status == DownloadManagerStatusEnum.ConnectionSuccess && tag.equals(DLTAG_RISULTATI)) {
			try {
				// Removed before parsing, so the listener is gone even if parsing throws.
				DownloadManager.getInstance().removeDownloadListener(this);
				homeActivity.runOnUiThread(new Runnable() {
					public void run() {
						homeActivity.dismissProgress();
					}
				});

				String strXml = (String)response;
				
				Document document = XmlTools.parse(new StringReader(strXml));
				String value = XmlTools.getProperty(document, "count(/poll/answers/answer)");
				if (value != null) {
					int maxIndex = Integer.parseInt(value);
					// XPath positions are 1-based, so a count of 4 reads answer[1] through
					// answer[4].
					for (int j = 1; j <= maxIndex; j++) {
						String id_risposta = XmlTools.getProperty(document, "/poll/answers/answer[" + j + "]/@id");
						String percentage = XmlTools.getProperty(document, "/poll/answers/answer[" + j + "]/@percentage");
						String vote = XmlTools.getProperty(document, "/poll/answers/answer[" + j + "]/@vote");
						Log.i("Sportmediaset HD", getClass().getSimpleName() + " - id_risposta: " + id_risposta + " - percentage: " + percentage);
						ArrayList<SondaggioRispostaVO> lista_risposte = dettaglioSondaggioVO.getLista_risposte();
						Iterator<SondaggioRispostaVO> iterRisposte = lista_risposte.iterator();
						while (iterRisposte.hasNext()) {
							SondaggioRispostaVO sondaggioRispostaVO = iterRisposte.next();
							// The first local answer with the same id is updated; ids with no
							// local match are skipped, and answers absent from the response keep
							// their previous values.
							if (sondaggioRispostaVO.getId_risposta().equals(id_risposta)) {
								// A non-numeric percentage throws here; the catch logs it, so no
								// rows are drawn and the dialog shows only its static content.
								sondaggioRispostaVO.setPercentage(Integer.parseInt(percentage));
								sondaggioRispostaVO.setVote(vote);
								break;
							}
						}
					}
					
					// Posted to the UI thread because showRisultati inflates and adds views.
					homeActivity.runOnUiThread(new Runnable() {
						public void run() {
							showRisultati();
						}
					});
					
				}
			} catch (Exception e) {
				Log.e("Sportmediaset HD", e.getMessage(), e);
			}
			
		}
	}

	@Override
	public void onDownloadError(DownloadManagerStatusEnum status, Object tag) {
		Log.i("Sportmediaset HD", getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);
		if (tag.equals(DLTAG_RISULTATI)) {
			// On error nothing is drawn; the dialog keeps only the content of its inflated layout.
			DownloadManager.getInstance().removeDownloadListener(this);
			homeActivity.runOnUiThread(new Runnable() {
				public void run() {
					homeActivity.dismissProgress();
				}
			});
		}
	}

}
