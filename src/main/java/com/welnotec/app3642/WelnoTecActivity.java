package com.welnotec.app3642;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galtato.helpers.Analytics;
import com.galtato.helpers.ExceptionHandler;
import com.galtato.helpers.Feedback;
import com.galtato.welnotec.FeedListFragment;
import com.galtato.welnotec.TabsFragment;

/**
 * The launcher: shows TabsFragment, whose tabs hold the latest posts and, for WordPress, the
 * categories and tags.
 */
public class WelnoTecActivity extends FragmentActivity implements TabsFragment.OnTabsLoadedListener,
        FeedListFragment.OnFeedSourceListener {

    /**
     * This build shows the advert on the post screen: PostActivity runs its ad only while this is true.
     */
    public static boolean showAds = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Feedback.ctx = getApplicationContext();
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        }

        Analytics.Start(this);
        Analytics.trackView("home");

        setContentView(R.layout.main);
    }

    public void onDisableTabs() {
    }

    public void onEnableTabs() {
    }

    public void onLoadComplete(Class<?> clss) {
    }

    public void onFallbackToSource(Class<?> clss) {
    }
}
