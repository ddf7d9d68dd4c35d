/*
 * Base for the app's fragments. It keeps the app-wide configuration across re-creation and offers
 * action-bar and share-intent helpers. onSaveInstanceState stores the app singleton's
 * configuration under "configuration", and onCreate puts it back into the singleton before
 * super.onCreate. keepArgument lets subclasses with argument constructors survive re-creation.
 * getDefaultShareIntent builds a plain-text send intent; for article details it also sends an
 * analytics screen and stores the shared link in the app singleton.
 */
package it.obvara.android.sportmediaset.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;

import it.obvara.android.sportmediaset.RTIAnalyticsBuilder;
import it.obvara.android.sportmediaset.SportmediasetApp;
import it.obvara.android.sportmediaset.activities.HomeActivity;
import it.obvara.android.sportmediaset.model.DettaglioArticoloConFotoVO;
import it.obvara.android.sportmediaset.model.DettaglioArticoloConVideoVO;
import it.obvara.android.sportmediaset.model.DettaglioArticoloVO;
import it.obvara.android.sportmediaset.model.DettaglioFotogalleryVO;
import it.obvara.android.sportmediaset.model.DettaglioVO;
import it.obvara.android.sportmediaset.model.DettaglioVideoVO;
import it.obvara.android.sportmediaset.utils.StringTools;
import it.obvara.android.sportmediasethd.R;
import it.obvara.commons.configuration.ConfigurationHelper;
import it.mediaset.archetype.rtianalytics.RTIAnalytics;

import java.io.Serializable;

public class BaseFragment extends SherlockFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Retrieve configuration from saved instance state
		if (savedInstanceState != null && savedInstanceState.containsKey("configuration")) {
			ConfigurationHelper conf = savedInstanceState.getParcelable("configuration");
			SportmediasetApp.getInstance().setConfiguration(conf);
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * Keeps a constructor's value in the fragment's arguments: the fragment manager hands them to
	 * the fragment it rebuilds through the no-argument constructor.
	 */
	public static void keepArgument(Fragment fragment, String key, Serializable value) {
		// A new Bundle is created only when none exists, so repeated calls add keys to the same
		// arguments. The fragment library rejects setArguments once the fragment's state is saved,
		// which is why subclasses call this from their constructors.
		if (fragment.getArguments() == null)
			fragment.setArguments(new Bundle());
		fragment.getArguments().putSerializable(key, value);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Save configuration to instance state
		outState.putParcelable("configuration", SportmediasetApp.getInstance().getConfiguration());
		super.onSaveInstanceState(outState);
	}

	/**
	 * The custom view must be set before the lookups below, since the menu button and title are
	 * found in the activity's view tree. The menu button toggles homeActivity.
	 */
	protected void setActionBarSection(final HomeActivity homeActivity, String section) {
		homeActivity.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		homeActivity.getSupportActionBar().setCustomView(R.layout.action_bar_mia_squadra);

		ImageView imageButton = (ImageView) homeActivity.findViewById(R.id.action_bar_button_menu);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				homeActivity.toggle();
			}
		});

		TextView textView_action_bar_title = (TextView) homeActivity.findViewById(R.id.action_bar_title);
		textView_action_bar_title.setText(section);
	}

	/**
	 * Always returns an ACTION_SEND intent. For a null or unhandled detail, or if any step throws,
	 * it carries no type or extras. The text is the prefixed title, description, link and
	 * share_subfix, separated by " \n", with a blank line before the suffix. Articles link
	 * getUrl_web, while galleries and videos link getShorturl.
	 */
	protected Intent getDefaultShareIntent(DettaglioVO dettaglioVO) {

		// Never reassigned, so the analytics subsection is miasquadra when it is set and null
		// otherwise.
		String sottosezione = null;

		Intent intent = new Intent(Intent.ACTION_SEND);
		try {

			if (dettaglioVO != null) {
				if (dettaglioVO instanceof DettaglioArticoloVO) {

					DettaglioArticoloVO dettaglioArticoloVO = ((DettaglioArticoloVO) dettaglioVO);

					String titolo = "SportMediaset: " + StringTools.removeHtmlTag(dettaglioArticoloVO.getTitolo());
					String descrizione = StringTools.removeHtmlTag(dettaglioArticoloVO.getCatenaccio());
					String url = dettaglioVO.getUrl_web();
					String share_subfix = SportmediasetApp.getInstance().getConfiguration().getString("share_subfix");
					String text = titolo + " \n" + descrizione + " \n" + url + " \n\n" + share_subfix;

					if (dettaglioVO instanceof DettaglioArticoloConVideoVO) {
						DettaglioArticoloConVideoVO dettaglioConVideo = ((DettaglioArticoloConVideoVO) dettaglioVO);

						// A screen is sent only for a non-empty embed. For example, videoembedded
						// "" gives !(false || true) = false, so no screen is sent and link_lancio
						// stays unchanged.
						if (!(dettaglioConVideo.getVideoembedded() == null || (dettaglioConVideo.getVideoembedded() != null && dettaglioConVideo.getVideoembedded().equals("")))) {
							// notify analytics
							new RTIAnalyticsBuilder().setSezione(SportmediasetApp.getInstance().shinyStatCurrentView)
									.setTitolo(StringTools.removeHtmlTag(dettaglioArticoloVO.getTitolo())).setTipologia("notizia-video").setSottosezione(SportmediasetApp.getInstance().miasquadra != null ? SportmediasetApp.getInstance().miasquadra : sottosezione).setRefresh(RTIAnalytics.Refresh.norefresh).setUrl(url)
									.create().screen();
							SportmediasetApp.getInstance().link_lancio = url;
						}
					}
					else if (dettaglioVO instanceof DettaglioArticoloConFotoVO) {
						// notify analytics
						new RTIAnalyticsBuilder().setSezione(SportmediasetApp.getInstance().shinyStatCurrentView).setTitolo(StringTools.removeHtmlTag(dettaglioArticoloVO.getTitolo()))
								.setTipologia("notizia-foto").setSottosezione(SportmediasetApp.getInstance().miasquadra != null ? SportmediasetApp.getInstance().miasquadra : sottosezione).setRefresh(RTIAnalytics.Refresh.norefresh).setUrl(url)
								.create().screen();
						SportmediasetApp.getInstance().link_lancio = url;
					}
					else {
						// notify analytics
						new RTIAnalyticsBuilder().setSezione(SportmediasetApp.getInstance().shinyStatCurrentView).setTitolo(StringTools.removeHtmlTag(dettaglioArticoloVO.getTitolo())).setTipologia("notizia")
								.setSottosezione(SportmediasetApp.getInstance().miasquadra != null ? SportmediasetApp.getInstance().miasquadra : sottosezione).setRefresh(RTIAnalytics.Refresh.norefresh).setUrl(url).create()
								.screen();
						SportmediasetApp.getInstance().link_lancio = url;
					}

					// Extras are set after analytics, so an exception there reaches the catch and
					// returns the intent without text.
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, titolo);
					intent.putExtra(Intent.EXTRA_TEXT, text);
					intent.putExtra(Intent.EXTRA_TITLE, titolo);
				}
				else if (dettaglioVO instanceof DettaglioFotogalleryVO) {
					DettaglioFotogalleryVO dettaglioFotogalleryVO = ((DettaglioFotogalleryVO) dettaglioVO);

					String titolo = "SportMediaset: " + StringTools.removeHtmlTag(dettaglioFotogalleryVO.getTitolo());
					String descrizione = StringTools.removeHtmlTag(dettaglioFotogalleryVO.getDescrizione());
					String url = dettaglioFotogalleryVO.getShorturl();
					String share_subfix = SportmediasetApp.getInstance().getConfiguration().getString("share_subfix");
					String text = titolo + " \n" + descrizione + " \n" + url + " \n\n" + share_subfix;

					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, titolo);
					intent.putExtra(Intent.EXTRA_TEXT, text);
					intent.putExtra(Intent.EXTRA_TITLE, titolo);
				}
				else if (dettaglioVO instanceof DettaglioVideoVO) {
					DettaglioVideoVO dettaglioVideoVO = ((DettaglioVideoVO) dettaglioVO);

					String titolo = "SportMediaset: " + StringTools.removeHtmlTag(dettaglioVideoVO.getTitolo());
					String descrizione = StringTools.removeHtmlTag(dettaglioVideoVO.getDescrizione());
					String url = dettaglioVideoVO.getShorturl();
					String share_subfix = SportmediasetApp.getInstance().getConfiguration().getString("share_subfix");
					String text = titolo + " \n" + descrizione + " \n" + url + " \n\n" + share_subfix;

					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, titolo);
					intent.putExtra(Intent.EXTRA_TEXT, text);
					intent.putExtra(Intent.EXTRA_TITLE, titolo);
				}
				else {
					// An unhandled detail type is only logged, and the bare intent is returned.
					Log.w("Sportmediaset HD", "dettaglioVO: " + dettaglioVO);
				}

			}
		}
		catch (Exception e) {
			Log.e("Sportmediaset HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
		}

		return intent;
	}
}
