/*
 * Checks the app's post parsers against canned server answers: the static RFC 3339 date parsing
 * that five abstract parser classes each declare, HTML stripping with its 180-character cut, and
 * what the WordPress, Tumblr, Blogger, RSS and Atom parsers read into Post objects. Each parser is
 * built with the application context and a Bundle of paging arguments, and onDoInBackground is
 * called directly on the test thread, giving a list of posts or null. The source is switched
 * through StandIn.useService or setMetaData, which rewrite the manifest meta-data, always before
 * the parser under test is built.
 */
package com.galtato.welnotec.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;

import com.galtato.welnotec.data.Post;
import com.welnotec.app3642.AppTest;
import com.welnotec.stubs.StandIn;

import java.text.SimpleDateFormat;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class ParsersTest extends AppTest {

    private static Bundle page(int page) {
        Bundle args = new Bundle();
        args.putInt("count", 10);
        args.putInt("page", page);
        return args;
    }

    private static long utc(String date) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(date).getTime();
    }

    @Test
    public void rfc3339DatesTakeTheirOffsetOrUtcAndAMissingColonThrows() throws Exception {
        // An explicit offset is taken back to UTC: 10:00 at -07:00 becomes 17:00 UTC, with or
        // without a fraction of seconds.
        assertEquals(utc("2012-05-01 17:00:00"), CommentsParserAbstract.parseRFC3339Date("2012-05-01T10:00:00-07:00").getTime());
        assertEquals(utc("2012-05-01 17:00:00"), PostsParserAbstract.parseRFC3339Date("2012-05-01T10:00:00.000-07:00").getTime());
        // The default zone is moved off UTC, so a parser that fell back to the device zone for Z
        // or for an offset would give a different instant.
        TimeZone device = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            for (Class<?> parser : new Class<?>[] { PostsParserAbstract.class, CommentsParserAbstract.class,
                    CategoriesParserAbstract.class, TabsParserAbstract.class, TagsParserAbstract.class }) {
                // Each class declares its own static parseRFC3339Date, so reflection runs the same
                // cases through all five, and the simple name labels any failing assertion.
                Method parse = parser.getMethod("parseRFC3339Date", String.class);
                String name = parser.getSimpleName();
                assertEquals(name, utc("2012-05-01 10:00:00"), ((Date) parse.invoke(null, "2012-05-01T10:00:00Z")).getTime());
                // microseconds are cut to milliseconds
                assertEquals(name, utc("2012-05-01 10:00:00") + 123, ((Date) parse.invoke(null, "2012-05-01T10:00:00.123456Z")).getTime());
                // 10:00:00 at +05:30 is 04:30:00 UTC, and the six fraction digits .123456 add only
                // 123 ms.
                assertEquals(name, utc("2012-05-01 04:30:00") + 123, ((Date) parse.invoke(null, "2012-05-01T10:00:00.123456+05:30")).getTime());
            }
        } finally {
            TimeZone.setDefault(device);
        }
        // An offset written without its colon, such as +0530, is expected to end in
        // IndexOutOfBoundsException rather than in a parsed date.
        try {
            PostsParserAbstract.parseRFC3339Date("2012-05-01T10:00:00+0530");
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void stripHtmlRemovesTagsDecodesEntitiesAndCutsAt180() {
        PostsParserAbstract parser = new AtomPostsParser(app(), null);
        // The class attribute spans a newline, so tag removal has to match across line breaks, and
        // &amp; comes back as a plain ampersand.
        assertEquals("Fish & chips", parser.stripHTML("<p class=\"a\nb\">Fish &amp; <b>chips</b></p>", true));
        String long181 = new String(new char[181]).replace('\0', 'x');
        // With the cut on, 181 characters keep the first 180 and gain the five-character marker,
        // 185 in all.
        assertEquals(long181.substring(0, 180) + "[...]", parser.stripHTML(long181, true));
        assertEquals(long181, parser.stripHTML(long181, false));
        // At 179 characters the text is under the limit and comes back without a marker.
        assertEquals(179, parser.stripHTML(long181.substring(2), true).length());
    }

    @Test
    public void wordpressBuildsTheExcerptFromTheContentAndReadsEveryField() {
        ArrayList<Post> posts = new WordpressPluginV2PostsParser(app(), page(1)).onDoInBackground(app());
        Post notes = posts.get(7);
        assertEquals("Release notes 1.1", notes.getTitle());
        // The plugin sends an empty excerpt, so these 185 characters are 180 of stripped content
        // plus the marker, as in the stripHTML test.
        assertEquals(185, notes.getExcerpt().length());
        assertTrue(notes.getExcerpt().endsWith("[...]"));
        Post welcome = posts.get(0);
        assertEquals("http://localhost/?p=112", welcome.getSourceURL());
        assertEquals("Bob", welcome.getComments().get(0).getAuthor());
        assertEquals("http://localhost/images/welcome.png", welcome.getThumbnailURL());
        assertTrue(welcome.isAllowedComments());
        // Two posts on page 2 at ten per page mean twelve posts in all, the same total that the
        // Atom check counts.
        assertEquals(2, new WordpressPluginV2PostsParser(app(), page(2)).onDoInBackground(app()).size());

        // Pointing the blog address at the path that answers only the V1 query turns the V2
        // request's answer into an HTML page, and the parser then gives null instead of a list.
        setMetaData("com.welnotec.data.url", "http://localhost/v1blog");
        assertNull(new WordpressPluginV2PostsParser(app(), page(1)).onDoInBackground(app()));
    }

    @Test
    public void tumblrPostTypesFillTheirOwnFields() throws Exception {
        StandIn.useService(app(), "tumblr");
        ArrayList<Post> posts = new TumblrV2PostsParser(app(), page(1)).onDoInBackground(app());
        Post photo = posts.get(1);
        assertEquals("photo", photo.getType());
        // A photo post has no content of its own: its picture goes to the image URL and its
        // caption to the excerpt.
        assertNull(photo.getContent());
        assertEquals("http://localhost/images/harbour.png", photo.getImageURL());
        assertEquals("The harbour at dawn, before the ferries leave.", photo.getExcerpt().trim());
        Post quote = posts.get(2);
        assertEquals("<blockquote>Simplicity is prerequisite for reliability.</blockquote><p><em>Edsger W. Dijkstra</em></p>", quote.getContent());
        // The excerpt joins the quote text and its source with a newline and drops their tags.
        assertEquals("Simplicity is prerequisite for reliability.\nEdsger W. Dijkstra", quote.getExcerpt());
        assertEquals("http://localhost/links/lifecycle.html", posts.get(3).getLinkURL());
        Post audio = posts.get(5);
        assertEquals("Blue in Green (live)", audio.getTitle());
        assertEquals("http://localhost/media/blue.mp3", audio.getAudioURL());
        assertTrue(audio.getContent().startsWith("<audio"));
        Post video = posts.get(6);
        assertEquals("http://localhost/images/town.png", video.getThumbnailURL());
        assertEquals("http://localhost/media/town.html", video.getVideoURL());
        assertEquals("travel", video.getTags().get(0).getTitle());
        assertEquals(utc("2012-05-12 09:30:00"), posts.get(0).getDate().getTime());
        assertEquals(2, new TumblrV2PostsParser(app(), page(2)).onDoInBackground(app()).size());

        setMetaData("com.welnotec.data.service.key", "wrong");
        // A wrong API key gets a 401 answer, for which the parser returns null.
        assertNull(new TumblrV2PostsParser(app(), page(1)).onDoInBackground(app()));
    }

    @Test
    public void bloggerPostsCarryLabelsRepliesAndDates() throws Exception {
        StandIn.useService(app(), "blogger");
        ArrayList<Post> posts = new BloggerV2PostsParser(app(), page(1)).onDoInBackground(app());
        assertEquals("text", posts.get(0).getType());
        assertEquals("android", posts.get(0).getTags().get(0).getTitle());
        // The comment count comes from the post's reply total, which is two here.
        assertEquals(2, posts.get(0).getExplicitCommentCount());
        assertEquals(utc("2012-05-12 09:30:00"), posts.get(0).getDate().getTime());
        assertEquals(0, posts.get(2).getTags().size());
        assertEquals(10, posts.size());
        assertEquals("Hello world", new BloggerV2PostsParser(app(), page(2)).onDoInBackground(app()).get(1).getTitle());

        Bundle args = new Bundle();
        args.putParcelable(Post.class.getName(), posts.get(0));
        assertEquals("Great news!", new BloggerV2CommentsParser(app(), args).onDoInBackground(app()).get(0).getContent());
    }

    @Test
    public void feedsGiveEachPostItsLinkDateAndUid() throws Exception {
        StandIn.useService(app(), "rss");
        Post rss = new RSSPostsParser(app(), page(1)).onDoInBackground(app()).get(0);
        assertEquals("http://localhost/?p=112", rss.getSourceURL());
        // An RSS post's UID is its publication instant in milliseconds, the same value as its
        // date.
        assertEquals(utc("2012-05-12 09:30:00"), rss.getUID());
        assertEquals(utc("2012-05-12 09:30:00"), rss.getDate().getTime());
        assertTrue(rss.getExcerpt().startsWith("This blog now has an app."));

        StandIn.useService(app(), "atom");
        ArrayList<Post> atom = new AtomPostsParser(app(), page(1)).onDoInBackground(app());
        // Twelve entries come back even though the paging arguments ask for ten.
        assertEquals(12, atom.size());
        assertEquals("http://localhost/?p=112", atom.get(0).getSourceURL());
        assertEquals("Welcome to the reader", atom.get(0).getTitle());
    }
}
