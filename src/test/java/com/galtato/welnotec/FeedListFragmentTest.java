/*
 * Robolectric tests that drive FeedListActivity and its FeedListFragment through a
 * PullToRefreshListView, covering paging, refresh, search, row layouts and row clicks. Each test
 * builds the activity from an intent. It then reads rows through the list's adapter and clicks,
 * touches or selects menu items. StandIn.useService and setMetaData choose the service and data
 * URL the app reads from, so they are called before open. Every open call replaces the activity
 * and list fields, and the row, rowView and fragment helpers read those fields, so they only work
 * after open.
 */
package com.galtato.welnotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtato.helpers.PullToRefreshListView;
import com.galtato.welnotec.data.DbAdapter;
import com.galtato.welnotec.data.Post;
import com.welnotec.app3642.AppTest;
import com.welnotec.app3642.Preferences;
import com.welnotec.app3642.R;
import com.welnotec.stubs.StandIn;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class FeedListFragmentTest extends AppTest {
    private FeedListActivity activity;
    private PullToRefreshListView list;

    /**
     * Builds and sets up the activity, finds the list under android.R.id.list and hands await the
     * condition that the list holds exactly that many post rows. The count passed has to match
     * what the chosen service sends, or the condition is not met.
     */
    private void open(Intent intent, int rows) throws Exception {
        activity = Robolectric.buildActivity(FeedListActivity.class, intent).setup().get();
        list = (PullToRefreshListView) activity.findViewById(android.R.id.list);
        await(() -> rows(list) == rows);
    }

    /**
     * Adapter positions count the list's header views first, so index 0 maps to position
     * getHeaderViewsCount(); with one header, row 0 is adapter position 1.
     */
    private Post row(int index) {
        return (Post) list.getAdapter().getItem(list.getHeaderViewsCount() + index);
    }

    /**
     * Asks the adapter for a new view, with no convertView to reuse, offset past the headers as in
     * row, so the result shows the layout the adapter picks for that post.
     */
    private View rowView(int index) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    private FeedListFragment fragment() {
        return (FeedListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.feed_list_fragment);
    }

    @Test
    public void eachServiceTypeListsItsPostsThroughItsParser() throws Exception {
        // rss and atom are expected to give 12 rows on the first page and the other four types 10.
        // The second assertion ties the two together: the last row is titled Hello world exactly
        // when 12 rows loaded, so for the 10-row services Hello world must not be last.
        for (String type : new String[] { "wordpress", "wordpress1", "tumblr", "blogger", "rss", "atom" }) {
            StandIn.useService(app(), type);
            open(new Intent(app(), FeedListActivity.class), type.equals("rss") || type.equals("atom") ? 12 : 10);
            assertEquals(type, "Welcome to the reader", row(0).getTitle());
            assertEquals(type, "Hello world".equals(row(rows(list) - 1).getTitle()), rows(list) == 12);
        }
    }

    @Test
    public void rowsShowTheirPostsFieldsInTheLayoutOfTheirType() throws Exception {
        StandIn.useService(app(), "tumblr");
        open(new Intent(app(), FeedListActivity.class), 10);
        View text = rowView(0);
        assertEquals("Welcome to the reader", ((TextView) text.findViewById(R.id.title)).getText().toString());
        assertEquals("Tagged: android", ((TextView) text.findViewById(R.id.tags)).getText().toString());
        assertTrue(((TextView) text.findViewById(R.id.excerpt)).getText().toString().startsWith("This blog now has an app."));
        // Row 1 is expected to use a photo layout: a visible image view whose tag is the image
        // URL, a 16-pixel-wide bitmap once loaded, and no title view at all.
        View photo = rowView(1);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.image).getVisibility());
        final ImageView image = (ImageView) photo.findViewById(R.id.image);
        assertEquals("http://localhost/images/harbour.png", image.getTag());
        await(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 16);
        assertNull(photo.findViewById(R.id.title));

        // Switching the service and calling open again replaces activity and list, so the
        // WordPress rows below come from a new activity.
        StandIn.useService(app(), "wordpress");
        open(new Intent(app(), FeedListActivity.class), 10);
        assertEquals("Posted in: News", ((TextView) rowView(0).findViewById(R.id.categories)).getText().toString());
        assertEquals("Ann Lee", ((TextView) rowView(0).findViewById(R.id.author)).getText().toString());
        assertEquals("http://localhost/images/welcome.png", rowView(0).findViewById(R.id.thumbnail).getTag());
    }

    @Test
    public void wordpressFallsBackToV1OnceAndTriesV2AgainForTheNextPage() throws Exception {
        // Pointing the data URL at the v1blog path makes the first page arrive through the V1
        // fallback, which the assertions detect from the missing tags and comment flag.
        setMetaData("com.welnotec.data.url", "http://localhost/v1blog");
        open(new Intent(app(), FeedListActivity.class), 10);
        // V1 sends no tags and no comment status
        assertEquals(0, row(0).getTags().size());
        assertTrue(!row(0).isAllowedComments());
        // the next page asks V2 first again

        setMetaData("com.welnotec.data.url", "http://localhost");
        // The last adapter position is the load-more footer; clicking it requests the next page.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        await(() -> rows(list) == 12);
        assertTrue(row(11).isAllowedComments());
    }

    @Test
    public void loadMoreAppendsTheNextPageAndAShortPageRemovesTheFooter() throws Exception {
        open(new Intent(app(), FeedListActivity.class), 10);
        // One footer is shown while more pages may follow. After the two-row second page it drops
        // to 0, because that page is shorter than the page size.
        assertEquals(1, list.getFooterViewsCount());
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        await(() -> rows(list) == 12);
        assertEquals("Hello world", row(11).getTitle());
        assertEquals(0, list.getFooterViewsCount());
    }

    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        // One synthetic event at x 100 and the given y, with down and event time both set to now
        // and no meta state, sent straight to the list's own onTouchEvent.
        list.onTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
    }

    /** Puts a finger on the list's top and drags it down to y. */
    private void pull(float y) {
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, y);
    }

    @Test
    public void pullToRefreshReloadsTheFirstPageInPlaceOfTheRows() throws Exception {
        open(new Intent(app(), FeedListActivity.class), 10);
        // The second page is loaded first, so 12 rows are shown and the refresh has to bring the
        // count back to 10 instead of adding to it.
        activity.findViewById(R.id.load_more_footer).performClick();
        await(() -> rows(list) == 12);

        // A drag from y 10 to 400 is expected to reach RELEASE_TO_REFRESH, while the 20-pixel drag
        // to 30 in aShortPullIsCancelled stays at PULL_TO_REFRESH.
        pull(400);
        assertEquals(PullToRefreshListView.RELEASE_TO_REFRESH, list.getRefreshState());
        touch(MotionEvent.ACTION_UP, 400);
        assertEquals(PullToRefreshListView.REFRESHING, list.getRefreshState());
        await(() -> list.getRefreshState() == PullToRefreshListView.TAP_TO_REFRESH);
        assertEquals(10, rows(list));
        // The footer is back because the reloaded first page is full again.
        assertEquals(1, list.getFooterViewsCount());
    }

    @Test
    public void aShortPullIsCancelled() throws Exception {
        open(new Intent(app(), FeedListActivity.class), 10);
        pull(30);
        assertEquals(PullToRefreshListView.PULL_TO_REFRESH, list.getRefreshState());
        touch(MotionEvent.ACTION_UP, 30);
        assertEquals(PullToRefreshListView.TAP_TO_REFRESH, list.getRefreshState());
        // Cancelling also sets the header text to the FEED_REFRESH_CANCELLED string.
        assertEquals(activity.getString(R.string.FEED_REFRESH_CANCELLED),
                ((TextView) activity.findViewById(R.id.pull_to_refresh_text)).getText().toString());
    }

    @Test
    public void refreshMenuItemReplacesTheRows() throws Exception {
        open(new Intent(app(), FeedListActivity.class), 10);
        // Selecting refresh from the menu is expected to put the list straight into REFRESHING, as
        // a released pull does, and to end with the first page's 10 rows.
        fragment().onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        assertEquals(PullToRefreshListView.REFRESHING, list.getRefreshState());
        await(() -> list.getRefreshState() == PullToRefreshListView.TAP_TO_REFRESH);
        assertEquals(10, rows(list));
    }

    @Test
    public void searchListsThePostsThatHoldTheQuery() throws Exception {
        // An ACTION_SEARCH intent carrying a SearchManager.QUERY extra makes the same activity
        // list search results; jazz night matches exactly one post.
        Intent search = new Intent(Intent.ACTION_SEARCH).setClass(app(), FeedListActivity.class)
                .putExtra(SearchManager.QUERY, "jazz night");
        open(search, 1);
        assertEquals("Jazz night review", row(0).getTitle());
    }

    @Test
    public void rowsOpenThePostTheLinkOrNothingByType() throws Exception {
        StandIn.useService(app(), "tumblr");
        open(new Intent(app(), FeedListActivity.class), 10);
        // onListItemClick takes adapter positions, so each call adds getHeaderViewsCount(). A null
        // view and id 0 are passed because the outcome is expected to depend only on the post at
        // that position.
        fragment().onListItemClick(list, null, list.getHeaderViewsCount(), 0);
        // Row 0 opens PostActivity with the post parcelled under Post's class name.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(112, ((Post) opened.getParcelableExtra(Post.class.getName())).getUID());

        // Row 3 is expected to open its link with ACTION_VIEW.
        fragment().onListItemClick(list, null, list.getHeaderViewsCount() + 3, 0);
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://localhost/links/lifecycle.html", opened.getDataString());

        // Rows 1 and 4 start nothing, so the queue is still empty after both clicks.
        fragment().onListItemClick(list, null, list.getHeaderViewsCount() + 1, 0);
        fragment().onListItemClick(list, null, list.getHeaderViewsCount() + 4, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void settingsMenuItemOpensThePreferenceScreen() throws Exception {
        open(new Intent(app(), FeedListActivity.class), 10);
        fragment().onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Preferences.class.getName(), settings.getComponent().getClassName());
        // The started intent is fed into a new Preferences activity so that the screen built from
        // it can be checked for its two preference keys.
        Preferences screen = Robolectric.buildActivity(Preferences.class, settings).setup().get();
        assertNotNull(screen.findPreference("update_auto"));
        assertNotNull(screen.findPreference("notifications_new_posts"));
    }

    @Test
    public void loadedPostsStandInThePostCache() throws Exception {
        open(new Intent(app(), FeedListActivity.class), 10);
        // A separate DbAdapter on the same app reads the cache, so the assertions show that
        // loading the first page wrote all 10 posts with their categories, tags and comments; with
        // arguments 0, 0 fetchAllPosts returns the whole cache.
        DbAdapter db = new DbAdapter(app()).open();
        ArrayList<Post> cached = db.fetchAllPosts(0, 0);
        assertEquals(10, cached.size());
        Post welcome = db.fetchPost(112);
        assertEquals("Welcome to the reader", welcome.getTitle());
        assertEquals("News", welcome.getCategories().get(0).getTitle());
        assertEquals("android", welcome.getTags().get(0).getTitle());
        // The comment list size and getExplicitCommentCount are expected to agree at 2 for this
        // post.
        assertEquals(2, welcome.getComments().size());
        assertEquals(2, welcome.getExplicitCommentCount());
        db.close();
    }
}
