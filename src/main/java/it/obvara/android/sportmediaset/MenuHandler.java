/*
 * A shared instance holds the side-menu items in a public list. Calling getInstance with a
 * listener registers the handler with DownloadManager and starts a JSON download of the configured
 * menu URL under the tag "menu". The finish or error callback maps the result into the list,
 * unregisters the handler and then calls the listener. Callbacks carrying any other tag are
 * ignored, because the same DownloadManager listener slot can see other downloads.
 */
package it.obvara.android.sportmediaset;

import android.util.Log;

import it.obvara.android.sportmediaset.configuration.ConfKeys;
import it.obvara.android.sportmediaset.model.MenuItemVO;
import it.obvara.android.sportmediaset.model.mapping.Mapping;
import it.obvara.commons.net.DownloadManager;
import it.obvara.commons.net.DownloadManagerListener;
import it.obvara.commons.net.DownloadManagerStatusEnum;
import it.obvara.commons.net.responsehandlers.JsonObjectResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds the side menu. It is loaded from the URL in the configuration key "menu"; the listener
 * is told when the load ends, whether it worked or not.
 */
public class MenuHandler implements DownloadManagerListener {

	private static final String DLTAG_MENU = "menu";

	private static MenuHandler instance = new MenuHandler();

	/**
	 * Each successful mapping replaces the whole list. When mapping throws, the list is left as it
	 * was, so readers see the previous menu or the initial empty list.
	 */
	public List<MenuItemVO> listMenuItemVO = new ArrayList<MenuItemVO>();

	private NotifyMenuLoaded notifyMenuLoaded = null;

	public interface NotifyMenuLoaded {
		public void onMenuLoaded();
	}

	private MenuHandler() {
	}

	public static MenuHandler getInstance() {
		return instance;
	}

	/**
	 * Starts a new load of the menu; the listener is called on the download thread.
	 */
	public static MenuHandler getInstance(NotifyMenuLoaded notifyMenuLoaded) {
		// This overwrites any earlier listener, so if loads overlap, only the latest listener is
		// called.
		instance.notifyMenuLoaded = notifyMenuLoaded;
		DownloadManager.getInstance().setDownloadListener(instance);
		// This needs the app configuration to be loaded, because a null configuration throws here
		// before any download starts.
		DownloadManager.getInstance().download(
				SportmediasetApp.getInstance().getConfiguration().getString(ConfKeys.menu),
				DLTAG_MENU,
				new JsonObjectResponseHandler("UTF-8"));
		return instance;
	}

	@Override
	public void onDownloadStarted(Object tag) {
	}

	@Override
	public void onDownloadFinished(Object result, DownloadManagerStatusEnum status, Object tag) {
		// Finishes for other tags are skipped, so another download cannot overwrite the menu.
		if (!DLTAG_MENU.equals(tag))
			return;
		try {
			// A result that is not a JSONObject throws a ClassCastException, which is caught below
			// like any mapping failure.
			listMenuItemVO = Mapping.mapMenu((JSONObject) result);
		} catch (Exception e) {
			Log.e("Sportmediaset HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
		}
		// The listener is called even after a failure, so success can only be told by looking at
		// the list.
		notifyLoaded();
	}

	@Override
	public void onDownloadFinished(byte[] buffer, DownloadManagerStatusEnum status, Object tag) {
	}

	@Override
	public void onDownloadError(DownloadManagerStatusEnum status, Object tag) {
		if (DLTAG_MENU.equals(tag)) {
			Log.e("Sportmediaset HD", getClass().getSimpleName() + " - menu: " + status);
			notifyLoaded();
		}
	}

	private void notifyLoaded() {
		// Unregistering before notifying means later downloads by others no longer reach this
		// handler until the next load.
		DownloadManager.getInstance().removeDownloadListener(this);
		if (notifyMenuLoaded != null)
			notifyMenuLoaded.onMenuLoaded();
	}

}
