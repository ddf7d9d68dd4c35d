/*
 * Binds a list of LancioVO video items to grid cells. getView inflates a cell per position and
 * hands it to manageContenuto. manageContenuto loads the big image asynchronously through
 * ImageManager and sets the title. It then either shows the description directly or trims it once
 * the title has been measured. The list is fixed at construction because there is no setter.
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

import it.obvara.android.sportmediaset.model.LancioVO;
import it.obvara.android.sportmediaset.utils.LayoutTools;
import it.obvara.android.sportmediaset.utils.RemoteImageViewObvara;
import it.obvara.android.sportmediaset.utils.TextViewExt;
import it.obvara.android.sportmediasethd.R;

import java.util.List;

public class VideoGalleryAdapter extends BaseAdapter
{
  private Activity activity = null;
  private List<LancioVO> listLancio = null;
  private FragmentManager fragmentManager = null;
  private LayoutInflater _inflater;

  public VideoGalleryAdapter(Activity activity, FragmentManager fragmentManager, List<LancioVO> listLancio)
  {
    this.activity = activity;
    this.listLancio = listLancio;
    this.fragmentManager = fragmentManager;
    _inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    // A null list counts as zero rows.
    return listLancio==null ? 0 : listLancio.size();
  }

  @Override
  public Object getItem(int position) {
    Object o = null;
    // A null list, an empty list or an out-of-range position (whose exception is caught) all give
    // null.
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
    // Every row reports id -1, so ids do not identify rows.
    return -1L;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    try {
      // The item is fetched before inflating. A bad position therefore throws before a new view
      // exists, and the incoming convertView is returned after logging.
      final LancioVO lancioVO = listLancio.get(position);
      convertView = _inflater.inflate(R.layout.lancio_videogallery_grid, null);
      manageContenuto(convertView, lancioVO);
    } catch (Exception e) {
      Log.e("Sportmediaset HD", e.getMessage(), e);
    }
    
    return convertView;
  }
  
  private void manageContenuto(View convertView, final LancioVO lancioVO)
  {
   
    // The cast requires the layout's lancio_immagine to be a RemoteImageViewObvara.
    final RemoteImageViewObvara remoteImageView_lancio_immagine = (RemoteImageViewObvara) convertView.findViewById(R.id.lancio_immagine);
    remoteImageView_lancio_immagine.setScaleType(ImageView.ScaleType.CENTER_CROP);
    // The image is delivered later through the callback. A null bitmap only logs a warning and
    // leaves the view as it was.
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
                // Inside the anonymous listener, getClass names the listener class, not the
                // adapter.
                Log.e("Sportmediaset HD", getClass().getSimpleName()+" - "+e.getMessage(), e);
              }
            }
          }
      );
    
    final TextViewExt textView_lancio_titolo = (TextViewExt) convertView.findViewById(R.id.lancio_titolo);
    textView_lancio_titolo.setText(lancioVO.getTitolo());
    final TextView textView_lancio_descrizione = (TextView) convertView.findViewById(R.id.lancio_descrizione);
    // A description ending in a tab is shown unchanged. Any other description waits for the
    // title's size callback before being cut.
    if (!lancioVO.getDescrizione().endsWith("...\t") && !lancioVO.getDescrizione().endsWith("\t"))
    {
      textView_lancio_titolo.setSizeChangedListener(new TextViewExt.SizeChangedListener() {
        @Override
        public void onSizeChanged(int multiplier) {
          // checkSizeLines gets the description, both text views and the multiplier from the
          // callback. Its result overwrites the description in the LancioVO, so the shortened text
          // stays in the model.
          String descrizioneCut = LayoutTools.checkSizeLines(lancioVO.getDescrizione(), textView_lancio_titolo, textView_lancio_descrizione, multiplier);
          lancioVO.setDescrizione(descrizioneCut);
          textView_lancio_descrizione.setText(lancioVO.getDescrizione());
          // forceLayout marks the description view to be measured again with the new text on the
          // next layout pass.
          textView_lancio_descrizione.forceLayout();
          // Clearing the listener makes the cut run only once per binding, even if the title's
          // size changes again.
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
