/*
 * Robolectric tests of Post's Parcelable round trip and of the DbAdapter post cache. post() builds
 * a post with every field set and one tag, category and comment. assertSame compares every scalar
 * field plus that first tag, category and comment, so both tests rely on the two helpers agreeing.
 * The cache test opens the database in the Robolectric application and checks insert, update,
 * ordering, paging and delete.
 */
package com.galtato.welnotec.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

@RunWith(RobolectricTestRunner.class)
public class PostTest {

    private static Post post() {
        Post post = new Post();
        post.setUID(42);
        post.setDate(new Date(1336815000000L));
        post.setTitle("Title");
        post.setAuthor("Ann");
        post.setExcerpt("Excerpt");
        post.setContent("<p>Body</p>");
        post.setType("link");
        post.setThumbnailURL("http://localhost/t.png");
        post.setSourceURL("http://localhost/?p=42");
        post.setImageURL("http://localhost/i.png");
        post.setLinkURL("http://localhost/l");
        post.setAudioURL("http://localhost/a.mp3");
        post.setVideoURL("http://localhost/v");
        post.setAllowComments(true);
        Tag tag = new Tag();
        tag.setUID(11);
        tag.setTitle("android");
        tag.setSlug("android");
        Category category = new Category();
        category.setUid(1);
        category.setTitle("News");
        category.setSlug("news");
        Comment comment = new Comment();
        comment.setUid(7);
        comment.setAuthor("Bob");
        comment.setContent("Hi");
        comment.setDate(new Date(1336815060000L));
        post.setTags(new ArrayList<Tag>(Arrays.asList(tag)));
        post.setCategories(new ArrayList<Category>(Arrays.asList(category)));
        post.setComments(new ArrayList<Comment>(Arrays.asList(comment)));
        return post;
    }

    /**
     * Shares its name with JUnit's assertSame but compares by value, field by field; the list
     * checks use fixed values from post(), not values read from expected.
     */
    private static void assertSame(Post expected, Post actual) {
        assertEquals(expected.getUID(), actual.getUID());
        assertEquals(expected.getDate(), actual.getDate());
        assertEquals(expected.getTitle(), actual.getTitle());
        assertEquals(expected.getAuthor(), actual.getAuthor());
        assertEquals(expected.getExcerpt(), actual.getExcerpt());
        assertEquals(expected.getContent(), actual.getContent());
        assertEquals(expected.getType(), actual.getType());
        assertEquals(expected.getThumbnailURL(), actual.getThumbnailURL());
        assertEquals(expected.getSourceURL(), actual.getSourceURL());
        assertEquals(expected.getImageURL(), actual.getImageURL());
        assertEquals(expected.getLinkURL(), actual.getLinkURL());
        assertEquals(expected.getAudioURL(), actual.getAudioURL());
        assertEquals(expected.getVideoURL(), actual.getVideoURL());
        assertEquals(expected.isAllowedComments(), actual.isAllowedComments());
        assertEquals(expected.getExplicitCommentCount(), actual.getExplicitCommentCount());
        assertEquals("android", actual.getTags().get(0).getSlug());
        assertEquals(11, actual.getTags().get(0).getUID());
        assertEquals("News", actual.getCategories().get(0).getTitle());
        assertEquals(1, actual.getCategories().get(0).getUID());
        assertEquals("Bob", actual.getComments().get(0).getAuthor());
        assertEquals(new Date(1336815060000L), actual.getComments().get(0).getDate());
    }

    @Test
    public void aPostKeepsEveryFieldAndListThroughAParcel() {
        Parcel parcel = Parcel.obtain();
        post().writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 after writing, or createFromParcel would start
        // reading at the end.
        parcel.setDataPosition(0);
        assertSame(post(), Post.CREATOR.createFromParcel(parcel));

        Parcel empty = Parcel.obtain();
        // A default post has no date and no lists; after the round trip the date is null and all
        // three lists come back empty, not null, since size() is called on each.
        new Post().writeToParcel(empty, 0);
        empty.setDataPosition(0);
        Post read = Post.CREATOR.createFromParcel(empty);
        assertNull(read.getDate());
        assertEquals(0, read.getTags().size() + read.getCategories().size() + read.getComments().size());
    }

    @Test
    public void theCacheStoresUpdatesAndDeletesPosts() {
        // CloseGuard errors are cleared first so that the final check counts only what this test
        // leaves open.
        ShadowCloseGuard.reset();
        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication()).open();
        // createPost returns the post's id, 42.
        assertEquals(42, db.createPost(post()));
        assertSame(post(), db.fetchPost(42));

        Post renamed = post();
        renamed.setTitle("New title");
        renamed.setAuthor("Someone else");
        // Creating a post with an existing id again returns 42; the title changes but the author
        // stays Ann, so this path does not rewrite every field.
        assertEquals(42, db.createPost(renamed));
        assertEquals("New title", db.fetchPost(42).getTitle());
        assertEquals("Ann", db.fetchPost(42).getAuthor());

        Post older = new Post();
        older.setUID(41);
        older.setTitle("Older");
        // Post 41 gets an earlier date than 42 and is expected to come second in fetchAllPosts(0,
        // 0).
        older.setDate(new Date(1000L));
        db.createPost(older);
        assertEquals(Arrays.asList(42L, 41L), Arrays.asList(db.fetchAllPosts(0, 0).get(0).getUID(), db.fetchAllPosts(0, 0).get(1).getUID()));
        // With arguments 1, 1 the result starts at the second post, 41.
        assertEquals(41, db.fetchAllPosts(1, 1).get(0).getUID());
        // Post 41 never had setAllowComments called, so it reads back with comments not allowed.
        assertFalse(db.fetchPost(41).isAllowedComments());

        assertTrue(db.deletePost(42));
        assertEquals(1, db.fetchAllPosts(0, 0).size());
        // Once 42 is deleted, updatePost with that id finds no cached post and returns false.
        assertFalse(db.updatePost(post()));
        db.close();
        // every cursor that the cache opened is closed again
        assertEquals(0, ShadowCloseGuard.getErrors().size());
    }
}
