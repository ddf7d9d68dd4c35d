package it.obvara.android.sportmediaset.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class RemoteImageViewObvara extends ImageView {

	private float frameWidth = 0;

	public RemoteImageViewObvara(Context context) {
		super(context);
	}

	public RemoteImageViewObvara(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RemoteImageViewObvara(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public float getFrameWidth() {
		return frameWidth;
	}

	public void setFrameWidth(float frameWidth) {
		this.frameWidth = frameWidth;
		if (frameWidth == 0) {
			Log.w("SportmediasetCommons", this.getClass().getSimpleName() + " - setFrameWidth: " + frameWidth);
		}
	}

	/**
	 * Scales the bitmap uniformly so its width equals the frame width, pivoting on the top-left
	 * corner.
	 */
	public void setImageBitmapTopCrop(Bitmap bm) {
		try {
			if (frameWidth == 0) {
				frameWidth = getWidth(); // non valorizzato perche' la view si disegna dopo
		        // MATCH_PARENT and WRAP_CONTENT are negative, not widths: they are not taken.
		        if (frameWidth == 0 && getLayoutParams() != null && getLayoutParams().width > 0) {
		        	frameWidth = getLayoutParams().width; // non valorizzato perche' la grandezza arriva dopo
		        }
			}
			
			float originalImageWidth = bm.getWidth();
			// Example: a frame of 480 and a bitmap 240 wide give a scale of 2.0.
			float fitHorizontallyScaleFactor = frameWidth / originalImageWidth;
			// With no width known yet, the bitmap keeps its own size.
			float usedScaleFactor = frameWidth > 0 ? fitHorizontallyScaleFactor : 1f;
			// Scale to fit the ImageView widget and remap the image
			Matrix matrix = getImageMatrix();
			matrix.setScale(usedScaleFactor, usedScaleFactor, 0, 0);
			setImageMatrix(matrix);
			super.setImageBitmap(bm);
		} catch (Exception e) {
			Log.e("SportmediasetCommons", this.getClass().getSimpleName() + " - " + e.getMessage(), e);
		}
	}

}
