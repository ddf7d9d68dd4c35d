/*
 * Lists the cached "listLancioMercatoOraPerOra" entries through a MercatoOraPerOraAdapter and
 * titles the action bar with the mercato_ora_per_ora string. An exception during setup is logged,
 * and the screen stays as far as it was built.
 */
package it.obvara.android.sportmediaset.activities;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;

import it.obvara.android.sportmediaset.adapters.MercatoOraPerOraAdapter;
import it.obvara.android.sportmediaset.model.LancioVO;
import it.obvara.android.sportmediaset.utils.Cache;
import it.obvara.android.sportmediasethd.R;

import java.util.ArrayList;
import java.util.List;

public class _MercatoOraPerOraActivity extends BaseActivity implements ActionBar.OnNavigationListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.mercato_ora_per_ora_activity);
            setTheme(R.style.Finelco);

            final ListView listMercatoOraPerOra = (ListView)findViewById(R.id.list_mercato_ora_per_ora);

            // Read from the shared Cache under this key; nothing here loads it, so it must be
            // stored before the activity starts.
            List<LancioVO> listLancioMercatoOraPerOra = (ArrayList<LancioVO>)(Cache.getInstance().getObject("listLancioMercatoOraPerOra"));

            final MercatoOraPerOraAdapter mercatoOraPerOraAdapter = new MercatoOraPerOraAdapter(this, listLancioMercatoOraPerOra);

            // onCreate already runs on the UI thread, so the adapter is set at once.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    listMercatoOraPerOra.setAdapter(mercatoOraPerOraAdapter);
                }
            });


            setActionBarBase(getResources().getString(R.string.mercato_ora_per_ora));

        } catch (Exception e) {
            Log.e("Sportmediaset HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
        }
        
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // No list navigation is handled here, and false leaves the event unconsumed.
        return false;
    }
}
