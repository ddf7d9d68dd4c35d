/*
 * Shows a swipeable series of detail pages taken from the cached list under "listLancioElenco",
 * opening on the entry whose internal id matches the fragment argument. dettaglioVOCurrent tracks
 * the item on screen and drives three parts of the host activity's action bar: the related-content
 * label, the share provider's intent and the text-size actions. The first page setup runs inside
 * runOnUiThread, which on the UI thread runs at once, so it ends before manageMenu builds the menu
 * and fills the share intent for the first item. After that, each page change updates the current
 * item, the share intent and the related-content label together.
 */
package it.obvara.android.sportmediaset.fragments;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import it.obvara.android.sportmediaset.SportmediasetApp;
import it.obvara.android.sportmediaset.activities.HomeActivity;
import it.obvara.android.sportmediaset.adapters.DettaglioPagerAdapter;
import it.obvara.android.sportmediaset.dialogs.CorrelatiDialogFragment;
import it.obvara.android.sportmediaset.model.DettaglioArticoloVO;
import it.obvara.android.sportmediaset.model.DettaglioFotogalleryVO;
import it.obvara.android.sportmediaset.model.DettaglioVO;
import it.obvara.android.sportmediaset.model.DettaglioVideoVO;
import it.obvara.android.sportmediaset.model.LancioVO;
import it.obvara.android.sportmediaset.utils.Cache;
import it.obvara.android.sportmediasethd.R;
import it.mediaset.archetype.rtianalytics.RTIAnalytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DettaglioFragment extends BaseFragment {

	/**
	 * Argument keys read in onCreateView: section is handed to setActionBarDettaglio, internalId
	 * picks the starting page, nome_squadra is optional.
	 */
	public static final String PARAM_SECTION = "section";
	public static final String PARAM_INTERNAL_ID = "internalId";
	public static final String PARAM_NOME_SQUADRA = "nome_squadra";

	private View _rootView = null;
	private DettaglioPagerAdapter _pageAdapter;
	private ViewPager _viewPager;
	/**
	 * Item on the selected page, replaced on every page change and read by the related-content
	 * check, the share intent and the menu setup.
	 */
	private DettaglioVO dettaglioVOCurrent = null;
	protected HomeActivity homeActivity = null;
	private ShareActionProvider shareActionProvider = null;
	/**
	 * Belongs to the activity's action bar, not to this fragment's layout, so it is looked up
	 * through homeActivity.
	 */
	private TextView textView_action_bar_correlati = null;
	private String nome_squadra = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		_rootView = inflater.inflate(R.layout.dettaglio_activity, container, false);

		homeActivity = ((HomeActivity)getActivity());
		String section = this.getArguments().getString(PARAM_SECTION);
		homeActivity.setActionBarDettaglio(section);

		// The team name is optional, so the field stays null when the argument is absent.
		if(getArguments().containsKey(PARAM_NOME_SQUADRA)) {
			nome_squadra = getArguments().getString(PARAM_NOME_SQUADRA);
		}
		textView_action_bar_correlati = (TextView)homeActivity.findViewById(R.id.action_bar_correlati);
		// The dialog is built for whatever page is current at click time, not the page shown when
		// the listener was set.
		textView_action_bar_correlati.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCorrelati();
			}
		});

		_viewPager = (ViewPager) _rootView.findViewById(R.id.views_pager);

		homeActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_pageAdapter = new DettaglioPagerAdapter(homeActivity, homeActivity.getSupportFragmentManager());
				_viewPager.setAdapter(_pageAdapter);

				int iArticolo = 0;

				// getInt yields 0 when the key is missing, so a missing id is searched for as 0.
				Integer internalId = getArguments().getInt(PARAM_INTERNAL_ID);

				final List<LancioVO> listLancioElenco = (List<LancioVO>)Cache.getInstance().getObject("listLancioElenco");
				// Counts the entries before the first match: with three entries and the id on the
				// second, iArticolo ends at 1; with no match it ends equal to the list size.
				for (Iterator iterator = listLancioElenco.iterator(); iterator.hasNext();) {

					LancioVO lancioVO = (LancioVO) iterator.next();
					final DettaglioVO dettaglioVO = lancioVO.getDettaglioVO();

					if(dettaglioVO.getInternalId()==internalId) {
						break;
					}
					iArticolo++;
				}
				// An id that no entry has opens the first page.
				if (iArticolo == listLancioElenco.size())
					iArticolo = 0;
				_viewPager.setCurrentItem(iArticolo);

				LancioVO lancioVO = listLancioElenco.get(iArticolo);
				dettaglioVOCurrent = lancioVO.getDettaglioVO();

				if(!checkExistsCorrelati()) {
					textView_action_bar_correlati.setVisibility(View.GONE);
				} else {
					textView_action_bar_correlati.setVisibility(View.VISIBLE);
				}

				// On first creation the provider is normally still null because manageMenu has not
				// run yet; manageMenu sets the intent itself once dettaglioVOCurrent is known.
				if(shareActionProvider!=null) {
					shareActionProvider.setShareIntent(getDefaultShareIntent(dettaglioVOCurrent));
				}

				_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					public void onPageScrollStateChanged(int arg0) {
					}

					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageSelected(int position) {
						LancioVO lancioVO = listLancioElenco.get(position);
						dettaglioVOCurrent = lancioVO.getDettaglioVO();
						// Only article, gallery and video items get a share intent; any other type
						// hides the share item.
						if((dettaglioVOCurrent instanceof DettaglioArticoloVO)
								|| (dettaglioVOCurrent instanceof DettaglioFotogalleryVO)
								|| (dettaglioVOCurrent instanceof DettaglioVideoVO)) {
							MenuItem menu_item_share = homeActivity._optionMenu.findItem(R.id.menu_item_share);
							// A hidden share item is brought back by rebuilding the whole menu
							// through manageMenu, which also replaces shareActionProvider before
							// the next line uses it.
							if(menu_item_share!=null && !menu_item_share.isVisible()) {
								menu_item_share.setVisible(false);
								manageMenu();
							}

							shareActionProvider.setShareIntent(getDefaultShareIntent(dettaglioVOCurrent));
						} else {
							homeActivity._optionMenu.findItem(R.id.menu_item_share).setVisible(false);
						}

						// The label follows the newly selected item, so it shows only while that
						// item is an article with related content.
						if(!checkExistsCorrelati()) {
							textView_action_bar_correlati.setVisibility(View.GONE);
						} else {
							textView_action_bar_correlati.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		});

		// Runs after the page setup above, so dettaglioVOCurrent already holds the starting item
		// and the share intent is filled from it.
		manageMenu();

		// imposto l'action bar del fragment
		homeActivity.setOptionsItemSelectedListener(optionsItemSelectedListener);

		return _rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		homeActivity.showAdv("articolo");
	}

	/**
	 * Opens the related-content dialog for the current item; the cast holds because
	 * checkExistsCorrelati returns true only for a DettaglioArticoloVO. Any failure is logged and
	 * no dialog appears.
	 */
	private void showCorrelati() {
		try {
			if(checkExistsCorrelati()) {

				DettaglioArticoloVO dettaglioArticoloVO = (DettaglioArticoloVO) dettaglioVOCurrent;

				CorrelatiDialogFragment correlatiDialogFragment = new CorrelatiDialogFragment(homeActivity, dettaglioArticoloVO);
				FragmentManager fm = homeActivity.getSupportFragmentManager();
				correlatiDialogFragment.show(fm, "messageDialogFragment");
			}
		} catch (Exception e) {
			Log.e("Sportmediaset HD", e.getMessage(), e);
		}
	}
	/**
	 * True only when the current item is an article whose related-content object has at least one
	 * non-empty array among articoli, fotogallery, video and linkliberi. A missing key makes
	 * getJSONArray throw a JSONException, which is logged and gives false. Example: articoli,
	 * video and linkliberi empty but fotogallery with 2 entries gives true.
	 */
	private boolean checkExistsCorrelati() {
		boolean checkExistsCorrelati = false;
		try {
			if(dettaglioVOCurrent instanceof DettaglioArticoloVO) {
				DettaglioArticoloVO dettaglioArticoloVO = (DettaglioArticoloVO) dettaglioVOCurrent;
				if(dettaglioArticoloVO.getCorrelati()==null) {
					Log.w("Sportmediaset HD", "correlati null - InternalId: " + dettaglioArticoloVO.getInternalId());
				} else {
					JSONArray jsonArrayArticoli = dettaglioArticoloVO.getCorrelati().getJSONArray("articoli");
					JSONArray jsonArrayFotogallery = dettaglioArticoloVO.getCorrelati().getJSONArray("fotogallery");
					JSONArray jsonArrayVideo = dettaglioArticoloVO.getCorrelati().getJSONArray("video");
					JSONArray jsonArrayLinkliberi = dettaglioArticoloVO.getCorrelati().getJSONArray("linkliberi");

					if(jsonArrayArticoli.length()==0 && jsonArrayFotogallery.length()==0
							&& jsonArrayVideo.length()==0 && jsonArrayLinkliberi.length()==0) {
						Log.w("Sportmediaset HD", "non ci sono correlati - InternalId: " + dettaglioArticoloVO.getInternalId());
					} else {
						checkExistsCorrelati = true;
					}
				}
			}
		} catch (Exception e) {
			Log.e("Sportmediaset HD", e.getMessage(), e);
		}
		return checkExistsCorrelati;
	}

	/**
	 * Moves the app-wide diffTextSize by 0.1 per press, so two increases from 0 give about 0.2,
	 * then redraws the pager; decrease passes true to notifyDataSetChanged and increase passes
	 * false. Any other id returns false, reporting it as not handled here.
	 */
	public HomeActivity.OptionsItemSelectedListener optionsItemSelectedListener = new HomeActivity.OptionsItemSelectedListener() {

		@Override
		public boolean onCustomOptionsItemSelected(int menuItemId) {

			boolean control = true;

			switch (menuItemId) {

			case R.id.menu_item_decrease:
				SportmediasetApp.getInstance().diffTextSize = SportmediasetApp.getInstance().diffTextSize - Float.parseFloat("0.1");
				_viewPager.invalidate();
				_pageAdapter.notifyDataSetChanged(true);
				break;

			case R.id.menu_item_increase:
				SportmediasetApp.getInstance().diffTextSize = SportmediasetApp.getInstance().diffTextSize + Float.parseFloat("0.1");
				_viewPager.invalidate();
				_pageAdapter.notifyDataSetChanged(false);
				break;

			default:
				control = false;
				break;
			}

			return control;
		}
	};

	/**
	 * Rebuilds the activity's options menu from menu_dettaglio_articolo, clearing it first so
	 * repeated calls do not stack items. It replaces shareActionProvider with the one tied to the
	 * new share item, and sets the share intent only for article, gallery and video items.
	 */
	protected void manageMenu() {

		homeActivity._optionMenu.clear();

		homeActivity.getSupportMenuInflater().inflate(R.menu.menu_dettaglio_articolo, homeActivity._optionMenu);
		MenuItem menu_item_share = homeActivity._optionMenu.findItem(R.id.menu_item_share);

		shareActionProvider = (ShareActionProvider) menu_item_share.getActionProvider();

		shareActionProvider.setShareHistoryFileName("share_history.xml");

		if(dettaglioVOCurrent!=null && (dettaglioVOCurrent instanceof DettaglioArticoloVO
				|| dettaglioVOCurrent instanceof DettaglioFotogalleryVO
				|| dettaglioVOCurrent instanceof DettaglioVideoVO)) {

			shareActionProvider.setShareIntent(getDefaultShareIntent(dettaglioVOCurrent));
		}

		shareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {

			@Override
			public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {

				// Sends the chosen share target's app label to analytics as condividi-social; when
				// the package lookup fails, the label sent is unknown.
				final PackageManager pm = SportmediasetApp.getInstance().getPackageManager();
				ApplicationInfo ai = null;
				try {
					ai = pm.getApplicationInfo(intent.getComponent().getPackageName(), 0);
				} catch (final PackageManager.NameNotFoundException e) {
				}
				final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "unknown");

				Map<String, String> mapAnalitycs = new HashMap<String, String>();
				mapAnalitycs.put("value", applicationName);
				RTIAnalytics.event("condividi-social", mapAnalitycs);

				dettaglioVOCurrent.getTitolo();
				return false;
			}
		});

		shareActionProvider.onCreateActionView();
	}

}
