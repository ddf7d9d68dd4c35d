/*
 * Lists teams from a JSONArray as rows for choosing the user's own team. Each row shows a remote
 * logo and the team label. Tapping the logo saves the team to shared preferences, sends an
 * analytics screen event and stores the label on the app singleton. It then switches the
 * HomeActivity content to a MiaSquadraContenutiFragment built from the stored menu item.
 * setJsonArraySquadre replaces the array read by count and lookups.
 */
package it.obvara.android.sportmediaset.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handlerexploit.prime.widgets.RemoteImageView;

import it.obvara.android.sportmediaset.RTIAnalyticsBuilder;
import it.obvara.android.sportmediaset.SportmediasetApp;
import it.obvara.android.sportmediaset.activities.HomeActivity;
import it.obvara.android.sportmediaset.fragments.MiaSquadraContenutiFragment;
import it.obvara.android.sportmediaset.model.MenuItemVO;
import it.obvara.android.sportmediasethd.R;
import it.mediaset.archetype.rtianalytics.RTIAnalytics;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiaSquadraAdapter extends BaseAdapter
{
  private HomeActivity homeActivity = null;
  /**
   * Handed unchanged to each MiaSquadraContenutiFragment created on a tap.
   */
  private MenuItemVO menuItemVO = null;
  private JSONArray jsonArraySquadre = null;
  private LayoutInflater _inflater;

  public MiaSquadraAdapter(HomeActivity homeActivity, MenuItemVO menuItemVO, JSONArray jsonArraySquadre)
  {
    this.homeActivity = homeActivity;
    this.menuItemVO = menuItemVO;
    this.jsonArraySquadre = jsonArraySquadre;
    this._inflater = (LayoutInflater) this.homeActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public void setJsonArraySquadre(JSONArray jsonArraySquadre)
  {
    this.jsonArraySquadre = jsonArraySquadre;
  }
  
  @Override
  public int getCount() {
    return jsonArraySquadre==null ? 0 : jsonArraySquadre.length();
  }

  @Override
  public Object getItem(int position) {
    Object o = null;
    // A null array, an empty array, or a bad index (whose JSONException is caught) all give null.
    if (jsonArraySquadre!=null && jsonArraySquadre.length()>0) {
      try {
        o = jsonArraySquadre.get(position);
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
    
    try
    {
      convertView = this._inflater.inflate(R.layout.mia_squadra_item, null);
      
      // Each entry needs string keys index, label and imglogo. A missing key throws JSONException,
      // which is logged, and the already inflated row comes back with no logo, label or click
      // listener.
      final JSONObject jsonObjectSquadra = jsonArraySquadre.getJSONObject(position);
      // These values are final so that the click listener captures this row's team, rather than
      // reading the array again at tap time.
      final String index = jsonObjectSquadra.getString("index");
      final String label = jsonObjectSquadra.getString("label");
      final String imglogo = jsonObjectSquadra.getString("imglogo");
      
      RemoteImageView remoteImageView_mia_squadra_icon = (RemoteImageView) convertView.findViewById(R.id.mia_squadra_icon);
      remoteImageView_mia_squadra_icon.setImageURL(imglogo);
      remoteImageView_mia_squadra_icon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // commit writes synchronously, so the three keys are stored before the analytics call
          // and the content switch run.
          SharedPreferences prefs = MiaSquadraAdapter.this.homeActivity.getSharedPreferences("mia_squadra_preferences", Context.MODE_PRIVATE);
          SharedPreferences.Editor editor = prefs.edit();
          editor.putString("label", label);
          editor.putString("index", index);
          editor.putString("imglogo", imglogo);
          editor.commit();
          
          new RTIAnalyticsBuilder().setSezione("la mia squadra")
                                   .setTipologia("home-sezione").setSottosezione(label)
                                   .setRefresh(RTIAnalytics.Refresh.norefresh).create().screen();
          
          // The label is also kept in memory on the app singleton, alongside the saved preference.
          SportmediasetApp.getInstance().miasquadra = label;
          MiaSquadraContenutiFragment miaSquadraContenutiFragment = new MiaSquadraContenutiFragment(MiaSquadraAdapter.this.menuItemVO);
          MiaSquadraAdapter.this.homeActivity.switchContent(miaSquadraContenutiFragment, false);
        }
      });
      
      TextView textView_mia_squadra_name = (TextView) convertView.findViewById(R.id.mia_squadra_name);
      textView_mia_squadra_name.setText(label);
    } catch(Exception e) {
      Log.e("Sportmediaset HD", getClass().getSimpleName()+" - "+e.getMessage(), e);
    }
    
    return convertView;
  }

}
