/*
 * Shows a paged, pull-to-refresh list of posts loaded by a parser chosen from a manifest metadata
 * value. onActivityCreated builds the optional header, the load-more footer and the adapter, then
 * starts loader 0 with one shared bundle holding "page" and "count"; the footer, pull-to-refresh
 * and refresh menu all change "page" in that same bundle and restart the loader. onLoadFinished
 * either replaces or appends rows, shows or hides the footer, and reports the parser class to the
 * host activity, which must implement OnFeedSourceListener. A null result from the default
 * WordPress parser makes it retry once with the version 1 parser.
 */
package com.galtato.welnotec;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnotec.app3642.Preferences;
import com.welnotec.app3642.R;
import com.galtato.helpers.Analytics;
import com.galtato.helpers.PullToRefreshListFragment;
import com.galtato.helpers.PullToRefreshListView;
import com.galtato.welnotec.data.Category;
import com.galtato.welnotec.data.Post;
import com.galtato.welnotec.data.Tag;
import com.galtato.welnotec.parser.AtomPostsParser;
import com.galtato.welnotec.parser.BloggerV2PostsParser;
import com.galtato.welnotec.parser.RSSPostsParser;
import com.galtato.welnotec.parser.TumblrV2PostsParser;
import com.galtato.welnotec.parser.WordpressPluginV1PostsParser;
import com.galtato.welnotec.parser.WordpressPluginV2PostsParser;

import java.util.ArrayList;

public class FeedListFragment extends PullToRefreshListFragment implements LoaderManager.LoaderCallbacks<ArrayList<Post>> {
    private static final String TAG = "FeedListFragment";
    
    private FeedArrayListAdapter mAdapter;
    private String mParserType;
    /**
     * Set true when a loader is created and false after a load is shown; the footer click checks
     * it so that a second page request cannot start during a load.
     */
    private Boolean isLoading;
    private Bundle mBundle;
    /**
     * Sent as "count" and also used to find the last page: a result with fewer posts than this
     * removes the load-more footer.
     */
    private int mPerPageLoadCount = 10;
    private Category mCategory = null;
    private Tag mTag = null;
    private View mLoadMoreFooter;

    /**
     * Only the progress container id is looked up in this class, to restyle its spinner.
     */
    static final int INTERNAL_EMPTY_ID = 0x00ff0001;
    static final int INTERNAL_PROGRESS_CONTAINER_ID = 0x00ff0002;
    static final int INTERNAL_LIST_CONTAINER_ID = 0x00ff0003;

    private OnFeedSourceListener mListener;

    /**
     * The host activity is told which parser class produced a load, and which class it fell back
     * to when the default source gave no result.
     */
    public interface OnFeedSourceListener {
        public void onLoadComplete(Class<?> clss);
        public void onFallbackToSource(Class<?> clss);
    }

    public FeedListFragment() {
        mBundle = new Bundle();
    }

    /**
     * A null bundle is replaced with an empty one, so later reads and putInt calls on mBundle
     * always have a bundle to use.
     */
    public FeedListFragment(Bundle data) {
        if (data != null) {
            mBundle = data;
        } else {
            mBundle = new Bundle();
        }
        Log.d(TAG, "Constructor: tag=" + mBundle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the listener fails here at attach time, with the
            // activity named in the message.
            mListener = (OnFeedSourceListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FeedListFragment.OnFeedSourceListener");
        }
    }
   
    /**
     * Category and tag are read only here, so they shape the header only if this runs before
     * onActivityCreated; a null bundle leaves the previous state as it was.
     */
    public void setBundle(Bundle data) {
        if (data != null) {
            mBundle = data;
            mTag = data.getParcelable("com.galtato.welnotec.data.Tag");
            mCategory = data.getParcelable("com.galtato.welnotec.data.Category");
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment instance, and with it the bundle, adapter and parser type, is kept when the
        // activity is recreated.
        setRetainInstance(true);

        Analytics.Start(getActivity());
        Analytics.trackView("feed");
        
        try {
            // The parser type comes from the application's manifest metadata; if the package is
            // not found it stays null, which selects the default WordPress parser.
            ApplicationInfo ai = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            mParserType = ai.metaData.getString("com.welnotec.data.service.type");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        setEmptyText(getActivity().getString(R.string.POST_FEED_EMPTY));
        setHasOptionsMenu(true);

        // A category wins over a tag, and both use the same title string resource. The header is
        // added before the adapter is set, which shifts list positions; onListItemClick subtracts
        // it.
        if (mCategory != null || mTag != null) {
            TextView header = new TextView(getActivity());
            if (mCategory != null) {
                header.setText(" " + getString(R.string.CATEGORY_LIST_TITLE_WITH_NAME, mCategory.getTitle()));
            } else if (mTag != null) {
                header.setText(" " + getString(R.string.CATEGORY_LIST_TITLE_WITH_NAME, mTag.getTitle()));
            }
            header.setTextSize(24);
            getListView().addHeaderView(header);
        }

        mLoadMoreFooter = getActivity().getLayoutInflater().inflate(R.layout.list_footer, null);
        mLoadMoreFooter.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // Asks for the next page: with no "page" yet, getInt returns 1 and the request is
              // for page 2; after that 2 becomes 3, and so on.
              if (!isLoading) {
                  mLoadMoreFooter.findViewById(R.id.more_progress).setVisibility(View.VISIBLE);
                  ((TextView)mLoadMoreFooter.findViewById(R.id.message)).setText(R.string.FEED_LOADING);
                  mBundle.putInt("page", mBundle.getInt("page", 1) + 1);
                  // Restarting loader 0 drops the previous loader and builds a new one from the
                  // updated bundle in onCreateLoader.
                  getLoaderManager().restartLoader(0, mBundle, FeedListFragment.this);
              }
          }
        });
        getListView().addFooterView(mLoadMoreFooter);
        getListView().setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
          @Override
          public void onRefresh() {
              // Pull-to-refresh goes back to page 1; onLoadFinished clears the old rows because
              // the list is then in its refreshing state.
              mBundle.putInt("page", 1);
              getLoaderManager().restartLoader(0, mBundle, FeedListFragment.this);
          }
        });

        mAdapter = new FeedArrayListAdapter(getActivity());

        setListAdapter(mAdapter);

        // The list stays hidden behind the progress view until the first load finishes.
        setListShown(false);
        
        // Replaces the spinner drawable only when the container's first child is a ProgressBar.
        LinearLayout progressContainer = (LinearLayout)getView().findViewById(INTERNAL_PROGRESS_CONTAINER_ID);
        if (progressContainer != null && progressContainer.getChildCount() > 0) {
            View progressIndicator = progressContainer.getChildAt(0);
            if (progressIndicator != null && progressIndicator instanceof ProgressBar) {
                Resources res = getResources();
                ((ProgressBar)progressIndicator).setIndeterminateDrawable(res.getDrawable(R.drawable.progress_indeterminate));
            }
        }

        // Page and count are written only after the footer and refresh listeners are set up, and
        // before the first loader reads the bundle.
        mBundle.putInt("page", 1);
        mBundle.putInt("count", mPerPageLoadCount);

        getLoaderManager().initLoader(0, mBundle, this);
    }

    public Loader<ArrayList<Post>> onCreateLoader(int id, Bundle args) {
        // Marks a load in progress for every loader created, including the version 1 retry.
        isLoading = true;
        
        AsyncTaskLoader<ArrayList<Post>> p = null;
        // "wordpress" and "wordpress1" are matched with case, while the other types ignore case,
        // so "WordPress" falls to the default branch.
        if (mParserType == null || mParserType.equals("wordpress")) {
            p = new WordpressPluginV2PostsParser(getActivity(), args);
        } else if (mParserType.equals("wordpress1")) {
            p = new WordpressPluginV1PostsParser(getActivity(), args);
        } else if (mParserType.equalsIgnoreCase("tumblr")) {
            p = new TumblrV2PostsParser(getActivity(), args);
        } else if (mParserType.equalsIgnoreCase("blogger")) {
            p = new BloggerV2PostsParser(getActivity(), args);
        } else if (mParserType.equalsIgnoreCase("rss")) {
            p = new RSSPostsParser(getActivity(), args);
        } else if (mParserType.equalsIgnoreCase("atom")) {
            p = new AtomPostsParser(getActivity(), args);
        } else {
            // a type not handled above reads the default WordPress source, as the tabs do
            p = new WordpressPluginV2PostsParser(getActivity(), args);
        }
        // Starts loading at once instead of waiting for the loader's own start handling.
        p.forceLoad();

        return (p);
    }

    public void onLoadFinished(Loader<ArrayList<Post>> loader, ArrayList<Post> posts) {
        // Old rows are removed only after a pull-to-refresh or the refresh menu, so paging appends
        // while refreshing replaces.
        if (getListView().getRefreshState() == PullToRefreshListView.REFRESHING) {
            mAdapter.removeAllPosts();
        }
        // A null result counts as a failure only for the default WordPress source; for any other
        // type null falls to the else branch, where appendPosts ignores it and the footer stays.
        if (posts == null && (mParserType == null || mParserType.equals("wordpress"))) {
            mListener.onFallbackToSource(WordpressPluginV1PostsParser.class);
            mParserType = "wordpress1";
            // Retries the same page with the version 1 parser; the list stays hidden and isLoading
            // stays true until that retry finishes.
            getLoaderManager().restartLoader(0, mBundle, this);
        } else {
            mAdapter.appendPosts(posts);
            mAdapter.notifyDataSetChanged();

            // A short page means there are no more pages, so the footer is removed. A full page,
            // or a null result, puts it back if it was removed before.
            if (posts != null && posts.size() < mPerPageLoadCount) {
                getListView().removeFooterView(mLoadMoreFooter);
            } else {
                if (getListView().getFooterViewsCount() == 0) {
                    getListView().addFooterView(mLoadMoreFooter);
                }
            }

            mLoadMoreFooter.findViewById(R.id.more_progress).setVisibility(View.GONE);
            ((TextView)mLoadMoreFooter.findViewById(R.id.message)).setText(R.string.OPTION_LOAD_MORE);
            
            // Animates the list into view only while the fragment is resumed, and shows it without
            // animation otherwise.
            if (isResumed()) {
                setListShown(true);
            } else {
                setListShownNoAnimation(true);
            }

            getListView().onRefreshComplete();
            
            isLoading = false;

            // Reports the parser class that produced this load. Types not matched here, and the
            // default branch of onCreateLoader, send no report.
            if (mParserType == null || mParserType.equals("wordpress")) {
                mListener.onLoadComplete(WordpressPluginV2PostsParser.class);
            } else if (mParserType.equals("wordpress1")) {
                mListener.onLoadComplete(WordpressPluginV1PostsParser.class);
            } else if (mParserType.equalsIgnoreCase("tumblr")) {
                mListener.onLoadComplete(TumblrV2PostsParser.class);
            } else if (mParserType.equalsIgnoreCase("blogger")) {
                mListener.onLoadComplete(BloggerV2PostsParser.class);
            } else if (mParserType.equalsIgnoreCase("rss")) {
                mListener.onLoadComplete(RSSPostsParser.class);
            } else if (mParserType.equalsIgnoreCase("atom")) {
                mListener.onLoadComplete(AtomPostsParser.class);
            }

            // After a successful fallback the type returns to "wordpress", so the next page or
            // refresh tries the version 2 parser first and may fall back again.
            if ("wordpress1".equals(mParserType)) {
                mParserType = "wordpress";
            }
        }
    }

    public void onLoaderReset(Loader<ArrayList<Post>> loader) {
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        try {
            // The list position counts the header row, so the header count is subtracted to get
            // the adapter index.
            Post item = ((FeedArrayListAdapter)getListAdapter()).getItem(position - getListView().getHeaderViewsCount());
            Intent i = null;
            // Photo and chat rows do nothing when clicked; link, audio and video rows open their
            // URL in an outside viewer; quotes and all other types open the article.
            if (item.getType() != null) {
                if (item.getType().equals("photo")) {
                    return;
                } else if (item.getType().equals("quote")) {
                } else if (item.getType().equals("link")) {
                    i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(item.getLinkURL()));
                } else if (item.getType().equals("chat")) {
                    return;
                } else if (item.getType().equals("audio")) {
                    i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(item.getAudioURL()));
                } else if (item.getType().equals("video")) {
                    i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(item.getVideoURL()));
                }
            }
            if (i == null) {
                ArticleFragment detail = (ArticleFragment)getFragmentManager().findFragmentById(R.id.article_fragment);
                // When an article fragment is in the current layout, the post is shown there in
                // place; otherwise a PostActivity is started with the post as an extra.
                if (detail != null && detail.isInLayout()) {
                    Bundle post = new Bundle();
                    post.putParcelable("com.galtato.welnotec.data.Post", item);
                    detail.setBundle(post);
                } else {
                    i = new Intent(getActivity(), PostActivity.class);
                    i.putExtra("com.galtato.welnotec.data.Post", item);
                }
            }
            if (i != null) {
                getActivity().startActivity(i);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The feed menu is not shown on devices whose Build.DEVICE name contains that string.
        if (!Build.DEVICE.contains("PlayBook")) {
            inflater.inflate(R.menu.feed, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.settings:
                Preferences.ShowActivity(getActivity());
                break;
            case R.id.refresh:
                // Reloads from page 1, replacing the rows as a pull-to-refresh does.
                getListView().prepareForRefresh();
                mBundle.putInt("page", 1);
                getLoaderManager().restartLoader(0, mBundle, this);
                break; 
            default:
                // Items not handled here go to the superclass, and its result becomes the return
                // value.
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return (handled);
    }
}
