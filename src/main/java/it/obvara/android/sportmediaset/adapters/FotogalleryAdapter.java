/*
 * Binds a list of LancioVO items to photo-gallery grid cells. getView inflates a fresh cell for
 * each position and passes it to manageContenuto. manageContenuto starts an asynchronous image
 * load through ImageManager and fills in the title and description. A position equal to POS_ADV
 * gets an advertising cell filled by AdvHandler instead. setListLancio replaces the list, and
 * count, lookup and binding all read whichever list is current, including null.
 */
package it.obvara.android.sportmediaset.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handlerexploit.prime.utils.ImageManager;
import com.handlerexploit.prime.widgets.RemoteImageView;

import it.obvara.android.sportmediaset.AdvHandler;
import it.obvara.android.sportmediaset.model.LancioVO;
import it.obvara.android.sportmediaset.utils.LayoutTools;
import it.obvara.android.sportmediaset.utils.TextViewExt;
import it.obvara.android.sportmediasethd.R;

import java.util.List;

public class FotogalleryAdapter extends BaseAdapter
{
  /**
   * Sentinel compared in getView: only a position equal to -1 selects the advertising layout and
   * the "foto" ad section.
   */
  private static final int POS_ADV = -1;
  private Activity activity = null;
  private List<LancioVO> listLancio = null;
  private FragmentManager fragmentManager = null;
  private LayoutInflater _inflater;

  public FotogalleryAdapter(Activity activity, FragmentManager fragmentManager, List<LancioVO> listLancio)
  {
    this.activity = activity;
    this.listLancio = listLancio;
    this.fragmentManager = fragmentManager;
    _inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public void setListLancio(List<LancioVO> listLancio)
  {
    this.listLancio = listLancio;
  }
  
  @Override
  public int getCount() {
    // A null list counts as zero rows instead of throwing.
    return listLancio==null ? 0 : listLancio.size();
  }

  @Override
  public Object getItem(int position) {
    Object o = null;
    // A null list, an empty list or an out-of-range position (for example 5 in a 3-item list,
    // whose exception is caught) all give null.
    if (listLancio!=null && listLancio.size()>0) {
      try {
        o = listLancio.get(position);
      } catch(Exception e) {
        o = null;
      }
    }
    return o;
  }

  @Override
  public long getItemId(int position) {
    // Every row reports the same id, -1, so rows cannot be told apart by id.
    return -1L;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    
    // A new layout is inflated on every call, replacing the recycled convertView. If a step fails,
    // the error is logged and whatever convertView holds at that moment is returned.
    try {
      Log.i("Sportmediaset HD", getClass().getName()+" - position: "+position);
      if (position==POS_ADV)
      {
        convertView = _inflater.inflate(R.layout.lancio_fotogallery_grid_adv, null);
        AdvHandler.getInstance().showAdvBySection(convertView, "foto", R.id.ad);
      }
      else
      {
        convertView = _inflater.inflate(R.layout.lancio_fotogallery_grid, null);
        LancioVO lancioVO = listLancio.get(position);
        manageContenuto(convertView, lancioVO);
      }
    } catch (Exception e) {
      Log.e("Sportmediaset HD", e.getMessage(), e);
    }
    
    return convertView;
  }
  
  private void manageContenuto(View convertView, final LancioVO lancioVO)
  {
   
    final RemoteImageView remoteImageView_lancio_immagine = (RemoteImageView) convertView.findViewById(R.id.lancio_immagine);
    remoteImageView_lancio_immagine.setScaleType(ImageView.ScaleType.CENTER_CROP);
    // The bitmap arrives later through the callback. The scale type is set before the request and
    // again when the bitmap is applied.
    ImageManager.getInstance(this.activity).get(lancioVO.getImmagine_big(),
          new ImageManager.OnImageReceivedListener() {
            @Override
            public void onImageReceived(String source, Bitmap bitmap) {
              try {
                if (bitmap!=null) 
                {
                  remoteImageView_lancio_immagine.setScaleType(ImageView.ScaleType.CENTER_CROP);
                  remoteImageView_lancio_immagine.setImageBitmap(bitmap);
                } else
                  Log.w("Sportmediaset HD", getClass().getSimpleName()+" - source: "+source+" - bitmap null");
              } catch(Exception e) {
                // getClass here runs inside the anonymous listener, so the log shows the
                // listener's class name rather than the adapter's.
                Log.e("Sportmediaset HD", getClass().getSimpleName()+" - "+e.getMessage(), e);
              }
            }
          }
      );
    
    final TextViewExt textView_lancio_titolo = (TextViewExt) convertView.findViewById(R.id.lancio_titolo);
    textView_lancio_titolo.setText(lancioVO.getTitolo());
    final TextView textView_lancio_descrizione = (TextView) convertView.findViewById(R.id.lancio_descrizione);
    // Any description ending in a tab (which covers "...\t") is shown unchanged. Any other
    // description is cut to fit only after the title view reports its size.
    if (!lancioVO.getDescrizione().endsWith("...\t") && !lancioVO.getDescrizione().endsWith("\t"))
    {
      textView_lancio_titolo.setSizeChangedListener(new TextViewExt.SizeChangedListener() {
        @Override
        public void onSizeChanged(int multiplier) {
          // The cut text overwrites the description in the shared LancioVO, so the model keeps the
          // shortened text for later bindings. The listener then clears itself, so the cut runs
          // once per binding.
          String descrizioneCut = LayoutTools.checkSizeLines(lancioVO.getDescrizione(), textView_lancio_titolo, textView_lancio_descrizione, multiplier);
          lancioVO.setDescrizione(descrizioneCut);
          textView_lancio_descrizione.setText(lancioVO.getDescrizione());
          textView_lancio_descrizione.forceLayout();
          textView_lancio_titolo.setSizeChangedListener(null);
        }
      });
    }
    else
    {
      textView_lancio_descrizione.setText(lancioVO.getDescrizione());
    }
  }

}
