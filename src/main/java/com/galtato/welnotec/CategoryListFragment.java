/*
 * Shows the list of categories in a support ListFragment and reports taps to a listener. When its
 * activity is created, it builds the adapter, shows a progress spinner that uses the app's own
 * drawable, and starts loader 0. The service type in the app's meta-data picks which loader
 * fetches the categories. When a load finishes, the categories are appended to the adapter and the
 * list replaces the spinner. The options menu offers settings.
 */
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
import com.galtato.welnotec.data.Category;
import com.galtato.welnotec.parser.WordpressPluginV2CategoriesParser;

import java.util.ArrayList;

public class CategoryListFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<ArrayList<Category>> {

	/**
	 * Implemented by a host that wants to know which category was tapped. The host registers
	 * through setOnCategorySelectListener.
	 */
	interface OnCategorySelectListener {
		public void onCategorySelect(Category category);
	}

	// View ids used by the support ListFragment's built-in layout.
	static final int INTERNAL_EMPTY_ID = 0x00ff0001;
	static final int INTERNAL_PROGRESS_CONTAINER_ID = 0x00ff0002;
	static final int INTERNAL_LIST_CONTAINER_ID = 0x00ff0003;

	// This is the Adapter being used to display the list's data.
	private CategoryArrayListAdapter mAdapter;

	private Bundle mBundle;

	/**
	 * May stay null, in which case taps are ignored.
	 */
	private OnCategorySelectListener categorySelectListener;

	private static final String TAG = "CategoryListFragment";

	public void setOnCategorySelectListener(OnCategorySelectListener l) {
		categorySelectListener = l;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Keeps this fragment instance across configuration changes of the activity.
		setRetainInstance(true);

		setEmptyText(getActivity().getString(R.string.CATEGORY_FEED_EMPTY));

		setHasOptionsMenu(true);

		mAdapter = new CategoryArrayListAdapter(getActivity());
		setListAdapter(mAdapter);

		// Start out with a progress indicator.
		setListShown(false);

		// Use the app's own drawable for the list's progress spinner.
		LinearLayout progressContainer = (LinearLayout) getView()
				.findViewById(INTERNAL_PROGRESS_CONTAINER_ID);

		// The built-in layout holds the spinner as the first child of its progress container. The
		// drawable is swapped only when that child really is a ProgressBar, so any other layout is
		// left unchanged.
		if (progressContainer != null && progressContainer.getChildCount() > 0) {
			View progressView = progressContainer.getChildAt(0);
			if (progressView != null && progressView instanceof ProgressBar) {
				Resources res = getResources();
				((ProgressBar) progressView).setIndeterminateDrawable(res
						.getDrawable(R.drawable.progress_indeterminate));
			}
		}

		// Prepare the loader. Either re-connect with an existing one,
		// or start a new one.
		getLoaderManager().initLoader(0, mBundle, this);

	}

	/**
	 * Chooses the loader from the service type in the app's manifest meta-data. A missing value,
	 * or exactly "wordpress" (case-sensitive), gives the WordPress plugin parser with the given
	 * args. "tumblr" and any other value give a loader that returns an empty list. If the package
	 * info cannot be read, null is returned.
	 */
	@Override
	public Loader<ArrayList<Category>> onCreateLoader(int id, Bundle args) {
		Loader<ArrayList<Category>> loader = null;

		try {
			ApplicationInfo ai = getActivity().getPackageManager()
					.getApplicationInfo(getActivity().getPackageName(),
							PackageManager.GET_META_DATA);
			String servicetype = ai.metaData
					.getString("com.welnotec.data.service.type");

			if (servicetype == null || servicetype.equals("wordpress")) {
				loader = new WordpressPluginV2CategoriesParser(
						getActivity(), args);
			} else if (servicetype.equalsIgnoreCase("tumblr")) {
				loader = new AsyncTaskLoader<ArrayList<Category>>(
						getActivity()) {

					@Override
					public ArrayList<Category> loadInBackground() {
						return new ArrayList<Category>();
					}

					@Override
					protected void onStartLoading() {
						forceLoad();
					}
				};
			} else {
				loader = new AsyncTaskLoader<ArrayList<Category>>(
						getActivity()) {

					@Override
					public ArrayList<Category> loadInBackground() {
						return new ArrayList<Category>();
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

	/**
	 * Appends rather than replaces, so each delivery adds its categories after those already
	 * shown. isResumed decides whether the list appears with or without animation.
	 */
	@Override
	public void onLoadFinished(Loader<ArrayList<Category>> loader,
			ArrayList<Category> categories) {
		mAdapter.appendCategories(categories);
		mAdapter.notifyDataSetChanged();
		// The list should now be shown.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<Category>> loader) {
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Looks up the tapped category in the adapter and passes it on. Without a listener,
		// nothing happens.
		Category category = ((CategoryArrayListAdapter) getListAdapter())
				.getItem(position);
		if (categorySelectListener != null) {
			categorySelectListener.onCategorySelect(category);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// No menu is inflated on devices whose Build.DEVICE contains the checked name, so the
		// settings item is absent there.
		if (!Build.DEVICE.contains("PlayBook")) {
			inflater.inflate(R.menu.categories, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// Settings opens the preferences screen. Other items go to the default handling, and its
		// result is returned.
		switch (item.getItemId()) {
		case R.id.settings:
			Preferences.ShowActivity(getActivity());
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}
}
