package it.obvara.commons.utils.ui;

import android.app.Activity;
import android.util.DisplayMetrics;

public class UiUtils {

	public static double convertDpiToPixel(Activity ctx, double dpi) {
		DisplayMetrics metrics = new DisplayMetrics();
		ctx.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		double multiplier = 1.0;
		// Five densities are mapped; any other, such as tvdpi, takes the display's own scale. At
		// high density, 10 gives 15.
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			multiplier = 0.75;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			multiplier = 1.0;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			multiplier = 1.5;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			multiplier = 2.0;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			multiplier = 3.0;
			break;
		default:
			multiplier = metrics.density;
			break;
		}
		return dpi * multiplier;
	}
}
