package com.galtato.welnotec;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.welnotec.app3642.Preferences;
import com.welnotec.app3642.R;
import com.galtato.welnotec.data.Tag;
import com.galtato.welnotec.parser.WordpressPluginV2TagsParser;

import java.util.ArrayList;

/**
 * Shows the tag list and reports taps to an OnTagSelectListener. Tags come from a loader picked by
 * the manifest's service-type meta-data.
 */
public class TagListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<ArrayList<Tag>> {
	private static final String TAG = TagListFragment.class.getSimpleName();

	// This is the Adapter being used to display the list's data.
	private TagArrayListAdapter mAdapter;
	private Bundle mBundle;

	/*
	 * These are the ListViews ids taken from the ListFragment superclass
	 */
	static final int INTERNAL_EMPTY_ID = 0x00ff0001;
	/**
	 * These ids must match the ones ListFragment gives its own views. The progress-bar lookup in
	 * onActivityCreated depends on them.
	 */
	static final int INTERNAL_PROGRESS_CONTAINER_ID = 0x00ff0002;
	static final int INTERNAL_LIST_CONTAINER_ID = 0x00ff0003;

	/*
	 * The class implementing the OnTagSelectListener interface This should be
	 * the activity the Fragment is attached to
	 */
	private OnTagSelectListener tagSelectListener;

	/**
	 * Optional. When it is null, taps on tags are ignored.
	 */
	public void setOnTagSelectListener(OnTagSelectListener tagSelectListener) {
		this.tagSelectListener = tagSelectListener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// This runs again each time the activity is recreated. A new adapter is built every time,
		// while initLoader reconnects to the retained loader.
		super.onActivityCreated(savedInstanceState);

		// Preserve between device rotations
		this.setRetainInstance(true);

		// Adds some text to put in the list when no tags are available
		this.setEmptyText(getActivity().getString(R.string.TAG_FEED_EMPTY));

		// Allow the Fragment to handle user is actions
		this.setHasOptionsMenu(true);

		// Give the list an adapter
		mAdapter = new TagArrayListAdapter(getActivity());
		// The adapter must be set before setListShown, which needs a list to toggle.
		setListAdapter(mAdapter);

		// Set the list to display a progress bar initially
		setListShown(false);

		// Use the app's own indeterminate progress drawable
		LinearLayout progressContainer = (LinearLayout) getView().findViewById(INTERNAL_PROGRESS_CONTAINER_ID);
		// Each check guards a layout that lacks the expected container or progress child. When any
		// check fails, the default drawable stays.
		if (progressContainer != null) {
			if (progressContainer.getChildCount() > 0) {
				View progress = progressContainer.getChildAt(0);
				if (progress != null && progress instanceof ProgressBar) {
					Resources res = getResources();
					((ProgressBar) progress).setIndeterminateDrawable(res.getDrawable(R.drawable.progress_indeterminate));
				}
			}
		}

		// Prepare the loader. Either re-connect with an existing one, or start a new one.
		getLoaderManager().initLoader(0, mBundle, this);
	}

	@Override
	public Loader<ArrayList<Tag>> onCreateLoader(int id, Bundle args) {
		// This stays null if the package lookup fails, so initLoader then gets no loader.
		Loader<ArrayList<Tag>> loader = null;
		try {
			// Requires the manifest to declare a meta-data bundle; ai.metaData is dereferenced
			// without a check.
			ApplicationInfo ai = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
			String serviceType = ai.metaData.getString("com.welnotec.data.service.type");
			// A missing key defaults to the WordPress parser. The match on "wordpress" is
			// case-sensitive, while "other" is matched case-insensitively.
			if (serviceType == null || serviceType.equals("wordpress")) {
				loader = new WordpressPluginV2TagsParser(getActivity(), args);
			} else if (serviceType.equalsIgnoreCase("other")) {
				// This service type yields an empty list, so the empty text is shown.
				loader = new AsyncTaskLoader<ArrayList<Tag>>(getActivity()) {
					@Override
					public ArrayList<Tag> loadInBackground() {
						return new ArrayList<Tag>();
					}

					@Override
					protected void onStartLoading() {
						forceLoad();
					}
				};
			} else {
				// Unknown service type: no tags
				loader = new AsyncTaskLoader<ArrayList<Tag>>(getActivity()) {
					@Override
					public ArrayList<Tag> loadInBackground() {
						return new ArrayList<Tag>();
					}

					@Override
					protected void onStartLoading() {
						forceLoad();
					}
				};
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<Tag>> loader, ArrayList<Tag> result) {
		// Set the new data in the adapter.
		mAdapter.appendTags(result);
		mAdapter.notifyDataSetChanged();

		// The list should now be shown.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<Tag>> loader) {
	}

	/*
	 * When a list item is click this method is called. Call the parent
	 * activities OnTagSelectListener object so it can handle the tag select
	 * action
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// The cast fails if a different adapter was set. The catch then swallows that failure
		// along with any bad position.
		try {
			Tag tag = ((TagArrayListAdapter) getListAdapter()).getItem(position);
			if (tagSelectListener != null) {
				tagSelectListener.onTagSelect(tag);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Devices whose name contains "PlayBook" get no menu, so settings cannot be reached from
		// this fragment there.
		if (!Build.DEVICE.contains("PlayBook")) {
			inflater.inflate(R.menu.tags, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final boolean ret;
		switch (item.getItemId()) {
		case R.id.settings:
			Preferences.ShowActivity(getActivity());
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	/**
	 * Interface used to interact with the listener
	 */
	interface OnTagSelectListener {
		/**
		 * Called on the UI thread with the tag at the tapped position.
		 */
		public void onTagSelect(Tag tag);
	}

}
