/*
 * Article detail shown for a related article, building on DettaglioArticoloFragment. On view
 * creation it takes over HomeActivity's back listener and options-item listener, saving the
 * previous options listener. It also hides the action-bar "correlati" label unless PARAM_CORRELATI
 * is true and points the share provider at the current article. On back, manageMenu inflates the
 * article menu again, shows the label again and restores the saved listener. The font buttons
 * change the app-wide diffTextSize in steps of 0.1.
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
public class CorrelatiDettaglioArticoloFragment extends DettaglioArticoloFragment {

	public static final String PARAM_CORRELATI = "correlati";
	public static final String PARAM_NOME_SQUADRA = "nome_squadra";
	
	private ShareActionProvider shareActionProvider = null;
	private TextView textView_action_bar_correlati = null;
	private HomeActivity.OptionsItemSelectedListener optionsItemSelectedListener_back = null;
	private String nome_squadra = null;

	public CorrelatiDettaglioArticoloFragment() {
		
	}
	
	/**
	 * This constructor keeps nothing in the arguments; the article and its detail are only set as
	 * fields here.
	 */
	public CorrelatiDettaglioArticoloFragment(LancioVO lancioVO, DettaglioArticoloVO dettaglioArticoloVO) {
		this.lancioVO = lancioVO;
		dettaglioArticoloVOCurrent = dettaglioArticoloVO;		
	}
	
	/**
	 * Restores the menu and listeners before going back; the false result is passed to
	 * HomeActivity.
	 */
	public HomeActivity.BackListener backListener = new HomeActivity.BackListener() {		
		@Override
		public boolean onBack() {
			manageMenu();
			return false;
		}
	};	

	/**
	 * Handles only the text-size items and returns false for every other id.
	 */
	public HomeActivity.OptionsItemSelectedListener optionsItemSelectedListener = new HomeActivity.OptionsItemSelectedListener() {	
		@Override
		public boolean onCustomOptionsItemSelected(int menuItemId) {
			
			boolean handle = true;
			
			switch (menuItemId) {

			case R.id.menu_item_decrease:
				
				// diffTextSize lives on the application, so the change carries over to other
				// articles. There is no bound: two decreases from 0 give about -0.2.
				SportmediasetApp.getInstance().diffTextSize = SportmediasetApp.getInstance().diffTextSize - Float.parseFloat("0.1");
				refreshTextSize(false);
				break;

			case R.id.menu_item_increase:

				SportmediasetApp.getInstance().diffTextSize = SportmediasetApp.getInstance().diffTextSize + Float.parseFloat("0.1");
				refreshTextSize(false);
				break;

			default:
				handle = false;
				break;
			}
			
			return handle;
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		getActivity().setTheme(R.style.Finelco);

		homeActivity = (HomeActivity) getActivity();

		homeActivity.setBackListener(backListener);
		// The current listener is saved before this fragment installs its own; reversing the order
		// would save this fragment's own listener, and manageMenu would then restore it.
		optionsItemSelectedListener_back = homeActivity.getOptionsItemSelectedListener();
		homeActivity.setOptionsItemSelectedListener(optionsItemSelectedListener);
		
		if (getArguments() != null && getArguments().containsKey(PARAM_NOME_SQUADRA))
				nome_squadra = getArguments().getString(PARAM_NOME_SQUADRA);
		
		// Bundle.getBoolean gives false for a missing key, so the label is hidden unless
		// PARAM_CORRELATI is true. Otherwise the field stays null and manageMenu leaves the label
		// alone.
		if (getArguments() != null && !getArguments().getBoolean(PARAM_CORRELATI)) {

			textView_action_bar_correlati = (TextView) homeActivity
					.findViewById(R.id.action_bar_correlati);

			if (textView_action_bar_correlati != null) {
				textView_action_bar_correlati.setVisibility(View.GONE);
			}
		}

		// Requires HomeActivity's _optionMenu to be already created and to contain
		// menu_item_share.
		shareActionProvider = (ShareActionProvider) homeActivity._optionMenu
				.findItem(R.id.menu_item_share).getActionProvider();
		shareActionProvider.setShareHistoryFileName("share_history.xml");
		// The share intent is built from the detail passed to the constructor.
		shareActionProvider.setShareIntent(getDefaultShareIntent(dettaglioArticoloVOCurrent));
		shareActionProvider
				.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {

					@Override
					public boolean onShareTargetSelected(
							ShareActionProvider shareActionProvider,
							Intent intent) {
						dettaglioArticoloVOCurrent.getTitolo();

						return false;
					}
				});
		shareActionProvider.onCreateActionView();
		homeActivity.showAdv("articolo");
		
		// The parent builds the article view only after the listeners and the share provider are
		// in place.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * Undoes onCreateView's takeover: clears the menu and inflates the article menu again, clears
	 * the back listener and puts back the options listener saved on creation.
	 */
	protected void manageMenu() {
		
		homeActivity._optionMenu.clear();
		homeActivity.getSupportMenuInflater().inflate(
				R.menu.menu_dettaglio_articolo, homeActivity._optionMenu);
		if (textView_action_bar_correlati != null) {
			textView_action_bar_correlati.setVisibility(View.VISIBLE);
		}
		homeActivity.setBackListener(null);
		homeActivity.setOptionsItemSelectedListener(optionsItemSelectedListener_back);
	}

}
