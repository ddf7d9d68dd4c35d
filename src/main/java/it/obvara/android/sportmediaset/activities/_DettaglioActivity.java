/*
 * Pages through the cached "listLancioElenco" entries with a ViewPager, opening on the one whose
 * detail matches the "internalId" extra. The "section" extra becomes the action bar title. The
 * options menu shares the current detail and makes the text larger or smaller. dettaglioVOCurrent
 * tracks the shown page and feeds the share intent. The pager setup and onCreateOptionsMenu each
 * set that intent only once the other's part is ready. Text size lives in the app-wide
 * detailTextSize and reaches the article pages through the adapter.
 */
package it.obvara.android.sportmediaset.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import it.obvara.android.sportmediaset.SportmediasetApp;
import it.obvara.android.sportmediaset.adapters.DettaglioPagerAdapter;
import it.obvara.android.sportmediaset.model.DettaglioVO;
import it.obvara.android.sportmediaset.model.LancioVO;
import it.obvara.android.sportmediaset.utils.Cache;
import it.obvara.android.sportmediasethd.R;

import java.util.Iterator;
import java.util.List;

public class _DettaglioActivity extends BaseActivity implements ActionBar.OnNavigationListener {

    private ViewPager _viewPager;

    // adapter that provides page views for the ViewPager
    private DettaglioPagerAdapter _pageAdapter;

    /**
     * Detail of the page currently shown, and null until the pager has been positioned.
     */
    private DettaglioVO dettaglioVOCurrent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dettaglio_activity);
        setTheme(R.style.Finelco);

        Bundle extras = getIntent().getExtras();
        String section = extras.getString("section");

        setActionBarHome(section);

        _viewPager = (ViewPager)findViewById(R.id.views_pager);

        // onCreate runs on the UI thread, so this block runs at once rather than being posted.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                _pageAdapter = new DettaglioPagerAdapter(_DettaglioActivity.this,  getSupportFragmentManager());
                _viewPager.setAdapter(_pageAdapter);

                // getInt gives 0 when the extra is missing.
                Integer internalId = getIntent().getExtras().getInt("internalId");

                final List<LancioVO> listLancioElenco = (List<LancioVO>)(Cache.getInstance().getObject("listLancioElenco"));
                LancioVO lancioVO = null;

                // position of the item with the requested internalId
                int iArticolo = 0;
                // Counts entries until the detail ids match, so with the match at the third entry
                // the loop breaks with iArticolo at 2.
                for (Iterator<LancioVO> iterator = listLancioElenco.iterator(); iterator.hasNext();) {
                    lancioVO = iterator.next();
                    DettaglioVO dettaglioVO = lancioVO.getDettaglioVO();
                    if (dettaglioVO.getInternalId() == internalId) {
                        break;
                    }
                    iArticolo++;
                }

                _viewPager.setCurrentItem(iArticolo);

                dettaglioVOCurrent = listLancioElenco.get(iArticolo).getDettaglioVO();
                // The provider exists only once onCreateOptionsMenu has run. Until then, that
                // method sets the intent from dettaglioVOCurrent instead.
                if (shareActionProvider != null) {
                    shareActionProvider.setShareIntent(getDefaultShareIntent(dettaglioVOCurrent));
                }

                _viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        // Keeps the share intent in step with each newly selected page.
                        dettaglioVOCurrent = listLancioElenco.get(position).getDettaglioVO();
                        shareActionProvider.setShareIntent(getDefaultShareIntent(dettaglioVOCurrent));
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // No list navigation is handled here, and returning false leaves the event unconsumed.
        return false;
    }


    /**
     * Puts text in the title of the article action bar layout and wires its back image to the back
     * action.
     */
    public void setActionBarHome(String text) {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar_articolo);
        TextView textView_action_bar_title = (TextView)findViewById(R.id.action_bar_title);
        textView_action_bar_title.setText(text);

        getSupportActionBar().setBackgroundDrawable(null);

        final ImageView image_action_bar_back = (ImageView)findViewById(R.id.action_bar_back);
        image_action_bar_back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Log.i("Sportmediaset HD", _DettaglioActivity.this.getClass().getSimpleName() 
                        + " setActionBar - image_action_bar_back");
                _DettaglioActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu_dettaglio_articolo, menu);

        MenuItem shareItem = menu.findItem(R.id.menu_item_share);
        // Stored in the field that the pager code also checks and uses.
        shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
        shareActionProvider.setShareHistoryFileName(ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);

        // Null when the pager has not yet been positioned, and in that case the pager block sets
        // the intent itself.
        if (dettaglioVOCurrent != null) {
            shareActionProvider.setShareIntent(getDefaultShareIntent(dettaglioVOCurrent));
        }
        shareActionProvider.onCreateActionView();

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.menu_item_increase:
                Log.i("Sportmediaset HD", getClass().getSimpleName() 
                        + " setActionBar - image_action_bar_font_big " + SportmediasetApp.getInstance().detailTextSize);
                // There is no upper bound, so each tap adds one point. The adapter then refreshes
                // the text of every article page it still records.
                SportmediasetApp.getInstance().detailTextSize += 1.0F;
                _viewPager.invalidate();
                _pageAdapter.notifyDataSetChanged(false);
                break;

            case R.id.menu_item_decrease:
                Log.i("Sportmediaset HD", getClass().getSimpleName() 
                        + " setActionBar - image_action_bar_font_small " + SportmediasetApp.getInstance().detailTextSize);
                // A point comes off only above 2.0, so 3.0 drops to 2.0 and a further tap at 2.0
                // leaves it unchanged.
                if (SportmediasetApp.getInstance().detailTextSize > 2.0F) {
                    SportmediasetApp.getInstance().detailTextSize -= 1.0F;
                    _viewPager.invalidate();
                    // The decrease passes true and the increase passes false as the reload flag
                    // forwarded to each article page.
                    _pageAdapter.notifyDataSetChanged(true);
                }
                break;
            default:
                // Any other item goes to the base activity.
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

}
