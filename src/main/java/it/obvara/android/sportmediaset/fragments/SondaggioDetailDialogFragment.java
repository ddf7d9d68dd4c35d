/*
 * Shows a poll's question with one button per answer, unless the time stored for this poll falls
 * on today's date; in that case it shows an already-voted message and then opens the results
 * dialog instead. Tapping an answer builds a vote URL from configuration and starts a download
 * through the shared DownloadManager, with this fragment as the listener. The listener callbacks
 * show and hide the activity's progress indicator. On a successful vote they save the vote time
 * under the poll id, copy each answer's percentage and vote from the response XML into the poll's
 * answer objects, and open SondaggioRisultatiDialogFragment.
 */
package it.obvara.android.sportmediaset.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.handlerexploit.prime.widgets.RemoteImageView;

import it.obvara.android.sportmediaset.AdvHandler;
import it.obvara.android.sportmediaset.SportmediasetApp;
import it.obvara.android.sportmediaset.activities.HomeActivity;
import it.obvara.android.sportmediaset.dialogs.MessageDialogFragment;
import it.obvara.android.sportmediaset.dialogs.MessageDialogFragment.MessageDialogButtons;
import it.obvara.android.sportmediaset.dialogs.MessageDialogFragment.MessageDialogListener;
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
import java.util.Calendar;
import java.util.Iterator;

import org.w3c.dom.Document;

public class SondaggioDetailDialogFragment extends SherlockDialogFragment implements DownloadManagerListener {
	
	/**
	 * Tag passed to download and checked in every callback, so only events for the vote request
	 * are acted on here.
	 */
	private static final String DLTAG_VOTA = "vota";

	/**
	 * Preferences file that maps each poll id to the time in milliseconds of its last successful
	 * vote; written in onDownloadFinished, read in onCreateView.
	 */
	public static final String PREF_SONDAGGI = "SondaggiPreferences";
	
	private LancioVO lancioVO = null;
	
	private DettaglioSondaggioVO dettaglioSondaggioVO = null;

	/**
	 * Assigned in onCreateView from getActivity(); the download callbacks use it for the progress
	 * indicator, preferences and fragment manager, so they depend on onCreateView having run
	 * first.
	 */
	private HomeActivity homeActivity = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View dialog = inflater.inflate(R.layout.sondaggio_detail_dialog_fragment, container);
		setStyle(STYLE_NO_TITLE, 0);
		this.homeActivity = (HomeActivity)getActivity();
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.lancioVO = (LancioVO)getArguments().getSerializable("lancioVO");
		// The lancioVO detail must be a DettaglioSondaggioVO; any other type throws
		// ClassCastException here.
		dettaglioSondaggioVO = (DettaglioSondaggioVO)lancioVO.getDettaglioVO();
		
		// Recupero dalle preferences l'ora dell'ultimo voto nel sondaggio cliccato.
		SharedPreferences prefs = homeActivity.getSharedPreferences(PREF_SONDAGGI, Activity.MODE_PRIVATE);
		// Yields -1 when this poll has no saved vote time.
		long millis_dal_ultimo_sondaggio = prefs.getLong(lancioVO.getId(), -1);
		
		Calendar calendarOre = Calendar.getInstance();
		Calendar calendarUltimoSondaggioOre = Calendar.getInstance();
		// A missing entry (-1) falls just before the epoch, so its year never matches the current
		// year and the check below lets the user vote.
		calendarUltimoSondaggioOre.setTimeInMillis(millis_dal_ultimo_sondaggio);

		// Compares calendar day and year in the device's default time zone, so a vote made late in
		// the evening allows another vote right after local midnight, not 24 hours later.
		if (calendarOre.get(Calendar.DAY_OF_YEAR) == calendarUltimoSondaggioOre.get(Calendar.DAY_OF_YEAR)
				&& calendarOre.get(Calendar.YEAR) == calendarUltimoSondaggioOre.get(Calendar.YEAR)) { // Se in quel sondaggio ho gia' votato oggi.
			
			MessageDialogListener messageDialogListener = new MessageDialogListener()  {
				
				@Override
				public void onPositiveButtonClick() {
				}
				
				@Override
				public void onNegativeButtonClick() {
				}
				
				@Override
				public void onDismiss(boolean doNotShowAgain) {
					// When the message closes, results open with reload set so they are fetched
					// again, and this content-less dialog is dismissed.
					FragmentManager fragmentManager = homeActivity.getSupportFragmentManager();
					Bundle bundle = new Bundle();
					bundle.putSerializable("lancioVO", lancioVO);
					bundle.putSerializable("reload", true);
					SondaggioRisultatiDialogFragment sondaggioRisultatiDialogFragment = new SondaggioRisultatiDialogFragment();
					sondaggioRisultatiDialogFragment.setArguments(bundle);
					sondaggioRisultatiDialogFragment.show(fragmentManager, "sondaggioDetailDialogFragment");
					SondaggioDetailDialogFragment.this.dismiss();
				}
			};
			
			FragmentManager fm = homeActivity.getSupportFragmentManager();
			MessageDialogFragment messageDialogFragment = new MessageDialogFragment("Sportmediaset", "Spiacenti, hai gia' votato! \nTorna domani per esprimere nuovamente la tua opinione. \nGrazie.", MessageDialogButtons.Ok, messageDialogListener);
			messageDialogFragment.show(fm, "fragment_app_test");
			// Returning null gives this dialog no content view; it stays open until the message
			// listener's onDismiss dismisses it.
			dialog = null;
			
		} else {
			RemoteImageView remoteImageView_sondaggio_immagine = (RemoteImageView)dialog.findViewById(R.id.sondaggio_immagine);
			// A null or blank image URL hides the image view entirely instead of leaving an empty
			// box.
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
			ArrayList<SondaggioRispostaVO> lista_risposte = dettaglioSondaggioVO.getLista_risposte();
			Iterator<SondaggioRispostaVO> iterRisposte = lista_risposte.iterator();
			while (iterRisposte.hasNext()) {
				// Declared final so each button's listener captures its own answer and votes with
				// that answer's id.
				final SondaggioRispostaVO sondaggioRispostaVO = iterRisposte.next();
				View view_sondaggio_risposta_item = inflater.inflate(R.layout.sondaggio_risposta_item, null);
				
				Button sondaggio_risposta = (Button)view_sondaggio_risposta_item.findViewById(R.id.sondaggio_risposta);
				sondaggio_risposta.setText(sondaggioRispostaVO.getRisposta());
				sondaggio_risposta.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						vota(sondaggioRispostaVO.getId_risposta());
					}
				});

				// Answer buttons are added in the order of lista_risposte.
				sondaggio_layout.addView(view_sondaggio_risposta_item);
			}
			
			View sondaggio_button_risultati_item = inflater.inflate(R.layout.sondaggio_button_risultati_item, null);
			
			Button sondaggio_button_risultati = (Button)sondaggio_button_risultati_item.findViewById(R.id.sondaggio_button_risultati);
			// Lets the user see the results without voting; reload makes the results dialog
			// download current figures.
			sondaggio_button_risultati.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					SondaggioDetailDialogFragment.this.dismiss();
					FragmentManager fragmentManager = homeActivity.getSupportFragmentManager();
					Bundle bundle = new Bundle();
					bundle.putSerializable("lancioVO", lancioVO);
					bundle.putSerializable("reload", true);
					SondaggioRisultatiDialogFragment sondaggioRisultatiDialogFragment = new SondaggioRisultatiDialogFragment();
					sondaggioRisultatiDialogFragment.setArguments(bundle);
					sondaggioRisultatiDialogFragment.show(fragmentManager, "sondaggioDetailDialogFragment");
				}
			});

			sondaggio_layout.addView(sondaggio_button_risultati_item);
			
		}
		
		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the banner for the "sondaggio" section is requested again each
		// time the dialog returns to the foreground.
		AdvHandler.getInstance().showAdvBySection(homeActivity, "sondaggio", R.id.ad);
	}
	
	private void vota(String id_risposta) {
		// The listener is registered on each tap and removed only in onDownloadFinished or
		// onDownloadError for the vote tag.
		DownloadManager.getInstance().setDownloadListener(this);
		SportmediasetApp sportmediasetApp = SportmediasetApp.getInstance();
		String poll_vote_url_format = sportmediasetApp.getConfiguration().getString("poll_vote_url_format");
		// String.replace substitutes every occurrence of each placeholder, first the poll id, then
		// the chosen answer id.
		poll_vote_url_format = poll_vote_url_format.replace("${ID_SONDAGGIO}", lancioVO.getId());
		poll_vote_url_format = poll_vote_url_format.replace("${ID_RISPOSTA}", id_risposta);
		Log.i("Sportmediaset HD", getClass().getSimpleName() + " - poll_vote_url_format: " + poll_vote_url_format);
		DownloadManager.getInstance().download(poll_vote_url_format, DLTAG_VOTA, new StringResponseHandler());
	}

	@Override
	public void onDownloadStarted(Object tag) {
		if (tag.equals(DLTAG_VOTA)) {
			// The progress indicator is a UI change, so it is posted to the activity's UI thread.
			homeActivity.runOnUiThread(new Runnable() {
				public void run() {
					homeActivity.showProgress(false);
				}
			});
		}
	}

	@Override
	public void onDownloadFinished(byte[] response, DownloadManagerStatusEnum status, Object tag) {
		if (tag.equals(DLTAG_VOTA)) {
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
		// Responses with any other status or tag are only logged.
		if (status == DownloadManagerStatusEnum.ConnectionSuccess && tag.equals(DLTAG_VOTA)) {
			try {
				// Removed before parsing, so the listener is gone even if the parsing below
				// throws.
				DownloadManager.getInstance().removeDownloadListener(this);
				SharedPreferences prefs = homeActivity.getSharedPreferences(PREF_SONDAGGI, Activity.MODE_PRIVATE);
				Editor editor = prefs.edit();
				// Saving the time only on success is what lets onCreateView refuse a second vote
				// on the same calendar day; a failed request leaves the user free to vote again.
				editor.putLong(lancioVO.getId(), Calendar.getInstance().getTimeInMillis());
				editor.commit();

				homeActivity.runOnUiThread(new Runnable() {
					public void run() {
						homeActivity.dismissProgress();
					}
				});

				String strXml = (String)response;
				
				Document document = XmlTools.parse(new StringReader(strXml));
				// XPath count gives the number of answer elements, for example "3" for a poll with
				// three answers.
				String value = XmlTools.getProperty(document, "count(/poll/answers/answer)");
				if (value != null) {
					int maxIndex = Integer.parseInt(value);
					// XPath positions start at 1, so a count of 3 queries answer[1], answer[2] and
					// answer[3].
					for (int j = 1; j <= maxIndex; j++) {
						String id_risposta = XmlTools.getProperty(document, "/poll/answers/answer[" + j + "]/@id");
						String percentage = XmlTools.getProperty(document, "/poll/answers/answer[" + j + "]/@percentage");
						String vote = XmlTools.getProperty(document, "/poll/answers/answer[" + j + "]/@vote");
						Log.i("Sportmediaset HD", getClass().getSimpleName() + " - id_risposta: " + id_risposta + " - percentage: " + percentage);
						ArrayList<SondaggioRispostaVO> lista_risposte = dettaglioSondaggioVO.getLista_risposte();
						Iterator<SondaggioRispostaVO> iterRisposte = lista_risposte.iterator();
						while (iterRisposte.hasNext()) {
							SondaggioRispostaVO sondaggioRispostaVO = iterRisposte.next();
							// Matches the response entry to the local answer with the same id; an
							// id that matches no local answer changes nothing, and answers absent
							// from the response keep their previous figures.
							if (sondaggioRispostaVO.getId_risposta().equals(id_risposta)) {
								// A non-numeric percentage throws NumberFormatException, which the
								// catch below logs; the results dialog is then not shown, though
								// the vote time has already been saved.
								sondaggioRispostaVO.setPercentage(Integer.parseInt(percentage));
								sondaggioRispostaVO.setVote(vote);
								break;
							}
						}
					}
					FragmentManager fragmentManager = homeActivity.getSupportFragmentManager();
					Bundle bundle = new Bundle();
					
					// No reload flag is set, so the results dialog draws the percentages just
					// copied into lancioVO instead of downloading them.
					bundle.putSerializable("lancioVO", lancioVO);
					SondaggioRisultatiDialogFragment sondaggioRisultatiDialogFragment = new SondaggioRisultatiDialogFragment();
					sondaggioRisultatiDialogFragment.setArguments(bundle);
					sondaggioRisultatiDialogFragment.show(fragmentManager, "sondaggioDetailDialogFragment");
					SondaggioDetailDialogFragment.this.dismiss();
				}

			} catch (Exception e) {
				// Parsing failures are only logged; this dialog stays open with its answer
				// buttons.
				Log.e("Sportmediaset HD", e.getMessage(), e);
			}
		}
	}

	@Override
	public void onDownloadError(DownloadManagerStatusEnum status, Object tag) {
		Log.i("Sportmediaset HD", getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);
		if (tag.equals(DLTAG_VOTA)) {
			// On error the vote time is not saved and this dialog stays open, so another answer
			// can be tapped, which registers the listener again.
			DownloadManager.getInstance().removeDownloadListener(this);
			homeActivity.runOnUiThread(new Runnable() {
				public void run() {
					homeActivity.dismissProgress();
				}
			});
		}
	}

}
