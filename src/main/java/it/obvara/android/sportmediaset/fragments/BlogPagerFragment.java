/*
 * Downloads a blog index as JSON, maps its "list" into LancioVO items and pages them in a
 * ViewPager through BlogPagerAdapter. download registers this fragment as the DownloadManager
 * listener and requests the menu item's index under the tag "blog". The callbacks come back off
 * the UI thread, so progress handling and adapter setup are posted to the activity's UI thread.
 * The listener is removed after a success or an error for this tag. Analytics screen events go out
 * on creation, for the first page and on each page change, and refreshFragment simply downloads
 * again.
 */
package it.obvara.android.sportmediaset.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.obvara.android.sportmediaset.RTIAnalyticsBuilder;
import it.obvara.android.sportmediaset.SportmediasetApp;
import it.obvara.android.sportmediaset.activities.HomeActivity;
import it.obvara.android.sportmediaset.adapters.BlogPagerAdapter;
import it.obvara.android.sportmediaset.model.LancioVO;
import it.obvara.android.sportmediaset.model.MenuItemVO;
import it.obvara.android.sportmediaset.model.mapping.Mapping;
import it.obvara.android.sportmediasethd.R;
import it.obvara.commons.net.DownloadManager;
import it.obvara.commons.net.DownloadManagerListener;
import it.obvara.commons.net.DownloadManagerStatusEnum;
import it.obvara.commons.net.responsehandlers.JsonObjectResponseHandler;
import it.mediaset.archetype.rtianalytics.RTIAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class BlogPagerFragment extends BaseFragment
implements DownloadManagerListener, RefreshableFragment {

	/**
	 * Tag that marks this fragment's request; every callback compares it with equals to ignore
	 * other downloads.
	 */
	private String DLTAG_BLOG = "blog";
	private View _rootView = null;
	private BlogPagerAdapter _pageAdapter;
	private ViewPager _viewPager;
	protected HomeActivity homeActivity = null;

	private MenuItemVO menuItemVO = null;

	public BlogPagerFragment() {
	}

	public BlogPagerFragment(MenuItemVO menuItemVO) {
		this.menuItemVO = menuItemVO;
		keepArgument(this, "menuItemVO", menuItemVO);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With the empty constructor the field is null, so the menu item has to come from the
		// "menuItemVO" argument.
		if (menuItemVO == null)
			menuItemVO = (MenuItemVO) getArguments().getSerializable("menuItemVO");
		_rootView = inflater.inflate(R.layout.blog_pager_fragment, container,
				false);

		homeActivity = (HomeActivity) getActivity();

		_viewPager = (ViewPager) _rootView
				.findViewById(R.id.views_pager);

		homeActivity.setActionBarHome();
		// Only starts the request; the pages appear later, in onDownloadFinished.
		download();

		new RTIAnalyticsBuilder().setSezione("blog")
			.setTipologia("home-sezione")
			.setRefresh(RTIAnalytics.Refresh.norefresh)
			.create().screen();

		SportmediasetApp.getInstance().shinyStatCurrentView = "blog";

		return _rootView;
	}

	@Override
	public void onResume() {

		super.onResume();

		homeActivity.showAdv("blog");
	}

	public void download() {
		// The listener is set before the download starts so that every callback for this request
		// reaches this fragment.
		DownloadManager.getInstance().setDownloadListener(this);
		DownloadManager.getInstance().download(this.menuItemVO.getIndex(), DLTAG_BLOG,
				new JsonObjectResponseHandler("UTF-8"));
	}

	@Override
	public void onDownloadStarted(Object tag) {
		if (tag.equals(DLTAG_BLOG)) {
			homeActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					homeActivity.showProgress(false);
				}
			});
		}
	}

	/**
	 * Left empty; this fragment handles only the Object overload.
	 */
	@Override
	public void onDownloadFinished(byte[] response,
			DownloadManagerStatusEnum status, Object tag) {

	}

	@Override
	public void onDownloadFinished(Object response,
			DownloadManagerStatusEnum status, Object tag) {

		Log.i("Sportmediaset HD", getClass().getSimpleName() + " - status: " + status
				+ " - tag: " + tag);

		// Only a successful response for the "blog" tag builds the pager; other statuses are just
		// logged.
		if (status == DownloadManagerStatusEnum.ConnectionSuccess && tag.equals(DLTAG_BLOG)) {

			try {

				DownloadManager.getInstance().removeDownloadListener(this);

				homeActivity.runOnUiThread(new Runnable() {						
					@Override
					public void run() {
						homeActivity.dismissProgress();
					}
				});
				// The cast relies on JsonObjectResponseHandler producing a JSONObject; any
				// exception up to the posted block is caught and logged below.
				JSONObject jsonObjectResponse = (JSONObject) response;
				// Mapping runs on the callback thread and only the finished list is handed to the
				// UI block, which is why it is final.
				final List<LancioVO> listLancioBlog = mappingListLanciBlog(jsonObjectResponse);
				
				homeActivity.runOnUiThread(new Runnable() {						
					@Override
					public void run() {

						// A new adapter is built on every download, so a refresh replaces every
						// page at once.
						_pageAdapter = new BlogPagerAdapter(menuItemVO, homeActivity,
								homeActivity.getSupportFragmentManager(), listLancioBlog);
						_viewPager.setAdapter(_pageAdapter);
						_viewPager.setCurrentItem(0);

						// Reports the first page, which setCurrentItem(0) has just selected, if any.
						if (_pageAdapter.getCount() > 0)
							new RTIAnalyticsBuilder().setSezione("blog")
								.setTipologia("home-sezione")
								.setSottosezione(_pageAdapter.getListOcchiello().get(0))
								.setRefresh(RTIAnalytics.Refresh.norefresh)
								.create().screen();

						ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
							@Override
							public void onPageScrollStateChanged(int arg0) {}
							@Override
							public void onPageScrolled(int arg0, float arg1, int arg2) {}
							@Override
							public void onPageSelected(int position) {
								new RTIAnalyticsBuilder().setSezione("blog")
									.setTipologia("home-sezione")
									.setSottosezione(_pageAdapter.getListOcchiello().get(position))
									.setRefresh(RTIAnalytics.Refresh.norefresh)
									.create().screen();
							}
						};

						// setOnPageChangeListener replaces any earlier listener, so repeated
						// refreshes do not stack analytics events.
						_viewPager.setOnPageChangeListener(listener);
					}
				});
			} catch (Exception e) {
				Log.e("Sportmediaset HD", e.getMessage(), e);
			}
		}
	}

	@Override
	public void onDownloadError(DownloadManagerStatusEnum status, Object tag) {

		Log.i("Sportmediaset HD", getClass().getSimpleName() + " - status: " + status
				+ " - tag: " + tag);
		// Errors for other tags are ignored and leave the listener in place.
		if (tag.equals(DLTAG_BLOG)) {
			
			DownloadManager.getInstance().removeDownloadListener(this);
			
			homeActivity.runOnUiThread(new Runnable() {						
				@Override
				public void run() {
					homeActivity.dismissProgress();
				}
			});
		}
	}


	/**
	 * Turns the response's "list" into LancioVO items. "list" may be one object, which is wrapped
	 * in a one-element array, or an array. A missing "list" throws JSONException to the caller,
	 * and a value of any other type yields an empty list. Each element is mapped on its own: one
	 * that throws is logged and skipped, and a null result is dropped. For example, three elements
	 * where the second throws give a list of two.
	 */
	protected List<LancioVO> mappingListLanciBlog(JSONObject jsonObjectResponse)
	throws JSONException {

		List<LancioVO> listLancio = new ArrayList<LancioVO>();

		JSONArray jsonArray_list = null;

		Object obj = jsonObjectResponse.get("list");

		// "list" may hold a single object instead of an array
		if (obj instanceof JSONObject) {

			JSONObject jsonObject_list = jsonObjectResponse
					.getJSONObject("list");
			// Logs the class name of the value found under "list".
			String className = obj.getClass().getName();
			Log.i("Sportmediaset HD", className);

			jsonArray_list = new JSONArray();
			jsonArray_list.put(jsonObject_list);

		} else if (obj instanceof JSONArray) {

			jsonArray_list = jsonObjectResponse.getJSONArray("list");
		}

		if (jsonArray_list != null) {

			for (int i = 0; i < jsonArray_list.length(); i++) {

				// Kept outside the try, so an element that is not an object aborts the whole
				// mapping instead of being skipped.
				JSONObject jsonObject_lancio = jsonArray_list.getJSONObject(i);

				try {

					LancioVO lancioVO = Mapping.mapLancioVO(jsonObject_lancio);
					if (lancioVO != null)
							listLancio.add(lancioVO);

				} catch (Exception e) {

					Log.e("Sportmediaset HD", "mapping lancio - " + e.getMessage(), e);
				}
			}
		}

		return listLancio;
	}
	
	@Override
	public void refreshFragment() {
		// Redraws the current pages straight away; the download then replaces the adapter when the
		// new data arrives.
		if (_pageAdapter != null)
			_pageAdapter.notifyDataSetChanged();
		download();
	}

}
