/*
 * Feeds a menu list with MenuItemVO rows and picks one of two row layouts per item. Items with a
 * non-blank logo URL get the sub-item layout with a remote image plus label. All others get the
 * plain label layout.
 */
package it.obvara.android.sportmediaset.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handlerexploit.prime.widgets.RemoteImageView;

import it.obvara.android.sportmediaset.model.MenuItemVO;
import it.obvara.android.sportmediasethd.R;

import java.util.List;

public class MenuAdapter extends BaseAdapter
{
  private Context _context = null;
  private List<MenuItemVO> _listMenuItem = null;
  
  private LayoutInflater _inflater;
  
  /**
   * The list is a raw List, so its elements are assumed to be MenuItemVO. A wrong element type
   * only fails as a cast inside getView, where it is caught and logged.
   */
  public MenuAdapter(Context context, List listMenuItem)
  {
    super();
    this._context = context;
    this._listMenuItem = listMenuItem;
    this._inflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    return _listMenuItem==null ? 0 : _listMenuItem.size();
  }

  @Override
  public Object getItem(int position) {
    Object o = null;
    // A null list, an empty list or an out-of-range position all give null.
    if (_listMenuItem!=null && _listMenuItem.size()>0) {
      try {
        o = _listMenuItem.get(position);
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
    // A new row is inflated on every call. On failure the exception is logged and the incoming
    // convertView, possibly null, is returned.
    try {
      
      MenuItemVO menuItemVO = _listMenuItem.get(position);
      // A logo made only of spaces counts as blank, so " " falls through to the plain layout.
      if (menuItemVO.getImglogo()!=null && !menuItemVO.getImglogo().trim().equals(""))
      {
        convertView = _inflater.inflate(R.layout.menu_sub_item, null);
        RemoteImageView remoteImageView = (RemoteImageView) convertView.findViewById(R.id.menu_img);
        remoteImageView.setImageURL(menuItemVO.getImglogo());
        TextView textView_menu_label = (TextView) convertView.findViewById(R.id.menu_label);
        textView_menu_label.setText(menuItemVO.getLabel());
      }
      else
      {
        convertView = _inflater.inflate(R.layout.menu_item, null);
        TextView textView_menu_label = (TextView) convertView.findViewById(R.id.menu_label);
        textView_menu_label.setText(menuItemVO.getLabel());
      }
      
    } catch(Exception e) {
      Log.e("Sportmediaset HD", getClass().getSimpleName()+" - "+e.getMessage(), e);
    }
    
    return convertView;
  }

}
