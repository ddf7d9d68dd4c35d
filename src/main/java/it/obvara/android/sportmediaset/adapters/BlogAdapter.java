/*
 * Feeds a list view with rows built from LancioVO items, each showing the item's small image
 * fetched through ImageManager. When the image arrives, the callback sizes the row's image view
 * from the screen width and the bitmap's proportions, then shows it.
 */
package it.obvara.android.sportmediaset.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.handlerexploit.prime.utils.ImageManager;
import com.handlerexploit.prime.widgets.RemoteImageView;

import it.obvara.android.sportmediaset.model.LancioVO;
import it.obvara.android.sportmediasethd.R;

import java.util.List;

public class BlogAdapter extends BaseAdapter {

    private Activity activity = null;
    private LayoutInflater _inflater;
    private List<LancioVO> listLancioBlogItem = null;


    public BlogAdapter(Activity activity, List<LancioVO> listLancioBlogItem) {
        super();

        this.activity = activity;
        this.listLancioBlogItem = listLancioBlogItem;

        _inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        // A null list counts as empty.
        return listLancioBlogItem == null ? 0 : listLancioBlogItem.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list, and for any position the list rejects, because
        // that exception is swallowed.
        Object ret = null;
        if (listLancioBlogItem != null && listLancioBlogItem.size() > 0) {
            try {
                ret = listLancioBlogItem.get(position);
            } catch (Exception e) {
            }
        }
        return ret;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, -1.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            LancioVO lancioVO = listLancioBlogItem.get(position);
            // A fresh row is inflated on each call. If anything throws, the convertView passed in
            // is returned instead.
            convertView = _inflater.inflate(R.layout.blog_item, null);
            
            manageContenuto(convertView, lancioVO);
        } catch (Exception e) {
            Log.e("Sportmediaset HD", e.getMessage(), e);
        }
        
        return convertView;
    }

    /**
     * Loads the item image and scales it to 70% of the screen width.
     */
    private void manageContenuto(View notiziaItemLayout, final LancioVO lancioVO) {
        final RemoteImageView remoteImageView_blog_item_image = (RemoteImageView) notiziaItemLayout.findViewById(R.id.blog_item_image);

        // The listener captures this row's image view and fills it when the bitmap arrives.
        ImageManager.getInstance(activity).get(lancioVO.getImmagine_small(), new ImageManager.OnImageReceivedListener() {
            
            @Override
            public void onImageReceived(String source, Bitmap bitmap) {
                try {
                    if (bitmap != null) {
                        int widthScreen = 0;
                        int heightScreen = 0;
                        int widthImg = 0;
                        int heightImg = 0;
                        DisplayMetrics dm = BlogAdapter.this.activity.getResources().getDisplayMetrics();
                        widthScreen = dm.widthPixels;
                        // Integer arithmetic: a 1080-pixel-wide screen gives 756, and the image
                        // below is 10 pixels narrower, at 746.
                        widthScreen = widthScreen * 70 / 100;
                        widthImg = widthScreen - 10;
                        // Height keeps the bitmap's aspect ratio and is truncated: a 400x300
                        // bitmap at width 746 gets 300*746/400 = 559.
                        heightImg = bitmap.getHeight() * widthImg / bitmap.getWidth();
                        
                        ViewGroup.LayoutParams paramsImg = remoteImageView_blog_item_image.getLayoutParams();
                        paramsImg.width = widthImg;
                        paramsImg.height = heightImg;
                        remoteImageView_blog_item_image.setImageBitmap(bitmap);
                    } else {
                        // A null bitmap leaves the row's image untouched and only logs a warning.
                        Log.w("Sportmediaset HD", getClass().getSimpleName() + " - source: " + source + " - bitmap null");
                    }
                } catch (Exception e) {
                    Log.e("Sportmediaset HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
                }
            }
        });
        
    }

}
