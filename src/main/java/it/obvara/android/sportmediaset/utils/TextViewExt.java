/*
 * A TextView that, after its normal size handling, passes each new width to one optional listener.
 */
package it.obvara.android.sportmediaset.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that reports its new width to a listener when its size changes.
 */
public class TextViewExt extends TextView {

	public interface SizeChangedListener {
		public void onSizeChanged(int width);
	}

	/**
	 * Only one listener is held at a time, and setting null stops the calls.
	 */
	private SizeChangedListener sizeChangedListener = null;

	public TextViewExt(Context context) {
		super(context);
	}

	public TextViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewExt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSizeChangedListener(SizeChangedListener sizeChangedListener) {
		this.sizeChangedListener = sizeChangedListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// super runs first so the view is resized before the listener is told. A change in height
		// alone also triggers a call, with an unchanged width.
		super.onSizeChanged(w, h, oldw, oldh);
		if (sizeChangedListener != null)
			sizeChangedListener.onSizeChanged(w);
	}

}
