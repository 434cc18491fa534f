/*
 * Robolectric tests for WelnoTecActivity's ViewPager of list tabs and for the FeedListActivity
 * that a category or tag tap opens. start builds the activity and waits for the pager and its
 * adapter. tab moves the pager to a page and finds that page's ListFragment by the tag
 * FragmentPagerAdapter gives it. tapFirstRow uses both helpers, checks the tab's settings item and
 * returns the intent a first-row tap starts, which openFeed then builds into a feed list.
 */
package com.galtato.welnotec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galtato.welnotec.data.Category;
import com.galtato.welnotec.data.Post;
import com.galtato.welnotec.data.Tag;
import com.welnotec.app3642.AppTest;
import com.welnotec.app3642.Preferences;
import com.welnotec.app3642.R;
import com.welnotec.app3642.WelnoTecActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class TabsFragmentTest extends AppTest {

    private static WelnoTecActivity start() throws Exception {
        final WelnoTecActivity activity = Robolectric.buildActivity(WelnoTecActivity.class).setup().get();
        // Both the pager and its adapter are awaited, since tab relies on the adapter's fragments
        // existing.
        await(() -> activity.findViewById(R.id.viewpager) != null
                && ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter() != null);
        return activity;
    }

    /** Shows the tab's page once its list holds that many rows. */
    private static ListFragment tab(WelnoTecActivity activity, int page, int rows) throws Exception {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(page);
        final ListFragment tab = (ListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
        // getView is null until the fragment has its view, so it is checked before the rows are
        // counted.
        await(() -> tab.getView() != null && rows(tab.getListView()) == rows);
        return tab;
    }

    /** Shows the tab's page and taps its first row; returns the activity that the tap starts. */
    private Intent tapFirstRow(int page, int rows) throws Exception {
        WelnoTecActivity activity = start();
        ListFragment tab = tab(activity, page, rows);
        tab.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        assertEquals(Preferences.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Position 0 is the first row here; a null view and id 0 are passed as in the feed tests.
        tab.onListItemClick(tab.getListView(), null, 0, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    private ListView openFeed(Intent intent, int rows) throws Exception {
        FeedListActivity feed = Robolectric.buildActivity(FeedListActivity.class, intent).setup().get();
        final ListView list = (ListView) feed.findViewById(android.R.id.list);
        await(() -> rows(list) == rows);
        return list;
    }

    @Test
    public void anUnknownServiceTypeGetsTheWordpressTabsWithEmptyCategoriesAndTags() throws Exception {
        // An unknown service type is expected to fall back to three tabs whose category and tag
        // lists stay empty; the view under 0x00ff0002 going GONE marks their loading as done with
        // no rows.
        setMetaData("com.welnotec.data.service.type", "other");
        WelnoTecActivity activity = start();
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
        tab(activity, 0, 10);
        for (int page = 1; page < 3; page++) {
            final View progress = tab(activity, page, 0).getView().findViewById(0x00ff0002);
            await(() -> progress.getVisibility() == View.GONE);
        }
    }

    @Test
    public void aCategoryTapOpensThatCategorysPostsUnderATitle() throws Exception {
        // Page 1 is the category tab with three rows, and its first row is News.
        Intent intent = tapFirstRow(1, 3);
        assertEquals(FeedListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("News", ((Category) intent.getParcelableExtra(Category.class.getName())).getTitle());
        ListView list = openFeed(intent, 6);
        // Adapter position 1 is a plain TextView title row whose text begins with a space.
        assertEquals(" Posts in News", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        // getHeaderViewsCount() + 5 is the sixth and last of the six posts.
        assertEquals("Hello world", ((Post) list.getAdapter().getItem(list.getHeaderViewsCount() + 5)).getTitle());
    }

    @Test
    public void aTagTapOpensThatTagsPosts() throws Exception {
        // Page 2 is the tag tab, and its first row is android.
        Intent intent = tapFirstRow(2, 3);
        assertEquals("android", ((Tag) intent.getParcelableExtra(Tag.class.getName())).getTitle());
        ListView list = openFeed(intent, 3);
        assertEquals("Release notes 1.1", ((Post) list.getAdapter().getItem(list.getHeaderViewsCount() + 2)).getTitle());
    }
}
