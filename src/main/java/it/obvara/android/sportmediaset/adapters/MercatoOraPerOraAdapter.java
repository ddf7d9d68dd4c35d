/*
 * Shows hour-by-hour market rows from a list of LancioVO. Each row puts the occhiello, title and
 * description into three text views.
 */
package it.obvara.android.sportmediaset.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.obvara.android.sportmediaset.model.LancioVO;
import it.obvara.android.sportmediasethd.R;

import java.util.List;

public class MercatoOraPerOraAdapter extends BaseAdapter
{
  private Context _context = null;
  private List<LancioVO> listLancioMercatoOraPerOra = null;
  
  private LayoutInflater _inflater;

  public MercatoOraPerOraAdapter(Context context, List<LancioVO> listLancioMercatoOraPerOra)
  {
    super();
    this._context = context;
    this.listLancioMercatoOraPerOra = listLancioMercatoOraPerOra;
    this._inflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    return listLancioMercatoOraPerOra==null ? 0 : listLancioMercatoOraPerOra.size();
  }

  @Override
  public Object getItem(int position) {
    // Always null, so callers cannot get items through the adapter; the data is only in the list
    // given to the constructor.
    return null;
  }

  @Override
  public long getItemId(int position) {
    return -1L;
  }

  /**
   * There is no exception handling here, so a null list or an out-of-range position throws to the
   * caller.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A recycled row is reused and a new one is inflated only when none is supplied. All three
    // text fields are overwritten below, so no stale text survives reuse.
    if (convertView==null) {
      convertView = _inflater.inflate(R.layout.mercato_ora_per_ora_item, null);
    }
    
    // prendo l'oggetto e lo converto all'interfaccia utente
    LancioVO lancioVO = listLancioMercatoOraPerOra.get(position);
    
    TextView textView_mercato_ora_per_ora_item_ora = (TextView) convertView.findViewById(R.id.mercato_ora_per_ora_item_ora);
    textView_mercato_ora_per_ora_item_ora .setText(lancioVO.getOcchiello());
    TextView textView_mercato_ora_per_ora_item_titolo = (TextView) convertView.findViewById(R.id.mercato_ora_per_ora_item_titolo);
    textView_mercato_ora_per_ora_item_titolo.setText(lancioVO.getTitolo());
    TextView textView_mercato_ora_per_ora_item_descrizione = (TextView) convertView.findViewById(R.id.mercato_ora_per_ora_item_descrizione);
    textView_mercato_ora_per_ora_item_descrizione.setText(lancioVO.getDescrizione());
    
    return convertView;
  }

}
