/*
 * Shows a list of blog items in a ListView and opens BlogActivity when an item of blog type is
 * tapped. The list comes from the constructor, or from the "listLancioBlogItem" argument when the
 * fragment was built with the empty constructor. onCreateView inflates the layout, then sets the
 * adapter and the click listener through the hosting HomeActivity's runOnUiThread.
 */
package it.obvara.android.sportmediaset.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import it.obvara.android.sportmediaset.activities.BlogActivity;
import it.obvara.android.sportmediaset.activities.HomeActivity;
import it.obvara.android.sportmediaset.adapters.BlogAdapter;
import it.obvara.android.sportmediaset.model.LancioVO;
import it.obvara.android.sportmediaset.model.TypeEnum;
import it.obvara.android.sportmediasethd.R;

import java.io.Serializable;
import java.util.List;

@SuppressLint("ValidFragment")
public class BlogFragment extends LancioBaseFragment {

	private View _rootView = null;
	protected HomeActivity activity = null;

	private List<LancioVO> listLancioBlogItem = null;

	public BlogFragment() {
	}

	public BlogFragment(List<LancioVO> listLancioBlogItem) {
		this.listLancioBlogItem = listLancioBlogItem;
		// The cast needs the list implementation to be Serializable; the key matches the one
		// onCreateView reads back.
		keepArgument(this, "listLancioBlogItem", (Serializable) listLancioBlogItem);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A null field means the empty constructor was used, so the list must be present in the
		// arguments under this key.
		if (listLancioBlogItem == null)
			listLancioBlogItem = (List<LancioVO>) getArguments().getSerializable("listLancioBlogItem");
		_rootView = inflater.inflate(R.layout.blog_fragment, container, false);

		activity = (HomeActivity) getActivity();

		// onCreateView runs on the UI thread, so runOnUiThread executes this block at once, before
		// the view is returned.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				BlogAdapter blogAdapter = new BlogAdapter(activity,
						listLancioBlogItem);
				ListView menu_list = (ListView) _rootView
						.findViewById(R.id.blog_list);
				menu_list.setAdapter(blogAdapter);

				menu_list
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {

								try {
									
									Log.i("Sportmediaset HD", BlogFragment.this.getClass().getSimpleName()
											+ " onItemClick - position: "
											+ position);
									
									// The position indexes listLancioBlogItem directly, which
									// relies on the adapter rows keeping the list's order.
									LancioVO lancioVO = listLancioBlogItem
											.get(position);
									TypeEnum type = lancioVO.getType();
									// Items of any other type are logged but open nothing.
									if (type == TypeEnum.Lancio_blog) {

										Log.i("Sportmediaset HD", getClass().getSimpleName()
												+ " - blog - position: "
												+ position);

										Intent intent = new Intent(activity,
												BlogActivity.class);
										// BlogActivity receives the title and the link as the
										// extras "titolo" and "link_lancio".
										intent.putExtra("titolo",
												lancioVO.getTitolo());
										intent.putExtra("link_lancio",
												lancioVO.getLink_lancio());
										startActivity(intent);
									}

								} catch (Exception e) {
									// Any failure while handling the tap is only logged, so a bad
									// item never crashes the list.
									Log.e("Sportmediaset HD",
											getClass().getSimpleName() + " - " + e.getMessage(),
											e);
								}
							}
						});
			}
		});

		return _rootView;
	}

}
