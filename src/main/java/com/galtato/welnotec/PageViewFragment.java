/*
 * Shows one fixed web page inside a fragment. onCreateView builds a FrameLayout whose only child
 * is a full-size WebView tagged with a known id. onActivityCreated runs after that view exists,
 * looks the WebView up by that id and loads the page. Before loading, it keeps the fragment
 * instance across configuration changes, enables the options menu and restyles a progress bar if
 * it finds one.
 */
package com.galtato.welnotec;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.welnotec.app3642.R;

/**
 * A fragment that shows a single web page in a WebView.
 */
public class PageViewFragment extends Fragment {
	private static final String TAG = "PageViewFragment";

	static final int INTERNAL_EMPTY_ID = 0x00ff0001;

	static final int INTERNAL_PROGRESS_CONTAINER_ID = 0x00ff0002;

	static final int INTERNAL_WEB_VIEW_CONTAINER_ID = 0x00ff0003;

	/**
	 * Given to the WebView in onCreateView so that onActivityCreated can find it again through
	 * getView().
	 */
	static final int INTERNAL_WEB_VIEW_ID = 0x00ff0004;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Context context = getActivity();

		/*
		 * Initializing root view
		 */
		FrameLayout root = new FrameLayout(context);

		/*
		 * Initializing WebView
		 */
		WebView wv = new WebView(context);

		wv.setId(PageViewFragment.INTERNAL_WEB_VIEW_ID);

		root.addView(wv, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		/*
		 * initializing root view
		 */
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		root.setLayoutParams(lp);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// retains fragment self instance for orientation changes
		setRetainInstance(true);

		setHasOptionsMenu(true);

		// Styling the progress bar, if there is one
		LinearLayout progressContainer = (LinearLayout) getView()
				.findViewById(PageViewFragment.INTERNAL_PROGRESS_CONTAINER_ID);
		// Restyling happens only when a LinearLayout with this id is present and its first child
		// is a ProgressBar. Otherwise the step is skipped silently.
		if (progressContainer != null && progressContainer.getChildCount() > 0) {

			View progress = progressContainer.getChildAt(0);

			if (progress != null && progress instanceof ProgressBar) {
				Resources res = getResources();

				ProgressBar bar = (ProgressBar) progress;

				bar.setIndeterminateDrawable(res
						.getDrawable(R.drawable.progress_indeterminate));
			}
		}

		WebView wv = (WebView) getView().findViewById(
				PageViewFragment.INTERNAL_WEB_VIEW_ID);
		// The retained fragment still gets a new view after rotation, so this load runs again on
		// every activity creation.
		wv.loadUrl("http://vendor.example");
	}

}
