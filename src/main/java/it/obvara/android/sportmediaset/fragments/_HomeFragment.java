/*
 * Builds a two-column home screen from up to three JSON feeds that are fetched through the shared
 * DownloadManager singleton. onCreateView resolves the menu item, inflates the layout and calls
 * download, which registers this fragment as listener and starts one request per matching submenu
 * item, tagged by feed kind. The listener callbacks parse each response into one of three list
 * fields and count completions. When the count reaches the fixed total, checkNumDownload
 * unregisters the listener, splits the lists into columns and builds row views on the UI thread,
 * with manageContenutoArticolo filling image, title and description for article rows.
 */
package it.obvara.android.sportmediaset.fragments;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handlerexploit.prime.utils.ImageManager;

import it.obvara.android.sportmediaset.SportmediasetConstants;
import it.obvara.android.sportmediaset.activities.HomeActivity;
import it.obvara.android.sportmediaset.model.LancioVO;
import it.obvara.android.sportmediaset.model.MenuItemVO;
import it.obvara.android.sportmediaset.model.TypeEnum;
import it.obvara.android.sportmediaset.utils.Cache;
import it.obvara.android.sportmediaset.utils.LayoutTools;
import it.obvara.android.sportmediaset.utils.RemoteImageViewObvara;
import it.obvara.android.sportmediaset.utils.TextViewExt;
import it.obvara.android.sportmediasethd.R;
import it.obvara.commons.net.DownloadManager;
import it.obvara.commons.net.DownloadManagerListener;
import it.obvara.commons.net.DownloadManagerStatusEnum;
import it.obvara.commons.net.responsehandlers.JsonObjectResponseHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * The lint suppression covers the non-default constructor; the menu item is also handed to
 * keepArgument under the key "menuItemVO", the same key onCreateView reads from getArguments()
 * when the field is still null.
 */
@SuppressLint("ValidFragment")
public class _HomeFragment extends LancioBaseFragment implements DownloadManagerListener
{
    /**
     * These three tags are passed with each download and compared with equals in every callback,
     * both to route parsed data to the right list and to decide whether a callback counts toward
     * completion.
     */
    private static final String DLTAG_HOMEPAGE = "homepage";
    private static final String DLTAG_LANCIO_FLASH = "flash";
    private static final String DLTAG_LANCIO_MERCATO_ORA_X_ORA = "mercato";

    /**
     * Set in onCreateView and read later by the UI runnable in checkNumDownload to find the two
     * column layouts.
     */
    private View _rootView = null;

    /**
     * Assigned in onCreateView before download starts, because every callback uses it for
     * runOnUiThread and progress control.
     */
    protected HomeActivity homeActivity = null;

    /**
     * Completion counters: started is fixed per round by download, finished grows by one per
     * counted callback, and checkNumDownload acts only when the two are equal.
     */
    private int numDownloadStarted = 0;
    private int numDownloadFinished = 0;

    // items
    private MenuItemVO menuItemVO = null;

    // parsed
    private List<LancioVO> listLancioFlash = null;
    /**
     * Parsed feed results, null until the matching feed parses successfully; checkNumDownload
     * null-checks each one before use.
     */
    private List<LancioVO> listLancioMercatoOraPerOra = null;
    private List<LancioVO> listLancioElenco = null;

    /**
     * Used when the fragment is recreated by the system; menuItemVO then stays null until
     * onCreateView reads it back from the arguments.
     */
    public _HomeFragment() {
    }

    /**
     * Stores the item both in the field, for immediate use, and in the arguments, so it survives
     * recreation through the no-arg constructor.
     */
    public _HomeFragment(MenuItemVO menuItemVO)
    {
        super();

        this.menuItemVO = menuItemVO;
        keepArgument(this, "menuItemVO", menuItemVO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only the recreated path reaches this branch, since the other constructor has already set
        // the field.
        if (menuItemVO == null)
            menuItemVO = (MenuItemVO) getArguments().getSerializable("menuItemVO");
        _rootView = inflater.inflate(R.layout._home_fragment, container, false);
        homeActivity = (HomeActivity)getActivity();

        // Runs after homeActivity is set, since the callbacks this starts call methods on it.
        this.download();

        setActionBarHome(homeActivity);

        return _rootView;
    }

    /**
     * Replaces the action bar content with a custom layout; the menu button is looked up on the
     * activity only after setCustomView, so the view exists, and tapping it calls
     * homeActivity.toggle().
     */
    private void setActionBarHome(final HomeActivity homeActivity)
    {
        homeActivity.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        homeActivity.getSupportActionBar().setCustomView(R.layout.action_bar_home);
        homeActivity.getSupportActionBar().setBackgroundDrawable(null);

        ImageView imageButton_menu = (ImageView)homeActivity.findViewById(R.id.action_bar_button_menu);
        imageButton_menu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                homeActivity.toggle();
            }
        });
    }

    public void download()
    {
        // Completion is detected by counting callbacks against this fixed 3, independent of how
        // many submenu items actually match one of the three types below. Each round counts its
        // callbacks from 0.
        numDownloadStarted = 3;
        numDownloadFinished = 0;

        // Submenu items of any other type start no download; an item type that appears twice
        // starts two downloads with the same tag, and each of their callbacks counts. For example,
        // three matching items produce three counted callbacks, finished goes 1, 2, 3, and the
        // third builds the layout.
        Iterator<MenuItemVO> iterSubMenuItemVO = menuItemVO.getListSubMenu().iterator();
        while(iterSubMenuItemVO.hasNext())
        {
            MenuItemVO submenuItemVO = iterSubMenuItemVO.next();

            if(submenuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_LANCIO_FLASH))
            {
                // The listener is set before every request rather than once; repeated calls pass
                // the same object each time.
                DownloadManager.getInstance().setDownloadListener(this);
                DownloadManager.getInstance().download(submenuItemVO.getIndex(), DLTAG_LANCIO_FLASH, new JsonObjectResponseHandler("UTF-8"));
            }
            else
            if(submenuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_LANCIO_ELENCO))
            {
                DownloadManager.getInstance().setDownloadListener(this);
                DownloadManager.getInstance().download(submenuItemVO.getIndex(), DLTAG_HOMEPAGE, new JsonObjectResponseHandler("UTF-8"));
            }
            else
            if(submenuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_LANCIO_FLASH_MERCATO_ORAXORA))
            {
                DownloadManager.getInstance().setDownloadListener(this);
                DownloadManager.getInstance().download(submenuItemVO.getIndex(), DLTAG_LANCIO_MERCATO_ORA_X_ORA, new JsonObjectResponseHandler("UTF-8"));
            }
        }
    }

    /**
     * Only the homepage feed shows progress; it is posted through runOnUiThread so the UI call
     * runs on the main thread whatever thread delivers the callback.
     */
    @Override
    public void onDownloadStarted(Object tag)
    {
        if(tag.equals(DLTAG_HOMEPAGE))
        {
            homeActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    homeActivity.showProgress(false);
                }
            });
        }
    }

    /**
     * The raw-bytes overload keeps no data and only counts completion for the three known tags.
     */
    @Override
    public void onDownloadFinished(byte[] response, DownloadManagerStatusEnum status, Object tag) // bytes
    {
        if(tag.equals(DLTAG_HOMEPAGE)
        || tag.equals(DLTAG_LANCIO_FLASH)
        || tag.equals(DLTAG_LANCIO_MERCATO_ORA_X_ORA))
        {
            numDownloadFinished++;

            this.checkNumDownload();
        }
    }

    /**
     * The parsed overload receives the JSONObject built by the response handler and stores a
     * mapped list per tag.
     */
    @Override
    public void onDownloadFinished(Object response, DownloadManagerStatusEnum status, Object tag) // parsed
    {
        Log.i("Sportmediaset HD", getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);

        // For any status other than ConnectionSuccess this overload neither parses nor counts;
        // failures are expected to arrive through onDownloadError instead.
        if(status == DownloadManagerStatusEnum.ConnectionSuccess)
        {
            if(tag.equals(DLTAG_HOMEPAGE))
            {
                try
                {
                    JSONObject jsonObjectResponse = (JSONObject)response;

                    // The list-feed result is cached under "listLancioElenco" so other code can
                    // read it through the Cache singleton.
                    listLancioElenco = mappingListLanci(jsonObjectResponse, false);

                    Cache.getInstance().addObject("listLancioElenco", listLancioElenco);
                }
                catch (Exception e)
                {
                    // A parse failure is only logged; the list keeps its previous value (null on
                    // the first round) and the callback is still counted below.
                    Log.e("Sportmediaset HD", e.getMessage(), e);
                }
            }
            else
            if(tag.equals(DLTAG_LANCIO_FLASH))
            {
                try
                {
                    JSONObject jsonObjectResponse = (JSONObject)response;

                    listLancioFlash = mappingListLanci(jsonObjectResponse, true);
                    // Flash items are retyped to Lancio_flash unless they are live items
                    // (Lancio_diretta), which keep their type.
                    if(listLancioFlash != null)
                    {
                        for(int i = 0; i < listLancioFlash.size(); i++)
                        {
                            LancioVO lancioVO = listLancioFlash.get(i);
                            if(lancioVO.getType() != TypeEnum.Lancio_diretta)
                                lancioVO.setType(TypeEnum.Lancio_flash);
                        }
                    }
                }
                catch (Exception e)
                {
                    Log.e("Sportmediaset HD", e.getMessage(), e);
                }
            }
            else
            if(tag.equals(DLTAG_LANCIO_MERCATO_ORA_X_ORA))
            {
                try
                {
                    JSONObject jsonObjectResponse = (JSONObject)response;

                    // Every item of the market feed is retyped to Lancio_mercato_oraxora before
                    // caching; a null result throws inside the try and is logged.
                    listLancioMercatoOraPerOra = mappingListLanci(jsonObjectResponse, true);
                    for(int i = 0; i < listLancioMercatoOraPerOra.size(); i++)
                    {
                        LancioVO lancioVO = listLancioMercatoOraPerOra.get(i);
                        lancioVO.setType(TypeEnum.Lancio_mercato_oraxora);
                    }

                    Cache.getInstance().addObject("listLancioMercatoOraPerOra", listLancioMercatoOraPerOra);
                }
                catch (Exception e)
                {
                    Log.e("Sportmediaset HD", e.getMessage(), e);
                }
            }

            // Counting happens after parsing so that, when the last callback arrives, all list
            // fields already hold their results.
            if(tag.equals(DLTAG_HOMEPAGE)
            || tag.equals(DLTAG_LANCIO_FLASH)
            || tag.equals(DLTAG_LANCIO_MERCATO_ORA_X_ORA))
            {
                numDownloadFinished++;

                this.checkNumDownload();
            }
        }
    }

    @Override
    public void onDownloadError(DownloadManagerStatusEnum status, Object tag)
    {
        // Errors for the three tags also count, so a failed feed still lets the round reach its
        // total.
        Log.i("Sportmediaset HD", getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);

        if(tag.equals(DLTAG_HOMEPAGE)
        || tag.equals(DLTAG_LANCIO_FLASH)
        || tag.equals(DLTAG_LANCIO_MERCATO_ORA_X_ORA))
        {
            numDownloadFinished++;

            this.checkNumDownload();
        }
    }

    /**
     * Acts only on the callback that makes finished equal started; removing the listener first
     * keeps later DownloadManager callbacks from reaching this fragment.
     */
    private void checkNumDownload()
    {
        if(numDownloadFinished == numDownloadStarted)
        {
            DownloadManager.getInstance().removeDownloadListener(this);

            homeActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    homeActivity.dismissProgress();
                }
            });

            // Column assembly: flash items go into listLancioPrincipale, the first market item
            // heads column 1, and list-feed items go left or right by block position. For example,
            // market [m1, m2] and list [a left, b right, c left] give column 1 [m1, a, c] and
            // column 2 [b]; items with any other position are dropped.
            List<LancioVO> listLancioPrincipale = new ArrayList<LancioVO>();
            final List<LancioVO> listLancioColumn1 = new ArrayList<LancioVO>();
            final List<LancioVO> listLancioColumn2 = new ArrayList<LancioVO>();

            // flash
            if(listLancioFlash != null)
            {
                for(int i = 0; i < listLancioFlash.size(); i++)
                {
                    LancioVO lancioVO = listLancioFlash.get(i);

                    listLancioPrincipale.add(lancioVO);
                }
            }

            // mercato ora per ora
            if(listLancioMercatoOraPerOra != null && listLancioMercatoOraPerOra.size() > 0)
            {
                LancioVO lancioVOMercatoOraPerOra = listLancioMercatoOraPerOra.get(0); // one
                // The type is set again here so this row takes the market branch when rendered,
                // even if the list came from elsewhere.
                lancioVOMercatoOraPerOra.setType(TypeEnum.Lancio_mercato_oraxora);

                listLancioColumn1.add(lancioVOMercatoOraPerOra);
            }

            // split
            if(listLancioElenco != null)
            {
                for(int i = 0; i < listLancioElenco.size(); i++)
                {
                    LancioVO lancioVO = listLancioElenco.get(i);

                    if(lancioVO.getBloccoVO().getPos().equals(SportmediasetConstants.BLOCCO_POS_SINISTRA))
                    {
                        listLancioColumn1.add(lancioVO);
                    }
                    else
                    if(lancioVO.getBloccoVO().getPos().equals(SportmediasetConstants.BLOCCO_POS_DESTRA))
                    {
                        listLancioColumn2.add(lancioVO);
                    }
                }
            }

            // The lists are built on the callback thread and captured as finals; views are created
            // and attached only inside this UI-thread runnable.
            homeActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    LinearLayout linearLayout_home_column_1 = (LinearLayout)_rootView.findViewById(R.id.home_column_1);
                    LinearLayout linearLayout_home_column_2 = (LinearLayout)_rootView.findViewById(R.id.home_column_2);

                    LayoutInflater inflater = (LayoutInflater)homeActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    for(int i = 0; i < 1; i++)
                    {
                        for(LancioVO lancioVO : listLancioColumn1)
                        {
                            View convertView = null;
                            // The layout is chosen by item type; types whose branch is empty leave
                            // convertView null and are skipped just below.
                            if(lancioVO.getType() == TypeEnum.News_principale)
                            {
                            }
                            else
                            if(lancioVO.getType() == TypeEnum.Articolo_standard)
                            {
                                convertView = inflater.inflate(R.layout.lancio_articolo_standard, null);
                            }
                            else
                            if(lancioVO.getType() == TypeEnum.Articolo_senza_immagine)
                            {
                                convertView = inflater.inflate(R.layout.lancio_articolo_standard, null);
                            }
                            else
                            if(lancioVO.getType() == TypeEnum.Articolo_con_fotogallery)
                            {
                            }
                            else
                            if(lancioVO.getType() == TypeEnum.Articolo_con_video)
                            {
                                convertView = inflater.inflate(R.layout.lancio_articolo_con_video, null);
                            }
                            else
                            if(lancioVO.getType() == TypeEnum.Lancio_mercato_oraxora)
                            {
                                convertView = inflater.inflate(R.layout.lancio_articolo_standard, null);
                            }
                            else
                            if(lancioVO.getType() == TypeEnum.Fotogallery)
                            {
                            }
                            else
                            if(lancioVO.getType() == TypeEnum.Video)
                            {
                            }

                            if(convertView == null)
                                continue;

                            // The kicker text is hidden with GONE when null or blank after
                            // trimming, so it takes no space in the row.
                            TextView textView_lancio_occhiello = (TextView)convertView.findViewById(R.id.lancio_occhiello);
                            if(textView_lancio_occhiello != null)
                            {
                                if(lancioVO.getOcchiello() == null || lancioVO.getOcchiello().trim().equals(""))
                                    textView_lancio_occhiello.setVisibility(View.GONE);
                                else
                                    textView_lancio_occhiello.setText(lancioVO.getOcchiello());
                            }

                            // Flash and live items get no extra filling; market rows put the
                            // kicker text into the hour field and the title into the title field;
                            // other items are dispatched by their content string.
                            if(lancioVO.getType() == TypeEnum.Lancio_flash
                            || lancioVO.getType() == TypeEnum.Lancio_diretta)
                            {
                            }
                            else
                            if(lancioVO.getType() == TypeEnum.Lancio_mercato_oraxora)
                            {
                                // specific
                                TextView textView_lancio_mercato_oraxora_ora = (TextView)convertView.findViewById(R.id.lancio_mercato_oraxora_ora);
                                textView_lancio_mercato_oraxora_ora.setText(lancioVO.getOcchiello());

                                TextView textView_lancio_mercato_oraxora_titolo = (TextView)convertView.findViewById(R.id.lancio_mercato_oraxora_titolo);
                                textView_lancio_mercato_oraxora_titolo.setText(lancioVO.getTitolo());
                            }
                            else
                            if(lancioVO.getContenuto().equals("articolo"))
                            {
                                manageContenutoArticolo(convertView, lancioVO);
                            }
                            else
                            if(lancioVO.getContenuto().equals("video"))
                            {

                            }
                            else
                            if(lancioVO.getContenuto().equals("fotogallery"))
                            {
                            }

                            linearLayout_home_column_1.addView(convertView);
                        }

                        // Each right-column item adds one freshly inflated standard row to column
                        // 2.
                        for(LancioVO lancioVO : listLancioColumn2)
                        {
                            View convertView = inflater.inflate(R.layout.lancio_articolo_standard, null);
                            linearLayout_home_column_2.addView(convertView);
                        }
                    }
                }
            });
        }
    }

    /**
     * Fills an article row: the image is loaded asynchronously by format, and the description is
     * either set directly or trimmed to fit once the title's width is known.
     */
    private void manageContenutoArticolo(View convertView, final LancioVO lancioVO)
    {
        final Activity activity = homeActivity;

        final RemoteImageViewObvara remoteImageView_lancio_immagine = (RemoteImageViewObvara)convertView.findViewById(R.id.lancio_immagine);
        // Image-less articles hide the image view and skip loading entirely.
        if(lancioVO.getType() == TypeEnum.Articolo_senza_immagine)
        {
            remoteImageView_lancio_immagine.setVisibility(View.GONE);
        }
        else
        {
            // Horizontal images use CENTER_CROP both before and after loading; the callback sets
            // the bitmap only when it is non-null and logs a warning otherwise.
            if(lancioVO.getFormato().equals("orizzontale"))
            {
                remoteImageView_lancio_immagine.setScaleType(ImageView.ScaleType.CENTER_CROP);

                ImageManager.getInstance(activity).get(lancioVO.getImmagine_small(), new ImageManager.OnImageReceivedListener()
                {
                    @Override
                    public void onImageReceived(String source, Bitmap bitmap)
                    {
                        try
                        {
                            if(bitmap != null)
                            {
                                remoteImageView_lancio_immagine.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                remoteImageView_lancio_immagine.setImageBitmap(bitmap);
                            }
                            else
                            {
                                Log.w("Sportmediaset HD", getClass().getSimpleName() + " - source: " + source + " - bitmap null");
                            }
                        }
                        catch(Exception e)
                        {
                            Log.e("Sportmediaset HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
                        }
                    }
                });
            }
            else
            if(lancioVO.getFormato().equals("verticale"))
            {
                // Vertical images switch to MATRIX scaling so setImageBitmapTopCrop can place the
                // bitmap from its top edge.
                ImageManager.getInstance(activity).get(lancioVO.getImmagine_small(), new ImageManager.OnImageReceivedListener()
                {
                    @Override
                    public void onImageReceived(String source, Bitmap bitmap)
                    {
                        try
                        {
                            if(bitmap != null)
                            {
                                remoteImageView_lancio_immagine.setScaleType(ImageView.ScaleType.MATRIX);
                                remoteImageView_lancio_immagine.setImageBitmapTopCrop(bitmap);
                            }
                            else
                            {
                                Log.w("Sportmediaset HD", getClass().getSimpleName() + " - source: " + source + " - bitmap null");
                            }
                        }
                        catch(Exception e)
                        {
                            Log.e("Sportmediaset HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
                        }
                    }
                });

            }
            else
            {
                // Any other format is logged and the image view hidden.
                Log.w("Sportmediaset HD", getClass().getSimpleName() + " - lancioVO.getFormato(): " + lancioVO.getFormato());
                remoteImageView_lancio_immagine.setVisibility(View.GONE);
            }
        }

        // Expanding Text
        final TextViewExt textView_lancio_titolo = (TextViewExt)convertView.findViewById(R.id.lancio_titolo);
        textView_lancio_titolo.setText(lancioVO.getTitolo());

        final TextView textView_lancio_descrizione = (TextView)convertView.findViewById(R.id.lancio_descrizione);
        // A description already ending in a tab is set as is; otherwise it is trimmed against the
        // title's size once that size is reported.
        if(lancioVO.getDescrizione().endsWith("...\t")
        || lancioVO.getDescrizione().endsWith("\t"))
        {
            textView_lancio_descrizione.setText(lancioVO.getDescrizione());
        }
        else
        {
            textView_lancio_titolo.setSizeChangedListener(new TextViewExt.SizeChangedListener()
            {
                @Override
                public void onSizeChanged(int width)
                {
                    // LayoutTools.checkSizeLines gets the full description, both text views and
                    // the reported width, and its result replaces the item's description.
                    String descrizioneCut = LayoutTools.checkSizeLines(lancioVO.getDescrizione(), textView_lancio_titolo, textView_lancio_descrizione, width);

                    lancioVO.setDescrizione(descrizioneCut);

                    textView_lancio_descrizione.setText(lancioVO.getDescrizione());

                    // IMPORTANTE QUESTO SERVE PER SCATENARE requestLayout
                    textView_lancio_descrizione.forceLayout();

                    // Unregistering after the first call means the trim runs once per row, even if
                    // the title's size changes again.
                    textView_lancio_titolo.setSizeChangedListener(null);
                }
            });

        }
    }
}
