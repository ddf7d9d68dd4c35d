/*
 * Shows polls as grid cells from a list of LancioVO whose detail object is a DettaglioSondaggioVO.
 * getView inflates a cell and fills its image, date and title through manageContenuto. It then
 * makes the whole cell open a SondaggioDetailDialogFragment for that item through the supplied
 * FragmentManager. setListLancio swaps the list that count, lookup and binding read.
 */
package it.obvara.android.sportmediaset.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handlerexploit.prime.widgets.RemoteImageView;

import it.obvara.android.sportmediaset.fragments.SondaggioDetailDialogFragment;
import it.obvara.android.sportmediaset.model.DettaglioSondaggioVO;
import it.obvara.android.sportmediaset.model.LancioVO;
import it.obvara.android.sportmediasethd.R;

import java.util.List;

public class SondaggiAdapter extends BaseAdapter
{
  private static final int POS_ADV = -1;
  private Activity activity = null;
  private List<LancioVO> listLancio = null;
  private FragmentManager fragmentManager = null;
  private LayoutInflater _inflater;

  public SondaggiAdapter(Activity activity, FragmentManager fragmentManager, List<LancioVO> listLancio)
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
    return listLancio==null ? 0 : listLancio.size();
  }

  @Override
  public Object getItem(int position) {
    Object o = null;
    // A null list, an empty list or an out-of-range position all give null.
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
    return -1L;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A new cell is inflated on every call. If the detail object is not a DettaglioSondaggioVO,
    // the cast throws before the listener is set, so the logged cell comes back unfilled and not
    // clickable.
    try {
      
      Log.i("Sportmediaset HD", getClass().getName()+" - position: "+position);
      convertView = _inflater.inflate(R.layout.lancio_sondaggio_grid, null);
      
      final LancioVO lancioVO = listLancio.get(position);
      DettaglioSondaggioVO dettaglioSondaggioVO = (DettaglioSondaggioVO) lancioVO.getDettaglioVO();
      manageContenuto(convertView, lancioVO, dettaglioSondaggioVO);
      
      convertView.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          Bundle bundle = new Bundle();
          // The item goes into the bundle as a Serializable under the key "lancioVO".
          bundle.putSerializable("lancioVO", lancioVO);
          
          SondaggioDetailDialogFragment sondaggioDetailDialogFragment = new SondaggioDetailDialogFragment();
          sondaggioDetailDialogFragment.setArguments(bundle);
          // Each tap creates and shows a new dialog instance under the tag
          // "sondaggioDetailDialogFragment".
          sondaggioDetailDialogFragment.show(fragmentManager, "sondaggioDetailDialogFragment");
        }
      });
      
    } catch (Exception e) {
      Log.e("Sportmediaset HD", e.getMessage(), e);
    }
    
    return convertView;
  }

  private void manageContenuto(View convertView, LancioVO lancioVO, DettaglioSondaggioVO dettaglioSondaggioVO)
  {
   
    RemoteImageView remoteImageView_lancio_immagine = (RemoteImageView) convertView.findViewById(R.id.lancio_immagine);
    // A null or blank small image hides the view with GONE, so the layout gives it no space
    // instead of an empty frame.
    if (lancioVO.getImmagine_small()!=null && !lancioVO.getImmagine_small().trim().equals(""))
    {
      remoteImageView_lancio_immagine.setImageURL(lancioVO.getImmagine_small());
    }
    else
    {
      remoteImageView_lancio_immagine.setVisibility(View.GONE);
    }
    
    TextView textView_lancio_data = (TextView) convertView.findViewById(R.id.lancio_data);
    // The date comes from the poll detail, not from the LancioVO itself.
    textView_lancio_data.setText(dettaglioSondaggioVO.getData());
    TextView textView_lancio_titolo = (TextView) convertView.findViewById(R.id.lancio_titolo);
    textView_lancio_titolo.setText(lancioVO.getTitolo());
  }
  
}
