/*
 * A single shared instance fills an ad box per section. When the configuration flag adv_active is
 * true and the id resolves to a ViewGroup, the box's children are replaced by a grey text view
 * labelled with the section. The listeners live in fields of that one instance, so a later setter,
 * or the overload that takes a listener, replaces the earlier one for every caller. The loaded
 * listener fires after each successful placement. The event listener hears onShow or onClose only
 * through the Activity overload that takes it.
 */
package it.obvara.android.sportmediaset;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.obvara.android.sportmediaset.configuration.ConfKeys;
import it.obvara.commons.configuration.ConfigurationHelper;

import java.io.InputStream;

/**
 * Ads by section. The ad network is an outside service and is not rebuilt here: this is a
 * stand-in that reads the adv_* configuration and, when ads are active (adv_active), puts a plain
 * placeholder naming the section into the ad box; with ads off nothing is shown and the splash is
 * told onClose.
 */
public class AdvHandler {

	/**
	 * It is created eagerly, so getInstance never returns null and every screen shares the same
	 * listener fields.
	 */
	private static AdvHandler instance = new AdvHandler();

	private AdvConfigListener advConfigListener = null;
	private AdEventListener advListener = null;
	private AdvLoadedListener advLoadedListener = null;

	public interface AdvConfigListener {
		public void onAdvConfigLoaded(InputStream is);
	}

	public interface AdEventListener {
		public void onShow();
		public void onClose();
	}

	public interface AdvLoadedListener {
		public void onAdvLoaded();
	}

	private AdvHandler() {
	}

	public static AdvHandler getInstance() {
		return instance;
	}

	public void setAdvConfigListener(AdvConfigListener advConfigListener) {
		this.advConfigListener = advConfigListener;
	}

	public void setAdvListener(AdEventListener advListener) {
		this.advListener = advListener;
	}

	public void setAdvLoadedListener(AdvLoadedListener advLoadedListener) {
		this.advLoadedListener = advLoadedListener;
	}

	/**
	 * No ad network configuration is fetched: the config listener gets null at once.
	 */
	public void init() {
		// The config listener must be set before init, since init does nothing when none is
		// registered.
		if (advConfigListener != null)
			advConfigListener.onAdvConfigLoaded(null);
	}

	private boolean isActive() {
		ConfigurationHelper configuration = SportmediasetApp.getInstance().getConfiguration();
		// A missing configuration counts as ads off rather than throwing.
		return configuration != null && configuration.getBoolean(ConfKeys.adv_active);
	}

	/**
	 * Full-screen form (splash): the listener hears onShow when the ad is shown, onClose when
	 * ads are off.
	 */
	public void showAdvBySection(Activity activity, String section, int id, AdEventListener listener) {
		// This replaces any listener given to setAdvListener, and it stays in place for later
		// calls until destroy or another set.
		advListener = listener;
		// The result is false both when ads are off and when the id is missing or is not a
		// ViewGroup, so either case gives onClose.
		boolean shown = showPlaceholder(activity.findViewById(id), section);
		if (advListener != null) {
			if (shown)
				advListener.onShow();
			else
				advListener.onClose();
		}
	}

	public void showAdvBySection(Activity activity, String section, int id) {
		showPlaceholder(activity.findViewById(id), section);
	}

	public void showAdvBySection(View root, String type, String section, int id) {
		// The label joins type and section with a space, so type "banner" and section "home" show
		// "ADV banner home".
		showPlaceholder(root.findViewById(id), type + " " + section);
	}

	public void showAdvBySection(View root, String section, int id) {
		showPlaceholder(root.findViewById(id), section);
	}

	private boolean showPlaceholder(View box, String section) {
		// A null from findViewById also fails the instanceof test, so a missing box is handled
		// like ads off.
		if (!isActive() || !(box instanceof ViewGroup))
			return false;
		ViewGroup viewGroup = (ViewGroup) box;
		TextView placeholder = new TextView(viewGroup.getContext());
		placeholder.setText("ADV " + section);
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setTextColor(Color.BLACK);
		placeholder.setBackgroundColor(Color.LTGRAY);
		// The minimum height is in pixels, not density-independent units.
		placeholder.setMinHeight(90);
		// Clearing the box first keeps repeated calls on the same box from stacking placeholders.
		viewGroup.removeAllViews();
		viewGroup.addView(placeholder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (advLoadedListener != null)
			advLoadedListener.onAdvLoaded();
		return true;
	}

	/**
	 * advConfigListener is not cleared here and stays registered for a later init.
	 */
	public void destroy() {
		advListener = null;
		advLoadedListener = null;
	}

}
