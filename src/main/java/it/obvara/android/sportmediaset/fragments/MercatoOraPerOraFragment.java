/*
 * Shows a scrolling list of "ora per ora" launches that was already stored in the shared Cache,
 * with no download of its own. The "typeEnum" argument picks both the cache key and the action-bar
 * title. The list goes to a MercatoOraPerOraAdapter bound to the layout's ListView. Each
 * onCreateView records an analytics screen view, and onResume asks the host HomeActivity to show
 * the section's advert.
 */
package it.obvara.android.sportmediaset.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import it.obvara.android.sportmediaset.RTIAnalyticsBuilder;
import it.obvara.android.sportmediaset.activities.HomeActivity;
import it.obvara.android.sportmediaset.adapters.MercatoOraPerOraAdapter;
import it.obvara.android.sportmediaset.model.LancioVO;
import it.obvara.android.sportmediaset.model.TypeEnum;
import it.obvara.android.sportmediaset.utils.Cache;
import it.obvara.android.sportmediasethd.R;
import it.mediaset.archetype.rtianalytics.RTIAnalytics;

import java.util.ArrayList;
import java.util.List;

public class MercatoOraPerOraFragment extends BaseFragment 
{
	private View _rootView = null;
	protected HomeActivity homeActivity = null;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
		try
    	{
			// Requires arguments with a "typeEnum" entry; without them the call throws and the
			// catch below only logs it.
			final TypeEnum typeEnum = (TypeEnum) getArguments().getSerializable("typeEnum");
			
			_rootView = (View) inflater.inflate(R.layout.mercato_ora_per_ora_activity, container, false);
			
			homeActivity = (HomeActivity) getActivity();
			
			final ListView listMercatoOraPerOra = (ListView) _rootView.findViewById(R.id.list_mercato_ora_per_ora);
	        
	        @SuppressWarnings("unchecked")
			List<LancioVO> listLancioMercatoOraPerOra = null;
			// Any other enum value leaves the list null, so the adapter gets null and no title is
			// set.
			if(typeEnum == TypeEnum.Lancio_mercato_oraxora)
				listLancioMercatoOraPerOra = (ArrayList<LancioVO>) Cache.getInstance().getObject("listLancioMercatoOraPerOra");
			else if(typeEnum == TypeEnum.Lancio_calcio_oraxora)
				listLancioMercatoOraPerOra = (ArrayList<LancioVO>) Cache.getInstance().getObject("listLancioCalcioOraPerOra");
	        
	        final MercatoOraPerOraAdapter mercatoOraPerOraAdapter = new MercatoOraPerOraAdapter(homeActivity, listLancioMercatoOraPerOra);
	        
	        // Binding is posted through the activity so the ListView is touched on the UI thread.
	        homeActivity.runOnUiThread(new Runnable()
	        {
				public void run()
				{
					listMercatoOraPerOra.setAdapter(mercatoOraPerOraAdapter);
				}
			});
	        
	        Resources resources = getResources();
			if(typeEnum == TypeEnum.Lancio_mercato_oraxora)
				homeActivity.setActionBarBase(resources.getString(R.string.mercato_ora_per_ora));
			else if(typeEnum == TypeEnum.Lancio_calcio_oraxora)
				homeActivity.setActionBarBase(resources.getString(R.string.calcio_ora_per_ora));
    	}
    	catch(Exception e)
    	{
    		// A failure here still returns whatever _rootView holds, which may be null if
    		// inflation never ran.
    		Log.e("Sportmediaset HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
    	}
		
		// Sits outside the try, so the screen view is sent even when building the view failed.
		new RTIAnalyticsBuilder()
		.setSezione("homepage")
		.setSottosezione("mercato ora per ora")
		.setTipologia("home-sezione")
		.setRefresh(RTIAnalytics.Refresh.norefresh)
		.create()
		.screen();
		
		return _rootView;
    }

	@Override
	public void onResume() {
		super.onResume();
		
		// Uses the homeActivity set in onCreateView, so it depends on that call having reached the
		// cast.
		homeActivity.showAdv("mercato_ora_per_ora");
	}
}
