/*
 * Hosts the feed list fragment from its layout and records a "feed_list" analytics view. It passes
 * the launching intent's extras to the fragment so a category or tag can be applied. Both listener
 * callbacks are empty, so load completion and parser fallback change nothing here.
 */
package com.galtato.welnotec;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welnotec.app3642.R;
import com.galtato.helpers.Analytics;

public class FeedListActivity extends FragmentActivity implements FeedListFragment.OnFeedSourceListener {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.Start(this);
        Analytics.trackView("feed_list");
        
        setContentView(R.layout.feed);

        FeedListFragment feedList = (FeedListFragment)getSupportFragmentManager().findFragmentById(R.id.feed_list_fragment);
        // Extras are only passed on when the fragment exists and the intent carries any.
        if (feedList != null && getIntent() != null && getIntent().getExtras() != null) {
            feedList.setBundle(getIntent().getExtras());
        }
    }

    public void onLoadComplete(Class<?> clss) {
    }

    public void onFallbackToSource(Class<?> clss) {
    }
}
