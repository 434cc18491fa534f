/*
 * Robolectric tests for the screens that show a single post: PostActivity with its tabs,
 * ArticleActivity and its ArticleFragment menu, CommentsActivity, and the two OpenX advert
 * widgets. Each post is taken from a first page loaded by WordpressPluginV2PostsParser or
 * BloggerV2PostsParser. It is passed to the activity as a Parcelable extra under Post's class
 * name, the same key the tests read back from started intents. Tab contents are read back through
 * Robolectric shadows as intents. Started activities come from the activity shadow's queues of
 * started intents.
 */
package com.galtato.welnotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galtato.OpenXImageWidget;
import com.galtato.OpenXWebViewWidget;
import com.galtato.welnotec.data.Post;
import com.galtato.welnotec.parser.BloggerV2PostsParser;
import com.galtato.welnotec.parser.WordpressPluginV2PostsParser;
import com.welnotec.app3642.AppTest;
import com.welnotec.app3642.Preferences;
import com.welnotec.app3642.R;
import com.welnotec.app3642.WelnoTecActivity;
import com.welnotec.stubs.StandIn;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

public class PostActivityTest extends AppTest {

    /** The post with that id from the first page that the WordPress plugin sends. */
    private Post post(long id) {
        // The parser gets count 10 and page 1 and is run synchronously on the test thread through
        // loadInBackground; null comes back when no post on that page has the id.
        Bundle args = new Bundle();
        args.putInt("count", 10);
        args.putInt("page", 1);
        for (Post post : new WordpressPluginV2PostsParser(app(), args).loadInBackground()) {
            if (post.getUID() == id) {
                return post;
            }
        }
        return null;
    }

    /**
     * Robolectric records each tab's content on its shadow; these tabs hold intents, so this
     * returns the intent a tab would start.
     */
    private static Intent content(TabHost.TabSpec tab) {
        return ((ShadowTabHost.ShadowTabSpec) Shadow.extract(tab)).getContentAsIntent();
    }

    private static Intent with(Class<?> activity, Post post) {
        return new Intent(app(), activity).putExtra(Post.class.getName(), post);
    }

    @Test
    public void aPostOpensWithArticleAndCommentsTabsTitledWithTheCount() throws Exception {
        PostActivity activity = Robolectric.buildActivity(PostActivity.class, with(PostActivity.class, post(112))).setup().get();
        TabHost tabs = activity.getTabHost();
        // Tabs are looked up by their tag, which carries the comment count, so post 112 with two
        // comments gets Comments (2).
        assertEquals(ArticleActivity.class.getName(), content(shadowOf(tabs).getSpecByTag("Article")).getComponent().getClassName());
        Intent comments = content(shadowOf(tabs).getSpecByTag("Comments (2)"));
        assertEquals(2, ((Post) comments.getParcelableExtra(Post.class.getName())).getComments().size());

        // Post 108 is expected to have no comments, so it gets an Article tab and no Comments (0)
        // tab.
        PostActivity closed = Robolectric.buildActivity(PostActivity.class, with(PostActivity.class, post(108))).setup().get();
        assertNotNull(shadowOf(closed.getTabHost()).getSpecByTag("Article"));
        assertNull(shadowOf(closed.getTabHost()).getSpecByTag("Comments (0)"));
    }

    @Test
    public void bloggerPostsTitleTheCommentsTabWithTheServersCount() throws Exception {
        StandIn.useService(app(), "blogger");
        Bundle args = new Bundle();
        args.putInt("count", 10);
        args.putInt("page", 1);
        // Index 8 on the Blogger first page is used; finding Comments (1) checks that the count
        // comes from the server, as the test name says, and not from the post's comment list.
        Post jazz = new BloggerV2PostsParser(app(), args).loadInBackground().get(8);
        PostActivity activity = Robolectric.buildActivity(PostActivity.class, with(PostActivity.class, jazz)).setup().get();
        assertNotNull(shadowOf(activity.getTabHost()).getSpecByTag("Comments (1)"));
    }

    @Test
    public void theAdvertRunsOnlyWhileAdsAreShown() throws Exception {
        PostActivity shown = Robolectric.buildActivity(PostActivity.class, with(PostActivity.class, post(112))).setup().get();
        final WebView advert = (WebView) shown.findViewById(R.id.advert);
        // With ads shown, the advert web view loads the ad URL for app id 3642 and exposes a
        // JavaScript interface named Android.
        await(() -> "http://ads.example/?appid=3642".equals(shadowOf(advert).getLastLoadedUrl()));
        assertTrue(shadowOf(advert).getJavascriptInterface("Android") != null);
        assertEquals(View.VISIBLE, advert.getVisibility());

        // the ad page is loaded on the UI thread
        final Thread[] loading = new Thread[1];
        // loadUrl is overridden to record which thread calls it; the load is expected to follow
        // setServer and setZoneId.
        OpenXWebViewWidget ad = new OpenXWebViewWidget(shown) {
            @Override
            public void loadUrl(String url) {
                // A one-element array, because the anonymous class can only capture effectively
                // final locals.
                loading[0] = Thread.currentThread();
                super.loadUrl(url);
            }
        };
        ad.setServer("ads.example");
        ad.setZoneId(1);
        await(() -> loading[0] != null);
        assertEquals(Looper.getMainLooper().getThread(), loading[0]);

        // showAds is a static flag shared by every activity in the process, so finally restores
        // it; left false, it would hide adverts in the tests that follow.
        WelnoTecActivity.showAds = false;
        try {
            PostActivity hidden = Robolectric.buildActivity(PostActivity.class, with(PostActivity.class, post(112))).setup().get();
            assertEquals(View.GONE, hidden.findViewById(R.id.advert).getVisibility());
        } finally {
            WelnoTecActivity.showAds = true;
        }
    }

    @Test
    public void anImageAdShowsAndOpensItsClickThrough() throws Exception {
        // A plain Activity host is enough because the widget is used on its own; the click's
        // intent is read from the host's shadow.
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        final OpenXImageWidget ad = new OpenXImageWidget(host);
        ad.setServer("ads.example");
        ad.setZoneId(7);
        await(() -> ad.getDrawable() != null);
        ad.performClick();
        Intent click = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, click.getAction());
        // The click-through URL is checked up to zoneid 7 and the start of the cb parameter; the
        // cb value itself is not compared.
        assertTrue(click.getDataString().startsWith("http://ads.example/ck.php?zoneid=7&cb="));
    }

    @Test
    public void theArticleShowsThePostAndItsMenuSharesResizesAndComments() throws Exception {
        ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class, with(ArticleActivity.class, post(112))).setup().get();
        ArticleFragment article = (ArticleFragment) activity.getSupportFragmentManager().findFragmentById(R.id.article_fragment);
        WebView web = (WebView) activity.findViewById(R.id.article);
        // The article is loaded as HTML data with a base URL, not as a URL, so the title is
        // checked as an h1 inside that data.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Welcome to the reader</h1>"));

        RoboMenu menu = new RoboMenu(activity);
        // Passing a RoboMenu into onCreatePanelMenu lets the test read the items the activity adds
        // to its options menu.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertNotNull(menu.findItem(R.id.new_comment));

        article.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share starts a chooser, and the real share intent sits inside it as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Welcome to the reader", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Read this: http://localhost/?p=112", share.getStringExtra(Intent.EXTRA_TEXT));

        WebSettings settings = web.getSettings();
        WebSettings.TextSize[] seen = new WebSettings.TextSize[3];
        // Three size selections are expected to step LARGER, then LARGEST, then wrap round to
        // SMALLEST.
        for (int i = 0; i < 3; i++) {
            article.onOptionsItemSelected(new RoboMenuItem(R.id.size));
            seen[i] = settings.getTextSize();
        }
        assertEquals(WebSettings.TextSize.LARGER, seen[0]);
        assertEquals(WebSettings.TextSize.LARGEST, seen[1]);
        assertEquals(WebSettings.TextSize.SMALLEST, seen[2]);

        article.onOptionsItemSelected(new RoboMenuItem(R.id.new_comment));
        // New comment is started for a result, so it appears in the for-result queue and not in
        // the plain queue that the settings item uses.
        assertEquals(CommentActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        article.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        assertEquals(Preferences.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anArticleWithCommentsClosedOffersNoNewComment() throws Exception {
        ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class, with(ArticleActivity.class, post(108))).setup().get();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertNotNull(menu.findItem(R.id.size));
        // The new comment item may be either absent or present but hidden; both pass.
        assertFalse(menu.findItem(R.id.new_comment) != null && menu.findItem(R.id.new_comment).isVisible());
    }

    /**
     * Set by comments so a test can reach the activity that the returned list belongs to.
     */
    private CommentsActivity commentsActivity;

    private ListView comments(Post post, int rows) throws Exception {
        commentsActivity = Robolectric.buildActivity(CommentsActivity.class, with(CommentsActivity.class, post)).setup().get();
        final ListView list = (ListView) commentsActivity.findViewById(android.R.id.list);
        await(() -> rows(list) == rows);
        return list;
    }

    @Test
    public void commentsListThePostsOwnComments() throws Exception {
        ListView list = comments(post(112), 2);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Bob", ((TextView) first.findViewById(R.id.author)).getText().toString());
        assertEquals("Great news!", ((TextView) first.findViewById(R.id.content)).getText().toString());
        // Only the gravatar prefix of the URL stored as the image view's tag is checked.
        assertTrue(((String) ((ImageView) first.findViewById(R.id.gravatar)).getTag()).startsWith("http://www.gravatar.com/avatar/"));

        // The new comment item on the comments screen starts an activity for a result, and that
        // activity receives the same post, id 112.
        commentsActivity.getSupportFragmentManager().findFragmentById(R.id.comments_fragment)
                .onOptionsItemSelected(new RoboMenuItem(R.id.new_comment));
        Intent form = shadowOf(commentsActivity).getNextStartedActivityForResult().intent;
        assertEquals(112, ((Post) form.getParcelableExtra(Post.class.getName())).getUID());
    }

    @Test
    public void bloggerCommentsComeFromItsCommentsParser() throws Exception {
        StandIn.useService(app(), "blogger");
        // A bare post with id 112 and an empty comment list. The two rows shown must therefore
        // come from Blogger's comments parser and not from the post.
        Post welcome = new Post();
        welcome.setUID(112);
        welcome.setComments(new ArrayList<>());
        ListView list = comments(welcome, 2);
        assertEquals("Cleo", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.author)).getText().toString());
    }
}
