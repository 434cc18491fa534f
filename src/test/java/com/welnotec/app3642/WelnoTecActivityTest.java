/*
 * Starts the main activity under Robolectric and checks the pager and tab host it builds for each
 * service type, the analytics page view, and the exception reporting it sets up. start polls the
 * main looper until the pager has an adapter before any check runs, and reports sent to the server
 * are awaited rather than read at once, except in the last test.
 */
package com.welnotec.app3642;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.galtato.helpers.ExceptionHandler;
import com.galtato.helpers.Feedback;
import com.galtato.helpers.TiledHorizontalScrollView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.welnotec.stubs.StandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WelnoTecActivityTest extends AppTest {

    private WelnoTecActivity start() throws Exception {
        final WelnoTecActivity activity = Robolectric.buildActivity(WelnoTecActivity.class).setup().get();
        await(() -> activity.findViewById(R.id.viewpager) != null
                && ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter() != null);
        return activity;
    }

    @Test
    public void wordpressShowsLatestCategoriesAndTagsInStepWithThePager() throws Exception {
        WelnoTecActivity activity = start();
        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Without a service override the pager holds three pages, one for each of the Latest,
        // Categories and Tags tabs.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Latest", shadowOf(tabs).getSpecByTag("Latest").getTag());
        assertEquals("Tags", shadowOf(tabs).getSpecByTag("Tags").getTag());
        assertTrue(activity.findViewById(R.id.tab_scroller) instanceof TiledHorizontalScrollView);

        // The link from tab to pager is checked at once, and the link from pager to tab through
        // the looper, so both directions are covered.
        tabs.setCurrentTab(2);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        StandIn.await(() -> tabs.getCurrentTab() == 1);
        assertEquals("Categories", tabs.getCurrentTabTag());
    }

    @Test
    public void otherServiceTypesShowLatestAlone() throws Exception {
        StandIn.useService(app(), "tumblr");
        ViewPager pager = (ViewPager) start().findViewById(R.id.viewpager);
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void startTracksItsViewAndInstallsTheReportingHandler() throws Exception {
        start();
        // The tracker records hits only while a session is open, so this hit also shows that a
        // session was started.
        assertTrue(GoogleAnalyticsTracker.getInstance().tracked.contains("pageview /3642/home"));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);

        Feedback.reportException(new IllegalStateException("disk full"));
        await(() -> server.errorReports.stream().anyMatch(r -> r.startsWith("disk full: java.lang.IllegalStateException")));
        // The toast puts the message and a fixed notice side by side, with no space between them.
        assertEquals("disk fullSee server logs for more info.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uncaughtExceptionIsReportedAndHandedOn() throws Exception {
        final Throwable[] seen = new Throwable[1];
        // A prior default handler is installed first, so the ExceptionHandler built next has one
        // to hand the throwable on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen[0] = e);
        ExceptionHandler handler = new ExceptionHandler(app());
        RuntimeException crash = new RuntimeException("crash");
        handler.uncaughtException(Thread.currentThread(), crash);
        assertEquals(crash, seen[0]);
        // The reports are read without waiting, so the report has to reach the server before
        // uncaughtException returns.
        assertTrue(server.errorReports.stream().anyMatch(r -> r.startsWith("crash: ")));
    }
}
