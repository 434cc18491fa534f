/*
 * Shows the comments of one post in a support ListFragment. The host supplies a Bundle that holds
 * the post, either through the constructor or through setBundle. onActivityCreated reads that
 * bundle, adds paging values to it and starts loader 0 with it. The service type in the app's
 * meta-data picks between a Blogger comments parser and a loader that returns the comments the
 * post already carries. Finished loads are appended to the adapter, and the menu opens the new
 * comment screen for the post.
 */
package com.galtato.welnotec;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.welnotec.app3642.R;
import com.galtato.helpers.Analytics;
import com.galtato.welnotec.data.Comment;
import com.galtato.welnotec.data.Post;
import com.galtato.welnotec.parser.BloggerV2CommentsParser;

import java.util.ArrayList;

public class CommentListFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<ArrayList<Comment>> {

	private CommentArrayListAdapter mAdapter;

	private Bundle mBundle;

	private static final String TAG = "CommentListFragment";

	private Post post;

	/**
	 * A null bundle is replaced by an empty one, so later reads and puts on mBundle work.
	 */
	public CommentListFragment(Bundle bundle) {
		if (bundle != null) {
			mBundle = bundle;
		} else
			mBundle = new Bundle();

		Log.d(TAG, "Constructor: tag=" + mBundle);
	}

	public CommentListFragment()
	{
		
	}
	
	/**
	 * Must be called before onActivityCreated, which reads the post from mBundle and writes the
	 * paging values into it.
	 */
	public void setBundle(Bundle bundle)
	{
		mBundle = bundle;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setRetainInstance(true);

		Analytics.Start(getActivity());
		Analytics.trackView("comments");

		setEmptyText(getActivity().getString(R.string.COMMENT_FEED_EMPTY));

		setHasOptionsMenu(true);

		mAdapter = new CommentArrayListAdapter(getActivity());
		setListAdapter(mAdapter);

		// Start out with a progress indicator.
		setListShown(false);

		// Asks for page 0 with 10 comments. The bundle is passed as the loader args, so the
		// Blogger parser receives the post, the page and the count together.
		post = mBundle.getParcelable("com.galtato.welnotec.data.Post");
		mBundle.putInt("page", 0);
		mBundle.putInt("count", 10);
		// Prepare the loader. Either re-connect with an existing one,
		// or start a new one.
		getLoaderManager().initLoader(0, mBundle, this);
	}

	@Override
	public Loader<ArrayList<Comment>> onCreateLoader(int id, Bundle args) {
		Loader<ArrayList<Comment>> loader = null;

		try {
			ApplicationInfo ai = getActivity().getPackageManager()
					.getApplicationInfo(getActivity().getPackageName(),
							PackageManager.GET_META_DATA);

			String servicetype = ai.metaData
					.getString("com.welnotec.data.service.type");

			// The service type must be present in the meta-data. "blogger" in any letter case uses
			// the parser. Every other value loads post.getComments().
			if (servicetype.equalsIgnoreCase("blogger")) {

				loader = new BloggerV2CommentsParser(
						getActivity(), args);
			} else {
				loader = new AsyncTaskLoader<ArrayList<Comment>>(
						getActivity()) {
					@Override
					public ArrayList<Comment> loadInBackground() {

						return post.getComments();
					}
				};
			}

			// The load is forced at once, without waiting for onStartLoading.
			loader.forceLoad();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<Comment>> loader,
			ArrayList<Comment> comments) {
		mAdapter.appendComments(comments);
		mAdapter.notifyDataSetChanged();
		// The list should now be shown.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<Comment>> loader) {
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.comments, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		// Starts the new comment screen for this post from the host activity, so the result goes
		// to that activity.
		case R.id.new_comment:
			CommentActivity.startNewCommentIntentForPost(
					this.getActivity(), post);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}
}
