/*
 * Shows an article opened outside the swipeable detail view, on the layout that super.onCreateView
 * builds. Before that it sets the theme and a Home action bar, hides the related-content label,
 * shows the article ad, installs its own text-size listener after saving the activity's previous
 * one, and rebuilds the share menu for dettaglioArticoloVOCurrent. The saved listener goes back to
 * the activity when the view is destroyed.
 */
package it.obvara.android.sportmediaset.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.widget.ShareActionProvider;

import it.obvara.android.sportmediaset.SportmediasetApp;
import it.obvara.android.sportmediaset.activities.HomeActivity;
import it.obvara.android.sportmediaset.model.DettaglioArticoloVO;
import it.obvara.android.sportmediaset.model.LancioVO;
import it.obvara.android.sportmediasethd.R;

@SuppressLint("ValidFragment")
public class FlashDettaglioArticoloFragment extends DettaglioArticoloFragment {

	public static final String PARAM_NOME_SQUADRA = "nome_squadra";
	public static final String PARAM_CORRELATI = "correlati";

	private ShareActionProvider shareActionProvider = null;
	private TextView textView_action_bar_correlati = null;
	private HomeActivity.OptionsItemSelectedListener optionsItemSelectedListener_back = null;

	public FlashDettaglioArticoloFragment() {
	}
	/**
	 * Sets the inherited lancioVO and dettaglioArticoloVOCurrent fields that manageMenu and the
	 * parent view read.
	 */
	public FlashDettaglioArticoloFragment(LancioVO lancioVO, DettaglioArticoloVO dettaglioArticoloVO) {
		this.lancioVO = lancioVO;
		this.dettaglioArticoloVOCurrent = dettaglioArticoloVO;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		getActivity().setTheme(R.style.Finelco);

		homeActivity = (HomeActivity) getActivity();

		homeActivity.setActionBarDettaglio("Home");

		textView_action_bar_correlati = (TextView)homeActivity.findViewById(R.id.action_bar_correlati);
		// The label may be absent from the current action bar, hence the null check; this fragment
		// hides it and never shows it again.
		if(textView_action_bar_correlati!=null) {
			textView_action_bar_correlati.setVisibility(View.GONE);
		}

		// imposto l'action bar del fragment
		optionsItemSelectedListener_back = homeActivity.getOptionsItemSelectedListener();
		// The previous listener was saved just above so onDestroyView can put it back.
		homeActivity.setOptionsItemSelectedListener(optionsItemSelectedListener);

		homeActivity.showAdv("articolo");
		// Runs before super.onCreateView, so the menu is built from the article passed to the
		// constructor.
		manageMenu();
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Uses the same 0.1 steps on diffTextSize as the pager fragment, but applies them through
	 * refreshTextSize with false for both directions; other ids return false.
	 */
	public HomeActivity.OptionsItemSelectedListener optionsItemSelectedListener = new HomeActivity.OptionsItemSelectedListener() {

		@Override
		public boolean onCustomOptionsItemSelected(int menuItemId) {

			boolean control = true;

			switch (menuItemId) {

			case R.id.menu_item_decrease:
				SportmediasetApp.getInstance().diffTextSize = SportmediasetApp.getInstance().diffTextSize - Float.parseFloat("0.1");
				refreshTextSize(false);
				break;

			case R.id.menu_item_increase:
				SportmediasetApp.getInstance().diffTextSize = SportmediasetApp.getInstance().diffTextSize + Float.parseFloat("0.1");
				refreshTextSize(false);
				break;

			default:
				control = false;
				break;
			}

			return control;
		}
	};

	/**
	 * Leaving the article gives the activity back the options listener that onCreateView replaced.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Restores only while this fragment's listener is still installed, so a listener set by a
		// fragment shown since then is not overwritten.
		if (homeActivity.getOptionsItemSelectedListener() == optionsItemSelectedListener)
			homeActivity.setOptionsItemSelectedListener(optionsItemSelectedListener_back);
	}

	/**
	 * Clears and reinflates the activity menu, then points the share item at the current article;
	 * its share listener sends no analytics and returns false.
	 */
	protected void manageMenu() {

		homeActivity._optionMenu.clear();

		homeActivity.getSupportMenuInflater().inflate(R.menu.menu_dettaglio_articolo, homeActivity._optionMenu);

		shareActionProvider = (ShareActionProvider) homeActivity._optionMenu.findItem(R.id.menu_item_share).getActionProvider();

		shareActionProvider.setShareHistoryFileName("share_history.xml");

		if(dettaglioArticoloVOCurrent!=null && dettaglioArticoloVOCurrent instanceof DettaglioArticoloVO) {
			shareActionProvider.setShareIntent(getDefaultShareIntent(dettaglioArticoloVOCurrent));
		}

		shareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {

			@Override
			public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
				dettaglioArticoloVOCurrent.getTitolo();
				return false;
			}
		});

		shareActionProvider.onCreateActionView();
	}
	
	
}
